package spellcaster;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import magic.wand.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;

import scores.ScoreServer;
import spellcaster.database.DBData;
import spellcaster.database.DataBase;
import spellcaster.utilities.Sounds;

/** Shared setup: fresh app statics, playable music, and helpers that act as a player does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidManagedDialogs.class)
public abstract class SpellTestSupport {

	@Before
	public void resetStatics() throws Exception {
		// Static fields outlive each test's application; the host would start a new process.
		for (String name : new String[] {"myDB", "db", "mLibrary", "discover", "spell", "spells", "images", "desc"})
			set(DBData.class, null, name, null);
		set(DBData.class, null, "update", false);
		DBData.mode = 0;
		DBData.color = 0;
		Sounds.music = null;
		Sounds.on = false;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100_000_000, 0));
		ScoreServer.received.clear();
	}

	@After
	public void stopServerAndDatabase() throws Exception {
		ScoreServer.stop();
		Field db = DBData.class.getDeclaredField("db");
		db.setAccessible(true);
		if (db.get(null) != null) DBData.closeDB();
	}

	protected static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	protected static Object get(Object target, String name) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0);
	}

	protected static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return launch(type, new Intent(RuntimeEnvironment.getApplication(), type)).get();
	}

	/** Marks the first n spells of the spell list as found, as n casts in the school would. */
	protected static void unlockFirst(int n) {
		DBData.openDB(RuntimeEnvironment.getApplication());
		for (int i = 0; i < n; i++)
			DBData.unlockSpell(spellName(i));
	}

	/** The name of the spell on line index of spells.sql. */
	protected static String spellName(int index) {
		BufferedReader in = new BufferedReader(new InputStreamReader(DataBase.class.getResourceAsStream("spells.sql")));
		return in.lines().skip(index).findFirst().get().split("'")[1];
	}

	private static final Map<Activity, Menu> MENUS = new WeakHashMap<>();

	/** The options menu as the menu key opens it: made once per screen, prepared at each opening. */
	protected static Menu menu(Activity activity) {
		Menu menu = MENUS.get(activity);
		if (menu == null) {
			MENUS.put(activity, menu = new RoboMenu(activity));
			activity.onCreateOptionsMenu(menu);
		}
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	protected static boolean select(Activity activity, int id) {
		return activity.onOptionsItemSelected(menu(activity).findItem(id));
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Draws the spell's stored stroke on the overlay with a hand's small wobble, then lets it fade. */
	protected static void cast(Activity activity, String spell) {
		float[] points = DBData.getGesture(spell).getStrokes().get(0).points;
		draw(activity, points);
	}

	protected static void draw(Activity activity, float[] points) {
		GestureOverlayView overlay = (GestureOverlayView) activity.findViewById(R.id.gestures);
		long down = SystemClock.uptimeMillis();
		int last = points.length / 2 - 1;
		for (int i = 0; i <= last; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float x = points[2 * i] + (float) Math.sin(i * 0.7), y = points[2 * i + 1] + (float) Math.cos(i * 0.9);
			MotionEvent event = MotionEvent.obtain(down, down + 10L * i, action, x, y, 0);
			overlay.dispatchTouchEvent(event);
			event.recycle();
		}
		idle(600);
	}

	/** Draws the screen as the device would; HintView picks its spell while it draws. */
	protected static void drawScreen(Activity activity) {
		idle(100);
		View decor = activity.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Waits for a score post on its own thread, running what it hands back to the screen. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	protected static void press(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		idle(10);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static Dialog dialog(Activity activity, int id) {
		return shadowOf(activity).getDialogById(id);
	}
}
