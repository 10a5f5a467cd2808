/*
 * Writes debug messages to Logcat under the one tag that the tests read.
 */
package com.PelbeTia.jellyfishes3d.util;

import android.util.Log;

public class AppUtils {
	public static void log(String message) {
		Log.d("PelbeTia", message);
	}
}
