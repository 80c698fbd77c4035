/*
 * Robolectric tests for the home screen, each starting StartMenu through the shared test support
 * and asserting on the dialogs it opens, the preferences it writes, the music it plays and the
 * intents its buttons and menu items start. The first-run checks depend on preference state:
 * "pack", "lastRunVersionCode", "house" and "unlockMode" decide which dialogs dialog() finds after
 * start. Tests that need a later-run state commit those preferences before starting the activity,
 * because the dialogs are chosen while the activity is created.
 */
package spellcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import magic.wand.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import spellcaster.activity.ChooserZone;
import spellcaster.activity.Instruction;
import spellcaster.activity.Options;
import spellcaster.activity.SpellBook;
import spellcaster.activity.StartMenu;
import spellcaster.activity.TabRank;
import spellcaster.utilities.AboutDialog;
import spellcaster.utilities.DonateDialog;
import spellcaster.utilities.Sounds;

public class StartMenuTest extends SpellTestSupport {

	/**
	 * Ids passed to dialog() to fetch one of the home screen's dialogs; a missing one comes back
	 * as null, which several tests assert.
	 */
	private static final int PACKS = 0, CAP = 1, SPELLRUSH = 2, PROCASTER = 3, DONATE = 4, PERFECTCASTER = 5;

	/** The manifest's launcher opens the home screen with its first-run dialogs and music. */
	@Test
	public void launcherOpensHomeScreen() {
		// The category and package restrict the query to this app's launcher entry, so the first
		// match must be the home screen.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("magic.wand");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		assertEquals(StartMenu.class.getName(), found.get(0).activityInfo.name);

		ActivityController<StartMenu> started = launch(StartMenu.class, main);
		StartMenu home = started.get();
		assertTrue(home.findViewById(R.id.startGame).isShown());
		assertTrue(dialog(home, DONATE) instanceof DonateDialog);
		assertTrue(dialog(home, CAP).isShowing());
		assertTrue(dialog(home, PACKS).isShowing());
		// Sounds.music is a static MediaPlayer, and its shadow reports which raw resource it was
		// prepared from.
		assertEquals(R.raw.start_menu, shadowOf(Sounds.music).getSourceResId());
		assertTrue(Sounds.music.isPlaying());

		// Confirming the packs note also stores "pack" as false, the same value the later-run test
		// commits to suppress the note.
		dialog(home, PACKS).findViewById(R.id.okPack).performClick();
		assertFalse(dialog(home, PACKS).isShowing());
		assertFalse(prefs().getBoolean("pack", true));
		// Pausing must release the player, and a released MediaPlayer enters the END state.
		started.pause();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(Sounds.music).getState());
	}

	@Test
	public void laterStartsShowOnlyDonateUntilTheVersionRises() {
		// A stored house suppresses the sorting hat, a false "pack" and a stored version code of 1
		// suppress the packs note, and only the donate dialog remains.
		prefs().edit().putBoolean("pack", false).putLong("lastRunVersionCode", 1).putString("house", "Ravenclaw").commit();
		StartMenu home = start(StartMenu.class);
		assertTrue(dialog(home, DONATE).isShowing());
		assertNull(dialog(home, PACKS));

		// Lowering the stored version code to 0 brings the packs note back, while the stored house
		// still keeps the hat away.
		prefs().edit().putLong("lastRunVersionCode", 0).commit();
		home = start(StartMenu.class);
		assertTrue(dialog(home, PACKS).isShowing());
		assertNull(dialog(home, CAP));
	}

	/** Each threshold of unlocked spells grants its unlockMode and shows the notes of the modes it opens. */
	@Test
	public void unlockNotesFollowTheSpellsUnlocked() {
		// Each row holds the number of spells to unlock, the expected unlockMode, and then the
		// note ids that must appear. For example, {30, 2, SPELLRUSH, PERFECTCASTER} expects
		// unlockMode 2, the spell rush and perfect caster notes present, and the pro caster note
		// absent.
		int[][] cases = {{19, 0}, {20, 1, SPELLRUSH}, {30, 2, SPELLRUSH, PERFECTCASTER}, {40, 3, SPELLRUSH, PERFECTCASTER, PROCASTER}};
		for (int[] c : cases) {
			unlockFirst(c[0]);
			// The reset runs on every row so that the unlockMode granted by the previous row
			// cannot carry over into this one.
			prefs().edit().putBoolean("pack", true).putInt("unlockMode", 0).commit();
			StartMenu home = start(StartMenu.class);
			assertEquals(c[1], prefs().getInt("unlockMode", -1));
			for (int id : new int[] {SPELLRUSH, PERFECTCASTER, PROCASTER}) {
				boolean expected = false;
				// A note is expected only when its id appears from index 2 of the row onward.
				for (int i = 2; i < c.length; i++) expected |= c[i] == id;
				assertEquals("note " + id + " at " + c[0], expected, dialog(home, id) != null);
			}
		}
	}

	@Test
	public void sortingHatStoresNameAndHouse() {
		StartMenu home = start(StartMenu.class);
		Dialog hat = dialog(home, CAP);
		((EditText) hat.findViewById(R.id.nameEdit)).setText("Luna");
		// The first button stores the name and the second sorts a house. The dialog title then
		// shows whichever house was stored, so the test reads it back rather than expecting a
		// fixed one.
		hat.findViewById(R.id.go1Click).performClick();
		hat.findViewById(R.id.go2Click).performClick();
		String house = prefs().getString("house", "");
		assertEquals(house, shadowOf(hat).getTitle());
		assertNotEquals("", ((TextView) hat.findViewById(R.id.houseSpeech)).getText().toString());
		assertTrue(((ImageView) hat.findViewById(R.id.houseImage)).getDrawable() != null);
		// Each retry may pick a different house, but the title must stay equal to the stored
		// preference after every retry.
		for (int i = 0; i < 8; i++) {
			hat.findViewById(R.id.retryClick).performClick();
			assertEquals(prefs().getString("house", ""), shadowOf(hat).getTitle());
		}
		hat.findViewById(R.id.finishClick).performClick();
		assertFalse(hat.isShowing());
		assertEquals("Luna", PreferenceManager.getDefaultSharedPreferences(home).getString("nameEditor", ""));
	}

	@Test
	public void emptyNameKeepsTheDefault() {
		// A stored "Old" name is overwritten with the built-in default when the name field is left
		// empty.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("nameEditor", "Old").commit();
		Dialog hat = dialog(start(StartMenu.class), CAP);
		hat.findViewById(R.id.go1Click).performClick();
		assertEquals("Harry Potter", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("nameEditor", ""));
	}

	@Test
	public void donateOpensThePageAndOkCloses() {
		StartMenu home = start(StartMenu.class);
		Dialog donate = dialog(home, DONATE);
		// The dialog's donate button opens the donation page as an ACTION_VIEW intent.
		donate.findViewById(R.id.donate).performClick();
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().startsWith("https://www.paypal.com/"));
		donate.findViewById(R.id.okDonate).performClick();
		assertFalse(donate.isShowing());

		// The home screen's own donate button must open the same URI as the dialog's button.
		home.findViewById(R.id.donate).performClick();
		assertEquals(page.getData(), shadowOf(home).getNextStartedActivity().getData());
	}

	@Test
	public void homeButtonsOpenTheirScreensAndLinks() {
		StartMenu home = start(StartMenu.class);
		int[] buttons = {R.id.startGame, R.id.openIstruction, R.id.openOptions, R.id.facebook, R.id.home};
		String[] targets = {ChooserZone.class.getName(), Instruction.class.getName(), Options.class.getName(),
				"http://m.facebook.com/pages/WandGame/000000000000000", "http://www.wandgame.example/"};
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			// The first three buttons start activities and are compared by class name. The last
			// two open links and are compared by their data string.
			assertEquals(targets[i], i < 3 ? next.getComponent().getClassName() : next.getDataString());
		}
		home.findViewById(R.id.quit).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void menuHidesHintsAndOpensScreensAndAbout() {
		StartMenu home = start(StartMenu.class);
		Menu menu = menu(home);
		// The hint items of the shared menu are hidden on the home screen.
		assertFalse(menu.findItem(R.id.hint).isVisible());
		assertFalse(menu.findItem(R.id.reshowHint).isVisible());
		int[] items = {R.id.spellbook, R.id.options, R.id.records};
		Class<?>[] screens = {SpellBook.class, Options.class, TabRank.class};
		for (int i = 0; i < items.length; i++) {
			assertTrue(select(home, items[i]));
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		assertTrue(select(home, R.id.about));
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof AboutDialog);
		// The about dialog shows the app name and version on two lines.
		assertEquals("Magic Wand\nVersion: 1.0", ((TextView) about.findViewById(R.id.aboutVers)).getText().toString());
		about.findViewById(R.id.aboutOk).performClick();
		assertFalse(about.isShowing());
	}
}
