/*
 * Parses the text line by line, keeping the chain of the most recent node at each level, so that
 * each indented line becomes a child of the last node one level up.
 */
package com.raltetor.svassist.model.export;

import com.raltetor.svassist.model.tree.Section;
import com.raltetor.svassist.model.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the model of a browser tree from text: the first line names the
 * section; every other non-blank line is a node, indented by one tab or two
 * blanks per level below its parent, written "label" or "label = value", and
 * marked "(locked)" or "(visible)" at its end to set those flags.
 */
public class SearchModelFactory {

	private static boolean active;

	public static boolean isActive() {
		return active;
	}

	public static Section fromText(String text) {
		String[] lines = text.split("\r?\n");
		Section section = Section.create(lines[0].trim());
		// path.get(k) is the last node read at level k; the size of the list is the deepest level
		// the next line may use.
		List<TreeNode> path = new ArrayList<TreeNode>();
		for (int i = 1; i < lines.length; i++) {
			String line = lines[i];
			if (line.trim().isEmpty())
				continue;
			int level = 0;
			String rest = line;
			// A tab and two blanks each count as one level and may be mixed, so "\t  B" is at
			// level 2.
			while (rest.startsWith("\t") || rest.startsWith("  ")) {
				rest = rest.substring(rest.startsWith("\t") ? 1 : 2);
				level++;
			}
			// A line may go at most one level deeper than the line before it, and a first node
			// that is indented fails here.
			if (level > path.size())
				throw new IllegalArgumentException("Line " + (i + 1) + " is indented below no node: " + line);
			boolean locked = rest.contains("(locked)");
			boolean visible = rest.contains("(visible)");
			// The markers are removed wherever they appear, including after an '=' in the value.
			rest = rest.replace("(locked)", "").replace("(visible)", "").trim();
			int equals = rest.indexOf('=');
			// Only the first '=' splits, so "a = b = c" gives label "a" and value "b = c".
			String label = equals < 0 ? rest : rest.substring(0, equals).trim();
			TreeNode node = level == 0 ? section.addNode(label) : path.get(level - 1).addChild(label);
			if (equals >= 0)
				node.setValue(rest.substring(equals + 1).trim());
			node.setLocked(locked);
			node.setVisible(visible);
			// Drops the deeper nodes so that the new node becomes the last one at its level.
			while (path.size() > level)
				path.remove(path.size() - 1);
			path.add(node);
		}
		return section;
	}
}
