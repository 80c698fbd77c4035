/*
 * Builds the settings screen from the preferences resource and limits the wand list to the wands
 * the player has unlocked. It mirrors three check boxes into the private "prefs" store. Sound
 * starts on resume and stops on pause. Toggling the audio box also switches sound on or off at
 * once through Sounds.
 */
package spellcaster.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import magic.wand.R;

import spellcaster.utilities.Sounds;

public class Options extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		CharSequence[] wandName = getResources().getStringArray(R.array.wandList);
		CharSequence[] wandValue = getResources().getStringArray(R.array.wandListValues);
		// unlock counts the wands beyond the first. With unlock 2, the list offers the first three
		// names and values. unlock + 1 must not exceed either array's length, or the copy
		// overruns.
		int unlock = getSharedPreferences("prefs", MODE_PRIVATE).getInt("unlock", 0);
		
        CharSequence[] insertName = new CharSequence[unlock+1];
        CharSequence[] insertValue = new CharSequence[unlock+1];
        
        for(int i=0; i<unlock+1; i++){
        	insertName[i] =  wandName[i];
    		insertValue[i] = wandValue[i];
        }

        // The resource must define a ListPreference with key wandList, or the cast or the
        // setEntries call fails.
        ListPreference wandList = (ListPreference) findPreference("wandList");
        wandList.setEntries(insertName);
        wandList.setEntryValues(insertValue);
		
		// Only these three keys get the listener; any other preference is saved by the framework
		// alone.
		findPreference("audioCheck").setOnPreferenceChangeListener(this);
		findPreference("vibroCheck").setOnPreferenceChangeListener(this);
		findPreference("hintCheck").setOnPreferenceChangeListener(this);

	}
	
	@Override
	public void onResume(){
		super.onResume();
		Sounds.start(getApplicationContext(), 0);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		Sounds.stop();
	}
		
	@Override
	public boolean onPreferenceChange(Preference pref, Object val){
		String key = pref.getKey();
		if (key.equals("audioCheck")){
			CheckBoxPreference chk = (CheckBoxPreference) findPreference(key);
			if(!chk.isChecked()){
				Sounds.enableSound(true);
				Sounds.start(getApplicationContext(), 0);
				getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("audioCheck", true).commit();
			}
			else{	
				Sounds.enableSound(false);
				getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("audioCheck", false).commit();
			}
		} 
		else if (key.equals("vibroCheck")){
			CheckBoxPreference chk = (CheckBoxPreference) findPreference(key);
			if(!chk.isChecked()){
				getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("vibroCheck", true).commit();
			}
			else{	
				getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("vibroCheck", false).commit();
			}
		}
		else if (key.equals("hintCheck")){
			CheckBoxPreference chk = (CheckBoxPreference) findPreference(key);
			if(!chk.isChecked()){
				getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("hintCheck", true).commit();
			}
			else{	
				getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("hintCheck", false).commit();
			}
		}
		// Returning true lets the framework also save the new value in the default preferences.
		return true;		
	}

}
