/*
 * Checkable toolbar action that, on run, sends one key/value pair for the active view's strategy
 * id to EcModelNative.setBrowserGeneralSettings, updates its tooltip and re-filters the active
 * browser. Its texts come from a six-slot table that the static initializer builds once from two
 * packed blocks.
 */
package com.raltetor.svassist.ui.commands.browserToolBar;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

/**
 * show/hide the external members in the browser
 */
public class ShowExternalMembersAction extends BrowserFilterAction {

	public final static String ICON;
	public final static String TOOLTIP_CHECKED;
	public final static String TOOLTIP_UNCHECKED;
	public final static String BROWSER_GENERAL_SETTING_NAME;
	private static final String[] STRINGS;

	// Strings are stored as length-prefixed chunks in two packed blocks
	static {
		// The empty-string fill keeps unreached slots non-null; more than six chunks in total
		// would throw during class initialization.
		String[] decoded = new String[6];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 21;
		int pos = -1;
		// With the preset length 21, the first chunk spans chars 0 to 20, char 21 gives the next
		// chunk's length, and that chunk starts at 22.
		while (packedLength > 0) {
			pos++;
			decoded[count++] = decode(115, toChars(packed.substring(pos, pos + chunkLength)));
			pos += chunkLength;
			if (pos >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		packed = "";
		packedLength = packed.length();
		chunkLength = 21;
		pos = -1;
		while (packedLength > 0) {
			pos++;
			decoded[count++] = decode(113, toChars(packed.substring(pos, pos + chunkLength)));
			pos += chunkLength;
			if (pos >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		STRINGS = decoded;
		ICON = STRINGS[0];
		// Slot 4 serves as both the setting-name and the checked-tooltip constant.
		// getBrowserSettingName and the checked branch of getDefaultTooltip also return it.
		BROWSER_GENERAL_SETTING_NAME = STRINGS[4];
		TOOLTIP_CHECKED = STRINGS[4];
		TOOLTIP_UNCHECKED = STRINGS[5];
	}

	@Override
	public String getBrowserSettingName() {
		return STRINGS[4];
	}

	// Icon constant
	@Override
	public String getDefaultIcon() {
		return STRINGS[1];
	}

	// Default Tool tip
	@Override
	public String getDefaultTooltip() {
		if (isChecked())
			return STRINGS[4];

		return STRINGS[3];
	}

	// Run Command
	public void run() {
		// run keys its setting by slot 2 and sends it for this strategy id after the tooltip is
		// refreshed.
		String strategyId = EcEclipseUiUtils.getActiveViewStrategyId();

		// Determine new value
		String sres = isChecked() ? "" : "";

		// Load values from current action
		setToolTipText(getDefaultTooltip());

		// Set the value into the current browser
		EcModelNative.getInstance().setBrowserGeneralSettings(strategyId,
				new String[][] { { STRINGS[2], sres } });

		// Finally, re-filter
		EcEclipseUiUtils.refreshActiveBrowser();
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x26;
		}
		return chars;
	}

	/**
	 * For key 115 at i = 7, i % 7 is 0 and the mask is 38, so the char is XORed with 85; the
	 * second block uses key 113.
	 */
	private static String decode(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 38;
				break;
			case 1:
				mask = 59;
				break;
			case 2:
				mask = 84;
				break;
			case 3:
				mask = 27;
				break;
			case 4:
				mask = 65;
				break;
			case 5:
				mask = 105;
				break;
			default:
				mask = 38;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

}
