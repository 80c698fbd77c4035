/*
 * Drives the chooser, options and instructions screens under Robolectric the way a player would,
 * checking the preferences they read and write and the screens they start. Each test commits
 * values to the "prefs" store first and only then builds the screen with start or launch, so what
 * a screen shows depends on values present before it is created. When one screen hands over to
 * another, the first is paused before the next is launched, as on a device. resetStatics is called
 * inside a test to mimic a process restart while a screen is open.
 */
package spellcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import magic.wand.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import spellcaster.activity.ChooserZone;
import spellcaster.activity.GameZone;
import spellcaster.activity.Instruction;
import spellcaster.activity.Options;
import spellcaster.activity.PerfectCasterZone;
import spellcaster.activity.SpecialGameZone;
import spellcaster.activity.SpellBook;
import spellcaster.activity.StartMenu;
import spellcaster.utilities.Sounds;

public class ChooserOptionsTest extends SpellTestSupport {

	/**
	 * Locked mode buttons in unlock order; the button at position i is enabled once unlockMode
	 * exceeds i.
	 */
	private static final int[] MODES = {R.id.spellRush, R.id.perfectCaster, R.id.proSpellCaster, R.id.masterWizard};

	@Test
	public void chooserEnablesModesByUnlockModeWithALockedLook() {
		// Each value from 0 to 4 rebuilds the chooser; with unlockMode 2, for example, spellRush
		// and perfectCaster are enabled and the other two stay locked.
		for (int unlockMode = 0; unlockMode <= 4; unlockMode++) {
			prefs().edit().putInt("unlockMode", unlockMode).commit();
			ChooserZone chooser = start(ChooserZone.class);
			for (int i = 0; i < MODES.length; i++) {
				ImageView button = (ImageView) chooser.findViewById(MODES[i]);
				StateListDrawable art = (StateListDrawable) button.getDrawable();
				assertEquals(i < unlockMode, button.isEnabled());
				// The button art is a state list: an enabled button must show its state drawable 2
				// and a locked one its state drawable 1, so a locked button also looks locked
				// instead of merely ignoring taps.
				assertSame(art.getStateDrawable(i < unlockMode ? 2 : 1), art.getCurrent());
			}
		}
	}

	@Test
	public void chooserButtonsOpenTheirModesWithHouseAndGameMusic() {
		prefs().edit().putString("house", "Slytherin").commit();
		// Music only starts when Sounds.on is true, so it must be set before the screen is built
		// for the track check below.
		Sounds.on = true;
		ChooserZone chooser = start(ChooserZone.class);
		assertEquals(R.drawable.slytherin, shadowOf(((ImageView) chooser.findViewById(R.id.houseImage)).getDrawable()).getCreatedFromResId());
		assertEquals(R.raw.game_zone, shadowOf(Sounds.music).getSourceResId());
		int[] buttons = {R.id.schoolOfMagic, R.id.spellRush, R.id.perfectCaster, R.id.proSpellCaster, R.id.masterWizard};
		Class<?>[] screens = {GameZone.class, SpecialGameZone.class, PerfectCasterZone.class, SpecialGameZone.class, SpecialGameZone.class};
		// Expected "mode" extras; -1 is the getIntExtra default, so the school and perfect caster
		// intents carry no mode at all.
		int[] modes = {-1, 0, -1, 1, 2};
		for (int i = 0; i < buttons.length; i++) {
			chooser.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(chooser).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(modes[i], next.getIntExtra("mode", -1));
		}
		// menu() runs onPrepareOptionsMenu again, so these flags are the chooser's own: no hint
		// item, records shown.
		assertFalse(menu(chooser).findItem(R.id.hint).isVisible());
		assertTrue(menu(chooser).findItem(R.id.records).isVisible());
	}

	@Test
	public void adOfferIsAskedForOnlyWithAUsSim() {
		start(ChooserZone.class);
		// With the default SIM country nothing is logged under AdManager; only after the SIM
		// reports "us" does a second chooser log exactly one entry.
		assertTrue(ShadowLog.getLogsForTag("AdManager").isEmpty());
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSimCountryIso("us");
		start(ChooserZone.class);
		assertEquals(1, ShadowLog.getLogsForTag("AdManager").size());
	}

	@Test
	public void audioOffStopsTheMusicAndIsMirrored() throws Exception {
		ActivityController<StartMenu> home = launch(StartMenu.class, new Intent());
		home.get().findViewById(R.id.openOptions).performClick();
		Intent intent = shadowOf(home.get()).getNextStartedActivity();
		// The start menu is paused before Options is built, and the start menu track must still be
		// the one loaded in Options.
		home.pause();
		Options options = launch(Options.class, intent).get();
		assertEquals(R.raw.start_menu, shadowOf(Sounds.music).getSourceResId());
		Preference audio = options.findPreference("audioCheck");
		// Each tap flips both the playing state and the stored audioCheck value, so two taps bring
		// the music back on.
		audio.performClick(options.getPreferenceScreen());
		assertFalse(Sounds.music.isPlaying());
		assertFalse(prefs().getBoolean("audioCheck", true));
		audio.performClick(options.getPreferenceScreen());
		assertTrue(Sounds.music.isPlaying());
		assertTrue(prefs().getBoolean("audioCheck", false));

		options.findPreference("vibroCheck").performClick(options.getPreferenceScreen());
		assertFalse(prefs().getBoolean("vibroCheck", true));

		// Back in Options after the process restarted there: no music has played yet.
		resetStatics();
		// After resetStatics Sounds.music is null, as in a fresh process; turning audio off must
		// still store false with no player to stop.
		Options restored = start(Options.class);
		restored.findPreference("audioCheck").performClick(restored.getPreferenceScreen());
		assertFalse(prefs().getBoolean("audioCheck", true));
	}

	@Test
	public void wandListOffersTheUnlockedWands() {
		// For unlock 0 to 3 the wand list holds unlock+1 entries whose last value is the unlock
		// number, e.g. unlock 2 gives three entries with "2" last.
		for (int unlock = 0; unlock <= 3; unlock++) {
			prefs().edit().putInt("unlock", unlock).commit();
			ListPreference wands = (ListPreference) start(Options.class).findPreference("wandList");
			assertEquals(unlock + 1, wands.getEntries().length);
			assertEquals(String.valueOf(unlock), wands.getEntryValues()[unlock]);
		}
	}

	@Test
	public void clearDataLocksEverySpellAndRestartsTheTutorial() {
		unlockFirst(5);
		prefs().edit().putBoolean("tutorial", false).putInt("stage", 5).commit();
		// The spell book is created and paused first so the resume below shows whether it rereads
		// its count after the data is cleared.
		ActivityController<SpellBook> book = launch(SpellBook.class, new Intent());
		book.pause();
		Options options = start(Options.class);
		DialogPreference clear = (DialogPreference) options.findPreference("clearData");
		clear.performClick(options.getPreferenceScreen());
		((AlertDialog) clear.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the work that the confirm button posts to the main looper run before the
		// preferences are read.
		idle(10);
		assertTrue(prefs().getBoolean("tutorial", false));
		// Besides locking the five found spells, clearing resets the tutorial flag and puts the
		// stage back to 1.
		assertEquals(1, prefs().getInt("stage", 0));
		book.resume();
		assertEquals("Spells unlocked: 0/80", ((TextView) book.get().findViewById(R.id.unlockCount)).getText().toString());
	}

	@Test
	public void instructionsPageThroughAndExit() {
		Sounds.on = true;
		Instruction pages = start(Instruction.class);
		assertEquals(R.raw.start_menu, shadowOf(Sounds.music).getSourceResId());
		// Go moves one page forward and Back one page back; after pages 1, 2, 3, 2, 1 the first
		// page's Go button is shown again.
		pages.findViewById(R.id.tut1GoButton).performClick();
		pages.findViewById(R.id.tut2GoButton).performClick();
		pages.findViewById(R.id.tut3BackButton).performClick();
		pages.findViewById(R.id.tut2BackButton).performClick();
		assertTrue(pages.findViewById(R.id.tut1GoButton).isShown());
		pages.findViewById(R.id.tut1GoButton).performClick();
		pages.findViewById(R.id.tutExitButton).performClick();
		assertTrue(pages.isFinishing());
	}
}
