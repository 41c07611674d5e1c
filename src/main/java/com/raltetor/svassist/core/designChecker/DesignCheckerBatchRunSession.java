/*
 * Provides one lazily created batch session whose runAnalysis always runs the checker in batch
 * mode with a report.
 */
package com.raltetor.svassist.core.designChecker;

/**
 * The design checker run by scripts: the checker runs in batch mode and always writes its report.
 */
public class DesignCheckerBatchRunSession extends DesignCheckerBaseRunSession {

	private static DesignCheckerBatchRunSession instance;

	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized DesignCheckerBatchRunSession getInstance() {
		if (instance == null)
			instance = new DesignCheckerBatchRunSession();
		return instance;
	}

	/**
	 * Runs the checker on the session's project.
	 * 
	 * @param style the rules to apply
	 */
	public void runAnalysis(RunningStyle style) {
		run(true, false, style);
	}
}
