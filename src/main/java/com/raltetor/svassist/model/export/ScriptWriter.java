/*
 * Turns a Section into text. It writes a header with the section name, then one line per property,
 * then every tree node depth-first with indentation by level. Fixed text pieces come from a string
 * table that the static initializer builds once. The static depth field is shared by renderNode
 * and renderLine to decide how many separators close a finished subtree.
 */
package com.raltetor.svassist.model.export;

import com.raltetor.svassist.model.tree.Property;
import com.raltetor.svassist.model.tree.Section;
import com.raltetor.svassist.model.tree.TreeNode;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

public class ScriptWriter {
	
	private final static String lineSeparator;
	
	private static int depth = 0;

	/**
	 * Nodes are rendered only when getNodes() is non-null, because setNodes can replace the list
	 * with null.
	 */
	public static String render(Section section) {
		String result = "";
		boolean active;
		active = SearchModelFactory.isActive();
		
		result += strings[2] + section.getName() + strings[4] + lineSeparator;
		result += lineSeparator;
		result += strings[5] + lineSeparator;
		if (active) {
			EcEclipseUiUtils.setCounter(EcEclipseUiUtils.getCounter() + 1);
		}
		// The property type is written lower-cased from its toString, and a null type or value
		// throws NullPointerException here.
		for (Property property : section.getProperties()) {
			result += property.getName() + strings[15] + (property.isEnabled() ? "" : "")
					+ strings[10] + quote(property.getValue()) + strings[14]
					+ property.getType().toString().toLowerCase()
					+ "" + lineSeparator;
		}
		
		result += lineSeparator;
		result += strings[12] + lineSeparator;
		result += lineSeparator;
		result += lineSeparator;
		result += strings[8] + lineSeparator;
		result += lineSeparator;
		final int level = 0;
		if (section.getNodes() != null) {
			for (TreeNode node : section.getNodes()) {
				result = result + renderNode(level, node);
			}
		}
		
		return result;
	}
	
	private static String renderNode(int level, TreeNode node) {
		boolean active;
		active = SearchModelFactory.isActive();
		String result = renderLine(level, node);
		for (TreeNode child : node.getChildren()) {
			result += renderNode(level + 1, child);
		}
		// After the children, one separator is appended for each level the deepest line sat below
		// this node, and depth is brought back to level. For example, a parent at 0, a child at 1
		// and a grandchild at 2 give one separator after the child and one after the parent.
		if (depth > level) {
			for (; depth > level; depth--) {
				result += lineSeparator;
			}
		}
		return result;
	}
	
	private static String renderLine(int level, TreeNode node) {
		// Records the level of the latest line so the enclosing renderNode can tell how deep its
		// subtree went.
		depth = level;
		String line = indent(level) + node.getLabel()
				+ strings[11] + node.getValue() + (node.isLocked() ? strings[13] : strings[1])
				+ strings[0] + (node.isVisible() ? strings[6] : strings[7])
				+ lineSeparator;
		return line;
	}
	
	private static String indent(int level) {
		String indent = "";
		boolean active;
		active = SearchModelFactory.isActive();
		
		for (int i = 0; i < level; i++) {
			indent += strings[3];
		}
		return indent;
	}
	
	/**
	 * Values containing a space are wrapped in braces, so a b becomes {a b}, and other values pass
	 * through unchanged.
	 */
	private static String quote(String value) {
		if (value.indexOf(' ') > -1)
			value = '{' + value + '}';
		return value;
	}
private static final String[] strings;
	
	// The string table is stored as two packed blobs of length-prefixed encoded chunks.
	private static final String[] buildTable() {
		String[] strings = new String[16];
		// Filling the slots with empty strings keeps any slot the blobs do not reach from being
		// null.
		java.util.Arrays.fill(strings, "");
		int count = unpack("", 8, 45, strings, 0);
		// The second blob continues at the index where the first one stopped.
		unpack("", 21, 24, strings, count);
		return strings;
	}
	
	/**
	 * Returns the next free table index, and the first chunk's length comes from the caller.
	 */
	private static int unpack(String packed, int firstLength, int key, String[] table, int count) {
		int length = packed.length();
		int chunk = firstLength;
		int pos = 0;
		while (length > 0) {
			table[count++] = decode(key, mask(packed.substring(pos, pos + chunk)));
			pos += chunk;
			if (pos >= length) {
				return count;
			}
			// the character after each chunk holds the length of the next one
			chunk = packed.charAt(pos);
			pos++;
		}
		return count;
	}
	
	private static char[] mask(String part) {
		char[] chars = part.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x50;
		}
		return chars;
	}
	
	private static String decode(int key, char[] chars) {
		for (int j = 0; j < chars.length; j++) {
			int k;
			switch (j % 7) {
				case 0:
					k = 101;
					break;
				case 1:
					k = 24;
					break;
				case 2:
					k = 5;
					break;
				case 3:
					k = 43;
					break;
				case 4:
					k = 100;
					break;
				case 5:
					k = 34;
					break;
				default:
					k = 80;
					break;
			}
			// Each character is XORed with key ^ k, where k cycles through seven values by
			// position, so position 8 uses k = 24.
			chars[j] = (char) (chars[j] ^ (key ^ k));
		}
		return new String(chars).intern();
	}
	
	static {
		strings = buildTable();
		// This must follow buildTable, since the system property key is table entry 9.
		lineSeparator = System.getProperties().getProperty(strings[9]);
	}
}
