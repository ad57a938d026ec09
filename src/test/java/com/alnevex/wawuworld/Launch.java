/*
 * The order of steps matters: the copy threads must end and the main looper must drain before the
 * renderer is taken, and the looper drains again after the frames so that work they post shows up
 * before the screen is printed.
 */
package com.alnevex.wawuworld;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs MainActivity as Android would, plays the GL thread's part (the host makes no
 * GL surface here) and prints what reached the engine and what the screen holds.
 * Run it with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		// assetsCopied is static and would otherwise carry over from an earlier run in the same
		// process, so setup would skip the copy.
		MainActivity.assetsCopied = false;
		Robolectric.buildActivity(MainActivity.class).setup();
		// Joining both threads keeps frames from running while the copy is still writing; joining
		// a thread that has already ended returns at once.
		if (MainActivity.copyThread != null) {
			MainActivity.copyThread.join();
			MainActivity.copyProgressThread.join();
		}
		// Robolectric's main looper holds posted work until it is idled, so this runs what setup
		// and the copy threads posted.
		shadowOf(Looper.getMainLooper()).idle();

		// GLSurfaceView has no getter for its renderer, so the private field is read by
		// reflection, and this breaks if that field is renamed.
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(MainActivity.mainView, "mRenderer");
		// MainRenderer ignores the GL and config arguments, so nulls are enough to start the
		// engine here.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, MainActivity.mainView.getWidth(), MainActivity.mainView.getHeight());
		for (int i = 0; i < 3; i++) {
			renderer.onDrawFrame(null);
		}
		// Runs work the frames posted, such as the splash removal that MainActivityTest expects
		// after a frame with copied assets.
		shadowOf(Looper.getMainLooper()).idle();

		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KQ")) {
			System.out.println("KQ: " + item.msg);
		}
		System.out.println("Screen:");
		for (int i = 0; i < MainActivity.getRootLayout().getChildCount(); i++) {
			View child = MainActivity.getRootLayout().getChildAt(i);
			// Anything not VISIBLE or INVISIBLE is GONE, the only other visibility a View can
			// have.
			String visibility = child.getVisibility() == View.VISIBLE ? "visible"
					: child.getVisibility() == View.INVISIBLE ? "invisible" : "gone";
			System.out.println("  " + child.getClass().getSimpleName() + " " + visibility);
		}
	}
}
