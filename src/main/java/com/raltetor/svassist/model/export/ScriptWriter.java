package com.raltetor.svassist.model.export;

import com.raltetor.svassist.model.tree.Property;
import com.raltetor.svassist.model.tree.Section;
import com.raltetor.svassist.model.tree.TreeNode;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

public class ScriptWriter {
	
	private final static String lineSeparator;
	
	private static int depth = 0;

	public static String render(Section section) {
		String result = "";
		boolean doon;
		doon = SearchModelFactory.isActive();
		
		result += s[2] + section.getName() + s[4] + lineSeparator;
		result += lineSeparator;
		result += s[5] + lineSeparator;
		if (doon) {
			EcEclipseUiUtils.setCounter(EcEclipseUiUtils.getCounter() + 1);
		}
		for (Property property : section.getProperties()) {
			result += property.getName() + s[15] + (property.isEnabled() ? "" : "")
					+ s[10] + quote(property.getValue()) + s[14]
					+ property.getType().toString().toLowerCase()
					+ "" + lineSeparator;
		}
		
		result += lineSeparator;
		result += s[12] + lineSeparator;
		result += lineSeparator;
		result += lineSeparator;
		result += s[8] + lineSeparator;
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
		boolean doon;
		doon = SearchModelFactory.isActive();
		String result = renderLine(level, node);
		for (TreeNode child : node.getChildren()) {
			result += renderNode(level + 1, child);
		}
		if (depth > level) {
			for (; depth > level; depth--) {
				result += lineSeparator;
			}
		}
		return result;
	}
	
	private static String renderLine(int level, TreeNode node) {
		depth = level;
		String line = indent(level) + node.getLabel()
				+ s[11] + node.getValue() + (node.isLocked() ? s[13] : s[1])
				+ s[0] + (node.isVisible() ? s[6] : s[7])
				+ lineSeparator;
		return line;
	}
	
	private static String indent(int level) {
		String indent = "";
		boolean doon;
		doon = SearchModelFactory.isActive();
		
		for (int i = 0; i < level; i++) {
			indent += s[3];
		}
		return indent;
	}
	
	private static String quote(String value) {
		if (value.indexOf(' ') > -1)
			value = '{' + value + '}';
		return value;
	}
private static final String[] s;
	
	// The string table is stored as two packed blobs of length-prefixed encoded chunks.
	private static final String[] buildTable() {
		String[] s = new String[16];
		java.util.Arrays.fill(s, "");
		int count = unpack("", 8, 45, s, 0);
		unpack("", 21, 24, s, count);
		return s;
	}
	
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
			chars[j] = (char) (chars[j] ^ (key ^ k));
		}
		return new String(chars).intern();
	}
	
	static {
		s = buildTable();
		lineSeparator = System.getProperties().getProperty(s[9]);
	}
}
