/*
 * Passes a path constant to EcEclipseUiUtils.openFileFromSvdHomeInEditor and returns null without
 * reading the event or monitor. The path is decoded once when the class loads by the two static
 * helpers below, so each run opens the same target.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class OpenRAReleaseNotesCmd extends EcBrowserCmd {

	@Override
	protected Object baseExecute(ExecutionEvent arg0, IProgressMonitor arg1)
			throws ExecutionException {
		EcEclipseUiUtils.openFileFromSvdHomeInEditor(releaseNotesPath);
		return null;
	}
	
	private static final String releaseNotesPath = xorDecode(41, toKeyChars(""));

	// Prepares a scrambled string constant for decoding.
	private static char[] toKeyChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			// Only a one-character input is altered.
			chars[0] ^= 0x2e;
		}
		return chars;
	}

	// Decodes a scrambled string constant.
	private static String xorDecode(int seed, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 23;
					break;
				case 1:
					key = 85;
					break;
				case 2:
					key = 12;
					break;
				case 3:
					key = 72;
					break;
				case 4:
					key = 6;
					break;
				case 5:
					key = 109;
					break;
				default:
					key = 46;
					break;
			}
			// With seed 41, index 6 takes the default key 46, which gives a mask of 41 ^ 46 = 7.
			chars[i] = (char) (chars[i] ^ (seed ^ key));
		}
		return new String(chars).intern();
	}

}
