/*
 * Builds an in-memory design hierarchy from Tcl output. The constructor runs three Tcl commands,
 * passing the tree path only to the first, and then reads the result as an array of string lists.
 * In each list, every element but the last is a hierarchy segment and the last is a leaf name.
 * Shared maps and lists collect `DesignNode`s keyed by their concatenated path, `TclObject`
 * leaves, and the top-level entries.
 */
package com.raltetor.svassist.fileimport;

import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.core.utils.TclCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TclHierarchy {

	private static final String[] COMMAND_NAMES;

	static {
		String[] decoded = new String[3];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		// Length-prefixed chunks; the first chunk's length is implicit
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '2';
		int pos = -1;
		// Each pass decodes one chunk into the next slot. The char that follows a chunk, read as
		// its numeric value, gives the next chunk's length.
		while (packedLength > 0) {
			pos++;
			decoded[count++] = decodeString(35, toXorChars(packed.substring(pos, pos + chunkLength)));
			if ((pos += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		COMMAND_NAMES = decoded;
	}

	private HashMap<String, DesignNode> nodesByPath;
	private List<TclObject> leaves;
	private List<Object> topLevel;
	private List<DesignNode> nodes;
	private String path;

	public List<DesignNode> getNodes() {
		return nodes;
	}

	public List<TclObject> getLeaves() {
		return leaves;
	}

	public HashMap<String, DesignNode> getNodesByPath() {
		return nodesByPath;
	}

	public List<Object> getTopLevel() {
		return topLevel;
	}


	public TclHierarchy (String treePath) {
		leaves = new ArrayList<TclObject>();
		nodesByPath = new HashMap<>();
		topLevel = new ArrayList<>();
		nodes = new ArrayList<>();

		path = treePath;

		// The commands must run in this order, because the result read below belongs to the last
		// command evaluated.
		TclCommand command = new TclCommand(TclHierarchy.COMMAND_NAMES[1], true);
		command.appendArgument(treePath);
		command.evaluate();

		command = new TclCommand(TclHierarchy.COMMAND_NAMES[2], true);
		command.evaluate();

		command = new TclCommand(TclHierarchy.COMMAND_NAMES[0], true);
		command.evaluate();

		List<TclObject> topLevelLeaves = new ArrayList<>();

		for (Object list : EcCoreUtilities.getTCLResultAsObjectArray()) {
			String[] listElements = (String[]) list;
			String pathName = "";
			for (int i = 0; i < listElements.length; i++) {
				if (i < listElements.length - 1) {
					String parentPathName = "";
					pathName = "";

					// Keys join segments with no separator. For ["a","b","x"], the i=0 pass yields
					// key "a" with a null parent, the i=1 pass yields "ab" under "a", and "x"
					// becomes a leaf under "ab".
					for (int j = 0; j <= i; j++) {
						pathName += listElements[j];
						if (j < i &&
								i > 0) {
							parentPathName += listElements[j];
						}
						else if (i == 0) {
							parentPathName = null;
						}
					}
					// Segments are handled from root to leaf, so a parent is always stored before
					// its child looks it up. A repeated prefix from another list is skipped.
					if (!nodesByPath.containsKey(pathName) &&
							!pathName.isEmpty()) {
						nodesByPath.put(pathName, new DesignNode(nodesByPath.get(parentPathName), listElements[i], pathName, this));
						if (parentPathName == null) {
							topLevel.add(nodesByPath.get(pathName));
						}
						nodes.add(nodesByPath.get(pathName));
					}
				}

				else {
					pathName = "";
					for (int j = 0; j < i; j++) {
						pathName += listElements[j];
					}

					TclObject leaf = new TclObject(nodesByPath.get(pathName), listElements[i], false);

					leaves.add(leaf);

					// A list with a single element leaves the path empty, so that leaf counts as
					// top-level.
					if (pathName.isEmpty()) {
						topLevelLeaves.add(leaf);
					}
				}
			}
		}
		// Top-level leaves are added last, after all top-level nodes.
		topLevel.addAll(topLevelLeaves);
	}

	private static char[] toXorChars(String src) {
		char[] chars = src.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= 0xA;
		}
		return chars;

	}

	private static int xor(int src) {
		switch (src % 7) {
		case 0:
			return 0x7d;
		case 1:
			return 0x70;
		case 2:
			return 0x70;
		case 3:
			return 0x48;
		case 4:
			return 0x1a;
		case 5:
			return 0x5a;
		case 6:
			return 0xa;
		default:
			return 0xa;
		}

	}

	private static String decodeString(int initialKey, char[] src) {
		for (int i = 0 ; i < src.length; i++) {
			// Each char is XORed with the key combined with a mask that repeats every seven
			// positions.
			src[i] = (char) (src[i] ^ (initialKey ^ xor(i)));
		}
		return new String(src).intern();
	}


}
