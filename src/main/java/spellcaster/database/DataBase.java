/*
 * Creates and upgrades the SQLite file behind DBData. It holds one table of spells, each with a
 * found flag and two per-mode progress flags, and one table of scores with their date and mode.
 * Both creation and upgrade fill the spell table from a spells.sql resource read line by line. An
 * upgrade rebuilds the spell table from that resource while keeping which spells were found and
 * the whole score table.
 */
package spellcaster.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class DataBase extends SQLiteOpenHelper {

	public static final String TABLE_SPELLS = "Spells";
	public static final String TABLE_CHARTS = "Charts";
	
	public static final String NAME = "Name";
	public static final String DESCRIPTION = "Description";
	public static final String FIND = "Find";
	public static final String FIND_P = "FindP";
	public static final String FIND_M = "FindM";
	public static final String ID = "_id";
	public static final String SCORE = "Score";
	public static final String DATE = "Date";
	public static final String MODE = "Mode";

	public DataBase(Context c) {
		// Raising this version number makes the platform call onUpgrade on an existing file.
		super(c, "SpellBook.db", null, 8); // Nome e versione
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String query = "CREATE TABLE " + TABLE_SPELLS + " (" + ID
				+ " TINYINT PRIMARY KEY," + NAME + " VARCHAR(20)," + DESCRIPTION
				+ " TEXT," + FIND +" BOOLEAN," + FIND_P + " BOOLEAN," + FIND_M + " BOOLEAN);";
		db.execSQL(query);
		query = "CREATE TABLE " + TABLE_CHARTS + " (" + ID
		+ " INT AUTO_INCREMENT PRIMARY KEY," + SCORE + " BIGINT," + DATE
		+ " VARCHAR(10)," + MODE + " TINYINT);";
		db.execSQL(query);
		// Looked up relative to this class's package, since the name has no leading slash.
		InputStream in = getClass().getResourceAsStream("spells.sql");
		populate(db, new InputStreamReader(in));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		// Ids of found spells are read before the drop so they can be marked again once the table
		// is refilled; the per-mode progress flags are not carried over.
		String[] columns = {ID};
		String where = FIND + "=1";
		
		Vector<Integer> queryID = new Vector<Integer>();
		Cursor c =  db.query(TABLE_SPELLS, columns, where, null, null, null, null);
		c.moveToFirst();
		while (!c.isAfterLast()){
			queryID.add(c.getInt(0));
			c.moveToNext();
		}
		c.close();
		
		db.execSQL("DROP TABLE " + TABLE_SPELLS + ";");
		String query = "CREATE TABLE " + TABLE_SPELLS + " (" + ID
				+ " TINYINT PRIMARY KEY," + NAME + " VARCHAR(20)," + DESCRIPTION
				+ " TEXT," + FIND +" BOOLEAN," + FIND_P + " BOOLEAN," + FIND_M + " BOOLEAN);";
		db.execSQL(query);
		// The scores are kept: the table is created only where an older install lacks it.
		query = "CREATE TABLE IF NOT EXISTS " + TABLE_CHARTS + " (" + ID
		+ " INT AUTO_INCREMENT PRIMARY KEY," + SCORE + " BIGINT," + DATE
		+ " VARCHAR(10)," + MODE + " TINYINT);";
		db.execSQL(query);
		InputStream in = getClass().getResourceAsStream("spells.sql");
		populate(db, new InputStreamReader(in));
		
		ContentValues val = new ContentValues();
		val.put(FIND, 1);
		for (int i = 0; i<queryID.size(); i++){
			where = ID + "=" + String.valueOf(queryID.get(i));
			db.update(TABLE_SPELLS, val, where, null);
		}
		
		
	}

	/**
	 * Each line is appended to an INSERT statement, so it must be one complete parenthesised row
	 * of values. A read error is printed and leaves the rows inserted so far.
	 */
	private void populate(SQLiteDatabase db, InputStreamReader in) {
		BufferedReader reader = new BufferedReader(in);
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				db.execSQL("INSERT INTO " + TABLE_SPELLS + " VALUES " + line);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
