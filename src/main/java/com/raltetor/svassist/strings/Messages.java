/*
 * Holds fixed message texts whose numbered placeholders are filled by position; UICommandAPIs_0
 * ends with a space so that a path can be appended straight after it.
 */
package com.raltetor.svassist.strings;

/**
 * Messages of the command, scripting and browser APIs.
 */
public class Messages {
	public static final String JobDebugMsgTag = "[job] ";
	public static final String CreatNewBrowserDialog_0 = "The browser name \"{0}\" is not allowed or is already in use";
	public static final String UICommandAPIs_0 = "No element found at path: ";
	public static final String ScriptingGUIAPIs_0 = "Cannot add a {0} node: browser {1} is not open";
	public static final String ScriptingGUIAPIs_1 = "Cannot add a {0} node: browser {1} has no node at {2}";
}
