package de.valbelio.steps;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Calendar;

/**
 * A form to create an alarm for the user. The User needs to pick a time.
 * The content of the notification is the same everytime.
 */
public class AlarmActivity extends Activity {
	protected Toast mToast;
	private TextView mPickTime;
	private AlertDialog messageDialog;
	private Toast toast;
	private int mHour;
	private int mMinute;
	protected CompoundButton btnAlarmState;
	static final int TIME_DIALOG_ID = 0;
	private String alarmTime;
	private String alarmText;
	private PendingIntent mAlarmSender;
	protected Calendar c;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alarm);
		// Built once with request code 0 and the same intent, so the cancel calls below match the
		// alarm that was set.
		mAlarmSender = PendingIntent.getBroadcast(this, 0, new Intent(this,
				AlarmService.class), 0);
		pref = getSharedPreferences("AlarmTime", MODE_PRIVATE);
		// An empty string means no alarm is stored; otherwise it holds the first trigger time in
		// milliseconds as a decimal string.
		alarmTime = pref.getString("AlarmTime", "");
		alarmText = pref.getString("AlarmText", "");
		editor = pref.edit();
		messageDialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(AlarmActivity.this).inflate(
				R.layout.message, null);
		((TextView) view.findViewById(R.id.message_text))
				.setText(R.string.alarmMessage);
		messageDialog.setTitle(R.string.alarmMessageTitle);
		messageDialog.setView(view);
		messageDialog.setButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		toast = Toast.makeText(AlarmActivity.this, R.string.alarmDeleteSuccess,
				Toast.LENGTH_SHORT);

		mPickTime = (EditText) findViewById(R.id.time);
		Button btnCreateAlarm = (Button) findViewById(R.id.create);
		btnAlarmState = (ToggleButton) findViewById(R.id.toggleAlarm);
		// The toggle starts on only when an alarm is stored.
		btnAlarmState.setChecked(alarmTime.length() > 0);
		mPickTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID);
			}
		});
		btnCreateAlarm.setOnClickListener(mRepeatingListener);
		c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// With a stored alarm the picker starts at that alarm's hour and minute; otherwise it
		// starts at the current time.
		if (alarmTime.length() > 0) {
			c.setTimeInMillis(Long.parseLong(alarmTime));
		}
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		updateDisplay();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// From here c holds today's date with the hour and minute that the field shows, so that
		// saving without a new pick schedules the shown time.
		c.setTimeInMillis(System.currentTimeMillis());
		c.set(Calendar.HOUR_OF_DAY, mHour);
		c.set(Calendar.MINUTE, mMinute);

	}

	/**
	 * Called by the on button click when the alarm will be set. If there is an
	 * active AlarmEvent, we cancel the alramEvent and update the AlarmEvent.
	 * Else we would setup a new AlarmEvent.
	 * 
	 * 
	 * @param cal
	 *            : The current calendar object.
	 */
	public void createAlarmEvent(Calendar cal) {
		long firstTime = cal.getTimeInMillis();
		// A time of day that has already passed today first fires at that time tomorrow.
		if (firstTime <= System.currentTimeMillis()) {
			Calendar tomorrow = (Calendar) cal.clone();
			tomorrow.add(Calendar.DAY_OF_MONTH, 1);
			firstTime = tomorrow.getTimeInMillis();
		}
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Only a stored alarm is cancelled before the new one is registered.
		if (alarmTime.length() > 0) {
			am.cancel(mAlarmSender);

		}
		// Repeats once a day from firstTime, and RTC_WAKEUP wakes the device.
		am.setRepeating(AlarmManager.RTC_WAKEUP, firstTime,
				AlarmManager.INTERVAL_DAY, mAlarmSender);
		// The saved text is the "HH:MM" shown in the field. The click listener compares it with
		// the field to tell whether the time changed.
		alarmText = mPickTime.getText().toString();
		alarmTime = "" + firstTime;
		editor.putString("AlarmTime", alarmTime);
		editor.putString("AlarmText", alarmText);
		editor.commit();
	}

	/**
	 * Called by the button if the user doesn't want the alarm anymore.
	 */
	protected void deleteAlarmEvent() {
		// Without a stored alarm nothing is cancelled and no toast is shown.
		if (alarmTime.length() > 0) {
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			am.cancel(mAlarmSender);
			alarmTime = "";
			toast.setText(R.string.alarmDeleteSuccess);
			toast.show();
			editor.putString("AlarmTime", "");
			editor.putString("AlarmText", "");
			editor.commit();

		}
	}

	/**
	 * The callback received when the user "sets" the time in the dialog.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			// Only hour and minute change; the date and seconds stay as c last had them.
			c.set(Calendar.HOUR_OF_DAY, mHour);
			c.set(Calendar.MINUTE, mMinute);
			updateDisplay();
		}
	};

	/**
	 * Updates the TextField for the time with the string of "mHour:mMinute".
	 */
	private void updateDisplay() {
		this.mPickTime.setText(new StringBuilder().append(pad(mHour))
				.append(":").append(pad(mMinute)));
	}

	/**
	 * Pads to two digits, e.g. 7 gives "07" and 12 gives "12".
	 */
	private String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case TIME_DIALOG_ID:
			// The last argument false selects the 12-hour picker.
			return new TimePickerDialog(this, mTimeSetListener, mHour, mMinute,
					false);
		}
		// Other ids get no dialog.
		return null;
	}

	/**
	 * Creates or updates the alarm when the toggle is on and the time changed,
	 * otherwise removes the alarm.
	 */
	private View.OnClickListener mRepeatingListener = new View.OnClickListener() {
		public void onClick(View v) {
			{
				if (btnAlarmState.isChecked()) {
					if (alarmTime.length() > 0) {
						// With an alarm stored, it is re-created only when the shown time differs
						// from the saved text. An unchanged time does nothing.
						if (!alarmText.equals(mPickTime.getText().toString())) {
							createAlarmEvent(c);
							messageDialog.show();
						}
					} else {
						createAlarmEvent(c);
						messageDialog.show();
					}
				} else{
					// Turning the toggle off removes the alarm, or does nothing if none is stored.
					deleteAlarmEvent();
				}
			}
		}
	};

}
