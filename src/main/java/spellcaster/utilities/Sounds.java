package spellcaster.utilities;

import android.content.Context;
import android.media.MediaPlayer;

import magic.wand.R;

public class Sounds 
{
	public static MediaPlayer music;
	public static boolean on;

	/** Metodo per effettuare il lancio della canzone. 
	 * @param c : Contesto.
	 * @param stream : Intero con ID della particolare traccia musicale.
	 */
	public static void start(Context c, int stream)
	{
		// Nothing plays while sound is off. A stream other than 0 or 1 restarts the existing
		// player instead of creating one.
		if(on)
		{	
			switch(stream)
			{
				case 0:
					music = MediaPlayer.create(c, R.raw.start_menu);
					break;
				case 1:
					music = MediaPlayer.create(c, R.raw.game_zone);
					break;
				default:
					break;
			}		
			music.start();
			music.setLooping(true);
		}	
	}

	/** Stop alla canzone in esecuzione. */
	public static void stop() 
	{
		if(on)
		{
			music.stop();
			// The player is released, so start must create a new one before it plays again.
			music.release();
		}
	}

	/** Attiva/Disattiva suoni. */
	public static void enableSound(boolean b)
	{
		if(b)
			on=true;
		else
		{
			// With sound already off no track plays: there is no player yet, or only one that stop
			// released.
			if(on)
			{
				music.stop();
				music.release();
			}
			on=false;
		}
	}
}
