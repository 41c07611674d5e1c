/*
 * Passes a path constant to EcEclipseUiUtils.openFileFromSvdHomeInEditor and returns null, with
 * the event and monitor unused. The path is decoded once at class initialization by the two static
 * helpers below, so every run opens the same target.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class OpenRAManualCmd extends EcBrowserCmd{

	@Override
	public Object baseExecute(ExecutionEvent arg0, IProgressMonitor arg1)
			throws ExecutionException {
		EcEclipseUiUtils.openFileFromSvdHomeInEditor(raManualPath);
		return null;
	}
	
	private static final String raManualPath = xorDecode(50, toKeyChars(""));

	// Prepares a scrambled string constant for decoding.
	private static char[] toKeyChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			// Only a one-character input is altered; other lengths pass through.
			chars[0] ^= 0x32;
		}
		return chars;
	}

	// Decodes a scrambled string constant.
	private static String xorDecode(int seed, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 90;
					break;
				case 1:
					key = 26;
					break;
				case 2:
					key = 20;
					break;
				case 3:
					key = 57;
					break;
				case 4:
					key = 21;
					break;
				case 5:
					key = 67;
					break;
				default:
					key = 50;
					break;
			}
			// With seed 50, index 6 takes the default key 50, and 50 ^ 50 = 0, so chars at indices
			// 6, 13, 20 and so on stay unchanged.
			chars[i] = (char) (chars[i] ^ (seed ^ key));
		}
		return new String(chars).intern();
	}

}
