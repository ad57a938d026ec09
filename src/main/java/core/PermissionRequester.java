/*
 * The user's answer arrives later in the activity's onRequestPermissionsResult with the same
 * requestCode; the call needs API 23.
 */
package core;

import android.app.Activity;

public class PermissionRequester {
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
