/*
 * Plays the memory game of the game tab through its views: the board is read back as the Card
 * views inside gameHolder, cards are clicked with click, and their state and face are read from
 * each card. A card's value equals the drawable resource it shows face up; the tests treat state 0
 * as hidden, 1 as turned up but unmatched and 2 as matched. Results land in GameResultHelper's
 * results table, counted by storedResults, and the results list on the second view of
 * viewSwitcher1 shows only the current profile's times.
 */
package de.valbelio.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<GameActivity> controller;
	private GameActivity game;

	private void open(int profile) {
		controller = FromMain.tab("game", GameActivity.class, profile);
		game = controller.get();
	}

	/**
	 * Idling lets the clock and UI updates posted by the click run.
	 */
	private void press(int id) {
		game.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The cards on the board, row by row. */
	private List<Card> cards() {
		List<Card> cards = new ArrayList<Card>();
		// The board is taken as gameHolder's first child, with one ViewGroup per row.
		ViewGroup board = (ViewGroup) ((ViewGroup) game.findViewById(R.id.gameHolder)).getChildAt(0);
		for (int row = 0; row < board.getChildCount(); row++) {
			ViewGroup cells = (ViewGroup) board.getChildAt(row);
			for (int i = 0; i < cells.getChildCount(); i++) {
				cards.add((Card) cells.getChildAt(i));
			}
		}
		return cards;
	}

	/** Clicks a card and ends every flip, as the device does when the animation is over. */
	private void click(Card card) {
		card.performClick();
		for (Card each : cards()) {
			// Every card is ended, not only the clicked one, because a click can also turn earlier
			// cards back, as the third click in the first test does.
			each.onAnimationEnd();
		}
	}

	private Card partner(Card card) {
		for (Card other : cards()) {
			if (other != card && other.getValue() == card.getValue()) {
				return other;
			}
		}
		throw new AssertionError("no partner");
	}

	private Card otherThan(int... values) {
		search: for (Card card : cards()) {
			for (int value : values) {
				// Skips any card with one of the given values and any card not hidden, so the
				// chosen card can still be turned up.
				if (card.getValue() == value || card.getState() != 0) {
					continue search;
				}
			}
			return card;
		}
		throw new AssertionError("no card");
	}

	private int face(Card card) {
		// The resource the card's current drawable came from: its value when shown, ic_hidden when
		// hidden.
		return shadowOf(card.getDrawable()).getCreatedFromResId();
	}

	private int storedResults() {
		Cursor cursor = new GameResultHelper(app).getReadableDatabase().rawQuery("select * from results", null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void playingAllPairsSavesTheTimeAndShowsIt() {
		open(1);
		assertEquals(View.GONE, game.findViewById(R.id.timeLabel).getVisibility());
		press(R.id.btnStart);
		// 12 cards, so six pairs.
		assertEquals(12, cards().size());
		assertEquals(app.getString(R.string.endGame), FromMain.text(game, R.id.btnStart));
		assertEquals(View.VISIBLE, game.findViewById(R.id.timeLabel).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.gameHelp).getVisibility());
		assertFalse(game.findViewById(R.id.btnStop).isEnabled());
		// Advancing the clock 3.5 s makes the label show 3, so time is counted in whole seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals(app.getString(R.string.gameTime, 3), FromMain.text(game, R.id.timeLabel));

		Card first = cards().get(0);
		Card second = otherThan(first.getValue());
		click(first);
		click(second);
		assertEquals(first.getValue(), face(first));
		assertEquals(second.getValue(), face(second));
		Card third = otherThan(first.getValue(), second.getValue());
		// A third card clicked after a mismatch turns the mismatched pair back face down.
		click(third);
		assertEquals(0, first.getState());
		assertEquals(R.drawable.ic_hidden, face(first));
		assertEquals(0, second.getState());
		click(partner(third));
		assertEquals(2, third.getState());
		// Third and its partner are matched: state 2, and both keep showing their face.
		assertEquals(third.getValue(), face(partner(third)));

		// cards() is taken once for the loop; a card already matched through its partner has state
		// 2 when reached and is skipped.
		for (Card card : cards()) {
			if (card.getState() == 0) {
				click(card);
				click(partner(card));
			}
		}
		assertEquals(1, storedResults());
		assertTrue(game.findViewById(R.id.btnStop).isEnabled());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.congratulation), shadowOf(dialog).getTitle().toString());
		// No clock time has passed since the 3.5 s step, so the stored and shown time is still 3
		// seconds.
		assertEquals(app.getString(R.string.yourTime, 3), shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the dialog switches to the results view, child 1, whose first row holds the 3
		// seconds just saved.
		assertEquals(1, ((ViewSwitcher) game.findViewById(R.id.viewSwitcher1)).getDisplayedChild());
		TableRow row = (TableRow) ((TableLayout) game.findViewById(R.id.resultList)).getChildAt(0);
		assertEquals(app.getString(R.string.sec, 3), ((TextView) row.getChildAt(1)).getText().toString());
		assertEquals(app.getString(R.string.startGame), FromMain.text(game, R.id.btnStart));
	}

	@Test
	public void endingEarlyOrLeavingSavesNothingAndLocksTheBoard() {
		open(2);
		press(R.id.btnStart);
		click(cards().get(0));
		// Pressing the start button during a game ends it: label hidden, help shown, and the board
		// no longer takes clicks.
		press(R.id.btnStart);
		assertEquals(app.getString(R.string.startGame), FromMain.text(game, R.id.btnStart));
		assertEquals(View.GONE, game.findViewById(R.id.timeLabel).getVisibility());
		assertEquals(View.VISIBLE, game.findViewById(R.id.gameHelp).getVisibility());
		click(cards().get(0));
		assertEquals(0, cards().get(0).getState());

		press(R.id.btnStart);
		// Pausing the activity, as on leaving the tab, ends a running game the same way, and
		// neither early end stores a result.
		controller.pause();
		assertEquals(app.getString(R.string.startGame), FromMain.text(game, R.id.btnStart));
		click(cards().get(0));
		assertEquals(0, cards().get(0).getState());
		assertEquals(0, storedResults());
	}

	@Test
	public void resultsListTheCurrentProfilesTimes() {
		for (int i = 1; i <= 3; i++) {
			GameResults result = new GameResults(app);
			// Traced: i=1 and i=2 are profile 2 with 41 and 42 seconds, i=3 is profile 1 with 43.
			result.setType(i == 3 ? 1 : 2);
			result.setDate("date " + i);
			result.setScore(40 + i);
			result.save();
		}
		open(2);
		press(R.id.btnStop);
		ViewSwitcher switcher = (ViewSwitcher) game.findViewById(R.id.viewSwitcher1);
		assertEquals(1, switcher.getDisplayedChild());
		TableLayout list = (TableLayout) game.findViewById(R.id.resultList);
		// Only the two profile 2 rows are listed, the last saved first, so row 0 is "date 2" at 42
		// seconds.
		assertEquals(2, list.getChildCount());
		TableRow newest = (TableRow) list.getChildAt(0);
		assertEquals("date 2", ((TextView) newest.getChildAt(0)).getText().toString());
		assertEquals(app.getString(R.string.sec, 42), ((TextView) newest.getChildAt(1)).getText().toString());

		press(R.id.prev);
		// prev goes back to the board view, child 0.
		assertEquals(0, switcher.getDisplayedChild());
	}

	@Test
	public void aMatchedCardStaysMatchedWhenClickedAfterAMismatch() {
		open(1);
		press(R.id.btnStart);
		Card matched = cards().get(0);
		click(matched);
		click(partner(matched));
		Card first = otherThan(matched.getValue());
		Card second = otherThan(matched.getValue(), first.getValue());
		click(first);
		click(second);
		// Clicking a matched card after a mismatch must neither unmatch it nor turn the mismatched
		// pair back; compare the third click in the first test.
		click(matched);
		assertEquals(2, matched.getState());
		assertEquals(1, first.getState());
		assertEquals(1, second.getState());
	}
}
