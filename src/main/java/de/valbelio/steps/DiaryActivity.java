/*
 * Shows and saves diary entries for the profile type stored in the "profileType" preferences, one
 * entry per screen. init() loads the entries for that type from PersonalInfoDataSource and shows
 * the one at index 0. Only that entry can be edited: submit either updates it in the database or
 * adds it as a new row. The prev and next buttons move viewIndex through older entries in
 * read-only mode. onResume reloads everything when the profile type has changed.
 */
package de.valbelio.steps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity is the diary of the user. Here the user can enter the state
 * that is related to his mental health. The date is set in the background.
 * It is only possible that the most recently entered dataset can be modified
 * by the user. In addition, the layout contains buttons to save the dataset
 * and to browse through the older ones.
 */
public class DiaryActivity extends Activity {
	private RadioGroup tMood;
	private RadioGroup tConcentration;
	private RadioGroup tStress;
	private RadioGroup tSleepDuration;
	private RadioGroup tRestlessness;
	private EditText comment;
	private AlertDialog alertDialog;
	private TextView title;
	private Button submit;
	private SharedPreferences pref;
	private Button prev;
	private Button next;
	private RadioButton tMoodBox;
	private RadioButton tConcentrationBox;
	private RadioButton tStressBox;
	private RadioButton tSleepDurationBox;
	private RadioButton tRestlessnessBox;
	private PersonalInfoDataSource datasource;
	private int profileType;
	/**
	 * Entries for the current profile. Index 0 is the only editable one, and higher indices are
	 * reached by prev; init() reads index 0, so the data source must return at least one element.
	 */
	private List<PersonalInfo> values = new ArrayList<PersonalInfo>();
	/**
	 * Position of the entry on screen; 0 enables editing, anything higher disables it.
	 */
	protected int viewIndex;
	protected View diaryView;
	private List<RadioGroup> radioGroupList = new ArrayList<RadioGroup>();
	/**
	 * Always the same object as values.get(0); an id of -1 marks an entry that is not stored yet,
	 * which makes submit add instead of update.
	 */
	private PersonalInfo result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary);
		pref = getSharedPreferences("profileType", MODE_PRIVATE);
		this.alertDialog = new AlertDialog.Builder(DiaryActivity.this).create();
		this.title = (TextView) findViewById(R.id.title);
		this.comment = (EditText) findViewById(R.id.comment);
		this.submit = (Button) findViewById(R.id.submit);
		this.prev = (Button) findViewById(R.id.prev);
		this.next = (Button) findViewById(R.id.next);
		// The order only matters for enabledRadioButtons, which walks every group, including the
		// ones hidden for the current profile.
		radioGroupList.add(this.tMood = (RadioGroup) findViewById(R.id.mood));
		radioGroupList.add(this.tConcentration = (RadioGroup) findViewById(R.id.concentration));
		radioGroupList.add(this.tStress = (RadioGroup) findViewById(R.id.stress));
		radioGroupList.add(this.tSleepDuration = (RadioGroup) findViewById(R.id.sleepDuration));
		radioGroupList.add(this.tRestlessness = (RadioGroup) findViewById(R.id.restlessness));
		datasource = PersonalInfoDataSource.getInstance(this);
		init();
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.saveSuccess, Toast.LENGTH_SHORT);
				tMoodBox = (RadioButton) findViewById(tMood
						.getCheckedRadioButtonId());
				tConcentrationBox = (RadioButton) findViewById(tConcentration
						.getCheckedRadioButtonId());
				tStressBox = (RadioButton) findViewById(tStress
						.getCheckedRadioButtonId());
				// indexOfChild gives the position of the checked button in its group, and -1
				// stands for an unanswered question, which the add branch rejects.
				int vMood = tMood.indexOfChild(tMoodBox);
				int vConcentration = tConcentration.indexOfChild(tConcentrationBox);
				int vStress = tStress.indexOfChild(tStressBox);
				// -2 marks a question the profile does not show; it passes the != -1 check below,
				// so the hidden field is stored as -2. Profile types other than 1 and 2 keep both
				// at -2.
				int vSleepDuration = -2;
				int vRestlessness = -2;
				switch (profileType) {
				case 1: {
					tSleepDurationBox = (RadioButton) tSleepDuration
							.findViewById(tSleepDuration
									.getCheckedRadioButtonId());
					vSleepDuration = tSleepDuration
							.indexOfChild(tSleepDurationBox);
				}
					break;
				case 2: {
					tRestlessnessBox = (RadioButton) tRestlessness.findViewById(tRestlessness.getCheckedRadioButtonId());
					vRestlessness = tRestlessness.indexOfChild(tRestlessnessBox);
				}
					break;
				}
				// For a stored entry, the database is written only if the comment or any answer
				// differs from the values held in memory.
				if (result.getId() != -1) {
					if (!result.getComment().equals(
							comment.getText().toString())
							|| result.getMood() != vMood
							|| result.getConcentration() != vConcentration
							|| result.getRestlessness() != vRestlessness
							|| result.getSleepDuration() != vSleepDuration
							|| result.getStress() != vStress) {
						// The in-memory entry is changed only when the database reports affected
						// rows, so a failed update leaves it untouched. Unanswered questions are
						// not rejected on this path.
						int affectedRows = datasource.updateInfo(result.getId(),
								comment.getText().toString(), vMood,
								vSleepDuration,
								vConcentration,
								vRestlessness,
								vStress);
						if (affectedRows > 0) {
							result.setMood(vMood);
							result.setComment(comment.getText().toString());
							result.setConcentration(vConcentration);
							result.setSleepDuration(vSleepDuration);
							result.setRestlessness(vRestlessness);
							result.setStress(vStress);
							values.set(0, result);
							toast.setText(R.string.updateSuccess);
							toast.show();
						}
					}
				} else {
					// A new entry is only saved when every shown question has an answer; the
					// dialog below appears otherwise.
					if (vMood != -1 && vConcentration != -1 && vStress != -1
							&& vSleepDuration != -1 && vRestlessness != -1) {
						result = datasource.addInfo(
								comment.getText().toString(),
								String.valueOf(System.currentTimeMillis() / 1000L),
								profileType, vMood, vSleepDuration, vConcentration,
								vRestlessness, vStress);
						if (result.getId() != -1) {
							// The new row replaces the unsaved placeholder at index 0, so later
							// submits take the update path.
							values.set(0, result);
							toast.setText(R.string.saveSuccess);
							toast.show();
						}
					} else {
						alertDialog.setMessage(getResources().getString(
								R.string.addErrorMessage));
						alertDialog.setButton(getResources().getString(
								R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										return;
									}
								});
						alertDialog.show();
					}
				}
			}
		});

		prev.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				next.setVisibility(View.VISIBLE);
				// Moves to an older entry. With 3 entries, viewIndex 0 becomes 1 and shows entry
				// 1; the next press gives 2, which is not below 2, so entry 2 is shown and prev is
				// hidden. viewIndex therefore never passes the last index.
				viewIndex++;
				if (viewIndex < values.size() - 1) {
					updateView(viewIndex);
				} else {
					updateView(values.size() - 1);
					prev.setVisibility(View.INVISIBLE);
				}
			}
		});

		next.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				prev.setVisibility(View.VISIBLE);
				// Moves to a newer entry. At 0 next is hidden and updateView(0) re-enables
				// editing.
				viewIndex--;
				if (viewIndex > 0) {
					updateView(viewIndex);
				} else {
					updateView(0);
					next.setVisibility(View.INVISIBLE);
				}
			}

		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The entries are reloaded only when the profile changed in the meantime, which also
		// resets the view to the newest entry.
		if (pref.getInt("profileType", 0) != profileType) {
			init();
		}
	}
	/**
	 * This method should set the right layout configuration for the different
	 * user types.
	 */
	private void init() {
		profileType = pref.getInt("profileType", 0);
		values = datasource.getAllInfo(profileType);
		// result must be set here, before updateView and before any submit, because the submit
		// handler reads its id.
		result = values.get(0);
		viewIndex = 0;
		next.setVisibility(View.INVISIBLE);
		if (values.size() > 1) {
			prev.setVisibility(View.VISIBLE);
		} else {
			prev.setVisibility(View.INVISIBLE);
		}
		View sleep = findViewById(R.id.sleepDurationLayout);
		View rest = findViewById(R.id.restlessnessLayout);
		// Type 1 asks for sleep duration and type 2 for restlessness; for any other type both
		// layouts keep the visibility from the XML.
		if (profileType == 1) {
			sleep.setVisibility(View.VISIBLE);
			rest.setVisibility(View.GONE);
		} else if (profileType == 2) {
			sleep.setVisibility(View.GONE);
			rest.setVisibility(View.VISIBLE);
		}
		updateView(0);
	}

	/**
	 * Based on the data the checkboxes a set and the text is added.
	 */
	public void updateView(int index) {

		// Every entry except the newest is read-only.
		if (index == 0) {
			enabledRadioButtons(radioGroupList, true);
		} else {
			enabledRadioButtons(radioGroupList, false);
		}
		tMood.clearCheck();
		RadioButton radio = (RadioButton) tMood.getChildAt(values.get(index)
				.getMood());
		// A button is checked only for a stored value of 0 or more, so -1 (unanswered) and -2 (not
		// asked) leave the group empty after clearCheck.
		if (values.get(index).getMood() > -1) {
			radio.setChecked(true);
		}
		tConcentration.clearCheck();
		RadioButton radio1 = (RadioButton) tConcentration.getChildAt(values
				.get(index).getConcentration());

		if (values.get(index).getConcentration() > -1) {
			radio1.setChecked(true);
		}
		tStress.clearCheck();
		RadioButton radio2 = (RadioButton) tStress.getChildAt(values.get(index)
				.getStress());

		if (values.get(index).getStress() > -1) {
			radio2.setChecked(true);
		}

		tSleepDuration.clearCheck();
		RadioButton radio3 = (RadioButton) tSleepDuration.getChildAt(values
				.get(index).getSleepDuration());

		if (values.get(index).getSleepDuration() > -1) {
			radio3.setChecked(true);
		}
		tRestlessness.clearCheck();
		RadioButton radio4 = (RadioButton) tRestlessness.getChildAt(values.get(
				index).getRestlessness());

		if (values.get(index).getRestlessness() > -1) {
			radio4.setChecked(true);
		}
		comment.setText(values.get(index).getComment());
		title.setText(values.get(index).getDate());

	}
	/**
	 * Setting the RadioGroup of the diary state to an expected state. To prevent
	 * that some data will be set unintended 
	 * @param radiogroups The list of the radio groups
	 * @param enabled The state that it should be set.
	 */
	public void enabledRadioButtons(List<RadioGroup> radiogroups, boolean enabled){
		// Each button is disabled on its own, because disabling the RadioGroup alone would not
		// stop clicks on its children.
		for (RadioGroup radiogroup : radiogroups) {
			for (int i=0; i<radiogroup.getChildCount(); i++) {
				radiogroup.getChildAt(i).setEnabled(enabled);
			}
		}
		comment.setEnabled(enabled);
		submit.setEnabled(enabled);
	}
}
