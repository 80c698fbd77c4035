/*
 * Announces an unlocked spell. The constructor shows the given spell name with the description and
 * image that DBData returns for that name, and tapping the button closes the dialog.
 */
package spellcaster.utilities;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import magic.wand.R;

import spellcaster.database.DBData;

/** Classe utilizzata per
 *  sbloccare Incantesimi 
 *  al Level Up.
 */
public class UnlockSpellDialog extends Dialog implements View.OnClickListener
{
	public UnlockSpellDialog(Context context, String spell) 
	{
		super(context);
		setContentView(R.layout.newspell_dialog);
		setTitle(R.string.unSpellsTitle);

		TextView spellLabel = (TextView)findViewById(R.id.spellLabel);
		ImageView spellIcon = (ImageView)findViewById(R.id.spellIcon);
		TextView spellDesc = (TextView)findViewById(R.id.spellDesc);

		spellLabel.setText(spell);
		// The label, the text and the image all come from the same spell string, so they describe
		// one entry.
		spellDesc.setText(DBData.getSpellDescription(spell));
		spellIcon.setImageBitmap(DBData.getSpellImage(spell));

		okButton = (ImageView)findViewById(R.id.spellButton);
		okButton.setOnClickListener(this);
	}
	/**
	 * Set in the constructor and kept so that onClick can recognise the button by identity.
	 */
	ImageView okButton;

	/** Controllo eventi. */
	@Override
	public void onClick(View v) 
	{
		// okButton is the only view given this listener, so this is the single way to dismiss.
		if (v==okButton)
			this.dismiss();
	}
}
