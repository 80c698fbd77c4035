/*
 * Robolectric tests for the timed game modes, each reached the way a player reaches it: a chooser
 * click with every mode unlocked supplies the intent that starts SpecialGameZone or
 * PerfectCasterZone. The tests drive the clock with idle(), cast spells by name, press the intro,
 * continue and game-over dialogs, and check the score text, the timer text and the charts kept by
 * DBData. For the perfect caster, the spell to cast comes from DBData.spell after the screen is
 * drawn. Resume tests stop the activity and relaunch it with the same intent to check that the
 * progress kept in preferences comes back.
 */
package spellcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import magic.wand.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import spellcaster.activity.ChooserZone;
import spellcaster.activity.PerfectCasterZone;
import spellcaster.activity.SpecialGameZone;
import spellcaster.database.DBData;
import spellcaster.utilities.Sounds;

public class TimedModesTest extends SpellTestSupport {

	/**
	 * SNAPE and BEGIN share 0 because they belong to different activities: the hint dialog is in
	 * SpecialGameZone and the intro dialog is in PerfectCasterZone.
	 */
	static final int SNAPE = 0, BEGIN = 0, SPELL_RUSH = 1, PRO = 2, MASTER = 3, GAME_OVER = 4, CONTINUE = 5;

	/** The intent that the chooser's button starts, with every mode unlocked. */
	static Intent fromChooser(int button) {
		prefs().edit().putInt("unlockMode", 4).commit();
		ChooserZone chooser = start(ChooserZone.class);
		chooser.findViewById(button).performClick();
		// The returned intent is whatever the chooser built for that button, so launching with it
		// selects the same mode.
		return shadowOf(chooser).getNextStartedActivity();
	}

	static String message(Dialog dialog) {
		// android.R.id.message is the TextView that an AlertDialog uses for its message.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** The spell that the hint shows, picked as the screen draws it. */
	static String hinted(Activity game) {
		// DBData.spell is only updated while the screen draws, so the screen must be drawn before
		// the field is read.
		drawScreen(game);
		return DBData.spell;
	}

	@Test
	public void spellRushCountsDistinctSpellsForOneMinute() {
		// Music is switched on so that the game's track is prepared.
		Sounds.on = true;
		SpecialGameZone rush = launch(SpecialGameZone.class, fromChooser(R.id.spellRush)).get();
		assertEquals(R.raw.game_zone, shadowOf(Sounds.music).getSourceResId());
		press(dialog(rush, SPELL_RUSH), AlertDialog.BUTTON_POSITIVE);
		// After 12335 ms the timer must read 12:3 followed by one more digit, which leaves room
		// for the exact last digit.
		idle(12335);
		assertTrue(text(rush, R.id.timer).matches("12:3\\d"));
		cast(rush, spellName(0));
		// Casting the same spell twice counts once, so three casts give two spells.
		cast(rush, spellName(0));
		cast(rush, spellName(1));
		assertEquals("Spells: 2", text(rush, R.id.punteggio));
		idle(60000);
		Dialog over = dialog(rush, GAME_OVER);
		assertTrue(over.isShowing());
		assertEquals("You cast 2 different spells.\nNew record!", message(over));
		// After the full minute the timer reads 1:00:00.
		assertEquals("1:00:00", text(rush, R.id.timer));
		// Chart 0 holds spell rush scores, and the best score comes first.
		assertEquals("2", DBData.getChart(0).get(0));
		press(over, AlertDialog.BUTTON_POSITIVE);
		assertTrue(dialog(rush, SPELL_RUSH).isShowing());
		press(dialog(rush, SPELL_RUSH), AlertDialog.BUTTON_POSITIVE);
		// Confirming the game-over dialog reopens the intro, and starting again resets the count
		// to zero.
		assertEquals("Spells: 0", text(rush, R.id.punteggio));
	}

	@Test
	public void spellRushHasSixHintsFromSnape() {
		SpecialGameZone rush = launch(SpecialGameZone.class, fromChooser(R.id.spellRush)).get();
		press(dialog(rush, SPELL_RUSH), AlertDialog.BUTTON_POSITIVE);
		cast(rush, spellName(0));
		// The hint count shown falls from 5 to 0, and the hint item stays enabled until all six
		// hints are used.
		for (int i = 5; i >= 0; i--) {
			assertTrue(menu(rush).findItem(R.id.hint).isEnabled());
			select(rush, R.id.hint);
			assertEquals("Hints: " + i, text(rush, R.id.hints));
			dialog(rush, SNAPE).findViewById(R.id.snapeButton).performClick();
			assertFalse(dialog(rush, SNAPE).isShowing());
		}
		assertFalse(menu(rush).findItem(R.id.hint).isEnabled());
		// The last hint does not point at the spell that was already cast.
		assertNotEquals(spellName(0), hinted(rush));
		// The next round has six hints again, and the spell found before the hint counts again.
		idle(60000);
		press(dialog(rush, GAME_OVER), AlertDialog.BUTTON_POSITIVE);
		press(dialog(rush, SPELL_RUSH), AlertDialog.BUTTON_POSITIVE);
		assertTrue(menu(rush).findItem(R.id.hint).isEnabled());
		cast(rush, spellName(0));
		assertEquals("Spells: 1", text(rush, R.id.punteggio));
	}

	@Test
	public void proSpellcasterEndsAtFortySpellsWithTheTimeAndHintPenalty() {
		SpecialGameZone pro = launch(SpecialGameZone.class, fromChooser(R.id.proSpellCaster)).get();
		press(dialog(pro, PRO), AlertDialog.BUTTON_POSITIVE);
		// The start time is taken 10 ms early so that the score cannot exceed the computed elapsed
		// time.
		long start = SystemClock.uptimeMillis() - 10;
		// 3723000 ms is 1 h 2 min 3 s, so the timer reads 01:02:03.
		idle(3723000);
		assertEquals("01:02:03", text(pro, R.id.timer));
		select(pro, R.id.hint);
		dialog(pro, SNAPE).findViewById(R.id.snapeButton).performClick();
		for (int i = 0; i < 40; i++) {
			assertFalse(dialog(pro, GAME_OVER) != null);
			cast(pro, spellName(i));
		}
		long score = Long.parseLong(DBData.getChart(1).get(0));
		// The one hint used adds 10000 ms to the score. The score must lie within 600 ms below the
		// elapsed time plus this penalty.
		long elapsed = SystemClock.uptimeMillis() - start + 10000;
		assertTrue(score <= elapsed && score > elapsed - 600);
		// Only the prefix is compared, because the seconds include the penalty.
		assertTrue(message(dialog(pro, GAME_OVER)).startsWith("40 spells cast in 01:02:"));
	}

	@Test
	public void masterWizardKeepsItsSpellsAndTimeForContinue() {
		Intent intent = fromChooser(R.id.masterWizard);
		ActivityController<SpecialGameZone> master = launch(SpecialGameZone.class, intent);
		press(dialog(master.get(), MASTER), AlertDialog.BUTTON_POSITIVE);
		long start = SystemClock.uptimeMillis() - 10;
		for (int i = 0; i < 3; i++) cast(master.get(), spellName(i));
		idle(5000);
		master.pause().stop().destroy();
		// Destroying the activity stores the elapsed time under "masterWizard", and the assertion
		// allows 50 ms of tolerance.
		assertEquals(SystemClock.uptimeMillis() - start, prefs().getLong("masterWizard", 0), 50);

		SpecialGameZone again = launch(SpecialGameZone.class, intent).get();
		press(dialog(again, CONTINUE), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Spells: 3", text(again, R.id.punteggio));
		assertEquals("00:00:06", text(again, R.id.timer));
		// spellName(2) was already cast before the restart, so only spellName(3) adds to the
		// count.
		cast(again, spellName(2));
		cast(again, spellName(3));
		assertEquals("Spells: 4", text(again, R.id.punteggio));
	}

	@Test
	public void perfectCasterScoresTheHintedSpellAndEndsOnAnother() {
		PerfectCasterZone perfect = launch(PerfectCasterZone.class, fromChooser(R.id.perfectCaster)).get();
		press(dialog(perfect, BEGIN), AlertDialog.BUTTON_POSITIVE);
		cast(perfect, hinted(perfect));
		assertEquals("Spells: 1", text(perfect, R.id.punteggio));
		String next = hinted(perfect);
		// A spell other than the hinted one is cast, so the game ends.
		cast(perfect, next.equals(spellName(0)) ? spellName(1) : spellName(0));
		assertTrue(dialog(perfect, GAME_OVER).isShowing());
		assertEquals("Perfect casts: 1 New record!", message(dialog(perfect, GAME_OVER)));
		// Chart 3 holds the perfect caster scores.
		assertEquals("1", DBData.getChart(3).get(0));
	}

	@Test
	public void perfectCasterContinuesWithTheSameSpell() {
		Intent intent = fromChooser(R.id.perfectCaster);
		ActivityController<PerfectCasterZone> perfect = launch(PerfectCasterZone.class, intent);
		press(dialog(perfect.get(), BEGIN), AlertDialog.BUTTON_POSITIVE);
		cast(perfect.get(), hinted(perfect.get()));
		String next = hinted(perfect.get());
		// The activity is only paused and stopped, not destroyed, before the second launch.
		perfect.pause().stop();

		PerfectCasterZone again = launch(PerfectCasterZone.class, intent).get();
		press(dialog(again, CONTINUE), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Spells: 1", text(again, R.id.punteggio));
		// After continuing, the same spell is hinted again.
		assertEquals(next, hinted(again));
		cast(again, next);
		assertEquals("Spells: 2", text(again, R.id.punteggio));
	}

	@Test
	public void insertScoreTellsANewRecordInEitherOrder() {
		DBData.openDB(RuntimeEnvironment.getApplication());
		// For chart 0, higher scores are better: a first score is a record, equal or lower scores
		// are not, and 7 beats 5.
		assertTrue(DBData.insertScore(0, 5));
		assertFalse(DBData.insertScore(0, 5));
		assertFalse(DBData.insertScore(0, 3));
		assertTrue(DBData.insertScore(0, 7));
		// For chart 1, lower times are better: an equal time or 6000 is not a record, but 4000 is.
		assertTrue(DBData.insertScore(1, 5000));
		assertFalse(DBData.insertScore(1, 5000));
		assertFalse(DBData.insertScore(1, 6000));
		assertTrue(DBData.insertScore(1, 4000));
		assertEquals("7", DBData.getChart(0).get(0));
		assertEquals("4000", DBData.getChart(1).get(0));
		assertNotEquals("-", DBData.getChart(1).get(6));
	}
}
