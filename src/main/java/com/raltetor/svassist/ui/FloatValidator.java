/*
 * Validates dialog input as a float, returning null when Float.parseFloat accepts the text and a
 * decoded error message otherwise.
 */
package com.raltetor.svassist.ui;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * The Class to verify that Text is a float
 *
 */
class FloatValidator implements IInputValidator {

	private static final String errorMessage = decodeString(5, decodeChars(""));

	
	/**
	 * Under IInputValidator, null means valid. Text such as "1.5", "1e3" or "NaN" passes, while
	 * "abc" returns the message.
	 */
	public String isValid(String arg0) {
		try {
			Float.parseFloat(arg0);
		}catch (NumberFormatException ex){
			return errorMessage;
		}
		return null;
	}

	private static char[] decodeChars(String encoded) {
		char[] chars = encoded.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x1a;
		}
		return chars;
	}

	/**
	 * Each char is XORed with key ^ mask, the mask chosen by index mod 7; the result is interned.
	 */
	private static String decodeString(int key, char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 26;
					break;
				case 1:
					mask = 127;
					break;
				case 2:
					mask = 9;
					break;
				case 3:
					mask = 106;
					break;
				case 4:
					mask = 36;
					break;
				case 5:
					mask = 83;
					break;
				default:
					mask = 26;
					break;
			}
			chars[i] ^= key ^ mask;
		}
		return new String(chars).intern();
	}
}
