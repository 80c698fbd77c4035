/*
 * Keeps the app's spell state in static fields, backed by a SQLite database and a gesture library
 * loaded from a raw resource. openDB must run first: it loads the library, opens the database and,
 * on its first call, picks the wand colour and builds the cached lists of found spells. Methods
 * that change the found flag set a dirty flag, which checkUpdate later clears by rebuilding those
 * lists. Game modes read and write the per-mode progress columns through the discover list. Scores
 * go to the charts table, where modes 1 and 2 rank lower scores first and other modes rank higher
 * scores first.
 */
package spellcaster.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import magic.wand.R;

import static spellcaster.database.DataBase.DATE;
import static spellcaster.database.DataBase.DESCRIPTION;
import static spellcaster.database.DataBase.FIND;
import static spellcaster.database.DataBase.FIND_M;
import static spellcaster.database.DataBase.FIND_P;
import static spellcaster.database.DataBase.ID;
import static spellcaster.database.DataBase.MODE;
import static spellcaster.database.DataBase.NAME;
import static spellcaster.database.DataBase.SCORE;
import static spellcaster.database.DataBase.TABLE_CHARTS;
import static spellcaster.database.DataBase.TABLE_SPELLS;

public class DBData {

	private static DataBase myDB;
	private static SQLiteDatabase db;
		
	private static GestureLibrary mLibrary;

	/**
	 * Names found in the current game; filled by continueGame, written back by saveState and set
	 * to null by restartGame.
	 */
	public static Vector<String> discover;
	/**
	 * Name of the gesture last picked in mode 1 by getRandomGesture.
	 */
	public static String spell;
	/**
	 * Selects how getRandomGesture picks a gesture: 0 or 1; any other value makes it return null.
	 */
	public static int mode;
	
	/**
	 * Colour used to draw every spell bitmap; setColor rebuilds the cached images so they match.
	 */
	public static int color;
	
	/**
	 * Parallel lists rebuilt by updateData: index i in each list belongs to the same found spell,
	 * in name order.
	 */
	public static Vector<String> spells;
	public static Vector<Bitmap> images;
	public static Vector<String> desc;
	
	/**
	 * Set by unlockSpell and resetDB and cleared by checkUpdate, so the cached lists are rebuilt
	 * once when next needed instead of on every change.
	 */
	private static boolean update = false;
	
	/**
	 * Rebuilds at once rather than setting the dirty flag, since every cached image is still drawn
	 * in the old colour.
	 */
	public static void setColor(int color){
		DBData.color = color;
		updateData();
	}
	
	public static void checkUpdate(){
		if (update){
			updateData();
			update = false;
		}
	}
	
	/**
	 * Exits the process when the gesture library fails to load, since every gesture lookup below
	 * depends on it.
	 */
	public static void openDB(Context c){
		if (mLibrary==null){
			mLibrary = GestureLibraries.fromRawResource(c, R.raw.spells);
		}
		if (!mLibrary.load()){
			System.exit(0);
		}
		// The helper is created once and reused; only the database handle is reopened after
		// closeDB.
		if (myDB==null){
			myDB = new DataBase(c);
			db = myDB.getWritableDatabase();
		}
		else
			if (!db.isOpen()){
				db = myDB.getWritableDatabase();
			}
		// Runs only while the lists are unset, so the preference is read once per process; a
		// stored value outside 0 to 3 leaves the colour unchanged.
		if (spells==null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			int wandSel = Integer.parseInt(prefs.getString("wandList", "0"));
			switch(wandSel){
			case 0:
				color = Color.parseColor("#4A74F3");
				break;
			case 1:
				color = Color.parseColor("#ff00ff");
				break;
			case 2:
				color = Color.parseColor("#F00322");
				break;
			case 3:
				color = Color.parseColor("#2ABF13");
				break;
			}
			updateData();
		}
	}
	
	/**
	 * Needs openDB to have run first, as db is otherwise null.
	 */
	public static void closeDB(){
		if (db.isOpen()){
			db.close();
			myDB.close();
		}
	}
		
	/**
	 * Only spells whose find flag is 1 are listed. Each name must also exist in the gesture
	 * library, whose first gesture under that name is drawn at 100 by 100 pixels.
	 */
	public static void updateData(){
		images = new Vector<Bitmap>();
		spells = new Vector<String>();
		desc = new Vector<String>();
		String[] columns = {NAME, DESCRIPTION};
		String where = FIND + "=1";
		Cursor c =  db.query(TABLE_SPELLS, columns, where, null, null, null, NAME+" ASC");
		c.moveToFirst();
		while (!c.isAfterLast()){
			spells.add(c.getString(0));
			images.add(mLibrary.getGestures(c.getString(0)).get(0).toBitmap(100, 100, 0, color));
			desc.add(c.getString(1));
			c.moveToNext();
		}
		c.close();
	}
	
	/**
	 * True when no row still has find set to 0, which also holds for an empty table.
	 */
	public static boolean gameCompleted(){
		String[] columns = {ID};
		String where = FIND + "=0";
		boolean completed;
		Cursor c =  db.query(TABLE_SPELLS, columns, where, null, null, null, null);
		if (c.getCount()==0){
			completed = true;
			c.close();
		}
		else{
			completed = false;
			c.close();
		}
		return completed;
	}

	/**
	 * Assumes the name matches a row; with several matches, the first row's description is
	 * returned.
	 */
	public static String getSpellDescription(String spell){
		String[] columns = {NAME, DESCRIPTION};
		String where = NAME + "=?";
		
		Cursor c =  db.query(TABLE_SPELLS, columns, where, new String[]{spell}, null, null, null);
		c.moveToFirst();
		String desc = c.getString(1);
		c.close();
		return desc;
	}
	
	public static Bitmap getSpellImage(String spell){
		String[] columns = {NAME, DESCRIPTION};
		String where = NAME + "=?";
		
		Cursor c =  db.query(TABLE_SPELLS, columns, where, new String[]{spell}, null, null, null);
		c.moveToFirst();
		Bitmap image = mLibrary.getGestures(c.getString(0)).get(0).toBitmap(100, 100, 0, color);
		c.close();
		return image;
	}
	
	/**
	 * Returns true only when this call changes the flag from unfound to found, so a repeat call
	 * for the same spell returns false.
	 */
	public static boolean unlockSpell(String spell){
		String where = NAME + "=?";
		String[] whereArgs = {spell};
		String[] columns = {FIND};
		Cursor c =  db.query(TABLE_SPELLS, columns, where, whereArgs, null, null, null);
		c.moveToFirst();
		boolean find;
		if (c.getString(0).equals("1")){
			find = false;
			c.close();
		}
		else{
			find = true;
			c.close();
			ContentValues val = new ContentValues();
			val.put(FIND, 1);
			db.update(DataBase.TABLE_SPELLS, val, where, whereArgs);
			DBData.update = true;
		}
		return find;
	}
	
	public static Gesture getRandomGesture(){
		Gesture image = null;
		switch (mode) {
		case 0:
			String[] columns = {NAME, DESCRIPTION};
			String where = FIND + "=0";
			Cursor c =  db.query(TABLE_SPELLS, columns, where, null, null, null, null);
			try{
			Random r = new Random();
			// With no unfound spell, nextInt(0) throws IllegalArgumentException; the catch turns
			// that into a null result for mode 0.
			int rand = r.nextInt(c.getCount());
			c.moveToPosition(rand);
			}catch (IllegalArgumentException e) {
				c.close();
				break;
			}
			image = mLibrary.getGestures(c.getString(0)).get(0);
			c.close();
			break;
		case 1:
			// A copy: the entries are a live view of the library, which must keep every gesture.
			Set<String> remaining = new HashSet<String>(mLibrary.getGestureEntries());
			// discover must already be non-null here. At least one gesture must be left outside it
			// so that nextInt gets a positive bound.
			remaining.removeAll(discover);
			Object[] names = remaining.toArray();
			Random r = new Random();
			int i = r.nextInt(names.length);
			spell = (String) (names[i]);
			image = mLibrary.getGestures(spell).get(0);
			break;
		}
		return image;
	}
		
	public static ArrayList<Prediction> getGesturePrediction(Gesture g){
		return mLibrary.recognize(g);
	}
	
	public static int getTotUnlocked(){
		String[] columns = {ID};
		String where = FIND + "=1";
		Cursor c =  db.query(TABLE_SPELLS, columns, where, null, null, null, null);
		int tot = c.getCount();
		c.close();
		return tot;
	}
	
	public static int getTotSpells(){
		String[] columns = {ID};
		Cursor c =  db.query(TABLE_SPELLS, columns, null, null, null, null, null);
		int num = c.getCount();
		c.close();
		return num;
	}
	
	/**
	 * Clears only the main find flag; the per-mode progress columns keep their values.
	 */
	public static void resetDB(){
		ContentValues val = new ContentValues();
		val.put(FIND, 0);
		db.update(DataBase.TABLE_SPELLS, val, null, null);
		DBData.update = true;
	}
	
	/**
	 * Mode 2 reads the FindM column and every other mode reads FindP. discover is replaced only
	 * when at least one row is marked, so a false result leaves it as it was.
	 */
	public static boolean continueGame(int mode){
		String[] columns = {NAME};
		String where = FIND_P + "=1";
		switch(mode){
		case 2:
			where = FIND_M + "=1";
			break;
		}
		Cursor c =  db.query(TABLE_SPELLS, columns, where, null, null, null, null);
		if (c.getCount()>0){
			c.moveToFirst();
			discover = new Vector<String>();
			while (!c.isAfterLast()){
				discover.add(c.getString(0));
				c.moveToNext();
			}
			c.close();
			return true;
		}
		c.close();
		return false;
	}
	
	/**
	 * Marks each name in discover in the column for mode 1 or 2; rows not in discover keep their
	 * current value.
	 */
	public static void saveState(int mode){
		ContentValues val = new ContentValues();
		switch (mode){
			case 1:
				val.put(FIND_P, 1);
				break;
			case 2:
				val.put(FIND_M, 1);
				break;
		}
		if (discover!=null){
			for (int i=0; i<discover.size(); i++){
				db.update(DataBase.TABLE_SPELLS, val, NAME+"=?", new String[]{discover.get(i)});
			}
		}
	}
	
	/**
	 * Clears discover and every row's progress flag for mode 1 or 2, so a later continueGame for
	 * that mode returns false.
	 */
	public static void restartGame(int mode){
		discover = null;
		switch (mode) {
			case 1:
				ContentValues val = new ContentValues();
				val.put(FIND_P, 0);
				db.update(DataBase.TABLE_SPELLS, val, null, null);
				break;
			case 2:
				val = new ContentValues();
				val.put(FIND_M, 0);
				db.update(DataBase.TABLE_SPELLS, val, null, null);
				break;
		}
	}
	
	public static boolean insertScore(int mode, long score){
		Calendar rightNow = Calendar.getInstance();
		// Calendar months start at 0, hence the +1. No zero padding is added, so the ninth day of
		// the third month is stored as year-3-9.
		String date = "" + rightNow.get(Calendar.YEAR);
		date += "-" + (rightNow.get(Calendar.MONTH)+1);
		date += "-" + (rightNow.get(Calendar.DAY_OF_MONTH));
		// Modes 1 and 2 rank lower scores as better, so their best score sorts first in ascending
		// order; other modes sort descending.
		String ord = " DESC";
		boolean insert = false;
		if (mode == 1 || mode == 2){
			ord = " ASC";
		}
		ContentValues val = new ContentValues(4);
		val.put(SCORE, score);
		val.put(DATE, date);
		val.put(MODE, mode);
		
		String[] columns = {SCORE};
		String where = MODE+"= "+mode;
		Cursor c =  db.query(TABLE_CHARTS, columns, where, null, null, null, SCORE + ord, "1");
		c.moveToFirst();
	
		if (c.getCount()<10){
			db.insert(TABLE_CHARTS, null, val);
			insert = true;
		}
		else{
			c.move(10);
			long worstScore = c.getLong(0);
			switch (mode){
				case 0:
				case 3:
					if (worstScore<score){
						db.insert(TABLE_CHARTS, null, val);
						insert = true;
						where += " AND "+SCORE+"<=" + worstScore;
						db.delete(TABLE_CHARTS, where, null);
					}
					break;
				case 2:
				case 1:
					if (worstScore>score){
						db.insert(TABLE_CHARTS, null, val);
						insert = true;
						where += " AND "+SCORE+">=" + worstScore;
						db.delete(TABLE_CHARTS, where, null);
					}
					break;
			}
			
		}
		// Report only a new best score
		if (insert){
			switch (mode){
				case 0:
				case 3:
					// c still points at the best score stored before this insert. For modes 0 and
					// 3, a score of 50 against a stored best of 50 is saved but not reported as a
					// new best, while an empty chart reports true.
					if (c.getCount()!=0 && c.getLong(0)>=score)
						insert = false;
					break;
				case 2:
				case 1:
					if (c.getCount()!=0 && c.getLong(0)<=score)
						insert = false;
					break;
				// Any mode outside 0 to 3 is never reported as a best.
				default:
					insert = false;
					break;
			}
		}
		c.close();
		return insert;
	}
	
	/**
	 * Returns score and date strings alternately, best first, padded with "-" to 20 entries; three
	 * stored scores give six values followed by fourteen dashes.
	 */
	public static Vector<String> getChart(int mode){
		String[] columns = {SCORE, DATE};
		String where = MODE+"= "+mode;
		String ord = " DESC";
		if (mode == 1 || mode == 2){
			ord = " ASC";
		}
		Cursor c =  db.query(TABLE_CHARTS, columns, where, null, null, null, SCORE + ord, "10");
		c.moveToFirst();
		Vector<String> chart = new Vector<String>();
		while (!c.isAfterLast() && c.getPosition()<10){
			chart.add(c.getString(0));
			chart.add(c.getString(1));
			c.moveToNext();
		}
		c.close();
		while (chart.size()<20){
			chart.add("-");
		}
		return chart;
	}
	
	/**
	 * Returns the first of the gestures stored under the name.
	 */
	public static Gesture getGesture(String spell){
		return mLibrary.getGestures(spell).get(0);
	}
	

}
