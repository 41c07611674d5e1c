/*
 * Passes a path constant to EcEclipseUiUtils.openFileFromSvdHomeInEditor and returns null, reading
 * neither the event nor the monitor. The path is decoded once at class initialization by the two
 * static helpers below, so every run opens the same target.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class OpenOVMTutorialCmd extends EcBrowserCmd{

	@Override
	protected Object baseExecute(ExecutionEvent arg0, IProgressMonitor arg1)
			throws ExecutionException {
		EcEclipseUiUtils.openFileFromSvdHomeInEditor(tutorialPath);
		return null;
	}

	private static final String tutorialPath = xorDecode(38, toKeyChars(""));

	// Prepares a scrambled string constant for decoding.
	private static char[] toKeyChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			// Only a one-character input is altered; other lengths pass through.
			chars[0] ^= 0x2f;
		}
		return chars;
	}

	// Decodes a scrambled string constant.
	private static String xorDecode(int seed, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 49;
					break;
				case 1:
					key = 5;
					break;
				case 2:
					key = 51;
					break;
				case 3:
					key = 106;
					break;
				case 4:
					key = 79;
					break;
				case 5:
					key = 99;
					break;
				default:
					key = 47;
					break;
			}
			// With seed 38, index 0 uses key 49, which gives a mask of 38 ^ 49 = 23.
			chars[i] = (char) (chars[i] ^ (seed ^ key));
		}
		return new String(chars).intern();
	}

}
