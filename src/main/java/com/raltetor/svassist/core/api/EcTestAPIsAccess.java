/*
 * Keeps one static EcTestAPIs for test scripts; the setter replaces it, and the getter returns
 * null until one is set.
 */
package com.raltetor.svassist.core.api;

/**
 * Hands the user interface's test APIs, set by the plug-in when its browsers start, to the test scripts
 */
public class EcTestAPIsAccess {

	private static EcTestAPIs provider;

	public static void setEcTestAPIsProvider(EcTestAPIs testAPIs) {
		provider = testAPIs;
	}

	public static EcTestAPIs getEcTestAPIsProvider() {
		return provider;
	}
}
