/*
 * Plays the school mode through GameZone: tutorial stages, spell unlocks, automatic and menu
 * hints, reward dialogs, wand colour and trace, and the post of the completed game. Casts are fed
 * as touch events built from a spell's stored stroke, and failed casts as a straight line, each
 * followed by 600 ms of main-looper time. Dialogs are looked up by their managed ids through the
 * activity shadow, which returns null for an id never created, so assertNull means a dialog was
 * never made, not merely hidden. Most tests clear the "tutorial" flag first so no tutorial dialog
 * stands in the way.
 */
package spellcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import magic.wand.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import scores.ScoreServer;
import spellcaster.activity.ChooserZone;
import spellcaster.activity.GameZone;
import spellcaster.activity.Options;
import spellcaster.activity.SpellBook;
import spellcaster.database.DBData;
import spellcaster.utilities.HintView;
import spellcaster.utilities.UnlockSpellDialog;
import spellcaster.utilities.WandView;

public class GameZoneTest extends SpellTestSupport {

	/**
	 * Managed dialog ids that GameZone shows, as dialog() looks them up.
	 */
	private static final int TUT_1 = 0, TUT_2 = 1, TUT_3 = 2, DUMBLE_TUT = 3, DUMBLE = 4, HERMIONE = 5, END = 8, SPELLRUSH = 9;

	/**
	 * Opens the school through the chooser's button so GameZone receives exactly the intent the
	 * chooser builds, not a hand-made one.
	 */
	private static ActivityController<GameZone> opened() {
		ChooserZone chooser = start(ChooserZone.class);
		chooser.findViewById(R.id.schoolOfMagic).performClick();
		return launch(GameZone.class, shadowOf(chooser).getNextStartedActivity());
	}

	private static GameZone school() {
		return opened().get();
	}

	private static ActivityController<GameZone> afterTutorial() {
		// Committed before the launch because GameZone reads the flag while it is created.
		prefs().edit().putBoolean("tutorial", false).commit();
		return opened();
	}

	private static GameZone schoolAfterTutorial() {
		return afterTutorial().get();
	}

	private static HintView hintOn(Activity game) {
		GestureOverlayView overlay = (GestureOverlayView) game.findViewById(R.id.gestures);
		// Scans only the overlay's direct children; null means no hint view has been attached yet.
		for (int i = 0; i < overlay.getChildCount(); i++)
			if (overlay.getChildAt(i) instanceof HintView) return (HintView) overlay.getChildAt(i);
		return null;
	}

	/** The spell that the hint draws. */
	private static String drawnHint(Activity game) throws Exception {
		// HintView chooses its spell while it draws, so the screen must be drawn before the
		// private "ges" field holds anything.
		drawScreen(game);
		Object drawn = get(hintOn(game), "ges");
		for (int i = 0; i < 80; i++)
			if (DBData.getGesture(spellName(i)) == drawn) return spellName(i);
		return null;
	}

	private static float[] line() {
		float[] points = new float[100];
		// Fifty points on the horizontal line y = 200 from x = 60 to 60 + 4·49 = 256, a stroke the
		// tests use as a cast that matches no spell.
		for (int i = 0; i < 50; i++) { points[2 * i] = 60 + 4 * i; points[2 * i + 1] = 200; }
		return points;
	}

	@Test
	public void newSpellUnlocksOnceAndShowsInTheSpellBook() {
		ActivityController<GameZone> school = afterTutorial();
		GameZone game = school.get();
		String spell = spellName(0);
		cast(game, spell);
		// The first cast of a spell opens an UnlockSpellDialog filled with that spell's name and
		// description and vibrates for 300 ms.
		Dialog unlocked = ShadowDialog.getLatestDialog();
		assertTrue(unlocked instanceof UnlockSpellDialog);
		assertEquals(spell, ((TextView) unlocked.findViewById(R.id.spellLabel)).getText().toString());
		assertEquals(DBData.getSpellDescription(spell), ((TextView) unlocked.findViewById(R.id.spellDesc)).getText().toString());
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(300, shadowOf(vibrator).getMilliseconds());

		cast(game, spell);
		// A repeat cast opens no new dialog, since the latest dialog is still the same object; it
		// shows only a toast with the spell's name, and the total stays 1.
		assertSame(unlocked, ShadowDialog.getLatestDialog());
		assertEquals(spell, ShadowToast.getTextOfLatestToast());
		assertEquals(1, DBData.getTotUnlocked());

		assertTrue(select(game, R.id.spellbook));
		Intent book = shadowOf(game).getNextStartedActivity();
		// The game is paused before the book is launched, as when one screen covers another.
		school.pause();
		SpellBook spellBook = launch(SpellBook.class, book).get();
		assertEquals("Spells unlocked: 1/80", ((TextView) spellBook.findViewById(R.id.unlockCount)).getText().toString());
		ListView list = spellBook.getListView();
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(spell, ((TextView) row.findViewById(R.id.spellLabel)).getText().toString());
		assertEquals(DBData.getSpellDescription(spell), ((TextView) row.findViewById(R.id.spellDesc)).getText().toString());
	}

	@Test
	public void tutorialWalksThroughItsStages() {
		GameZone game = school();
		// Each step moves the stored stage up by one: TUT_1's go gives 2, TUT_2's go gives 3 and
		// closes it, casting spellName(3) gives 4.
		dialog(game, TUT_1).findViewById(R.id.dumbleGoButton).performClick();
		assertEquals(2, prefs().getInt("stage", 0));
		dialog(game, TUT_2).findViewById(R.id.tutorialGo).performClick();
		assertEquals(3, prefs().getInt("stage", 0));
		assertFalse(dialog(game, TUT_2).isShowing());
		cast(game, spellName(3));
		assertEquals(4, prefs().getInt("stage", 0));
		dialog(game, TUT_3).findViewById(R.id.tut3Ok).performClick();
		// TUT_3's ok reaches stage 5 and ends the tutorial, which brings up DUMBLE_TUT; closing
		// that one attaches the hint view to the overlay.
		assertEquals(5, prefs().getInt("stage", 0));
		assertFalse(prefs().getBoolean("tutorial", true));
		assertTrue(dialog(game, DUMBLE_TUT).isShowing());
		dialog(game, DUMBLE_TUT).findViewById(R.id.tut3Ok).performClick();
		assertFalse(dialog(game, DUMBLE_TUT).isShowing());
		assertTrue(hintOn(game) != null);
	}

	@Test
	public void storedStageReopensItsDialogAndSkipEndsTheTutorial() {
		// Pairs of stored stage and the dialog a new GameZone must show for it.
		int[][] stages = {{2, TUT_2}, {4, TUT_3}, {5, DUMBLE_TUT}};
		for (int[] stage : stages) {
			prefs().edit().putInt("stage", stage[0]).commit();
			assertTrue(dialog(school(), stage[1]).isShowing());
		}
		// Stage 3 is the casting step: none of the four tutorial dialogs is even created.
		prefs().edit().putInt("stage", 3).commit();
		GameZone casting = school();
		for (int id : new int[] {TUT_1, TUT_2, TUT_3, DUMBLE_TUT}) assertNull(dialog(casting, id));

		prefs().edit().putInt("stage", 1).commit();
		GameZone game = school();
		// Skipping from stage 1 ends the tutorial at once, yet leaves the stage at 1 and still
		// shows DUMBLE_TUT.
		dialog(game, TUT_1).findViewById(R.id.dumbleSkipButton).performClick();
		assertFalse(prefs().getBoolean("tutorial", true));
		assertEquals(1, prefs().getInt("stage", 0));
		assertTrue(dialog(game, DUMBLE_TUT).isShowing());
	}

	@Test
	public void tenFailedCastsOpenTheHintWhichDrawsALockedSpell() throws Exception {
		unlockFirst(5);
		GameZone game = schoolAfterTutorial();
		// Nine failed casts are not enough: the DUMBLE dialog has not been created.
		for (int i = 0; i < 9; i++) draw(game, line());
		assertNull(dialog(game, DUMBLE));
		draw(game, line());
		Dialog hint = dialog(game, DUMBLE);
		assertTrue(hint.isShowing());
		String line = ((TextView) hint.findViewById(R.id.dumbleSpeech)).getText().toString();
		// The speech must be one of the dumbleHint strings.
		assertTrue(Arrays.asList(game.getResources().getStringArray(R.array.dumbleHint)).contains(line));
		hint.findViewById(R.id.tut3Ok).performClick();
		String drawn = drawnHint(game);
		// With the first five spells found, a true return from unlockSpell is how the test checks
		// that the hint drew a spell still locked.
		assertTrue(DBData.unlockSpell(drawn));
	}

	@Test
	public void autoHintTurnedOffInOptionsTakesEffectOnReturn() {
		ActivityController<GameZone> school = afterTutorial();
		// The game is paused and Options launched over it; the change only counts if GameZone
		// rereads hintCheck when it resumes.
		GameZone game = school.pause().get();
		ActivityController<Options> options = launch(Options.class, new Intent());
		Preference hint = options.get().findPreference("hintCheck");
		hint.performClick(options.get().getPreferenceScreen());
		assertFalse(prefs().getBoolean("hintCheck", true));
		options.pause();
		school.resume();
		// Ten failed casts, the count that opens the hint when it is on, leave DUMBLE uncreated.
		for (int i = 0; i < 10; i++) draw(game, line());
		assertNull(dialog(game, DUMBLE));
	}

	@Test
	public void menuHintAndReshowHintDrawASpell() throws Exception {
		GameZone game = schoolAfterTutorial();
		Menu menu = menu(game);
		// In the game's menu records and about are hidden while hint is enabled.
		assertFalse(menu.findItem(R.id.records).isVisible());
		assertFalse(menu.findItem(R.id.about).isVisible());
		assertTrue(menu.findItem(R.id.hint).isEnabled());
		select(game, R.id.hint);
		assertTrue(dialog(game, DUMBLE).isShowing());
		dialog(game, DUMBLE).findViewById(R.id.tut3Ok).performClick();
		String drawn = drawnHint(game);
		assertTrue(drawn != null);
		// reshowHint must draw the same spell again, not pick a new one.
		select(game, R.id.reshowHint);
		assertEquals(drawn, drawnHint(game));
	}

	@Test
	public void rewardsAtThresholdsAreGivenOnce() {
		// With 19 spells found, casting spellName(19) makes 20 found, which sets unlockMode to 1
		// and shows the SPELLRUSH dialog.
		unlockFirst(19);
		GameZone game = schoolAfterTutorial();
		cast(game, spellName(19));
		assertEquals(1, prefs().getInt("unlockMode", 0));
		assertTrue(dialog(game, SPELLRUSH).isShowing());

		// unlockFirst marks the first 45 again, the first 20 already being found; casting
		// spellName(45) brings the total to 46, which raises "unlock" to 1 and shows the HERMIONE
		// dialog.
		unlockFirst(45);
		cast(game, spellName(45));
		assertEquals(1, prefs().getInt("unlock", 0));
		assertTrue(dialog(game, HERMIONE).isShowing());
	}

	@Test
	public void wandChosenInOptionsColoursTheTrace() {
		// The wand choice lives in the default shared preferences, not in "prefs"; "2" must turn
		// both the overlay's trace and DBData.color into #F00322.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("wandList", "2").commit();
		GameZone game = schoolAfterTutorial();
		GestureOverlayView overlay = (GestureOverlayView) game.findViewById(R.id.gestures);
		assertEquals(Color.parseColor("#F00322"), overlay.getGestureColor());
		assertEquals(Color.parseColor("#F00322"), DBData.color);
	}

	@Test
	public void wandFollowsTheFinger() throws Exception {
		GameZone game = schoolAfterTutorial();
		GestureOverlayView overlay = (GestureOverlayView) game.findViewById(R.id.gestures);
		// A down at (100, 200) and a move to (150, 260); the wand view is the overlay's last child
		// and its private py must follow to 260.
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 260, 0));
		WandView wand = (WandView) overlay.getChildAt(overlay.getChildCount() - 1);
		assertEquals(260f, (float) (Float) get(wand, "py"), 0f);
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 150, 260, 0));
		// Lifting the finger removes the wand view from the overlay.
		assertEquals(-1, overlay.indexOfChild(wand));
	}

	@Test
	public void lastSpellPostsTheCompletedGameAndShowsTheEnd() throws Exception {
		// The server must be up before the cast so the completed game's post succeeds and sets
		// completeGameSent.
		ScoreServer.start();
		unlockFirst(79);
		GameZone game = schoolAfterTutorial();
		// Casting the 80th spell with 79 already found finishes the school and shows the END
		// dialog.
		cast(game, spellName(79));
		assertTrue(dialog(game, END).isShowing());
		await(() -> prefs().getBoolean("completeGameSent", false));
		// The post carries mode "3" and score "0"; afterwards the hint item is disabled.
		assertEquals("3", ScoreServer.received.get(0).get("mode"));
		assertEquals("0", ScoreServer.received.get(0).get("score"));
		assertFalse(menu(game).findItem(R.id.hint).isEnabled());
	}
}
