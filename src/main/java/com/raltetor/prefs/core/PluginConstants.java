/*
 * Supplies the category that pages use by default, which EcPreferencesStoreMgr maps to the user's
 * store because it fails project-name validation.
 */
package com.raltetor.prefs.core;

/**
 * The names that the preferences framework shares with its callers.
 */
public class PluginConstants {

	/**
	 * The category of the user's own preferences, beside the categories named by projects. It holds
	 * a '/', which no project name may hold.
	 */
	private static final String USER_PREF_NAME = "/user";

	public static String getUserPrefName() {
		return USER_PREF_NAME;
	}
}
