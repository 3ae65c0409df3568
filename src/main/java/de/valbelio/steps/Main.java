package de.valbelio.steps;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * The tab screen, opened by LandingScreen and by the reminder's notification. Each tab runs its
 * activity: diary, report, game, reminder and more.
 */
public class Main extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTab("diary", R.drawable.tab_tagebuch, DiaryActivity.class);
		addTab("report", R.drawable.tab_auswertung, ReportActivity.class);
		addTab("game", R.drawable.tab_spiel, GameActivity.class);
		addTab("reminder", R.drawable.tab_medikation, AlarmActivity.class);
		addTab("more", R.drawable.tab_mehr, MoreActivity.class);
	}

	/**
	 * The tag is also the word on the tab.
	 */
	private void addTab(String tag, int icon, Class<?> activity) {
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(tag)
				.setIndicator(tag, getResources().getDrawable(icon))
				.setContent(new Intent(this, activity)));
	}
}
