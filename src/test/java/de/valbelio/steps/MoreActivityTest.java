/*
 * Tests the more tab: switching between the two profiles with its toggle buttons, and the
 * information pages it stacks in a ViewFlipper behind a back button. The profile test keeps
 * controllers of the diary, report and game tabs and pauses and resumes them after the switch,
 * checking that each shows the new profile. The page tests follow titles and contents through
 * nested list pages, text pages and the imprint, and back out to the root page.
 */
package de.valbelio.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private MoreActivity more;

	@Before
	public void newProcess() throws Exception {
		// PersonalInfoDataSource keeps one instance; clearing it lets the diary opened here use
		// this test's database.
		FromMain.newProcess();
	}

	private void press(int id) {
		more.findViewById(id).performClick();
	}

	/**
	 * The page in front is the flipper's current child; lists and paragraphs are looked up in it,
	 * not in the whole activity.
	 */
	private View page() {
		return ((ViewFlipper) more.findViewById(R.id.viewFlipper)).getCurrentView();
	}

	/**
	 * help_list's children are the page's rows, pressed by index.
	 */
	private void pressRow(int row) {
		((ViewGroup) page().findViewById(R.id.help_list)).getChildAt(row).performClick();
	}

	private String paragraph(int child) {
		return ((TextView) ((ViewGroup) page().findViewById(R.id.help_text)).getChildAt(child)).getText().toString();
	}

	private boolean checked(int id) {
		return ((ToggleButton) more.findViewById(id)).isChecked();
	}

	@Test
	public void switchingTheProfileChangesInfoAndTheOtherTabs() {
		// A profile 2 result saved beforehand lets the game tab's list show a row only once the
		// profile has switched.
		GameResults result = new GameResults(app);
		result.setType(2);
		result.setDate("date");
		result.setScore(30);
		result.save();
		// The three controllers are kept so the tabs can be paused and resumed after the switch,
		// as when the user returns to them.
		ActivityController<DiaryActivity> diary = FromMain.tab("diary", DiaryActivity.class, 1);
		ActivityController<ReportActivity> report = FromMain.tab("report", ReportActivity.class, 1);
		ActivityController<GameActivity> game = FromMain.tab("game", GameActivity.class, 1);
		more = FromMain.tab("more", MoreActivity.class, 1).get();
		assertTrue(checked(R.id.bipolar));
		assertFalse(checked(R.id.schizophrenic));
		assertEquals(app.getString(R.string.informationBiopolar), FromMain.text(more, R.id.info));

		// The schizophrenic toggle stores 2 and unchecks bipolar, so the two buttons act as one
		// choice.
		press(R.id.schizophrenic);
		assertEquals(2, app.getSharedPreferences("profileType", 0).getInt("profileType", 0));
		assertTrue(checked(R.id.schizophrenic));
		assertFalse(checked(R.id.bipolar));
		assertEquals(app.getString(R.string.informationSchizophrenia), FromMain.text(more, R.id.info));
		press(R.id.info);
		// The info page follows the profile now stored.
		assertEquals("Schizophrenia", FromMain.text(more, R.id.title));

		// Each tab is expected to read the profile again on resume: the diary swaps restlessness
		// and sleep duration, the report shows the bgr_legend_s legend, and the game lists the one
		// profile 2 result.
		diary.pause().resume();
		assertEquals(View.VISIBLE, diary.get().findViewById(R.id.restlessnessLayout).getVisibility());
		assertEquals(View.GONE, diary.get().findViewById(R.id.sleepDurationLayout).getVisibility());
		report.pause().resume();
		assertEquals(R.drawable.bgr_legend_s, shadowOf(
				((ImageView) report.get().findViewById(R.id.image_chart)).getDrawable()).getCreatedFromResId());
		game.pause().resume();
		game.get().findViewById(R.id.btnStop).performClick();
		assertEquals(1, ((TableLayout) game.get().findViewById(R.id.resultList)).getChildCount());
	}

	@Test
	public void informationPagesOpenListsAndTextsAndGoBackPageByPage() {
		more = FromMain.tab("more", MoreActivity.class, 1).get();
		String root = FromMain.text(more, R.id.title);
		// At the root page back is hidden.
		assertEquals(View.INVISIBLE, more.findViewById(R.id.back).getVisibility());
		press(R.id.info);
		assertEquals("Bipolar disorder", FromMain.text(more, R.id.title));
		assertEquals(View.VISIBLE, page().findViewById(R.id.help_text).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.back).getVisibility());

		pressRow(0);
		assertEquals("What is bipolar disorder?", FromMain.text(more, R.id.title));
		assertEquals("Phases", paragraph(0));
		press(R.id.back);
		assertEquals("Bipolar disorder", FromMain.text(more, R.id.title));

		pressRow(1);
		assertEquals("Everyday life", FromMain.text(more, R.id.title));
		// Everyday life is a list page, so its help_text is gone; its row 1 opens a text page of
		// four paragraphs.
		assertEquals(View.GONE, page().findViewById(R.id.help_text).getVisibility());
		pressRow(1);
		assertEquals("Early signs", FromMain.text(more, R.id.title));
		assertEquals(4, ((ViewGroup) page().findViewById(R.id.help_text)).getChildCount());
		assertEquals("Know your signs", paragraph(0));

		press(R.id.back);
		assertEquals("Everyday life", FromMain.text(more, R.id.title));
		pressRow(0);
		assertEquals("Sleep", FromMain.text(more, R.id.title));
		press(R.id.back);
		// Each back leaves one page: two from Sleep reach Bipolar disorder.
		press(R.id.back);
		assertEquals("Bipolar disorder", FromMain.text(more, R.id.title));
		pressRow(1);
		assertEquals("Everyday life", FromMain.text(more, R.id.title));
		press(R.id.back);
		press(R.id.back);
		assertEquals(root, FromMain.text(more, R.id.title));
		// Back removes pages from the flipper, so after returning to the root only one child is
		// left and back hides again.
		assertEquals(1, ((ViewFlipper) more.findViewById(R.id.viewFlipper)).getChildCount());
		assertEquals(View.INVISIBLE, more.findViewById(R.id.back).getVisibility());
	}

	@Test
	public void imprintOpensAsTextPage() {
		more = FromMain.tab("more", MoreActivity.class, 2).get();
		String root = FromMain.text(more, R.id.title);
		// The imprint opens as a text page whose first paragraph is "About this app".
		press(R.id.imprint);
		assertEquals("Imprint", FromMain.text(more, R.id.title));
		assertEquals("About this app", paragraph(0));
		press(R.id.back);
		assertEquals(root, FromMain.text(more, R.id.title));
		assertEquals(View.INVISIBLE, more.findViewById(R.id.back).getVisibility());
		// With profile 2, info opens the schizophrenia page.
		press(R.id.info);
		assertEquals("Schizophrenia", FromMain.text(more, R.id.title));
	}
}
