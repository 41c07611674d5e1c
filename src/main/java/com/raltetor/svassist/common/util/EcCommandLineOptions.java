/*
 * Tells whether the platform's application arguments hold the batch option, comparing each
 * argument to it without regard to case, so "-BATCH" also counts.
 */
package com.raltetor.svassist.common.util;

import org.eclipse.core.runtime.Platform;

/**
 * The options of the command line that started the workbench.
 */
public class EcCommandLineOptions {

	/** The option that runs the plug-in without dialogs: messages are only logged. */
	public static final String BATCH_OPTION = "-batch";

	/**
	 * @return true when the workbench was started with the batch option
	 */
	public static boolean isBatchMode() {
		String[] args = Platform.getApplicationArgs();
		for (String arg : args) {
			if (BATCH_OPTION.equalsIgnoreCase(arg)) {
				return true;
			}
		}
		return false;
	}
}
