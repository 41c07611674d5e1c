/*
 * Keeps one fields factory for the whole plug-in in a static field; it stays null until
 * setPreferencesFieldsFactory is called.
 */
package com.raltetor.prefs.ui;

/**
 * Holds what the plug-in that uses the framework hands to its pages.
 */
public class EcPreferencesUiUtils {

	private static IEcPreferencesFieldsFactory fieldsFactory = null;

	public static void setPreferencesFieldsFactory(IEcPreferencesFieldsFactory factory) {
		fieldsFactory = factory;
	}

	public static IEcPreferencesFieldsFactory getPreferencesFieldsFactory() {
		return fieldsFactory;
	}
}
