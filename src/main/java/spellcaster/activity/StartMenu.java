/*
 * Runs the main menu. It routes buttons and options-menu items to the game, options, spellbook and
 * ranking screens and to web pages, and decides at creation which startup dialogs to show from
 * state in the "prefs" preferences: audio switch, last run version code, the "pack" flag, house
 * and unlock level. onCreateDialog builds each dialog by id. postData posts a completion score and
 * stores whether it got through.
 */
package spellcaster.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import magic.wand.R;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import spellcaster.database.DBData;
import spellcaster.utilities.AboutDialog;
import spellcaster.utilities.CapDialog;
import spellcaster.utilities.DonateDialog;
import spellcaster.utilities.Sounds;

public class StartMenu extends Activity {
	/**
	 * Dialog ids for onCreateDialog. Ids 0 (packs) and 1 (shown while no house is stored) are used
	 * as literals.
	 */
	private final int UNLOCK_SPELLRUSH = 2;
	private final int UNLOCK_PROCASTER = 3;
	private final int UNLOCK_PERFECTCASTER = 5;
	private final int DONATE = 4;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_zone);
        SharedPreferences pref = this.getSharedPreferences("prefs", MODE_PRIVATE);
        // A missing key reads as true, so sound stays on until audioCheck is stored as false.
        if (pref.getBoolean("audioCheck", true)) Sounds.on = true; else Sounds.on = false;
        
        // The flag defaults to true, so this retry runs only after an earlier postData recorded a
        // failed send. It runs on its own thread.
        if (!this.getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("completeGameSent", true)) {
        	new Thread() { public void run() { postData(0); } }.start();
        }
        
        // Requested on every creation of this activity, before the pack and unlock dialogs.
        this.showDialog(DONATE);
        
        try {
		    PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
		    // A stored code below the installed one turns "pack" back on and saves the new code.
		    // This happens on a first run, where the default is 0, and after an upgrade, so it
		    // fires once per version.
		    if (pref.getLong("lastRunVersionCode", 0) < pInfo.versionCode) {
		    	pref.edit().putBoolean("pack", true).putLong("lastRunVersionCode", pInfo.versionCode).commit();
		    }
		} catch (PackageManager.NameNotFoundException e) {}
		
		// "pack" also defaults to true. It stays true until the OK button of dialog 0 stores
		// false, so these dialogs are requested on each creation until then.
		if (pref.getBoolean("pack", true)) {
			if (pref.getString("house", "") == "")
				this.showDialog(1);
			// unlockMode 0 means no unlock has been granted yet. At 20, 30 and 40 unlocked spells
			// the mode becomes 1, 2 and 3, and each level shows its dialogs. For example, 35
			// unlocked sets mode 2 and shows SpellRush and PerfectCaster. Below 20 the mode stays
			// 0 and is checked again the next time "pack" is true.
			if (pref.getInt("unlockMode", 0) == 0) {
				// Opened only for the unlocked count and closed right after the unlock check.
				DBData.openDB(this.getApplicationContext());
				int s = DBData.getTotUnlocked();
				if (s >= 40) {
					pref.edit().putInt("unlockMode", 3).commit();
					this.showDialog(UNLOCK_PROCASTER);
					this.showDialog(UNLOCK_PERFECTCASTER);
					this.showDialog(UNLOCK_SPELLRUSH);
				} else if (s >= 30) {
					pref.edit().putInt("unlockMode", 2).commit();
					this.showDialog(UNLOCK_SPELLRUSH);
					this.showDialog(UNLOCK_PERFECTCASTER);
				} else if (s >= 20) {
					pref.edit().putInt("unlockMode", 1).commit();
					this.showDialog(UNLOCK_SPELLRUSH);
				}
				DBData.closeDB();
			}
			// The packs dialog is requested last, whatever unlock level was reached.
			this.showDialog(0);
		}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Sound 0 starts each time the menu comes to the front and stops in onPause, so it plays
    	// only while this screen is visible.
    	Sounds.start(this.getApplicationContext(), 0);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	Sounds.stop();
   }
    
    public void quit(View view) {
    	this.finish();
    }
    
    public void startGame(View view) {
    	this.startActivity(new Intent(this.getApplicationContext(), ChooserZone.class));
    }
    
    public void openInstruction(View v) {
    	this.startActivity(new Intent(this.getApplicationContext(), Instruction.class));
    }
    
    public void openOptions(View view) {
    	this.startActivity(new Intent(this.getApplicationContext(), Options.class));
    }
    
    public void donate(View view) {
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID"));
    	startActivity(browserIntent);
    }
    
    public void fb(View view) {
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.facebook.com/pages/WandGame/000000000000000"));
    	startActivity(browserIntent);
    }
    
    public void home(View view) {
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.wandgame.example/"));
    	startActivity(browserIntent);
    }
    
    @Override 
    public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.hint);
		// game_menu holds hint entries that this screen hides each time the menu is prepared.
		item.setVisible(false);
		MenuItem item2 = menu.findItem(R.id.reshowHint);
		item2.setVisible(false);
		return true;
    }
    
    @Override 
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.layout.game_menu, menu); 
        return true; 
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) { 
    	// False tells the framework the item was not handled. This covers unknown ids and the case
    	// where AboutDialog's constructor throws NameNotFoundException.
    	boolean ret = true; 
        switch (item.getItemId()) {
        case R.id.spellbook: this.startActivity(new Intent(this.getApplicationContext(), SpellBook.class)); break;
        case R.id.options: this.startActivity(new Intent(this.getApplicationContext(), Options.class)); break;
        case R.id.records: this.startActivity(new Intent(this.getApplicationContext(), TabRank.class)); break;
        case R.id.about: try {
				Dialog about = new AboutDialog(this);
				about.show();
			} catch (PackageManager.NameNotFoundException e) {ret = false;}
			break;
        default: ret = false; break;
        }
        return ret; 
    }
    
    @Override
    protected Dialog onCreateDialog(final int id) {
        // A plain Dialog is made first. Case 1 replaces it with a CapDialog, DONATE returns its
        // own dialog, and an unknown id returns null. As managed dialogs, each id is built here
        // once, and later showDialog calls reuse that instance.
        Dialog dialog = new Dialog(this);
        switch(id) {
        case 0: //PACKS
        	dialog.setContentView(R.layout.packs);
        	dialog.setTitle(getResources().getString(R.string.packsTitle));
            ((ImageView)dialog.findViewById(R.id.okPack)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clearing "pack" stops onCreate from requesting the house and unlock checks
					// and this dialog until a higher version code is installed.
					StartMenu.this.getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("pack", false).commit();
					StartMenu.this.dismissDialog(0);
				}
			});
        	break;
        case 1: //CAP_DIALOG
        	dialog = new CapDialog(this);
            break;
        case UNLOCK_SPELLRUSH: //UNLOCK_SPELLRUSH MODE
        	// The three unlock dialogs share this layout. They differ only in the speech text and
        	// in which id their OK button dismisses.
        	dialog.setContentView(R.layout.tutorial3_dialog);
        	dialog.setTitle(getResources().getString(R.string.packsTitle));
        	((TextView)dialog.findViewById(R.id.dumbleSpeech)).setText(R.string.unlockSpellRush);
        	((ImageView)dialog.findViewById(R.id.tut3Ok)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					StartMenu.this.dismissDialog(UNLOCK_SPELLRUSH);
				}
			});
        	break;
        case UNLOCK_PROCASTER: //UNLOCK_PROCASTER MODE
        	dialog.setContentView(R.layout.tutorial3_dialog);
        	dialog.setTitle(getResources().getString(R.string.packsTitle));
        	((TextView)dialog.findViewById(R.id.dumbleSpeech)).setText(R.string.unlockProCaster);
        	((ImageView)dialog.findViewById(R.id.tut3Ok)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					StartMenu.this.dismissDialog(UNLOCK_PROCASTER);
				}
			});
        	break;
        case DONATE: return new DonateDialog(this);	
        case UNLOCK_PERFECTCASTER: //UNLOCK_PERFECTCASTER MODE
        	dialog.setContentView(R.layout.tutorial3_dialog);
        	dialog.setTitle(getResources().getString(R.string.packsTitle));
        	((TextView)dialog.findViewById(R.id.dumbleSpeech)).setText(R.string.unlockPerfectCaster);
        	((ImageView)dialog.findViewById(R.id.tut3Ok)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					StartMenu.this.dismissDialog(UNLOCK_PERFECTCASTER);
				}
			});
        	break;
		default: return null;
        }
        return dialog;
    }
    
    /**
     * This sends a mode 3 score. An IOException, a protocol error among them, stores
     * completeGameSent false so that onCreate retries with score 0. Otherwise the flag is stored as
     * true and the method returns true.
     */
    public boolean postData(long score) {
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        // This is a blocking network call, so it has to run off the UI thread, as onCreate does by
        // wrapping it in a Thread.
        HttpPost httppost = new HttpPost("http://www.wandgame.example/php/submitScore.php");

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("name", PreferenceManager.getDefaultSharedPreferences(this).getString("nameEditor", "Harry Potter")));
            // The long score is sent as decimal text; for example, 1250 becomes "1250".
            nameValuePairs.add(new BasicNameValuePair("score", score + ""));
            nameValuePairs.add(new BasicNameValuePair("house", this.getSharedPreferences("prefs", MODE_PRIVATE).getString("house", "")));
            nameValuePairs.add(new BasicNameValuePair("mode", 3 + ""));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // Execute HTTP Post Request
            httpclient.execute(httppost);
            
        } catch (ClientProtocolException e) {
        	this.getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("completeGameSent", false).commit();
        	return false;
        } catch (IOException e) {
        	this.getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("completeGameSent", false).commit();
        	return false;
        } finally {
        	// Runs after both failure returns and after success, releasing the client's
        	// connections.
        	httpclient.getConnectionManager().shutdown();
        }

        // Reached only when execute returned without an exception. The response status and body
        // are not examined.
        this.getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("completeGameSent", true).commit();
        return true;
    }
}
