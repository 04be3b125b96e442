/*
 * Stores three user settings in one private SharedPreferences file: two magnifier flags and a
 * colour int. Each getter returns a default when the key was never written. Each setter saves with
 * apply, so later reads in this process see the new value at once.
 */
package com.km.cutpaste.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings: the two magnifier switches and the background colour of the advanced edit
 * screen (0 = transparent), kept in SharedPreferences.
 */
public class FeatureGate {
	private static final String PREFS_NAME = "cutpaste_settings";
	private static final String KEY_MAGNIFY_CUT = "magnify_cut";
	private static final String KEY_MAGNIFY_ADV_EDIT = "magnify_adv_edit";
	private static final String KEY_SELECTED_COLOR = "selected_color";

	/**
	 * Uses the application context, so every Activity or Service context reads the same
	 * preferences file.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean isMagnifyCutEnabled(Context context) {
		return prefs(context).getBoolean(KEY_MAGNIFY_CUT, false);
	}

	public static void setMagnifyCutEnabled(Context context, boolean enabled) {
		prefs(context).edit().putBoolean(KEY_MAGNIFY_CUT, enabled).apply();
	}

	public static boolean isMagnifyAdvEditEnabled(Context context) {
		return prefs(context).getBoolean(KEY_MAGNIFY_ADV_EDIT, false);
	}

	public static void setMagnifyAdvEditEnabled(Context context, boolean enabled) {
		prefs(context).edit().putBoolean(KEY_MAGNIFY_ADV_EDIT, enabled).apply();
	}

	public static int getSelectedColor(Context context) {
		return prefs(context).getInt(KEY_SELECTED_COLOR, 0);
	}

	public static void setSelectedColor(Context context, int color) {
		prefs(context).edit().putInt(KEY_SELECTED_COLOR, color).apply();
	}
}
