/*
 * The cutout field exists from API 28 and only takes effect once the params are applied to a
 * window.
 */
package helper;

import android.view.WindowManager;

public class CutoutModeHelper {
	public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams lp, int mode) {
		lp.layoutInDisplayCutoutMode = mode;
	}
}
