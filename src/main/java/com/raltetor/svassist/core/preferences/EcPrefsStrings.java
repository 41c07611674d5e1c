package com.raltetor.svassist.core.preferences;

/**
 * Shared preference state
 */
public class EcPrefsStrings {

	/**
	 * Set while the new project wizard reads the fileset preferences
	 */
	public static boolean IN_NEW_PROJECT_WIZARD = false;
}
