/*
 * Acts as a property tester that asks the active editor whether hiding and unhiding are allowed.
 * It delegates to the editor when that editor implements EcNlViewInterface and answers false
 * otherwise. Two label strings are decoded from a chunked encoded string at class load.
 */
package com.raltetor.svassist.ui;

import com.raltetor.svassist.ui.editors.EcNlViewInterface;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.part.EditorPart;

public class EcVisHideUnHideTester extends PropertyTester {

	private static final String hideLabel;
	private static final String unhideLabel;

	static {
		String[] decoded = new String[2];
		java.util.Arrays.fill(decoded, "");
		int index = 0;
		String encoded = "";
		int length = encoded.length();
		char chunkLength = 35;
		int pos = -1;
		// The first chunk has the preset length 35. After each chunk, the char that follows gives
		// the next chunk's length, and pos++ skips that char on the next pass. Decoded chunks fill
		// the array in order.
		while (length > 0) {
			pos++;
			decoded[index++] = decodeString(38, decodeChars(encoded.substring(pos, pos + chunkLength)));
			if ((pos += chunkLength) >= length) {
				break;
			}
			chunkLength = encoded.charAt(pos);
		}
		unhideLabel = decoded[1];
		hideLabel = decoded[0];
	}

	/**
	 * Receiver, property, args and expected value play no part. A null active editor fails the
	 * instanceof check and yields false.
	 */
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		final EditorPart editorPart = (EditorPart) EcEclipseUiUtils.getActiveEditor();
		if (editorPart instanceof EcNlViewInterface) {
			return ((EcNlViewInterface) editorPart).allowedHideUnHide();
		}
		return false;
	}

	private static char[] decodeChars(String encoded) {
		char[] chars = encoded.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x74;
		}
		return chars;
	}

	private static String decodeString(int key, char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 87;
					break;
				case 1:
					mask = 1;
					break;
				case 2:
					mask = 2;
					break;
				case 3:
					mask = 81;
					break;
				case 4:
					mask = 47;
					break;
				case 5:
					mask = 84;
					break;
				default:
					mask = 116;
					break;
			}
			chars[i] ^= key ^ mask;
		}
		return new String(chars).intern();
	}
}
