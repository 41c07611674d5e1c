/*
 * Passes a path constant to EcEclipseUiUtils.openFileFromSvdHomeInEditor and returns null,
 * ignoring the event and monitor. Unlike the neighbouring commands, it derives from
 * EcBaseCmdHandler rather than EcBrowserCmd. The path is decoded once when the class loads by the
 * two static helpers below.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.common.commands.EcBaseCmdHandler;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class OpenQRManualCmd extends EcBaseCmdHandler{

	@Override
	protected Object baseExecute(ExecutionEvent arg0, IProgressMonitor arg1)
			throws ExecutionException {
		EcEclipseUiUtils.openFileFromSvdHomeInEditor(qrManualPath);
		return null;
	}

	private static final String qrManualPath = xorDecode(88, toKeyChars(""));

	// Prepares a scrambled string constant for decoding.
	private static char[] toKeyChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			// Only a one-character input is altered.
			chars[0] ^= 0x5f;
		}
		return chars;
	}

	// Decodes a scrambled string constant.
	private static String xorDecode(int seed, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 113;
					break;
				case 1:
					key = 42;
					break;
				case 2:
					key = 4;
					break;
				case 3:
					key = 95;
					break;
				case 4:
					key = 102;
					break;
				case 5:
					key = 126;
					break;
				default:
					key = 95;
					break;
			}
			// With seed 88, indices 3 and 6 both use key 95, so both get the mask 88 ^ 95 = 7.
			chars[i] = (char) (chars[i] ^ (seed ^ key));
		}
		return new String(chars).intern();
	}

}
