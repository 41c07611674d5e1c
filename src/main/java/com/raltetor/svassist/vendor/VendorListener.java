package com.raltetor.svassist.vendor;

/**
 * Listens to a vendor run session: the session asks it before it runs and
 * tells it when the run has ended.
 */
public interface VendorListener {

	/**
	 * Called before the vendor program is started.
	 * 
	 * @return false to cancel the run
	 */
	boolean preProcessingActions();

	/**
	 * Called after the vendor program ended successfully.
	 */
	void postProcessingActions();

	/**
	 * Called once the run has ended, whatever its result.
	 */
	void postProcessingActionsUpNormal();
}
