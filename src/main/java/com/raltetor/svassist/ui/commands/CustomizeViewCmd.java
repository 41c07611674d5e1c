/*
 * Opens the preference page of the active view. The page id is the active view's preference id
 * followed by a fixed suffix that is decoded once when the class loads.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class CustomizeViewCmd extends EcBrowserCmd {

	/**
	 * Decoded with key 16 and used only as the suffix in getViewPreferenceId.
	 */
	private static final String preferencePageSuffix = decode(16, toKeyChars(""));

	@Override
	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor)
			throws ExecutionException {
		EcEclipseUiUtils.showPreferencePage(getViewPreferenceId(), true);
		return null;
	}

	private String getViewPreferenceId() {
		return EcEclipseUiUtils.getActiveViewPrefrenceId() + preferencePageSuffix;
	}

	private static char[] toKeyChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x35;
		}
		return chars;
	}

	/**
	 * Each char is XORed with key ^ mask, and mask cycles over seven values by position. For
	 * example, at position 0 with key 16 that is 16 ^ 58 = 42.
	 */
	private static String decode(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 58;
				break;
			case 1:
				mask = 75;
				break;
			case 2:
				mask = 92;
				break;
			case 3:
				mask = 76;
				break;
			case 4:
				mask = 16;
				break;
			case 5:
				mask = 73;
				break;
			default:
				mask = 53;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
