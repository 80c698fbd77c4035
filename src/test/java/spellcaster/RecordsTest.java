/*
 * Checks the record screens and score posting: the tab host holding the four rank screens, each
 * screen's chart, the send button, the save button in game over, the resend of a completed school
 * game and keeping data across a database version change. Four parallel arrays tie, by index, a
 * rank screen to the chart it reads, the mode string it posts and the preference flag that marks
 * an unsent record. Posts reach ScoreServer only after ScoreServer.start(); with the server
 * stopped they fail. Posts finish off the main thread, so tests poll with await, which also runs
 * what the post hands back to the screen.
 */
package spellcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import java.util.Calendar;
import java.util.Map;

import magic.wand.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import scores.ScoreServer;
import spellcaster.activity.GameZone;
import spellcaster.activity.MasterWizardRank;
import spellcaster.activity.PerfectCasterRank;
import spellcaster.activity.PerfectCasterZone;
import spellcaster.activity.ProCasterRank;
import spellcaster.activity.SpecialGameZone;
import spellcaster.activity.SpellRushRank;
import spellcaster.activity.StartMenu;
import spellcaster.activity.TabRank;
import spellcaster.database.DBData;

public class RecordsTest extends SpellTestSupport {

	/**
	 * Index i pairs RANKS[i] with CHARTS[i], POSTED_MODES[i] and FLAGS[i]; for example
	 * PerfectCasterRank reads chart 3, posts mode "4" and uses sentScorePerfectCaster.
	 */
	private static final Class<?>[] RANKS = {SpellRushRank.class, PerfectCasterRank.class, ProCasterRank.class, MasterWizardRank.class};
	private static final int[] CHARTS = {0, 3, 1, 2};
	private static final String[] POSTED_MODES = {"0", "4", "1", "2"};
	private static final String[] FLAGS = {"sentScoreSpellRush", "sentScorePerfectCaster", "sentScoreProCaster", "sentScoreMasterWizard"};

	@SuppressWarnings("unchecked")
	private static Activity rank(int i) {
		return start((Class<Activity>) RANKS[i]);
	}

	@Test
	public void tabRankHoldsTheFourChartsInOrder() {
		TabRank tabs = start(TabRank.class);
		TabHost host = tabs.getTabHost();
		ShadowTabHost shadow = Shadow.extract(host);
		String[] names = {"Spell rush", "Perfect", "Pro", "Master"};
		// The first tab, tagged "Spell rush", is current when the host opens.
		assertEquals(names[0], shadow.getCurrentTabSpec().getTag());
		for (int i = 0; i < 4; i++) {
			Intent content = shadowOf(shadow.getSpecByTag(names[i])).getContentAsIntent();
			assertEquals(RANKS[i].getName(), content.getComponent().getClassName());
		}
	}

	@Test
	public void eachRankScreenReadsItsOwnChart() {
		DBData.openDB(RuntimeEnvironment.getApplication());
		// One top score per chart, 3723000 + i, plus a second, lower score on chart 0 only.
		for (int i = 0; i < 4; i++) DBData.insertScore(CHARTS[i], 3723000 + i);
		DBData.insertScore(0, 12);
		Calendar now = Calendar.getInstance();
		// Calendar months start at 0, hence the +1; the screens print the date with no leading
		// zeros.
		String today = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
		// Spell rush and perfect caster show the raw number; the other two charts show a duration,
		// so 3723002 and 3723003 both read as 01h 02m 03s, 3723 whole seconds being 1 h + 2 min +
		// 3 s.
		String[] top = {"3723000", "3723001", "01h 02m 03s", "01h 02m 03s"};
		for (int i = 0; i < 4; i++) {
			Activity rank = rank(i);
			assertEquals(top[i], text(rank, R.id.row1score));
			assertEquals(today, text(rank, R.id.row1date));
			// Only chart 0 has a second row; empty rows and dates show "-".
			assertEquals(i == 0 ? "12" : "-", text(rank, R.id.row2score));
			assertEquals("-", text(rank, R.id.row10date));
			// No sentScore flag is set here, so each send button is disabled.
			assertFalse(rank.findViewById(R.id.rankScore).isEnabled());
		}
	}

	@Test
	public void sendButtonPostsTheTopScoreOnceAfterANewRecord() throws Exception {
		ScoreServer.start();
		// The player's name comes from the default shared preferences, the house from "prefs".
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("nameEditor", "Luna").commit();
		prefs().edit().putString("house", "Ravenclaw").commit();
		for (int i = 0; i < 4; i++) {
			DBData.openDB(RuntimeEnvironment.getApplication());
			DBData.insertScore(CHARTS[i], 40 + i);
			// The flag marks an unsent record and is what enables the send button.
			prefs().edit().putBoolean(FLAGS[i], true).commit();
			Activity rank = rank(i);
			assertTrue(rank.findViewById(R.id.rankScore).isEnabled());
			int toasts = ShadowToast.shownToastCount();
			rank.findViewById(R.id.rankScore).performClick();
			// The tap returns at once: the post runs on its own thread and hands its outcome back.
			assertEquals(toasts, ShadowToast.shownToastCount());
			// Polls until the outcome toast appears.
			await(() -> ShadowToast.shownToastCount() > toasts);
			Map<String, String> post = ScoreServer.received.get(i);
			assertEquals("Luna", post.get("name"));
			assertEquals(String.valueOf(40 + i), post.get("score"));
			assertEquals("Ravenclaw", post.get("house"));
			assertEquals(POSTED_MODES[i], post.get("mode"));
			assertEquals("Score sent", ShadowToast.getTextOfLatestToast());
			// After a successful post the button turns off and the flag is cleared, so a record is
			// sent only once.
			assertFalse(rank.findViewById(R.id.rankScore).isEnabled());
			assertFalse(prefs().getBoolean(FLAGS[i], true));
			rank.findViewById(R.id.rankLink).performClick();
			// The link button opens a web address ending in /charts.
			assertTrue(shadowOf(rank).getNextStartedActivity().getDataString().endsWith("/charts"));
		}
	}

	@Test
	public void failedSendKeepsTheButtonEnabled() throws Exception {
		// The server is never started here, so every post fails: the error toast shows and both
		// the button and the flag stay as they were.
		for (int i = 0; i < 4; i++) {
			prefs().edit().putBoolean(FLAGS[i], true).commit();
			Activity rank = rank(i);
			int toasts = ShadowToast.shownToastCount();
			rank.findViewById(R.id.rankScore).performClick();
			await(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("The score could not be sent", ShadowToast.getTextOfLatestToast());
			assertTrue(rank.findViewById(R.id.rankScore).isEnabled());
			assertTrue(prefs().getBoolean(FLAGS[i], false));
		}
	}

	@Test
	public void saveRecordFromGameOverPostsAndTellsTheOutcome() throws Exception {
		ScoreServer.start();
		SpecialGameZone rush = launch(SpecialGameZone.class, TimedModesTest.fromChooser(R.id.spellRush)).get();
		// Accepting the start dialog begins the rush; one cast scores 1, and 61 s of main-looper
		// time lets the round end, which sets the rush's flag.
		press(dialog(rush, TimedModesTest.SPELL_RUSH), AlertDialog.BUTTON_POSITIVE);
		cast(rush, spellName(0));
		idle(61000);
		assertTrue(prefs().getBoolean(FLAGS[0], false));
		((AlertDialog) dialog(rush, TimedModesTest.GAME_OVER)).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// One main-looper task after the tap is not enough for dialog 6 to exist; it appears only
		// once the post has completed.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertNull(dialog(rush, 6));
		await(() -> dialog(rush, 6) != null);
		assertEquals("1", ScoreServer.received.get(0).get("score"));
		assertEquals("0", ScoreServer.received.get(0).get("mode"));
		assertTrue(dialog(rush, 6).isShowing());
		assertFalse(prefs().getBoolean(FLAGS[0], true));

		// With the server stopped, the perfect caster game gets one correct cast and then a wrong
		// one: spell 0, or spell 1 when spell 0 is the hinted one.
		ScoreServer.stop();
		PerfectCasterZone perfect = start(PerfectCasterZone.class);
		press(dialog(perfect, TimedModesTest.BEGIN), AlertDialog.BUTTON_POSITIVE);
		cast(perfect, TimedModesTest.hinted(perfect));
		String next = TimedModesTest.hinted(perfect);
		cast(perfect, next.equals(spellName(0)) ? spellName(1) : spellName(0));
		assertTrue(prefs().getBoolean(FLAGS[1], false));
		press(dialog(perfect, TimedModesTest.GAME_OVER), AlertDialog.BUTTON_NEUTRAL);
		// A failed post brings up dialog 7 instead, and the server still holds only the rush's
		// post.
		await(() -> dialog(perfect, 7) != null);
		assertTrue(dialog(perfect, 7).isShowing());
		assertEquals(1, ScoreServer.received.size());
	}

	@Test
	public void noNewRecordLeavesTheSendButtonOff() {
		DBData.openDB(RuntimeEnvironment.getApplication());
		// Chart 3 already holds 5, so a game that ends on its first, wrong cast is no new record
		// and sets no flag.
		DBData.insertScore(3, 5);
		PerfectCasterZone perfect = start(PerfectCasterZone.class);
		press(dialog(perfect, TimedModesTest.BEGIN), AlertDialog.BUTTON_POSITIVE);
		String hinted = TimedModesTest.hinted(perfect);
		cast(perfect, hinted.equals(spellName(0)) ? spellName(1) : spellName(0));
		assertTrue(dialog(perfect, TimedModesTest.GAME_OVER).isShowing());
		assertFalse(prefs().getBoolean(FLAGS[1], false));
	}

	@Test
	public void completedSchoolScoreThatFailedIsSentAgainAtStart() throws Exception {
		unlockFirst(79);
		prefs().edit().putBoolean("tutorial", false).commit();
		// The server is down, so the post fails; the wait ends once completeGameSent is stored as
		// false.
		cast(start(GameZone.class), spellName(79));
		await(() -> !prefs().getBoolean("completeGameSent", true));

		ScoreServer.start();
		// Opening the start menu sends the stored completed game again, now that the server is up.
		start(StartMenu.class);
		await(() -> prefs().getBoolean("completeGameSent", false));
		assertEquals("3", ScoreServer.received.get(0).get("mode"));
	}

	@Test
	public void updateKeepsTheRecordsAndTheSpellsFound() throws Exception {
		DBData.openDB(RuntimeEnvironment.getApplication());
		DBData.insertScore(0, 9);
		DBData.unlockSpell(spellName(3));
		DBData.closeDB();
		String path = RuntimeEnvironment.getApplication().getDatabasePath("SpellBook.db").getPath();
		SQLiteDatabase old = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		// Rewrites the closed file's stored version to 7; after resetStatics the next openDB
		// starts from a file with that version, as after an app update.
		old.setVersion(7);
		old.close();
		resetStatics();
		DBData.openDB(RuntimeEnvironment.getApplication());
		// Both the chart score and the found spell must still be there.
		assertEquals("9", DBData.getChart(0).get(0));
		assertEquals(1, DBData.getTotUnlocked());
	}
}
