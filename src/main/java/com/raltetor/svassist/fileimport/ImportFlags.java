/*
 * Two package-private flag values for the import pages; modeFlag yields 1 and stateFlag 0.
 */
package com.raltetor.svassist.fileimport;

/**
 * Flags of the import pages: the mode flag is set, the state flag is clear.
 */
class ImportFlags {
	private static int mode = 1;
	private static int state = 0;

	static int modeFlag() {
		return mode;
	}

	static int stateFlag() {
		return state;
	}
}
