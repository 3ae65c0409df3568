package de.valbelio.steps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

/**
 * Keeps one cached list per type (1 and 2), loaded once from the info table and later grouped by
 * week or month.
 */
public class PersonalInfoDataSource {

	private SQLiteDatabase database;
	private PersonalInfoHelper dbHelper;
	private long today;
	// columns inside the table
	private String[] allColumns = { "_id", "comment", "date", "type",
			"sleepduration", "mood", "concentration", "restlessness", "stress" };

	// cached lists of personal info per type
	private List<PersonalInfo> BioInfoList = new ArrayList<PersonalInfo>();
	private List<PersonalInfo> ShizoInfoList = new ArrayList<PersonalInfo>();

	// sorted mapping by weeks
	private TreeMap<String, List<PersonalInfo>> BioInfoListByWeek = new TreeMap<String, List<PersonalInfo>>();
	private TreeMap<String, List<PersonalInfo>> ShizoInfoListByWeek = new TreeMap<String, List<PersonalInfo>>();
	// sorted mapping by months
	private TreeMap<String, List<PersonalInfo>> BioInfoListByMonth = new TreeMap<String, List<PersonalInfo>>();
	private TreeMap<String, List<PersonalInfo>> ShizoInfoListByMonth = new TreeMap<String, List<PersonalInfo>>();

	// get calendar object
	protected Calendar c = Calendar.getInstance();

	private static PersonalInfoDataSource instance = null;

	// data source actions, return actual data source or a new one
	public static PersonalInfoDataSource getInstance(Context context) {
		if (instance == null) {
			instance = new PersonalInfoDataSource(context);
		}
		return instance;
	}

	public PersonalInfoDataSource(Context context) {
		dbHelper = new PersonalInfoHelper(context);
		// organize personal information
		// fill Lists for Bio and Shizo type diseases
		getAllInfo(1);
		getAllInfo(2);

	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();

	}

	public void close() {
		dbHelper.close();
	}

	public PersonalInfo addInfo(String comment, String date, Integer type,
			Integer mood, Integer sleepduration, Integer concentration,
			Integer restlessness, Integer stress) {
		open();
		ContentValues values = new ContentValues();
		values.put("comment", comment);
		values.put("date", date);
		values.put("type", type);
		values.put("sleepduration", sleepduration);
		values.put("mood", mood);
		values.put("concentration", concentration);
		values.put("restlessness", restlessness);
		values.put("stress", stress);
		long insertId = database.insert("info", null, values);
		Cursor cursor = database.query("info", allColumns, "_id = "
				+ insertId, null, null, null, null);
		cursor.moveToFirst();
		close();
		// Reads the row back so the result carries the generated _id.
		PersonalInfo info = cursorToInfo(cursor);
		cursor.close();
		return info;
	}

	public List<PersonalInfo> getAllInfo(int type) {

		// make sure that we query personal info corresponding to type only if
		// it
		// is not already available in cache
		if (getPersonalInfoList(type).size() <= 0) {
			// fresh Data
			open();
			List<PersonalInfo> info = new ArrayList<PersonalInfo>();

			// date is a text column, so ASC compares strings, which matches numeric order only
			// while all values have the same number of digits.
			Cursor cursor = database.query("info", allColumns, "type = ?",
					new String[] { "" + type }, null, null, "date ASC");
			// Walking from last to first leaves the list newest first.
			cursor.moveToLast();
			while (!cursor.isBeforeFirst()) {
				PersonalInfo personalInfo = cursorToInfo(cursor);
				info.add(personalInfo);
				cursor.moveToPrevious();
			}
			// add an empty element to beginning in case a specific information
			// for today is missing
			today = PersonalInfo.roundTo(System.currentTimeMillis() / 1000,
					24 * 3600);
			// Compared against the UTC day start, which is where getDateWithoutTime rounds to.
			if (info.size() == 0 || info.get(0).getDateWithoutTime() != today) {
				info.add(0, new PersonalInfo());
			}
			// Make sure to close the cursor
			close();
			cursor.close();
			// save these information locally
			return setPersonalInfoList(info, type);
		} else {
			// return the cached list
			return getPersonalInfoList(type);
		}

	}

	/**
	 * Indexes follow the order of allColumns, not the table layout, so both must change together.
	 */
	private PersonalInfo cursorToInfo(Cursor cursor) {
		PersonalInfo info = new PersonalInfo();

		info.setId(cursor.getLong(0));
		info.setComment(cursor.getString(1));
		info.setType(cursor.getInt(3));
		info.setDate(cursor.getString(2));
		info.setSleepDuration(cursor.getInt(4));
		info.setMood(cursor.getInt(5));
		info.setConcentration(cursor.getInt(6));
		info.setRestlessness(cursor.getInt(7));
		info.setStress(cursor.getInt(8));

		return info;
	}

	public int updateInfo(long id, String comment, Integer mood,
			Integer sleepduration, Integer concentration, Integer restlessness,
			Integer stress) {
		open();
		ContentValues values = new ContentValues();
		values.put("comment", comment);
		values.put("sleepduration", sleepduration);
		values.put("mood", mood);
		values.put("concentration", concentration);
		values.put("restlessness", restlessness);
		values.put("stress", stress);
		// date and type are not touched. Returns 0 when no row has this id, as with a placeholder
		// whose id is -1.
		int affectedRows = database.update("info", values, "_id = " + id, null);
		close();
		return affectedRows;
	}

	// Accessors for Personal Info data
	public List<PersonalInfo> getPersonalInfoList(int type) {
		// returns null for an unknown type

		List<PersonalInfo> infoList = null;
		if (type == 1) {
			Log.i("bio", String.format("%d", BioInfoList.size()));
			infoList = BioInfoList;
		} else if (type == 2) {
			Log.i("SCHIZO", String.format("%d", ShizoInfoList.size()));
			infoList = ShizoInfoList;
		}
		return infoList;
	}

	/**
	 * An unknown type caches nothing and returns null.
	 */
	public List<PersonalInfo> setPersonalInfoList(List<PersonalInfo> infoList,
			int type) {
		if (type == 1) {
			BioInfoList = infoList;
		} else if (type == 2) {
			ShizoInfoList = infoList;
		} else {
			infoList = null;
		}
		return infoList;
	}

	public TreeMap<String, List<PersonalInfo>> getByWeek(int type) {

		List<PersonalInfo> source = null;
		TreeMap<String, List<PersonalInfo>> list_of_week = null;
		if (type == 1) {
			list_of_week = BioInfoListByWeek;
			source = BioInfoList;

		} else if (type == 2) {
			list_of_week = ShizoInfoListByWeek;
			source = ShizoInfoList;
		}
		// Type must be 1 or 2. The same map instance is cleared and refilled, so maps returned by
		// earlier calls change as well.
		list_of_week.clear();
		return sortBy(source, list_of_week, 0);
	}

	public TreeMap<String, List<PersonalInfo>> getByMonth(int type) {
		List<PersonalInfo> source = null;
		TreeMap<String, List<PersonalInfo>> list_of_month = null;
		if (type == 1) {

			list_of_month = BioInfoListByMonth;
			source = BioInfoList;

		} else if (type == 2) {

			list_of_month = ShizoInfoListByMonth;
			source = ShizoInfoList;

		}
		list_of_month.clear();
		return sortBy(source, list_of_month, 1);
	}

	// sort personal information according to month and week in year
	// (sort = 0 => Sort by week in year, sort = 1 => Sort by month in year)
	public TreeMap<String, List<PersonalInfo>> sortBy(List<PersonalInfo> source,
			TreeMap<String, List<PersonalInfo>> mapList, int sort) {

		int period = 0;
		int year = 0;
		// one week starts on sunday
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		for (PersonalInfo info : source) {
			c.setTimeInMillis(info.getDateInMilliseconds());

			// aggregate depending on month or week
			if (sort == 1) {
				period = c.get(Calendar.MONTH);
				year = c.get(Calendar.YEAR);
			} else if (sort == 0) {
				// Around the turn of the year a week belongs to the year of its number: week 1
				// can start in December, and the last week can reach into January.
				period = c.get(Calendar.WEEK_OF_YEAR);
				year = c.get(Calendar.YEAR);
				if (period == 1 && c.get(Calendar.MONTH) == Calendar.DECEMBER) {
					year++;
				} else if (period > 50 && c.get(Calendar.MONTH) == Calendar.JANUARY) {
					year--;
				}
			}

			String key = String.format("%04d-%02d", year, period);

			List<PersonalInfo> list = mapList.get(key);
			if (list != null) {
				list.add(info);
			} else {
				list = new ArrayList<PersonalInfo>();
				list.add(info);
			}

			mapList.put(key, list);
		}
		return mapList;
	}

}
