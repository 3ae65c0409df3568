/*
 * Startup screen: when no profile is stored it shows a disclaimer and waits for one of two
 * buttons, which store profile 1 or 2 under the profileType preference and open Main. When a
 * profile is already stored it opens Main at once and finishes, so the back key does not return
 * here.
 */
package de.valbelio.steps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * This is application startup activity
 * 
 */
public class LandingScreen extends Activity implements View.OnClickListener {
	private Intent intent;
	private AlertDialog messageDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.landing);
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		// read shared preferences
		SharedPreferences settings = getSharedPreferences("profileType",
				MODE_PRIVATE);
		// 0 means no profile has been chosen yet.
		int profileType = settings.getInt("profileType", 0);

		intent = new Intent(this, Main.class);
		messageDialog = new AlertDialog.Builder(this).create();
		
		View view = LayoutInflater.from(this).inflate(R.layout.message, null);
		
		((TextView) view.findViewById(R.id.message_text)).setText(R.string.disclaimer);
		messageDialog.setTitle(R.string.disclaimerTitle);
		messageDialog.setView(view);
		// The accept button only closes the dialog; the profile buttons behind it do the rest.
		messageDialog.setButton(getResources().getString(R.string.accept),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});

		Button buttonBipolar = (Button) findViewById(R.id.bipolar);
		Button buttonSchizophrenic = (Button) findViewById(R.id.schizophrenic);
		buttonBipolar.setOnClickListener(this);
		buttonSchizophrenic.setOnClickListener(this);

		if (profileType != 0) {
			startActivity(intent);
			finish();
		} else {
			messageDialog.show();
		}
	}

	public void onClick(View view) {
		SharedPreferences settings = getSharedPreferences("profileType",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Any other id leaves the stored value unchanged, but the commit and the switch to Main
		// still happen.
		switch (view.getId()) {
		case R.id.bipolar:
			editor.putInt("profileType", 1);
			break;
		case R.id.schizophrenic:
			editor.putInt("profileType", 2);
			break;
		}
		editor.commit();

		startActivity(intent);
		finish();
	}
}
