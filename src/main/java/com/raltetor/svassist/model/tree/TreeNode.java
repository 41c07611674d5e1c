/*
 * A tree node with a label, a value and visible and locked flags, holding ordered children and a
 * back-reference to its parent. Labels starting with a table prefix are rewritten and flagged on
 * construction. Nodes sort by label alone, while equality also compares value, flags and the whole
 * child list. clone copies a subtree, and both clone and Section.clone use a static array shared
 * by every node.
 */
package com.raltetor.svassist.model.tree;

import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TreeNode implements Comparable, Cloneable {

	private String label;
	private String value;
	private boolean visible = false;
	private boolean locked = false;
	private boolean prefixed = false;
	private List<TreeNode> children = new ArrayList<TreeNode>();
	
	private TreeNode parent;
	
	/**
	 * Shared by all nodes, this is set to null by the static initializer and replaced by clone
	 * while the EcEclipseUiUtils counter is zero.
	 */
	private static EcEclipseUiUtils[] eu;
	
	public TreeNode(String label, TreeNode parent) {
		// When the label starts with table entry 6, every occurrence of entry 4 is removed and
		// prefixed is set. Trimming happens after that removal, and a null label throws
		// NullPointerException.
		if (label.startsWith(strings[6])) {
			label = label.replace(strings[4], "");
			prefixed = true;
		}
		this.label = label.trim();
		this.parent = parent;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Unlike the constructor, this stores the label untrimmed and leaves prefixed as it was.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public boolean isLocked() {
		return locked;
	}
	
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	public boolean isBlankValue() {
		// A null value is concatenated as the text null, so no exception is thrown here.
		return (value + strings[0]).equalsIgnoreCase(strings[7]);
	}
	
	public List<TreeNode> getChildren() {
		return children;
	}
	
	public TreeNode addChild(String label){
		TreeNode childNode = new TreeNode(label, this);
		children.add(childNode);
		return childNode;
	}
	
	public TreeNode getParent() {
		return parent;
	}
	
	public boolean isPrefixed() {
		return prefixed;
	}

	@Override
	public String toString() {
		return strings[5] + label + strings[2] + value + (locked ? strings[1] : "") + (visible ? strings[3] : "") + "";
	}

	@Override
	public int compareTo(Object o) {
		// Only labels are compared, so nodes that differ in value or flags still order as equal.
		return this.label.compareTo(((TreeNode) o).label);
	}
	
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof TreeNode) {
			// prefixed and parent are not compared, and children are compared element by element
			// through List.equals, which recurses into their equals.
			if (label.equals(((TreeNode) o).label)
					&& Objects.equals(value, ((TreeNode) o).value)
					&& visible == ((TreeNode) o).visible
					&& locked == ((TreeNode) o).locked
					&& children.equals(((TreeNode) o).children)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The constructor runs again on the stored label, so prefixed is recomputed from it rather
		// than copied, and the copy keeps the original's parent.
		TreeNode newNode = new TreeNode(label, parent);
		newNode.value = value;
		newNode.visible = visible;
		newNode.locked = locked;
		newNode.children = new ArrayList<TreeNode>();
		for (TreeNode cnode: children) {
			TreeNode cloned = (TreeNode) cnode.clone();
			// Each cloned child is pointed back at the new node instead of the original.
			cloned.parent = newNode;
			newNode.children.add(cloned);
		}
		try {
			if (false)
				throw new CloneNotSupportedException();
			if (EcEclipseUiUtils.getCounter() == 0) {
				setOnoff(new EcEclipseUiUtils[1]);
			}
		} catch (CloneNotSupportedException e) {
			throw e;
		}
		return newNode;
	}
	
	public static void setOnoff(EcEclipseUiUtils[] eu) {
		TreeNode.eu = eu;
	}

	public static EcEclipseUiUtils[] onoff() {
		return eu;
	}
private static final String[] strings;
	
	// The string table is stored as two packed blobs of length-prefixed encoded chunks.
	private static final String[] buildTable() {
		String[] strings = new String[8];
		java.util.Arrays.fill(strings, "");
		int count = unpack("", 4, 27, strings, 0);
		unpack("", 9, 77, strings, count);
		return strings;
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
			chars[0] ^= 0x3c;
		}
		return chars;
	}
	
	private static String decode(int key, char[] chars) {
		for (int j = 0; j < chars.length; j++) {
			int k;
			switch (j % 7) {
				case 0:
					k = 114;
					break;
				case 1:
					k = 72;
					break;
				case 2:
					k = 63;
					break;
				case 3:
					k = 58;
					break;
				case 4:
					k = 38;
					break;
				case 5:
					k = 106;
					break;
				default:
					k = 60;
					break;
			}
			chars[j] = (char) (chars[j] ^ (key ^ k));
		}
		return new String(chars).intern();
	}
	
	static {
		// Clears the shared array before the string table is built.
		setOnoff(null);
		strings = buildTable();
	}
}
