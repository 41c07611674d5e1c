/*
 * Passes preference reads and writes straight to the shared preference store, with no caching and
 * no change to the values. Each call names a preference id and a category, which is either a
 * project name or the user preferences name.
 */
package com.raltetor.svassist.core.preferences;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;

/**
 * Static access to the preference values of the user or of a project
 */
public class EcPrefs {

	/**
	 * @param key the preference id
	 * @param category the project name, or the user preferences name
	 * @return the values of the preference
	 */
	public static String[] getPreferenceValues(String key, String category) {
		return EcPreferencesStoreMgr.getInstance().getPreferenceValues(key, category);
	}

	/**
	 * @param key the preference id
	 * @param value the new value
	 * @param category the project name, or the user preferences name
	 */
	public static void setPreferenceValue(String key, String value, String category) {
		EcPreferencesStoreMgr.getInstance().setPreferenceValue(key, value, category);
	}
}
