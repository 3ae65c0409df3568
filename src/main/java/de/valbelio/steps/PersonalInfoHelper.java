/*
 * Creates and versions the SQLite file holding the single table info and exposes its column names
 * as constants. SQLiteOpenHelper calls onCreate the first time the file is opened and onUpgrade
 * when the stored version is lower than DATABASE_VERSION. PersonalInfoDataSource obtains its
 * writable database through this helper.
 */
package de.valbelio.steps;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PersonalInfoHelper extends SQLiteOpenHelper {

	// column names of the personal info table
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_COMMENT = "comment";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_SLEEPDURATION = "sleepduration";
	public static final String COLUMN_MOOD = "mood";
	public static final String COLUMN_CONCENTRATION = "concentration";
	public static final String COLUMN_RESTLESSNESS = "restlessness";
	public static final String COLUMN_STRESS = "stress";

	// name of personal info table
	public static final String TABLE_INFO = "info";

	// db settings
	private static final String DATABASE_NAME = "personalinfo.db";
	/**
	 * Raising this runs onUpgrade on existing databases, which drops every stored row.
	 */
	private static final int DATABASE_VERSION = 1;

	// SQL create command for Personal Information Table
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_INFO
			+ "( "
			+ COLUMN_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_COMMENT
			+ " text,"
			+ COLUMN_TYPE
			+ " integer not null,"
			+ COLUMN_DATE
			+ " text not null,"
			+ COLUMN_SLEEPDURATION
			+ " integer not null,"
			+ COLUMN_MOOD
			+ " integer,"
			+ COLUMN_CONCENTRATION
			+ " integer,"
			+ COLUMN_RESTLESSNESS
			+ " integer not null," + COLUMN_STRESS + " integer not null);";

	public PersonalInfoHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Inserts must supply type, date, sleepduration, restlessness and stress; only comment,
		// mood and concentration may be null.
		db.execSQL(DATABASE_CREATE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.w(PersonalInfoHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// The table is dropped first because create table fails when it already exists.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_INFO);
		onCreate(db);
	}

}
