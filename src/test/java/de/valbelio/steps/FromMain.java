package de.valbelio.steps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens a tab's activity as a user does: the profile is chosen on the landing screen, and the
 * activity starts from the Intent that Main gives its tab.
 */
final class FromMain {

	static <T extends Activity> ActivityController<T> tab(String tag, Class<T> type, int profile) {
		chooseProfile(profile);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		return Robolectric.buildActivity(type, intent).setup();
	}

	/**
	 * Presses the profile's button on the landing screen, which shows only until a profile is
	 * stored.
	 */
	static void chooseProfile(int profile) {
		LandingScreen landing = Robolectric.buildActivity(LandingScreen.class).setup().get();
		if (!landing.isFinishing()) {
			landing.findViewById(profile == 1 ? R.id.bipolar : R.id.schizophrenic).performClick();
		}
	}

	/**
	 * The diary's data source lives as long as the app's process; a new test is a new process.
	 */
	static void newProcess() throws Exception {
		Field instance = PersonalInfoDataSource.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}
}
