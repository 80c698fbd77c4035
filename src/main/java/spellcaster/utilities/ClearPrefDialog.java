/*
 * Resets game progress when the user confirms this preference dialog. The positive button sets
 * tutorial to true and stage to 1, closes the dialog and resets the database between an open and a
 * close call; the negative button only closes it.
 */
package spellcaster.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import spellcaster.database.DBData;

/** Questa classe permette di attuare il reset dell'applicazione
 *  eliminando le informazioni salvate su di esso.
 */
public class ClearPrefDialog extends DialogPreference
{
	public ClearPrefDialog(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	/** Controllo eventi. */
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		if (which == DialogInterface.BUTTON_POSITIVE) 
		{	
			// Only these two keys are rewritten, so other entries in prefs, such as house, keep
			// their values.
			getContext()
				.getSharedPreferences("prefs", Context.MODE_PRIVATE)
				.edit()
				.putBoolean("tutorial", true)
				.putInt("stage", 1)
				.commit();
			dialog.dismiss();
			DBData.openDB(getContext());
			DBData.resetDB();
			DBData.closeDB();
		} 
		else if (which == DialogInterface.BUTTON_NEGATIVE) 
			dialog.dismiss();
	}
}
