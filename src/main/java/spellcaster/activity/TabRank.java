/*
 * Hosts four ranking screens as tabs: SpellRush, PerfectCaster, ProCaster and MasterWizard. Each
 * tab runs its own activity inside the tab host.
 */
package spellcaster.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import magic.wand.R;

public class TabRank extends TabActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_ranks);
		
		Resources res = getResources();
		TabHost tabHost = getTabHost();
		TabHost.TabSpec spec;
		Intent intent;
		
		// Each tab follows the same pattern. Its localized title is both the tab tag and the
		// indicator label, shown next to the shared chart icon, and the intent names the activity
		// the tab runs.
		String name = res.getString(R.string.TabSpellRush);
		intent = new Intent().setClass(this, SpellRushRank.class);
		spec = tabHost.newTabSpec(name).setIndicator(name, res.getDrawable(R.drawable.chart_icon)).setContent(intent);
		tabHost.addTab(spec);
		
		name = res.getString(R.string.TabPerfectCaster);
		intent = new Intent().setClass(this, PerfectCasterRank.class);
		spec = tabHost.newTabSpec(name).setIndicator(name, res.getDrawable(R.drawable.chart_icon)).setContent(intent);
		tabHost.addTab(spec);
		
		name = res.getString(R.string.TabProCaster);
		intent = new Intent().setClass(this, ProCasterRank.class);
		spec = tabHost.newTabSpec(name).setIndicator(name, res.getDrawable(R.drawable.chart_icon)).setContent(intent);
		tabHost.addTab(spec);
		
		name = res.getString(R.string.TabMasterWizard);
		intent = new Intent().setClass(this, MasterWizardRank.class);
		spec = tabHost.newTabSpec(name).setIndicator(name, res.getDrawable(R.drawable.chart_icon)).setContent(intent);
		tabHost.addTab(spec);
		
		// Opens on the SpellRush tab, the first one added.
		tabHost.setCurrentTab(0);
	}

}
