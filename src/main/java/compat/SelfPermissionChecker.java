/*
 * Returns PERMISSION_GRANTED or PERMISSION_DENIED for this app; Context.checkSelfPermission exists
 * from API 23.
 */
package compat;

import android.content.Context;

public class SelfPermissionChecker {
	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
