/*
 * Acts as a property tester that is true only when the active editor implements EcNlViewInterface
 * and reports a selection; the receiver and arguments play no part. Two strings are decoded at
 * class load with key 93.
 */
package com.raltetor.svassist.ui;

import com.raltetor.svassist.ui.editors.EcNlViewInterface;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.part.EditorPart;

public class EcVisSelectionTester extends PropertyTester {

	private static final String selectionKey;
	private static final String selectionLabel;

	static {
		String[] decoded = new String[2];
		// Filling the array first keeps any slot the loop does not reach non-null.
		java.util.Arrays.fill(decoded, "");
		int index = 0;
		String encoded = "";
		int length = encoded.length();
		char chunkLength = 4;
		int pos = -1;
		// The first chunk is 4 chars long. Each later chunk is preceded by one char holding its
		// length, which pos++ skips on the next pass.
		while (length > 0) {
			pos++;
			decoded[index++] = decodeString(93, decodeChars(encoded.substring(pos, pos + chunkLength)));
			if ((pos += chunkLength) >= length) {
				break;
			}
			chunkLength = encoded.charAt(pos);
		}
		selectionLabel = decoded[0];
		selectionKey = decoded[1];
	}

	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {

		final EditorPart editorPart = (EditorPart) EcEclipseUiUtils.getActiveEditor();
		boolean isApply = false;
		if (editorPart instanceof EcNlViewInterface) {
			final EcNlViewInterface nlInterface = (EcNlViewInterface) editorPart;
			return nlInterface.hasSelection();
		}
		return isApply;
	}

	private static char[] decodeChars(String encoded) {
		char[] chars = encoded.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x13;
		}
		return chars;
	}

	/**
	 * Each char is XORed with key ^ mask, the mask picked by index mod 7, so the pattern repeats
	 * every seven chars. The interned result is the pooled instance shared with equal strings.
	 */
	private static String decodeString(int key, char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 34;
					break;
				case 1:
					mask = 54;
					break;
				case 2:
					mask = 6;
					break;
				case 3:
					mask = 9;
					break;
				case 4:
					mask = 16;
					break;
				case 5:
					mask = 22;
					break;
				default:
					mask = 19;
					break;
			}
			chars[i] ^= key ^ mask;
		}
		return new String(chars).intern();
	}
}
