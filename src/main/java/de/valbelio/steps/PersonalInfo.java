/*
 * Holds one day's record: a comment, a date kept as whole seconds since the epoch, and integer
 * scores for mood, sleep duration, restlessness, concentration and stress, plus a row id and a
 * type. The constructor stamps the current time and fills the scores with negative defaults.
 * setDate parses seconds from a string and derives day of week and week of year from it, so those
 * two getters return 0 until it runs.
 */
package de.valbelio.steps;

import android.text.format.DateFormat;

import java.sql.Date;
import java.util.Calendar;

// Individual Datum, all information for one day
public class PersonalInfo {
	/**
	 * -1 marks a record not yet tied to a table row; setId replaces it.
	 */
	private long id = -1;
	// comment for day
	private String comment;
	// date in seconds
	private long date;
	// day mood
	private int mood;
	// sleep duration
	private int sleepDuration;
	// restlessness
	private int restlessness;
	// concentration
	private int concentration;
	// stress
	private int stress;
	/**
	 * Both are derived in setDate through the calendar field and stay 0 before that call.
	 */
	private int dayInWeek;
	private int weekInYear;

	private int type;

	// get calendar object
	protected Calendar c = Calendar.getInstance();

	public PersonalInfo() {
		super();
		// set current date in seconds
		this.date = System.currentTimeMillis() / 1000;
		// default values for the remaining fields
		this.mood = -1;
		this.sleepDuration = -2;
		this.restlessness = -2;
		this.concentration = -1;
		this.stress = -1;
	}

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDate() {
		// Seconds are multiplied by 1000 because java.sql.Date expects milliseconds.
		return DateFormat.format("EEE dd.MM.yyyy", new Date(date * 1000)).toString();
	}

	public long getDateInMilliseconds() {
		return date * 1000;
	}

	public long getDateWithoutTime() {
		// Truncates to a multiple of 86400 seconds, which is a UTC day boundary rather than local
		// midnight.
		return roundTo(date, 24 * 3600);
	}

	/**
	 * Integer division drops the remainder, e.g. roundTo(90000, 86400) gives 1 * 86400 = 86400.
	 */
	public static long roundTo(long x, long y) {
		long div = x / y;
		return div * y;
	}

	public void setDate(String date) {
		// A non-numeric or null string makes parseLong throw NumberFormatException before any
		// field changes.
		this.date = Long.parseLong(date);

		// find out day of week
		c.setTimeInMillis(this.date * 1000);   
		// Calendar uses the default time zone here, so the day can differ from
		// getDateWithoutTime's UTC day.
		dayInWeek = c.get(Calendar.DAY_OF_WEEK);

		// find out week in year
		weekInYear = c.get(Calendar.WEEK_OF_YEAR);
	}

	public int getWeekOfYear() {
		return weekInYear;
	}

	public int getDayOfWeek() {
		return dayInWeek;
	}

	public int getMood() {
		return mood;
	}

	public void setMood(int mood) {
		this.mood = mood;

	}

	public int getConcentration() {
		return concentration;
	}

	public void setConcentration(int concentration) {
		this.concentration = concentration;
	}

	public int getSleepDuration() {
		return sleepDuration;
	}

	public void setSleepDuration(int sleepDuration) {
		this.sleepDuration = sleepDuration;
	}

	public int getStress() {
		return stress;
	}

	public void setStress(int stress) {
		this.stress = stress;
	}

	public int getRestlessness() {
		return restlessness;
	}

	public void setRestlessness(int restlessness) {
		this.restlessness = restlessness;
	}

	public int getType() {
		return type;
	}

	public void setType(int i) {
		this.type = i;
	}

	public boolean save() {
		return false;
	}

}
