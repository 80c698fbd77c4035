/*
 * Builds an about box: the constructor sets up a window with a left icon, fills a version line
 * from the package manager and turns the text of two views into links. Tapping the aboutOk image
 * then closes it through onClick.
 */
package spellcaster.utilities;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import magic.wand.R;

/** Classe utilizzata per
 *  l'Overlay delle informazioni di gioco. 
 */
public class AboutDialog extends Dialog implements View.OnClickListener
{
	/** Costruttore. */
	public AboutDialog (Context context) throws PackageManager.NameNotFoundException
	{
		super(context);

		// Impostazioni grafiche
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		// Android requires window features to be requested before the content is set, and the icon
		// can only be attached after that.
		setContentView(R.layout.about_dialog);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);

		// A failed package lookup throws NameNotFoundException out of the constructor. The text
		// built below is the app name, a newline, then "Version: " and the versionName.
		PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		String versionName = pInfo.versionName;
		String aboutTitle = context.getString(R.string.app_name) + "\n" + "Version: "+ versionName;

		// Linkify.ALL makes the web addresses, e-mail addresses, phone numbers and map addresses
		// in these texts tappable.
		Linkify.addLinks((TextView)findViewById(R.id.aboutLinks), Linkify.ALL);
		Linkify.addLinks((TextView)findViewById(R.id.aboutRes), Linkify.ALL);
		
		TextView versionInfo = (TextView)findViewById(R.id.aboutVers);
		versionInfo.setText(aboutTitle);
		ImageView okToCast = (ImageView)findViewById(R.id.aboutOk);
		okToCast.setOnClickListener(this);
		setTitle("About");
	}

	/** Listener al tocco dell'immagine Cast.
	 *  Fai 'scomparire' l'Overlay.
	 */
	@Override
	public void onClick(View v) 
	{
		// Only aboutOk is given this listener, so this check passes for that image alone.
		if (v == findViewById(R.id.aboutOk))
			this.dismiss();
	}

}
