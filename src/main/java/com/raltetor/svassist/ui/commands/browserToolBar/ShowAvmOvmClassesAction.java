/*
 * Checkable browser toolbar action whose run passes the negated checked state to
 * EcModelNative.showAvmOvmClasses, refreshes the tooltip and re-filters the active browser. Its
 * icon, tooltip and setting-name texts come from a table that the static initializer builds once
 * at class load from two packed blocks, using toChars and decode.
 */
package com.raltetor.svassist.ui.commands.browserToolBar;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

/**
 * show/hide the AVM/OVM classes in the browser
 */
public class ShowAvmOvmClassesAction extends BrowserFilterAction {

	public final static String ICON;
	public final static String TOOLTIP_CHECKED;
	public final static String TOOLTIP_UNCHECKED;
	public final static String BROWSER_GENERAL_SETTING_NAME;
	private static final String[] STRINGS;

	// Strings are stored as length-prefixed chunks in two packed blocks
	static {
		String[] decoded = new String[8];
		// Unreached slots stay the empty string, and more than eight chunks would throw during
		// class initialization.
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 20;
		int pos = -1;
		// With the preset length 20, the first chunk spans chars 0 to 19, char 20 holds the next
		// chunk's length, and that chunk starts at 21.
		while (packedLength > 0) {
			pos++;
			decoded[count++] = decode(45, toChars(packed.substring(pos, pos + chunkLength)));
			pos += chunkLength;
			if (pos >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		packed = "";
		packedLength = packed.length();
		chunkLength = 28;
		pos = -1;
		while (packedLength > 0) {
			pos++;
			// count carries over, so this block's chunks follow the first block's in the table.
			decoded[count++] = decode(124, toChars(packed.substring(pos, pos + chunkLength)));
			pos += chunkLength;
			if (pos >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		STRINGS = decoded;
		// The constants take the odd slots; the getters use the even slots 0, 2, 4 and 6.
		ICON = STRINGS[1];
		TOOLTIP_UNCHECKED = STRINGS[3];
		BROWSER_GENERAL_SETTING_NAME = STRINGS[5];
		TOOLTIP_CHECKED = STRINGS[7];
	}

	@Override
	public String getBrowserSettingName() {
		return STRINGS[4]; 
		  
	}

	// Icon constant
	@Override
	public String getDefaultIcon() {
		return STRINGS[6];
	}

	// Default Tool tip
	@Override
	public String getDefaultTooltip() {
		if (isChecked())
			return STRINGS[0];

		return STRINGS[2];
	}

	// Run Command
	public void run() {
		// Determine the desired state
		boolean checked = !isChecked();

		// Determine new value
		EcModelNative.getInstance().showAvmOvmClasses(checked);

		// Load values from current action
		setToolTipText(getDefaultTooltip());

		// Finally, re-filter
		EcEclipseUiUtils.refreshActiveBrowser();

	}

	/**
	 * Only a one-character chunk gets an extra XOR with 0x2f before decode.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x2f;
		}
		return chars;
	}

	private static String decode(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 36;
				break;
			case 1:
				mask = 42;
				break;
			case 2:
				mask = 36;
				break;
			case 3:
				mask = 122;
				break;
			case 4:
				mask = 121;
				break;
			case 5:
				mask = 95;
				break;
			default:
				mask = 47;
				break;
			}
			// For key 45 at i = 8, i % 7 is 1 and the mask is 42, so the char is XORed with 7.
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

}
