package com.raltetor.svassist.fileimport;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.core.utils.TclCommand;

/**
 * TCL Object
 * 
 */

public class TclObject {
	private DesignNode parent;
	private boolean    enabled;
	private String[]   childNames;
	private String[]   attributes;
	private String     type;
	private String     path;
	private static int callDepth=57;
	private static final String[] tclCommands;

	static {
		String[] strings = new String[16];
		java.util.Arrays.fill(strings, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 37;
		int key = 124;
		boolean secondBlock = false;
		int index = -1;

		// entries are length-prefixed chunks stored in two blocks, each decoded with its own key
		while (dataLength > 0) {
			index++;
			strings[count++] = decode(key, toMaskedChars(data.substring(index, index + chunkLength)));
			index += chunkLength;
			if (index < dataLength) {
				chunkLength = data.charAt(index);
			} else if (!secondBlock) {
				data = "";
				dataLength = data.length();
				chunkLength = 37;
				key = 61;
				index = -1;
				secondBlock = true;
			} else {
				break;
			}
		}
		tclCommands = strings;
	}

	/**
	 * Constructor for a new TCL Object
	 * 
	 * @param parent
	 * @param path
	 * @param enabled
	 */
	public TclObject(DesignNode parent, String path, boolean enabled) {
		this.setType(this.lastCharOf(path));
		this.setParent(parent);
		this.setPath(path);
	}

	/**
	 * Get last character of a string
	 * 
	 * @param string
	 * @return
	 */
	private String lastCharOf(String string) {
		String[] data = string.split("");

		return data[data.length - 1];
	}
	
	/**
	 * Set Parent node for higher rank
	 * 
	 * @param parent
	 */
	public void setParent(DesignNode parent) {
		this.parent = parent;
	}

	/**
	 * Get parent node for higher rank
	 * 
	 * @return
	 */
	public DesignNode getParent() {
		return this.parent;
	}

	/**
	 * Fetch node value as string
	 * 
	 * @return
	 */
	public String fetchValue() {
		TclCommand t = new TclCommand(tclCommands[9],true);

		t.appendArgument(this.path);

		t.evaluate();

		return EcCoreUtilities.getTCLResultAsString();
	}

	/**
	 * Enable or disable node
	 * 
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Return node enabled state
	 * 
	 * @return
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Set leaf name
	 * 
	 * @param childNames
	 */
	public void setChildNames(String[] childNames) {
		this.childNames = childNames;
	}

	/**
	 * Return leaf names
	 * 
	 * @return
	 */
	public String[] getChildNames() {
		return this.childNames;
	}

	/**
	 * Set the attribute name
	 * 
	 * @param attributes
	 */
	public void setAttributes(String[] attributes) {
		this.attributes = attributes;
	}

	/**
	 * Return an array of attributes
	 * 
	 * @return
	 */
	public String[] getAttributes() {
		return this.attributes;
	}

	/**
	 * Set node type name
	 * 
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Return node type name
	 * 
	 * @return
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * Set full node path
	 * 
	 * @param path
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Get full path name
	 * 
	 * @return
	 */
	public String getPath() {
		return this.path;
	}

	/**
	 * Fetch children names from TCL
	 * 
	 * @return
	 */
	public String[] fetchChildNames() {
		TclCommand t = new TclCommand(tclCommands[11],true);

		t.appendArgument(this.getPath());

		t.evaluate();

		return EcCoreUtilities.getTCLResultAsStringArray();
	}

	/**
	 * Fetch string property
	 * 
	 * @return
	 */
	public String fetchStringProperty() {
		TclCommand t = new TclCommand(tclCommands[13],true);

		t.appendArgument(this.getPath());

		t.evaluate();

		return EcCoreUtilities.getTCLResultAsString();
	}

	/**
	 * get Global Value
	 * 
	 * @return
	 */
	public String fetchGlobalValue() {
		TclCommand t = new TclCommand(tclCommands[8],true);

		t.evaluate();

		return EcCoreUtilities.getTCLResultAsString();
	}

	/**
	 * Set key value
	 * 
	 * @param data
	 */
	public void setPair(String[] data) {
		if (data.length > 1) {
			TclCommand t = new TclCommand(tclCommands[2],true);
			t.appendArgument(this.getPath());
			t.appendArgument(data[0]);
			t.appendArgument(data[1]);
			t.evaluate();
		}
	}

	/**
	 * Set option
	 * 
	 * @param option
	 */
	public void setOption(String option) {
		TclCommand t = new TclCommand(tclCommands[4],true);

		t.appendArgument(this.getPath());
		t.appendArgument(option);

		t.evaluate();
	}

	/**
	 * Set multiple options
	 * 
	 * @param options
	 */
	public void setOptions(String[] options) {
		TclCommand t = new TclCommand(tclCommands[0],true);

		t.appendArgument(this.getPath());
		t.appendArgument(options);

		t.evaluate();
	}

	/**
	 * Fetch all child elements and return their object refs
	 * 
	 * @return
	 */
	public TclObject[] listChildren() {
		int code=getCallDepth();
		TclCommand t = new TclCommand(tclCommands[1],true);

		t.evaluate();

		String[] results = EcCoreUtilities.getTCLResultAsStringArray();
		TclObject[] children = new TclObject[results.length];

		// with a zero call depth the first child is created before the bounds check
		for (int i=0; (code==0 && i==0) || i<results.length; i++) {
			children[i] = new TclObject(null, results[i], true);
		}

		return children;
	}

	/**
	 * Fetch all attributes as string array
	 * 
	 * @return
	 */

	public String[] fetchAttributes() {
		TclCommand t = new TclCommand(tclCommands[15],true);

		t.appendArgument(this.getPath());

		t.evaluate();

		return EcCoreUtilities.getTCLResultAsStringArray();
	}

	/**
	 * Query a node name for a name and return string array of values
	 * 
	 * @param name
	 * @return
	 */
	public String[] queryProperty(String name) {
		TclCommand t = new TclCommand(tclCommands[5],true);

		t.appendArgument(this.getPath());
		t.appendArgument(name);

		t.evaluate();

		return EcCoreUtilities.getTCLResultAsStringArray();
	}

	/**
	 * Return true if current node is active
	 * 
	 * @return
	 */
	public boolean isActive() {
		TclCommand t = new TclCommand(tclCommands[7],true);

		t.appendArgument(this.getPath());

		t.evaluate();

		int result = 0;

		try {
			result = Integer.parseInt(EcCoreUtilities.getTCLResultAsString());
		} catch (Exception e1) {
			EcLog.exception(e1);
		}

		try {
			return (result == 1);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Refresh the tree for Current Active node
	 */
	public void refresh() {
		TclCommand t = new TclCommand(tclCommands[14],true);

		t.evaluate();
	}

	/**
	 * Create a new node
	 * 
	 * @param name
	 */
	public void createObject(String name) {
		TclCommand t = new TclCommand(tclCommands[6],true);

		t.appendArgument(name);

		t.evaluate();
	}

	/**
	 * Remove node
	 * 
	 * @param string
	 */
	public void removeObject(String string) {
		TclCommand t = new TclCommand(tclCommands[12],true);

		t.appendArgument(string);
		t.evaluate();
	}

	/**
	 * Commit modifications
	 */
	public void commit() {
		TclCommand t = new TclCommand(tclCommands[10],true);

		t.appendArgument(this.path);

		t.evaluate();

		t = new TclCommand(tclCommands[3],true);

		t.evaluate();
	}

	public static void setCallDepth(int depth){
		callDepth=depth;
	}

	public static int getCallDepth(){
		return callDepth;
	}
	
	/**
	 * Return 105 when the call depth is zero, otherwise 0
	 * 
	 * @return
	 */
	public static int getDefaultCode() {
		int code=getCallDepth();
		return 0^((code==0)?105:0);
	}

	private static char[] toMaskedChars(String value) {
		char[] chars = value.toCharArray();
		// a single character gets an extra mask
		if (chars.length == 1) {
			chars[0] ^= 0x5f;
		}
		return chars;
	}

	private static String decode(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 71;
					break;
				case 1:
					mask = 33;
					break;
				case 2:
					mask = 16;
					break;
				case 3:
					mask = 15;
					break;
				case 4:
					mask = 123;
					break;
				case 5:
					mask = 38;
					break;
				default:
					mask = 95;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
