/*
 * Parses the indented text form of a browser tree model and checks the nesting, values, flags,
 * parent links and cloning of the nodes it builds.
 */
package com.raltetor.svassist.model.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.model.tree.Section;
import com.raltetor.svassist.model.tree.TreeNode;

import org.junit.jupiter.api.Test;

/** The text form of a browser tree's model, as the tests of the browsers write it. */
class SearchModelFactoryTest {

	@Test
	void indentationNestsNodesAndMarksSetValuesAndFlags() {
		// The first line names the section and each later line is one node. Indentation gives the
		// depth, " = x" sets the value and a parenthesised word sets a flag. alu's mixed "  \t"
		// indent is read as one level deeper than top's single tab.
		Section section = SearchModelFactory.fromText("Design Hierarchy\nproj\n\ttop = module (visible)\n  \talu (locked)\n\ttb\nother\n");

		assertEquals("Design Hierarchy", section.getName());
		// proj and other are the two root nodes.
		assertEquals(2, section.getNodes().size());
		TreeNode top = section.getNodes().get(0).getChildren().get(0);
		assertEquals("module", top.getValue());
		assertTrue(top.isVisible());
		assertFalse(top.isLocked());
		TreeNode alu = top.getChildren().get(0);
		assertTrue(alu.isLocked());
		assertNull(alu.getValue());
		assertEquals(top, alu.getParent());
		// tb goes back to one tab, which closes top, so proj has two children.
		assertEquals(2, section.getNodes().get(0).getChildren().size());
	}

	@Test
	void aLineIndentedBelowNoNodeIsRefused() {
		// file.sv sits two levels under proj, which is at depth 0, so no node at depth 1 exists to
		// be its parent.
		assertThrows(IllegalArgumentException.class, () -> SearchModelFactory.fromText("Projects\nproj\n\t\tfile.sv\n"));
	}

	@Test
	void aCloneOfANodeWithNoValueEqualsItAndHoldsItsOwnChildren() throws Exception {
		TreeNode proj = SearchModelFactory.fromText("Projects\nproj\n\ttop.sv\n").getNodes().get(0);

		TreeNode copy = (TreeNode) proj.clone();

		assertEquals(proj, copy);
		// The copy's child points back to the copy, not to proj, so the children were copied
		// rather than shared.
		assertSame(copy, copy.getChildren().get(0).getParent());
	}
}
