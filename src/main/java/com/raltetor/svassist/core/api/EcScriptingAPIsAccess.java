/*
 * Keeps one static EcScriptingGUIAPIs for scripts; the setter replaces it, and the getter returns
 * null before the first set.
 */
package com.raltetor.svassist.core.api;

/**
 * Hands the user interface operations, set by the plug-in at its start, to the user scripts
 */
public class EcScriptingAPIsAccess {

	private static EcScriptingGUIAPIs provider;

	public static void setUIScriptsProvider(EcScriptingGUIAPIs scriptsProvider) {
		provider = scriptsProvider;
	}

	public static EcScriptingGUIAPIs getUIScriptsProvider() {
		return provider;
	}
}
