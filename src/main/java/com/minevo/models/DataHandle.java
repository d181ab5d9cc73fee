/*
 * Keeps app-wide settings and last-played state in static fields and copies them to and from
 * SharedPreferences. setPreferences loads every field, using defaults for missing keys.
 * savePreferences writes the same fields into an editor supplied by the caller, who must still
 * commit or apply it. Because the fields are static, the values loaded by setPreferences are
 * visible to all other code until they are changed or saved. It also converts density-independent
 * pixels to pixels.
 */
package com.minevo.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.minevo.game.Debug;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataHandle {

	public static final String SHARE_TITLE = "SHARE TITLE HERE";
	public static final String SHARE_CONTENT = "SHARE CONTENT HERE";
	public static final String PREFERENCE_NAME = "MineVoPref"; 
	public static String lastPlayedPackName,lastPlayedPuzzleName;
	/**
	 * Loaded by setPreferences and written by savePreferences, so setters here only change memory
	 * until a save happens.
	 */
	private static boolean showPictureClue,jumpText,needUpdated;
	/**
	 * Null means no date is known; it is stored as an empty string.
	 */
	private static Date lastUpdatedDate=null;
	public static final String PICTURE_CLUES_LOCATION = "MineVo";
	public static final String DATA_SERVER = "http://203.0.113.10/android/load_data";
	public static final String DOWNLOAD_SERVER = "http://203.0.113.10/android";
	public static boolean isRestored = false;

	/*
	 * some environment setting 
	 * these are the config that saved in the shared preference
	 */

	public static boolean setShowPictureClue(boolean input){
		showPictureClue = input;
		// Returns true unconditionally, as the other boolean setters here do.
		return true;
	}
	public static boolean getShowPictureClue(){
		return showPictureClue;
	}

	public static boolean setJumpText(boolean input){
		jumpText = input;
		return true;
	}
	public static boolean getJumpText(){
		return jumpText;
	}

	public static void setLastUpdatedDate(Date input){
		lastUpdatedDate = input;
	}
	public static Date getLastUpdatedDate(){
		return lastUpdatedDate;
	}

	public static boolean setNeedUpdated(boolean input){
		needUpdated = input;
		return true;
	}
	public static boolean getNeedUpdated(){
		return needUpdated;
	}

	/**
	 * Writes each static setting under a fixed key and returns the same editor so the caller can
	 * chain calls and persist it; nothing is saved to disk here.
	 */
	public static SharedPreferences.Editor savePreferences(SharedPreferences.Editor editor){
		editor.putBoolean("showPictureClue", showPictureClue);
		editor.putBoolean("jumpText", jumpText);
		editor.putString("lastPlayedPackName", lastPlayedPackName);
		editor.putString("lastPlayedPuzzleName", lastPlayedPuzzleName);
		editor.putBoolean("needUpdated", needUpdated);
		// The pattern must match the one in setPreferences, or stored dates will fail to parse
		// back.
		SimpleDateFormat sd = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
		// A null date is stored as "", which setPreferences fails to parse and so restores as
		// null.
		editor.putString("lastUpdatedDateString", lastUpdatedDate==null? "" : sd.format(lastUpdatedDate));
		editor.putBoolean("isRestored", isRestored);
		return editor; 
	}
	/**
	 * Missing keys default to picture clues on, jump text on, empty last-played names, needUpdated
	 * false and isRestored false.
	 */
	public static boolean setPreferences(SharedPreferences settings){
		showPictureClue = settings.getBoolean("showPictureClue", true);
		jumpText = settings.getBoolean("jumpText", true);
		lastPlayedPackName = settings.getString("lastPlayedPackName", "");
		lastPlayedPuzzleName = settings.getString("lastPlayedPuzzleName", "");
		needUpdated = settings.getBoolean("needUpdated", false);
		SimpleDateFormat sd = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
		try {
			// An absent or empty date string throws ParseException, which the catch turns into a
			// null date.
			lastUpdatedDate = sd.parse(settings.getString("lastUpdatedDateString", "") );
		} catch (ParseException e) {
			e.printStackTrace();
			lastUpdatedDate = null;
		} 
		isRestored = settings.getBoolean("isRestored", false);
		return true; 
	}

	/**
	 * The 0.5 rounds to the nearest pixel for positive input: 10 dips at density 1.5 gives 15.5,
	 * which is cast to 15.
	 */
	public static int convertDipsToPx(float dips, Context context){
		// get display density
		float scale = context.getResources().getDisplayMetrics().density;
		Debug.debug("DataHandle-convertDipsToPx", "density = "+scale);
		// calculation
		return (int) (dips * scale + 0.5f);
	}
}
