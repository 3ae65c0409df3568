/*
 * start finds the launcher through the package manager and builds it with Robolectric; show prints
 * a view tree through print, then draws the same tree into a bitmap it saves as PNG.
 */
package de.valbelio.steps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a device would: the launcher activity that the manifest names, through the
 * activity lifecycle. Prints the texts on the screen and in its dialog and writes
 * target/start-screen.png and target/start-dialog.png. Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Restricting the intent to this package means only this app's activities can match.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ActivityInfo launcher = context.getPackageManager().resolveActivity(launch, 0).activityInfo;
		System.out.println("launcher activity: " + launcher.name);
		// setup() takes the activity through create, start and resume until it is visible, so its
		// views are laid out and any dialog opened on start-up exists.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.name).asSubclass(Activity.class), launch).setup().get();
		System.out.println("screen:");
		show(activity.getWindow().getDecorView(), "target/start-screen.png");
		// Only the newest dialog is captured, and only while it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:");
			show(dialog.getWindow().getDecorView(), "target/start-dialog.png");
		}
	}

	private static void show(View root, String picture) throws Exception {
		print(root);
		// The bitmap takes the root's laid-out size; zero width or height would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// try-with-resources closes the file even when compress fails; PNG is lossless, so quality
		// 100 has no effect.
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + picture);
	}

	private static void print(View view) {
		// A view that is not visible ends the walk for its whole subtree, so texts inside hidden
		// containers are not printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped to keep the dump to lines with content.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
