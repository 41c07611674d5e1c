/*
 * Writes two error messages to the log through EcLog: one for a display name that matches no
 * browser, and one for a browser that is not found.
 */
package com.raltetor.svassist.internal.engine.logging.errors;

import com.raltetor.svassist.common.util.EcLog;

/**
 * Reports a browser that a command names and that is not there.
 */
public class BrowserErrorReporter {

	/** Reports that no browser has the given display name. */
	public static void report(String browserDisplayName) {
		EcLog.error("No browser named " + browserDisplayName);
	}

	/** Reports that the named browser is not open. */
	public static void reportBrowserNotFound(String browserName) {
		EcLog.error("Browser not found: " + browserName);
	}
}
