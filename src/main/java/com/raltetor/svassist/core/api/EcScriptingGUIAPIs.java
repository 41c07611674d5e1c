/*
 * Declares the user interface calls that scripts make; the implementation is reached through
 * EcScriptingAPIsAccess.
 */
package com.raltetor.svassist.core.api;

/**
 * User interface operations that user scripts call
 */
public interface EcScriptingGUIAPIs {

	void onNodeEvent(String nodeReference, String eventData);
	void addNode(String browserName, String parentPath, String elementType);
	void openFile(String path);
	void openProjectOp(String projName);
}
