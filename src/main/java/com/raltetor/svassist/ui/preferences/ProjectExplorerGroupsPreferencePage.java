/*
 * Builds a view preference page by passing the shared view page a view id that the static helpers
 * below compute once, when the class loads.
 */
package com.raltetor.svassist.ui.preferences;

public class ProjectExplorerGroupsPreferencePage extends ViewPreferencePage {

	private final static String viewId = decodeString(68, toCharBuffer(""));

	public ProjectExplorerGroupsPreferencePage() {
		super(viewId);
	}

	private static char[] toCharBuffer(String enc) {
		char array[] = enc.toCharArray();
		if (array.length == 1)
			array[0] ^= 0x4c; 
		return array;
	}

	/**
	 * XORs each char in place with the key and a value picked by its index modulo 7, then interns
	 * the result.
	 */
	private static String decodeString(int enc0, char[] encArray) {
		int enc1 = encArray.length;
				
		for (int enc2 = 0; enc1 > enc2; enc2++) {
			encArray[enc2] = (char) (encArray[enc2] ^ (enc0 ^ ( enc2 % 7 == 0 ?105:enc2 % 7 == 1 ?28:enc2 % 7 == 2 ?38:enc2 % 7 == 3 ?27:enc2 % 7 == 4 ?107:enc2 % 7 == 5 ?117: 76)));
		}
		return new String(encArray).intern();
	}
}
