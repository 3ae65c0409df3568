/*
 * Checks the landing screen against the profileType preferences: a disclaimer dialog on first
 * start, a profile stored as 1 or 2 by its button, and Main started while the landing screen
 * finishes, at once when a profile is already stored.
 */
package de.valbelio.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LandingScreenTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private int storedProfile() {
		// 0 is the default when no profile has been stored yet.
		return app.getSharedPreferences("profileType", 0).getInt("profileType", 0);
	}

	@Test
	public void firstStartShowsDisclaimerThenBipolarStoresProfileAndOpensMain() {
		LandingScreen landing = Robolectric.buildActivity(LandingScreen.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.disclaimerTitle), shadowOf(dialog).getTitle().toString());
		assertEquals(app.getString(R.string.disclaimer),
				((TextView) dialog.findViewById(R.id.message_text)).getText().toString());
		// Accepting the disclaimer only closes it; no profile is stored until a button is pressed.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(0, storedProfile());

		// bipolar stores 1, then Main starts and the landing screen finishes.
		landing.findViewById(R.id.bipolar).performClick();
		assertEquals(1, storedProfile());
		assertEquals(Main.class.getName(),
				shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
		assertTrue(landing.isFinishing());
	}

	@Test
	public void schizophrenicStoresProfileTwo() {
		LandingScreen landing = Robolectric.buildActivity(LandingScreen.class).setup().get();
		landing.findViewById(R.id.schizophrenic).performClick();
		assertEquals(2, storedProfile());
		assertEquals(Main.class.getName(),
				shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedProfileOpensMainAtOnceWithoutDialog() {
		// commit writes synchronously, so the stored 2 is in place before the screen is built.
		app.getSharedPreferences("profileType", 0).edit().putInt("profileType", 2).commit();
		LandingScreen landing = Robolectric.buildActivity(LandingScreen.class).setup().get();
		// With a profile stored no dialog is shown at all and Main opens at once.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Main.class.getName(),
				shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
		assertTrue(landing.isFinishing());
	}
}
