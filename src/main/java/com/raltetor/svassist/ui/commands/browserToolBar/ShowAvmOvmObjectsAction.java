/*
 * Checkable toolbar action that, on run, sends one key/value pair for the active view's strategy
 * id to EcModelNative.setBrowserGeneralSettings, updates its tooltip and re-filters the active
 * browser. Its texts come from a table that the static initializer builds once from two packed
 * blocks via toChars and decode.
 */
package com.raltetor.svassist.ui.commands.browserToolBar;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

/**
 * show/hide the AVM/OVM objects in the browser
 */
public class ShowAvmOvmObjectsAction extends BrowserFilterAction {

	public final static String ICON;
	public final static String TOOLTIP_CHECKED;
	public final static String TOOLTIP_UNCHECKED;
	public final static String BROWSER_GENERAL_SETTING_NAME;
	/**
	 * Slots 0 to 3 back the public constants and the getters use 4 to 7; run uses slot 0 as its
	 * key.
	 */
	private static final String[] STRINGS;

	// Strings are stored as length-prefixed chunks in two packed blocks
	static {
		String[] decoded = new String[8];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 16;
		int pos = -1;
		// After the first chunk, whose length is preset to 16, each chunk is preceded by one
		// character giving its length. pos starts at -1, so the pre-increment steps past that
		// character.
		while (packedLength > 0) {
			pos++;
			decoded[count++] = decode(8, toChars(packed.substring(pos, pos + chunkLength)));
			pos += chunkLength;
			if (pos >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		packed = "";
		packedLength = packed.length();
		chunkLength = 16;
		pos = -1;
		while (packedLength > 0) {
			pos++;
			// count carries over, so these chunks follow the first block's and are XORed under key
			// 104.
			decoded[count++] = decode(104, toChars(packed.substring(pos, pos + chunkLength)));
			pos += chunkLength;
			if (pos >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		STRINGS = decoded;
		TOOLTIP_UNCHECKED = STRINGS[3];
		BROWSER_GENERAL_SETTING_NAME = STRINGS[0];
		ICON = STRINGS[2];
		TOOLTIP_CHECKED = STRINGS[1];
	}
	
	@Override
	public String getBrowserSettingName() {
		return STRINGS[6];
	}

	// Icon constant
	@Override
	public String getDefaultIcon() {
		return STRINGS[4];
	}

	// Default Tool tip
	@Override
	public String getDefaultTooltip() {
		if (isChecked())
			return STRINGS[7];

		return STRINGS[5];
	}

	// Run Command
	public void run() {
		// The strategy id is read first; run then sets the tooltip before sending the setting for
		// this id.
		String strategyId = EcEclipseUiUtils.getActiveViewStrategyId();

		// Determine new value
		String sres = isChecked() ? "" : "";

		// Load values from current action
		setToolTipText(getDefaultTooltip());

		// Set the value into the current browser
		EcModelNative.getInstance().setBrowserGeneralSettings(strategyId,
				new String[][] { { STRINGS[0], sres } });

		// Finally, re-filter
		EcEclipseUiUtils.refreshActiveBrowser();
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x77;
		}
		return chars;
	}

	/**
	 * Each char is XORed with key ^ mask, and the mask cycles every seven positions; for key 8 at
	 * i = 3 the mask is 48 and the XOR value is 56.
	 */
	private static String decode(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 61;
				break;
			case 1:
				mask = 41;
				break;
			case 2:
				mask = 20;
				break;
			case 3:
				mask = 48;
				break;
			case 4:
				mask = 84;
				break;
			case 5:
				mask = 127;
				break;
			default:
				mask = 119;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

}
