package spellcaster.utilities;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import magic.wand.R;

/** Dialog that asks for a donation. Its donate button reaches the
 *  activity's donate method through the layout's onClick.
 */
public class DonateDialog extends Dialog implements View.OnClickListener
{
	public DonateDialog(Context context)
	{
		super(context);
		setContentView(R.layout.donate_dialog);
		setTitle(R.string.donateTitle);

		okButton = (ImageView)findViewById(R.id.okDonate);
		okButton.setOnClickListener(this);
	}
	ImageView okButton;

	/** Controllo eventi. */
	@Override
	public void onClick(View v)
	{
		if (v==okButton)
			this.dismiss();
	}
}
