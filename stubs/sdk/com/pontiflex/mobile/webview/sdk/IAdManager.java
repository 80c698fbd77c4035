/* Stand-in for the ad SDK's manager interface (the SDK jar can't be had here). */
package com.pontiflex.mobile.webview.sdk;

public interface IAdManager {
	void startMultiOfferActivity();
}
