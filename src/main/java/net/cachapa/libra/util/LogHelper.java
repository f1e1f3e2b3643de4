/*
 * Provides a lazily created single instance whose debug call passes the tag and message unchanged
 * to Android's Log.d.
 */
package net.cachapa.libra.util;

import android.util.Log;

/**
 * Writes the app's debug messages to the system log.
 */
public class LogHelper {
	private static LogHelper instance;

	public static LogHelper getInstance() {
		if (instance == null) {
			instance = new LogHelper();
		}
		return instance;
	}

	public void debug(String tag, String message) {
		Log.d(tag, message);
	}
}
