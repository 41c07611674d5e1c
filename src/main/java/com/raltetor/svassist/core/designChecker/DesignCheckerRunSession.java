/*
 * Provides one lazily created interactive session. runAnalysis runs without batch mode, and the
 * other two methods let callers query and prune the files that markViolations records.
 */
package com.raltetor.svassist.core.designChecker;

import org.eclipse.core.resources.IResource;

/**
 * The design checker run from the menus: it keeps the files it found violations in,
 * until their editors clear the violations' markers.
 */
public class DesignCheckerRunSession extends DesignCheckerBaseRunSession {

	private static DesignCheckerRunSession instance;

	public static synchronized DesignCheckerRunSession getInstance() {
		if (instance == null)
			instance = new DesignCheckerRunSession();
		return instance;
	}

	/**
	 * Runs the checker on the session's project, or on its files.
	 * 
	 * @param skipReport true to run it without a report
	 * @param style the rules to apply
	 */
	public void runAnalysis(boolean skipReport, RunningStyle style) {
		run(false, skipReport, style);
	}

	public boolean isResourceHoldingViolations(IResource resource) {
		// Reflects the last run that produced a report; a removal by a caller lasts until a later
		// run adds the file again.
		return filesHoldingViolations.contains(resource);
	}

	public void removeFromFilesHoldingViolations(IResource resource) {
		filesHoldingViolations.remove(resource);
	}
}
