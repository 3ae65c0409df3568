/*
 * Drives ReportActivity over entries stored for profile 1 or 2 and checks its title, day labels,
 * note, legend image, navigation buttons and chart colours. Portrait shows one Sunday-to-Saturday
 * week, landscape one month, and prev and next skip periods without entries, hiding at either end.
 * The day helper builds the seconds string the data source takes. chartColor renders the chart
 * off-screen and reads one pixel.
 */
package de.valbelio.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private ReportActivity report;

	@Before
	public void newProcess() throws Exception {
		FromMain.newProcess();
	}

	/**
	 * Returns the local-time noon of the date as whole seconds since the epoch, turning the
	 * 1-to-12 month into Calendar's 0-based month; clear() first drops the current time's fields,
	 * so day(2026, 3, 9) is exactly 9 March 2026 12:00:00.
	 */
	static String day(int year, int month, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, dayOfMonth, 12, 0);
		return String.valueOf(calendar.getTimeInMillis() / 1000);
	}

	/**
	 * Entries of the given profile in the weeks of 4 and 11 March 2026 and in February 2026: the
	 * values of mood, sleep duration or restlessness, concentration and stress differ, so that
	 * each line of the chart lies apart.
	 */
	private ActivityController<ReportActivity> open(int profile) {
		PersonalInfoDataSource source = new PersonalInfoDataSource(app);
		source.addInfo("february", day(2026, 2, 18), profile, 5, 5, 5, 5, 5);
		source.addInfo("week ten", day(2026, 3, 4), profile, 5, 5, 5, 5, 5);
		// Profile 1 puts the 8 in one value slot and profile 2 in another, with -2 in the slot
		// left over, so both tests find an 8 at the same spot.
		source.addInfo("monday", day(2026, 3, 9), profile, 1, profile == 1 ? 8 : -2, 5, profile == 2 ? 8 : -2, 3);
		source.addInfo("wednesday", day(2026, 3, 11), profile, 1, profile == 1 ? 8 : -2, 5, profile == 2 ? 8 : -2, 3);
		ActivityController<ReportActivity> controller = FromMain.tab("report", ReportActivity.class, profile);
		report = controller.get();
		return controller;
	}

	private void press(int id) {
		report.findViewById(id).performClick();
	}

	/** The colour of the chart at x and a value, drawn 700 x 100: a week's day is 100 wide, a month's 22. */
	private int chartColor(int x, int value) {
		// The chart is the container's first child; it is measured and laid out by hand because it
		// is drawn into a bitmap, not a window.
		View chart = ((LinearLayout) report.findViewById(R.id.chart)).getChildAt(0);
		assertTrue(chart instanceof Chart);
		chart.measure(MeasureSpec.makeMeasureSpec(700, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
		chart.layout(0, 0, 700, 100);
		Bitmap bitmap = Bitmap.createBitmap(700, 100, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		// Value v is read at row 100 - v * 10, so 8 is row 20 and 1 is row 90; masking drops alpha
		// to compare RGB only.
		return bitmap.getPixel(x, 100 - value * 10) & 0xffffff;
	}

	@Test
	public void bipolarWeekShowsItsChartDaysAndNotes() {
		open(1);
		Calendar now = Calendar.getInstance();
		assertEquals(app.getString(R.string.week, now.get(Calendar.WEEK_OF_YEAR)), FromMain.text(report, R.id.title));
		assertEquals(R.drawable.bgr_legend_b,
				shadowOf(((ImageView) report.findViewById(R.id.image_chart)).getDrawable()).getCreatedFromResId());
		// Next stays hidden because the current week is the newest that can be shown.
		assertEquals(View.INVISIBLE, report.findViewById(R.id.next).getVisibility());

		// The entries of 9 and 11 March fall in week 11, Sunday 8 to Saturday 14 March.
		press(R.id.prev);
		assertEquals(app.getString(R.string.week, 11), FromMain.text(report, R.id.title));
		assertEquals("Sun 08.3", FromMain.text(report, R.id.Button01));
		assertEquals("Sat 14.3", FromMain.text(report, R.id.Button07));
		assertEquals("08.3.", FromMain.text(report, R.id.monday));
		// x 300 is the fourth day slot, Wednesday 11 March, whose values 1, 8, 5 and 3 each get
		// their own colour.
		assertEquals(Color.parseColor("#376cc4") & 0xffffff, chartColor(300, 1));
		assertEquals(Color.parseColor("#41c33e") & 0xffffff, chartColor(300, 8));
		assertEquals(Color.parseColor("#d64727") & 0xffffff, chartColor(300, 5));
		assertEquals(Color.parseColor("#8a1c9a") & 0xffffff, chartColor(300, 3));

		press(R.id.Button02);
		assertEquals("monday", FromMain.text(report, R.id.note));
		assertTrue(report.findViewById(R.id.Button02).isSelected());
		assertFalse(report.findViewById(R.id.Button01).isSelected());
		press(R.id.Button03);
		assertEquals("", FromMain.text(report, R.id.note));

		// From week 11, prev reaches week 10 (4 March), then skips empty week 9 to week 8 (18
		// February), the earliest entry, where prev hides; next skips week 9 again.
		press(R.id.prev);
		press(R.id.prev);
		assertEquals(app.getString(R.string.week, 8), FromMain.text(report, R.id.title));
		assertEquals(View.INVISIBLE, report.findViewById(R.id.prev).getVisibility());
		press(R.id.next);
		assertEquals(app.getString(R.string.week, 10), FromMain.text(report, R.id.title));
	}

	@Test
	public void schizophreniaChartDrawsRestlessnessWithItsLegend() {
		open(2);
		assertEquals(R.drawable.bgr_legend_s,
				shadowOf(((ImageView) report.findViewById(R.id.image_chart)).getDrawable()).getCreatedFromResId());
		press(R.id.prev);
		assertEquals(Color.parseColor("#41c33e") & 0xffffff, chartColor(300, 8));
	}

	@Test
	public void turningTheDeviceShowsTheMonthOfTheShownWeek() {
		ActivityController<ReportActivity> controller = open(1);
		press(R.id.prev);
		// Landscape recreates the activity, which then shows the month of the week last shown
		// rather than the current month.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(app.getString(R.string.month, 3, 31), FromMain.text(report, R.id.title));
		assertEquals("01.3.", FromMain.text(report, R.id.TextView01));
		// Month labels fall every seven days from the 1st: 1, 8, 15, 22, 29 March.
		assertEquals("29.3.", FromMain.text(report, R.id.TextView05));
		// At 22 pixels a day, x 220 is slot 10, which is 11 March.
		assertEquals(Color.parseColor("#376cc4") & 0xffffff, chartColor(220, 1));

		press(R.id.prev);
		assertEquals(app.getString(R.string.month, 2, 28), FromMain.text(report, R.id.title));
		assertEquals(View.INVISIBLE, report.findViewById(R.id.prev).getVisibility());
		press(R.id.next);
		assertEquals(app.getString(R.string.month, 3, 31), FromMain.text(report, R.id.title));
	}

	@Test
	public void openedInLandscapeShowsThisMonth() {
		RuntimeEnvironment.setQualifiers("+land");
		open(2);
		Calendar now = Calendar.getInstance();
		assertEquals(app.getString(R.string.month, now.get(Calendar.MONTH) + 1, now.getActualMaximum(Calendar.DAY_OF_MONTH)),
				FromMain.text(report, R.id.title));
		press(R.id.prev);
		assertEquals(app.getString(R.string.month, 3, 31), FromMain.text(report, R.id.title));
	}

	@Test
	public void aWeekAcrossTwoMonthsShowsItsOwnDays() {
		new PersonalInfoDataSource(app).addInfo("april", day(2026, 4, 1), 1, 1, 1, 1, -2, 1);
		report = FromMain.tab("report", ReportActivity.class, 1).get();
		press(R.id.prev);
		// The only entry, 1 April, lies in the week from 29 March to 4 April, whose labels carry
		// on across the month change.
		assertEquals("Sun 29.3", FromMain.text(report, R.id.Button01));
		assertEquals("Mon 30.3", FromMain.text(report, R.id.Button02));
		assertEquals("Sat 04.4", FromMain.text(report, R.id.Button07));
	}
}
