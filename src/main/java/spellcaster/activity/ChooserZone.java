/*
 * Lets the player pick which game mode to start and reach secondary screens from the options menu.
 * On creation it shows the saved house crest and, when the SIM country is the US, launches a
 * multi-offer activity from the ad manager. Each resume restarts the music and enables mode
 * buttons according to the saved unlock level, and each pause stops the music again. Both steps
 * read the same private "prefs" store, so progress saved by other screens shows up when the player
 * returns here.
 */
package spellcaster.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.pontiflex.mobile.webview.sdk.AdManagerFactory;
import com.pontiflex.mobile.webview.sdk.IAdManager;

import magic.wand.R;

import spellcaster.utilities.AboutDialog;
import spellcaster.utilities.Sounds;

/*
 * 
 * This Activity exists only to choose something for the player (spellRush, school, spellBook, etc)
 */
public class ChooserZone extends Activity
{
	
	// Main
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		// Basic Layout
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chooser_zone);
		
		// Set image of the house
		 String house = this.getSharedPreferences("prefs", MODE_PRIVATE).getString("house","");
		 // The house string is compared exactly and case-sensitively; an empty or unknown value
		 // matches no branch, so the image keeps whatever the layout sets.
		 if (house.equals("Gryffindor"))
			 ((ImageView)findViewById(R.id.houseImage)).setImageResource(R.drawable.gryffindor);
		 else if (house.equals("Hufflepuff"))
			 ((ImageView)findViewById(R.id.houseImage)).setImageResource(R.drawable.hufflepuff);
		 else if (house.equals("Ravenclaw"))
			 ((ImageView)findViewById(R.id.houseImage)).setImageResource(R.drawable.ravenclaw);
		 else if (house.equals("Slytherin"))
			 ((ImageView)findViewById(R.id.houseImage)).setImageResource(R.drawable.slytherin);
		
		
		// Sólo se muestra un activity si está en US
		 TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		 // The ISO code is compared in lowercase, so "us" matches while "US" would not, and an
		 // empty code skips the offer screen.
		 String countryCode = tm.getSimCountryIso();
		 if (countryCode.equals("us")) {
			 IAdManager m = AdManagerFactory.createInstance(getApplication());
			 m.startMultiOfferActivity();
		 }
	}
	
	// on resume
	@Override
	protected void onResume() {
		
		// Music
    	super.onResume();
    	// This is paired with Sounds.stop() in onPause, so the music plays only while this screen
    	// is in the foreground.
    	Sounds.start(getApplicationContext(), 1);
    	
    	// enable the modes based on unlock mode
    	int unlockMode = this.getSharedPreferences("prefs", MODE_PRIVATE).getInt("unlockMode", 0);
    	// Unlock levels 0 to 4 enable one more button per step, in the order spellRush,
    	// perfectCaster, proSpellCaster, masterWizard; level 2, for example, enables the first two
    	// only. Any other value matches no case and leaves the buttons in their current state.
    	switch(unlockMode) {
    	case 0:
    		((ImageView)findViewById(R.id.spellRush)).setEnabled(false);
    		((ImageView)findViewById(R.id.perfectCaster)).setEnabled(false);
    		((ImageView)findViewById(R.id.proSpellCaster)).setEnabled(false);
    		((ImageView)findViewById(R.id.masterWizard)).setEnabled(false);
    		break;
    	case 1:
    		((ImageView)findViewById(R.id.spellRush)).setEnabled(true);
    		((ImageView)findViewById(R.id.perfectCaster)).setEnabled(false);
    		((ImageView)findViewById(R.id.proSpellCaster)).setEnabled(false);
    		((ImageView)findViewById(R.id.masterWizard)).setEnabled(false);
    		break;
    	case 2:
    		((ImageView)findViewById(R.id.spellRush)).setEnabled(true);
    		((ImageView)findViewById(R.id.perfectCaster)).setEnabled(true);
    		((ImageView)findViewById(R.id.proSpellCaster)).setEnabled(false);
    		((ImageView)findViewById(R.id.masterWizard)).setEnabled(false);
    		break;
    	case 3:
    		((ImageView)findViewById(R.id.spellRush)).setEnabled(true);
    		((ImageView)findViewById(R.id.perfectCaster)).setEnabled(true);
    		((ImageView)findViewById(R.id.proSpellCaster)).setEnabled(true);
    		((ImageView)findViewById(R.id.masterWizard)).setEnabled(false);
    		break;
    	case 4:
    		((ImageView)findViewById(R.id.spellRush)).setEnabled(true);
    		((ImageView)findViewById(R.id.perfectCaster)).setEnabled(true);
    		((ImageView)findViewById(R.id.proSpellCaster)).setEnabled(true);
    		((ImageView)findViewById(R.id.masterWizard)).setEnabled(true);
    		break;
    	}
	}
	
	/**
	 * The music started in onResume is stopped here so it does not keep playing while another
	 * activity covers this one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
    	Sounds.stop();
	}
	
	// ------------------------------------------------------------------------------------------------------------
	// --- ON CLICK EVENTS ---
	// ------------------------------------------------------------------------------------------------------------
	
	public void clickSchool(View v)
    {		
    	startActivity(new Intent(getApplicationContext(), GameZone.class));
    }
    
    public void clickSpellRush(View v)
    {		
    	Intent i = new Intent(getApplicationContext(), SpecialGameZone.class);
    	// The "mode" extra selects the variant inside SpecialGameZone: 0 here, 1 for pro and 2 for
    	// master. Perfect caster uses its own activity instead.
    	i.putExtra("mode", 0);
    	startActivity(i);
    }
    
    public void clickProSpellCaster(View v)
    {		
    	Intent i = new Intent(getApplicationContext(), SpecialGameZone.class);
    	i.putExtra("mode", 1);
    	startActivity(i);
    }
    
    public void clickMasterWizard(View v)
    {		
    	Intent i = new Intent(getApplicationContext(), SpecialGameZone.class);
    	i.putExtra("mode", 2);
    	startActivity(i);
    }
    
    public void clickPerfectCaster(View v)
    {		
    	startActivity(new Intent(getApplicationContext(), PerfectCasterZone.class));
    }
    
    // ------------------------------------------------------------------------------------------------------------
 	// --- MENU ---
 	// ------------------------------------------------------------------------------------------------------------
 	
 	
 	// Preparando el menú toca hacer invisible la opción de hint (este menú no está relacionado con el juego en sí)
 	@Override
 	public boolean onPrepareOptionsMenu(Menu menu) {
 		super.onPrepareOptionsMenu(menu);
 		// The inflated game_menu is the in-game menu, so the two hint entries are hidden because
 		// they have no meaning on this screen.
 		MenuItem hint = menu.findItem(R.id.hint);
 		hint.setVisible(false);
 		MenuItem reshowHint = menu.findItem(R.id.reshowHint);
 		reshowHint.setVisible(false);
 		// Returning true lets the menu be shown with the hint items hidden.
 		return true;
 	}
 	
 	// Create Options Menu Layout
     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
     	
     	// layout
         MenuInflater inflater = getMenuInflater();
         // The menu resource is loaded from the layout folder rather than a menu folder, so its
         // ids are R.id values like the views above.
         inflater.inflate(R.layout.game_menu, menu);
         return true;
     }
     
     // On Options Item Selected
     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
     	
     	// each opt
         boolean r = false;
         // r stays false for any id not listed, which tells the framework the selection was not
         // handled here.
         switch(item.getItemId()) {
         case R.id.spellbook:
         	startActivity(new Intent(getApplicationContext(), SpellBook.class));
         	r = true;
         	break;
         case R.id.options:
         	startActivity(new Intent(getApplicationContext(), Options.class));
             r = true;
             break;
         case R.id.records:
         	startActivity(new Intent(getApplicationContext(), TabRank.class));
             r = true;
             break;
         case R.id.about:
             // AboutDialog's constructor can throw NameNotFoundException. In that case no dialog
             // is shown and r stays false, so the item counts as unhandled.
             try {
 				Dialog d = new AboutDialog(this);
 				d.show();
 				r = true;
 			} catch (PackageManager.NameNotFoundException e) {
 			}
             break;
         }
         return r;
     }
}
