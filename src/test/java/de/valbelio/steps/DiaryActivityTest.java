/*
 * Exercises the diary tab against the real PersonalInfoHelper database: saving a new entry for
 * each profile, rejecting an entry with a shown question unanswered, updating today's entry, and
 * browsing older entries read-only. Answers are given by clicking a RadioGroup's child at an
 * index, and results are checked by reading the info table back as one string through rows.
 * Because PersonalInfoDataSource keeps a single instance, FromMain.newProcess clears it before
 * each test and wherever a test wants the diary to load its data afresh, as after an app restart.
 */
package de.valbelio.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DiaryActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private DiaryActivity diary;

	@Before
	public void newProcess() throws Exception {
		// Each Robolectric test starts with a new database, so an instance left over from an
		// earlier test must not be reused.
		FromMain.newProcess();
	}

	private void open(int profile) {
		diary = FromMain.tab("diary", DiaryActivity.class, profile).get();
	}

	/**
	 * The value is the child's index in the group, so 3 clicks the fourth button; checked reads it
	 * back the same way.
	 */
	private void answer(int group, int value) {
		((RadioGroup) diary.findViewById(group)).getChildAt(value).performClick();
	}

	private int checked(int group) {
		RadioGroup radioGroup = (RadioGroup) diary.findViewById(group);
		// When nothing is checked the id is -1, findViewById finds no view and indexOfChild gives
		// -1, which the browsing test relies on.
		return radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()));
	}

	private void save(String comment) {
		((EditText) diary.findViewById(R.id.comment)).setText(comment);
		diary.findViewById(R.id.submit).performClick();
		// Idling the main looper lets the toast or dialog raised by the submit click appear before
		// the test looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void saveBipolarEntry(String comment) {
		answer(R.id.mood, 3);
		answer(R.id.sleepDuration, 5);
		answer(R.id.concentration, 7);
		answer(R.id.stress, 2);
		save(comment);
	}

	/** The stored rows, oldest first: comment, type, mood, sleepduration, concentration, restlessness, stress. */
	private String rows() {
		// Read straight from SQLite rather than through the activity, so the test sees what was
		// actually stored, including the values of hidden questions.
		Cursor cursor = new PersonalInfoHelper(app).getReadableDatabase().rawQuery(
				"select comment, type, mood, sleepduration, concentration, restlessness, stress from info order by _id", null);
		StringBuilder rows = new StringBuilder();
		while (cursor.moveToNext()) {
			for (int i = 0; i < 7; i++) {
				// Columns are joined by one space and each row ends with ";", so one bipolar row
				// reads e.g. "calm day 1 3 5 7 -2 2".
				rows.append(i == 0 ? "" : " ").append(cursor.getString(i));
			}
			rows.append(";");
		}
		cursor.close();
		return rows.toString();
	}

	@Test
	public void bipolarNewEntryIsSaved() {
		open(1);
		// Profile 1 shows the sleep-duration question and hides restlessness; profile 2 swaps the
		// two.
		assertEquals(View.VISIBLE, diary.findViewById(R.id.sleepDurationLayout).getVisibility());
		assertEquals(View.GONE, diary.findViewById(R.id.restlessnessLayout).getVisibility());
		saveBipolarEntry("calm day");
		assertEquals(app.getString(R.string.saveSuccess), ShadowToast.getTextOfLatestToast());
		// Traced: comment "calm day", type 1, mood 3, sleepduration 5, concentration 7,
		// restlessness -2 for the hidden question, stress 2.
		assertEquals("calm day 1 3 5 7 -2 2;", rows());
	}

	@Test
	public void schizophreniaEntryNeedsEveryShownAnswer() {
		open(2);
		assertEquals(View.GONE, diary.findViewById(R.id.sleepDurationLayout).getVisibility());
		assertEquals(View.VISIBLE, diary.findViewById(R.id.restlessnessLayout).getVisibility());
		answer(R.id.mood, 4);
		answer(R.id.concentration, 6);
		answer(R.id.stress, 1);
		// Restlessness is shown but unanswered here, so the submit must open the addErrorMessage
		// dialog and write no row.
		save("");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.addErrorMessage), shadowOf(dialog).getMessage().toString());
		assertEquals("", rows());

		answer(R.id.restlessness, 9);
		save("restless");
		assertEquals(app.getString(R.string.saveSuccess), ShadowToast.getTextOfLatestToast());
		// For profile 2 the hidden sleep duration is stored as -2 and restlessness carries the
		// answered 9.
		assertEquals("restless 2 4 -2 6 9 1;", rows());
	}

	@Test
	public void todaysEntryIsChangedOnlyWhenSomethingDiffers() throws Exception {
		open(1);
		saveBipolarEntry("first");

		// A fresh data source and screen load today's stored entry, so its answers and comment
		// reappear and the next save updates that row instead of adding one.
		FromMain.newProcess();
		open(1);
		assertEquals(3, checked(R.id.mood));
		assertEquals("first", FromMain.text(diary, R.id.comment));
		answer(R.id.mood, 8);
		save("second");
		assertEquals(app.getString(R.string.updateSuccess), ShadowToast.getTextOfLatestToast());
		assertEquals("second 1 8 5 7 -2 2;", rows());

		// Saving unchanged answers and comment must neither show a toast nor touch the row.
		int toasts = ShadowToast.shownToastCount();
		save("second");
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals("second 1 8 5 7 -2 2;", rows());
	}

	@Test
	public void olderEntriesAreBrowsedReadOnly() throws Exception {
		// Dates are stored as epoch seconds in text; 86400 seconds is one day, so these two
		// entries fall on the two days before today.
		long now = System.currentTimeMillis() / 1000;
		PersonalInfoDataSource source = new PersonalInfoDataSource(app);
		source.addInfo("two days ago", String.valueOf(now - 2 * 86400), 1, 1, 2, 3, -2, 4);
		source.addInfo("yesterday", String.valueOf(now - 86400), 1, 5, 6, 7, -2, 8);
		FromMain.newProcess();
		open(1);
		View prev = diary.findViewById(R.id.prev);
		View next = diary.findViewById(R.id.next);
		assertEquals(View.VISIBLE, prev.getVisibility());
		// The screen opens on today's empty entry: an older one exists, so prev shows, and nothing
		// is newer, so next is hidden.
		assertEquals(View.INVISIBLE, next.getVisibility());
		assertEquals(-1, checked(R.id.mood));

		prev.performClick();
		PersonalInfo yesterday = new PersonalInfo();
		yesterday.setDate(String.valueOf(now - 86400));
		// The title is compared with PersonalInfo's own formatting of the same seconds, not with a
		// fixed string.
		assertEquals(yesterday.getDate(), FromMain.text(diary, R.id.title));
		assertEquals("yesterday", FromMain.text(diary, R.id.comment));
		assertEquals(5, checked(R.id.mood));
		assertEquals(6, checked(R.id.sleepDuration));
		// An older entry is shown read-only: the comment, submit and the radio button checked here
		// are all disabled.
		assertFalse(diary.findViewById(R.id.comment).isEnabled());
		assertFalse(diary.findViewById(R.id.submit).isEnabled());
		assertFalse(((RadioGroup) diary.findViewById(R.id.stress)).getChildAt(0).isEnabled());
		assertEquals(View.VISIBLE, next.getVisibility());

		prev.performClick();
		assertEquals("two days ago", FromMain.text(diary, R.id.comment));
		// The oldest entry has nothing before it, so prev hides.
		assertEquals(View.INVISIBLE, prev.getVisibility());

		next.performClick();
		next.performClick();
		assertEquals(View.INVISIBLE, next.getVisibility());
		// Two steps forward return to today's blank entry, which is editable again.
		assertEquals("", FromMain.text(diary, R.id.comment));
		assertTrue(diary.findViewById(R.id.submit).isEnabled());
		assertTrue(((RadioButton) ((RadioGroup) diary.findViewById(R.id.stress)).getChildAt(0)).isEnabled());
	}

	@Test
	public void browsingAfterAProfileSwitchStartsFromTheNewestEntry() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		PersonalInfoDataSource source = new PersonalInfoDataSource(app);
		source.addInfo("bipolar", String.valueOf(now - 86400), 1, 1, 2, 3, -2, 4);
		source.addInfo("two days ago", String.valueOf(now - 2 * 86400), 2, 1, -2, 3, 2, 4);
		source.addInfo("yesterday", String.valueOf(now - 86400), 2, 1, -2, 3, 2, 4);
		FromMain.newProcess();
		ActivityController<DiaryActivity> controller = FromMain.tab("diary", DiaryActivity.class, 1);
		diary = controller.get();
		// prev first moves to yesterday's bipolar entry under profile 1.
		diary.findViewById(R.id.prev).performClick();
		controller.pause();
		// The profile is switched on the More tab while the diary is paused, as when the user
		// changes tabs.
		FromMain.tab("more", MoreActivity.class, 1).get().findViewById(R.id.schizophrenic).performClick();
		controller.resume();
		diary.findViewById(R.id.prev).performClick();
		// After resuming, one step back lands on profile 2's newest entry, so browsing restarted
		// from today instead of continuing from the position reached under profile 1.
		assertEquals("yesterday", FromMain.text(diary, R.id.comment));
	}
}
