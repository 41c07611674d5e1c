/*
 * Declares what views and commands read from a browser's description: its ids, its strategy, its
 * display name and whether it takes name filters.
 */
package com.raltetor.svassist.internal.engine.browsers;

/**
 * What the views and commands ask of a browser's description.
 */
public interface BrowserDescription {

	/** The engine strategy that builds the browser's tree. */
	String getStrategyId();

	String getDisplayName();

	/** The id of the browser's view. */
	String getBrowserId();

	boolean supportsFilters();

	/** The id the browser's name filters are kept under. */
	String getFilterId();
}
