/*
 * Sends messages to Logcat only when BuildConfig.DEBUG is true; debug always returns true.
 */
package com.minevo.game;

import android.util.Log;

public class Debug {
	
	private static boolean debugMode = BuildConfig.DEBUG;
	public static boolean debug(String type, String s) {
		if (debugMode) {
			Log.d(type, s);
		}
		return true;
	}
		
}
