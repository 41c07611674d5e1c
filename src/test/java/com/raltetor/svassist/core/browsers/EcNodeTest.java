/*
 * Builds a three-level node tree by hand and looks nodes up by slash-separated paths of names; no
 * workbench is needed.
 */
package com.raltetor.svassist.core.browsers;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/** How scripts find the node of a browser they add a node under. */
class EcNodeTest {

	@Test
	void nodesAreFoundByThePathOfTheirNames() {
		EcNode root = new EcNode("root", null);
		EcNode module = EcNodeFactory.createNode("module", root);
		EcNode port = EcNodeFactory.createNode("port", module);

		// An empty path gives the node it is asked on.
		assertSame(root, root.getHierChild(""));
		assertSame(port, root.getHierChild("module/port"));
		assertSame(module, port.getParent());
		// A missing last name gives null, not the nearest node found.
		assertNull(root.getHierChild("module/wire"));
	}
}
