package de.valbelio.steps;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * One finished game: the profile type, the date as text and the time in seconds, stored in
 * GameResultHelper's table.
 */
public class GameResults {
	private Context context;
	private long id = -1;
	private int type;
	private String date;
	private int score;

	public GameResults(Context context) {
		this.context = context;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * Inserts this result as a new row; the generated _id is kept.
	 */
	public void save() {
		GameResultHelper dbHelper = new GameResultHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(GameResultHelper.COLUMN_TYPE, type);
		values.put(GameResultHelper.COLUMN_DATE, date);
		values.put(GameResultHelper.COLUMN_RESULT, score);
		id = database.insert(GameResultHelper.TABLE_RESULTS, null, values);
		dbHelper.close();
	}
}
