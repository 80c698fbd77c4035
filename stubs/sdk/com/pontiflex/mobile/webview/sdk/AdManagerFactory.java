/*
 * Stand-in for the ad SDK's factory (the SDK jar can't be had here). Its manager shows no ad: it
 * only logs that the multi-offer activity was asked for.
 */
package com.pontiflex.mobile.webview.sdk;

import android.app.Application;
import android.util.Log;

public class AdManagerFactory {
	public static IAdManager createInstance(final Application application) {
		return new IAdManager() {
			public void startMultiOfferActivity() {
				Log.i("AdManager", "multi-offer activity asked for by " + application.getPackageName());
			}
		};
	}
}
