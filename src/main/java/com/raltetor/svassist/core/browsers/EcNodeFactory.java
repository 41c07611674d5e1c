/*
 * Wraps the EcNode constructor, so the new node, named after its element type, is attached under
 * the parent.
 */
package com.raltetor.svassist.core.browsers;

/**
 * Makes the nodes that scripts add to their browsers.
 */
public class EcNodeFactory {

	/**
	 * Adds a node of the given element type, named after it, under the parent.
	 */
	public static EcNode createNode(String elementType, EcNode parent) {
		return new EcNode(elementType, parent);
	}
}
