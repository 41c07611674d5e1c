/*
 * Declares operations on a browser node addressed by a view name and a String array path; expand
 * and collapse also take a level.
 */
package com.raltetor.svassist.core.api;

/**
 * Browser node operations that commands from the command line call on the user interface
 */
public interface EcUICommandAPIs {

	void crossHeighLightNode(String viewName, String[] elementPath);
	Object getElement(String viewName, String[] elementPath);
	void selectNode(String viewName, String[] elementPath);
	void expandNode(String viewName, String[] elementPath, int level);
	void collapseNode(String viewName, String[] elementPath, int level);
}
