/*
 * Keeps one shared command API provider in a static field, so scripts reach whichever provider the
 * last setter call installed; the getter returns null until a provider is set.
 */
package com.raltetor.svassist.ui;

import com.raltetor.svassist.core.api.EcUICommandAPIs;

/**
 * Hands the user interface's command APIs, set by the plug-in when its browsers start, to the scripts that call them
 */
public class EcCommandCallbacks {

	private static EcUICommandAPIs provider;

	public static void setEcUICommandAPIsProvider(EcUICommandAPIs commandAPIs) {
		provider = commandAPIs;
	}

	public static EcUICommandAPIs getEcUICommandAPIsProvider() {
		return provider;
	}
}
