/*
 * Opens and creates the SQLite file that holds one results table of per-profile game times.
 * onCreate runs the create statement when the file is first made. When DATABASE_VERSION is raised,
 * onUpgrade drops the table and recreates it, so stored rows are lost.
 */
package de.valbelio.steps;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class GameResultHelper extends SQLiteOpenHelper {
	public static final String TABLE_RESULTS = "results";
	/**
	 * _id is an autoincrement key; type holds the profile number, date is text and result is the
	 * seconds taken, all required.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_RESULT = "result";


	private static final String DATABASE_NAME = "gameresults.db";
	/**
	 * Raising this triggers onUpgrade on devices that have an older file.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_RESULTS 
			+ "( " 
			+ COLUMN_ID + " integer primary key autoincrement,"
			+ COLUMN_TYPE + " integer not null,"
			+ COLUMN_DATE + " text not null,"
			+ COLUMN_RESULT + " integer not null"
			+ ");";

	public GameResultHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(GameResultHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will"
				+ " destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESULTS);
		onCreate(db);
	}

}
