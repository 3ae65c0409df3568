/*
 * Runs a timed memory game on a 3 by 4 grid of cards that holds six pictures twice each, and lists
 * past times for the current profile. The Start button deals a fresh shuffled board, attaches the
 * card listener and starts a one-second ticker. ButtonListener opens cards in pairs and, once
 * every card is matched, stops the ticker and saves the elapsed seconds. mStartTime doubles as the
 * running flag: it is nonzero while a game is timed and zero otherwise, and Start, onPause and
 * startTimer all check it. The results view reads stored rows filtered by profileType and shows
 * them on the second page of a ViewSwitcher.
 */
package de.valbelio.steps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameActivity extends Activity {
	private ButtonListener buttonListener;
	private TableLayout mainTable;
	/**
	 * Cards of the current board in row-major order; createGame rebuilds it, and it is used to
	 * attach listeners and to check completion.
	 */
	private List<Card> cardObjects = new ArrayList<Card>();

	/**
	 * The open, unmatched picks: null when there are none, and secondCard is set only after
	 * firstCard.
	 */
	private Card firstCard;
	private Card secondCard;
	private int[] cardImages;
	private List<Integer> images;
	private Context context;

	/**
	 * Grid size, set by createGame before loadCards reads it; images must hold at least half the
	 * product of the two counts.
	 */
	private static int ROW_COUNT = -1;
	private static int COL_COUNT = -1;

	private TableLayout mResultHolder;
	protected TextView mTimeLabel;
	private TextView mGameHelp;
	protected Handler mHandler = new Handler();
	protected long mStartTime = 0;
	public AlertDialog alertDialog;

	private ViewSwitcher switcher;
	private Button btnStart;
	private Button btnStop;
	private Button btnBack;

	private GameResultHelper dbHelper;
	private SQLiteDatabase database;
	private List<GameResults> results = new ArrayList<GameResults>();
	private int profileType;
	private SharedPreferences pref;

	/**
	 * Runnable to update game time
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			final long start = mStartTime;
			// Elapsed whole seconds go into result, which the game-complete branch saves as the
			// score. The next run is scheduled at the next whole second after start rather than
			// after a fixed delay, so ticks do not drift: with start 10000 and now 12350, result
			// is 2 and the next run is at 13000.
			long millis = SystemClock.uptimeMillis() - start;
			result = (int) (millis / 1000);

			mTimeLabel.setText(String.format(getResources().getString(R.string.gameTime), result));

			mHandler.postAtTime(this, start + ((result + 1) * 1000));
		}
	};
	/**
	 * Last elapsed seconds; stopTimer leaves it in place so it can still be saved and shown.
	 */
	protected int result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);
		// Profile chosen on the landing screen, 0 when none is stored; it filters the stored
		// results and is saved with each new one.
		pref = getSharedPreferences("profileType", MODE_PRIVATE);
		profileType = pref.getInt("profileType", 0);
		dbHelper = new GameResultHelper(this);
		// Fills images, which loadCards reads when createGame runs below.
		loadImages();
		buttonListener = new ButtonListener();
		alertDialog = new AlertDialog.Builder(this).create();

		switcher = (ViewSwitcher) findViewById(R.id.viewSwitcher1);
		mainTable = (TableLayout) findViewById(R.id.tableLayout);
		mTimeLabel = (TextView) findViewById(R.id.timeLabel);
		mGameHelp = (TextView) findViewById(R.id.gameHelp);
		mResultHolder = (TableLayout) findViewById(R.id.resultList);

		btnStart = (Button) findViewById(R.id.btnStart);
		btnStop = (Button) findViewById(R.id.btnStop);
		btnBack = (Button) findViewById(R.id.prev);

		// context must be set before createGame builds card views with it; the board made here has
		// no click listeners, so its cards stay inert until Start.
		context = mainTable.getContext();
		createGame();

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switcher.setOutAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.left_right_out));
				switcher.setInAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.left_right_in));
				switcher.showPrevious();
			}
		});

		btnStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// While a game is running this button abandons it and resets the board; otherwise
				// a fresh board is dealt before listeners are attached, so they go to the new
				// cards.
				if (mStartTime != 0) {
					stopTimer();
					newGame();
				} else {
					createGame();
					addClickListener();
					startTimer();
					mGameHelp.setVisibility(View.GONE);
					mTimeLabel.setVisibility(View.VISIBLE);
					btnStart.setText(R.string.endGame);
				}

			}
		});

		btnStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showResults(v);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read because the settings screen can change the stored profile while this one is
		// paused.
		profileType = pref.getInt("profileType", 0);
	}

	@Override
	public void onPause() {
		super.onPause();
		// A game in progress is dropped rather than paused, so no tick runs in the background and
		// the board is dealt anew.
		if (mStartTime != 0) {
			stopTimer();
			newGame();
		}
	}

	/**
	 * Returns to the state before Start: a new board with listeners removed, and help shown
	 * instead of the time.
	 */
	public void newGame() {
		createGame();
		removeClickListener();
		btnStart.setText(R.string.startGame);
		mTimeLabel.setVisibility(View.GONE);
		mGameHelp.setVisibility(View.VISIBLE);
	}

	private void startTimer() {
		// Starts only when idle; removing pending callbacks first keeps a single ticker. The first
		// tick comes after 100 ms, and the results button is disabled while timing.
		if (mStartTime == 0) {
			mStartTime = SystemClock.uptimeMillis();
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(mUpdateTimeTask, 100);
			btnStop.setEnabled(false);
		}
	}

	private void stopTimer() {
		mHandler.removeCallbacks(mUpdateTimeTask);
		// Zero marks the game as not running for Start, onPause and startTimer.
		mStartTime = 0;
		btnStop.setEnabled(true);
	}

	private void createGame() {
		// Sizes are set before loadCards, which uses them to size and fill cardImages.
		ROW_COUNT = 3;
		COL_COUNT = 4;
		loadCards();

		TableRow tr = (TableRow) findViewById(R.id.gameHolder);
		// The old table and its cards are dropped and cardObjects is cleared, so listeners and the
		// completion check see only the new board.
		tr.removeAllViews();
		cardObjects.clear();

		mainTable = new TableLayout(context);
		tr.addView(mainTable);

		for (int y = 0; y < ROW_COUNT; y++) {
			mainTable.addView(createRow(y));
		}

		// set first and second card to null
		firstCard = null;
		secondCard = null;
	}

	private void loadCards() {
		try {
			// With 3 by 4, size is 12 and i % 6 fills indices 0 to 5 twice, so each image appears
			// exactly twice before shuffling.
			int size = ROW_COUNT * COL_COUNT;
			Random r = new Random();
			r.setSeed(System.currentTimeMillis());
			cardImages = new int[size];

			for (int i = 0; i < size; i++) {
				cardImages[i] = images.get(i % (size / 2));
			}

			// Shuffles with size * size random swaps of two positions, 144 for 12 cards; swapping
			// keeps every pair intact. Any exception is only logged.
			for (int i = 0; i < size * size; i++) {
				int lft = r.nextInt(size);
				int rgt = r.nextInt(size);
				int t = cardImages[lft];
				cardImages[lft] = cardImages[rgt];
				cardImages[rgt] = t;
			}
		} catch (Exception e) {
			Log.e("loadCards()", e + "");
		}
	}

	private TableRow createRow(int y) {
		TableRow row = new TableRow(context);
		row.setGravity(Gravity.CENTER);
		for (int x = 0; x < COL_COUNT; x++) {
			// Row-major index: row 2, column 1 takes cardImages[2 * 4 + 1], the tenth entry.
			Card card = new Card(context, cardImages[y * COL_COUNT + x]);
			cardObjects.add(card);
			row.addView(card);
		}

		return row;
	}

	private void loadImages() {
		// list with the six card images
		images = new ArrayList<Integer>();
		images.add(R.drawable.ic_gicon_1);
		images.add(R.drawable.ic_gicon_2);
		images.add(R.drawable.ic_gicon_3);
		images.add(R.drawable.ic_gicon_4);
		images.add(R.drawable.ic_gicon_5);
		images.add(R.drawable.ic_gicon_6);
	}

	/**
	 * initialize listener
	 */
	private void addClickListener() {
		for (Card card : cardObjects) {
			card.setOnClickListener(buttonListener);
		}
	}

	private void removeClickListener() {
		for (Card card : cardObjects) {
			// Cards stay on the board but stop reacting to taps between games.
			card.setOnClickListener(null);
		}
	}

	/**
	 * Database operation - open database
	 * 
	 * @throws SQLException
	 */
	private void openSql() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	private List<GameResults> getResults() {
		// Refills the shared results field that updateResult reads; rows are matched on
		// profileType, passed as text against the type column.
		results.clear();
		openSql();
		Cursor cursor = database.query(GameResultHelper.TABLE_RESULTS, new String[] {}, GameResultHelper.COLUMN_TYPE + " = ?",
				new String[] { "" + profileType }, null, null, null);
		// Walks from the last row to the first, so the list is in reverse cursor order; on an
		// empty cursor the position is already before first and the loop is skipped. The cursor
		// and database are closed before returning.
		cursor.moveToLast();
		while (!cursor.isBeforeFirst()) {
			GameResults result = cursorToData(cursor);
			results.add(result);
			cursor.moveToPrevious();
		}
		// Make sure to close the cursor
		cursor.close();
		database.close();
		return results;
	}

	private GameResults cursorToData(Cursor c) {
		GameResults result = new GameResults(context);
		// Indexes follow the table's column order: id, type, date, result.
		result.setId(c.getLong(0));
		result.setType(c.getInt(1));
		result.setDate(c.getString(2));
		result.setScore(c.getInt(3));
		return result;
	}

	private void showResults(View v) {
		// Must run before updateResult, which only reads the results field.
		getResults();
		// update results
		updateResult();
		switcher.setOutAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.right_left_out));
		switcher.setInAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.right_left_in));
		switcher.showNext();
	}

	private void updateResult() {
		LayoutParams lp;
		mResultHolder.removeAllViews();
		// One row per result, date on the left and score on the right; the shared weight of 1
		// gives both columns equal width.
		for (GameResults result : results) {
			TableRow row = new TableRow(context);
			TextView date = new TextView(context);
			TextView score = new TextView(context);

			lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f);

			row.setPadding(0, 5, 0, 5);

			date.setText(result.getDate());
			date.setLayoutParams(lp);
			date.setTextSize(18);
			date.setTextColor(getResources().getColor(R.color.white));

			score.setText(String.format(getResources().getString(R.string.sec), result.getScore()));
			score.setLayoutParams(lp);
			score.setGravity(Gravity.RIGHT);
			score.setTextSize(18);
			score.setTextColor(getResources().getColor(R.color.white));

			row.addView(date);
			row.addView(score);
			mResultHolder.addView(row);
		}
	}

	// card states: 0 = closed, 1 = open, 2 = matched
	class ButtonListener implements View.OnClickListener {
		/**
		 * The first tap opens a closed card as firstCard. A second tap opens another closed card,
		 * and equal values mark both matched and clear the picks. A mismatch leaves both open
		 * until a third tap on another closed card closes them and makes that card the new
		 * firstCard. Taps on open or matched cards do nothing in the first two branches.
		 */
		public void onClick(View v) {
			Card card = (Card) v;
			if (firstCard == null) {
				if (card.getState() == 0) {
					firstCard = card;
					firstCard.setState(1);
				}
			} else if (secondCard == null) {
				if (card.getState() == 0) {
					secondCard = card;
					secondCard.setState(1);
					if (firstCard.getValue() == secondCard.getValue()) {
						firstCard.setState(2);
						secondCard.setState(2);
						firstCard = null;
						secondCard = null;

						// if game is complete
						if (checkGameComplete()) {
							// Stops the ticker first so result holds the final seconds; the date
							// is saved as epoch milliseconds in text form.
							stopTimer();
							GameResults currentResult = new GameResults(context);
							currentResult.setDate(System.currentTimeMillis()+"");
							currentResult.setType(profileType);
							currentResult.setScore(result);
							currentResult.save();

							alertDialog.setTitle(getResources().getString(R.string.congratulation));
							alertDialog.setMessage(String.format(getResources().getString(R.string.yourTime), result));
							// Both buttons reset the board; the results button also slides to the
							// list.
							alertDialog.setButton(getResources().getString(R.string.results),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											newGame();
											showResults(v);
										}
									});
							alertDialog.setButton2(getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											newGame();
										}
									});
							alertDialog.show();
						}
					}
				}
			} else {
				// if user click on other closed card; as above, matched cards are ignored
				if (card.getState() == 0 && card.getId() != firstCard.getId() && card.getId() != secondCard.getId()) {
					firstCard.setState(0);
					secondCard.setState(0);
					firstCard = card;
					secondCard = null;
					firstCard.setState(1);
				}
			}
		}

		/**
		 * @return true if game complete
		 */
		public boolean checkGameComplete() {
			// True only when every card is matched; an empty board counts as complete.
			for (Card card : cardObjects) {
				if (card.getState() != 2) {
					return false;
				}
			}
			return true;
		}
	}
}
