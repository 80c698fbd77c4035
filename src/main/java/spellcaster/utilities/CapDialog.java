/*
 * Runs a three-screen sorting sequence inside one dialog. The first screen takes a player name,
 * the second leads on, and the third draws one of four houses at random, shows its crest and
 * speech, and offers a redraw or finish. Each step swaps the layout with setContentView and binds
 * the new buttons to the same onClick. The name goes to the default shared preferences under
 * nameEditor and the house to the "prefs" file under house, so the two live in separate stores.
 */
package spellcaster.utilities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

import magic.wand.R;

/** Classe utilizzata per inizializzare
 *  la Casa di appartenenza tramite tre 
 *  Overlay sequenziali.
 */
public class CapDialog extends Dialog implements View.OnClickListener 
{
	public CapDialog(Context context)
	{
		super(context);
		
		setContentView(R.layout.cap_dialog1);
		setTitle(R.string.sortingHat);
		
		// Defaults are written before any input, so closing the dialog early still leaves a name
		// and the house Gryffindor stored.
		SharedPreferences def = PreferenceManager
				.getDefaultSharedPreferences(context);
		def.edit()
			.putString("nameEditor", "Harry Potter")
			.commit();
		
		getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE)
			.edit()
			.putString("house", "Gryffindor")
			.commit();

		ImageView ok = (ImageView)findViewById(R.id.go1Click);
		ok.setOnClickListener(this);
	}
	
	/** Metodo che esegue la randomizzazione
	 * della Casa. In seguito ad essa si 
	 * preparano successive schermate grafiche
	 * con conseguente salvataggio della scelta.
	 */
	private void searchHouse()
	{
		Random rand = new Random();
		// nextInt(4) returns 0 to 3, one value for each case below, all equally likely. For
		// example, 2 sets the Ravenclaw title, crest and speech and stores "Ravenclaw" over the
		// previous draw.
		int num_house = rand.nextInt(4);

		Resources res = getContext().getResources();
		switch(num_house)
		{
			case 0:
				setTitle(R.string.Gryffindor);
				((ImageView)findViewById(R.id.houseImage))
					.setImageResource(R.drawable.gryffindor);
				((TextView)findViewById(R.id.houseSpeech))
					.setText(res.getString(R.string.capSpeechGryffindor));
				getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE)
					.edit()
					.putString("house", "Gryffindor")
					.commit();
				break;
			case 1:
				setTitle(R.string.Hufflepuff);
				((ImageView)findViewById(R.id.houseImage))
					.setImageResource(R.drawable.hufflepuff);
				((TextView)findViewById(R.id.houseSpeech))
					.setText(res.getString(R.string.capSpeechHufflepuff));
				
				getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE)
					.edit()
					.putString("house", "Hufflepuff")
					.commit();
				break;
			case 2:
				setTitle(R.string.Ravenclaw);
				((ImageView)findViewById(R.id.houseImage))
					.setImageResource(R.drawable.ravenclaw);
				((TextView)findViewById(R.id.houseSpeech))
					.setText(res.getString(R.string.capSpeechRavenclaw));
				getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE)
					.edit()
					.putString("house", "Ravenclaw")
					.commit();
				break;
			case 3:
				setTitle(R.string.Slytherin);
				((ImageView)findViewById(R.id.houseImage))
					.setImageResource(R.drawable.slytherin);
				((TextView)findViewById(R.id.houseSpeech))
					.setText(res.getString(R.string.capSpeechSlytherin));
				getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE)
					.edit()
					.putString("house", "Slytherin")
					.commit();
				break;
		}
	}

	/** Controllo eventi su ogni icona. */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.go1Click:
				String name = ((EditText)findViewById(R.id.nameEdit)).getText().toString();
				// An empty name keeps whatever nameEditor already holds, which is the
				// constructor's default if nothing was typed.
				if(!name.equals(""))
		        {
					SharedPreferences def = PreferenceManager
						.getDefaultSharedPreferences(getContext());
					def.edit()
						.putString("nameEditor", name)
						.commit();
		        }
				// The new layout replaces every view, so the next button must be found and bound
				// again here, or taps on it would do nothing.
				setContentView(R.layout.cap_dialog2);
				ImageView go2 = (ImageView)findViewById(R.id.go2Click);
				go2.setOnClickListener(this);
				break;
			case R.id.go2Click:
				setContentView(R.layout.cap_dialog_house);
				ImageView finish = (ImageView)findViewById(R.id.finishClick);
				finish.setOnClickListener(this);
				ImageView retry = (ImageView)findViewById(R.id.retryClick);
				retry.setOnClickListener(this);
				// The house views exist only once cap_dialog_house is set, so the draw has to
				// follow the layout change.
				searchHouse();
				break;
				
			case R.id.retryClick:
				// A retry redraws in place, and the same house can come up again.
				searchHouse();
				break;
				
			case R.id.finishClick:
				this.dismiss();
				break;
		
			default:
				break;
		}
	}
}
