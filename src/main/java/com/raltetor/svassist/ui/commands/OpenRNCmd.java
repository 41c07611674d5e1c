/*
 * A workbench command that opens one fixed file, given as a path relative to the product's home
 * directory, in an editor. The path is built once, when the class loads, by running a stored
 * character sequence through the XOR routine below. Each run passes that same interned string to
 * EcEclipseUiUtils and returns null.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class OpenRNCmd extends EcBrowserCmd {


	/**
	 * This is computed once during class initialisation, so every execution reads the same string;
	 * key 42 must match the key the stored sequence was built with.
	 */
	private static final String relativeFilePath = decodeString(42, toCharsForDecode(""));
	
	@Override
	protected Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException {


		EcEclipseUiUtils.openFileFromSvdHomeInEditor(relativeFilePath);
		
		return null;

	}
	/**
	 * Only a one-character input is XORed with 62 here, before the general pass; longer input
	 * comes back as its own char array, unchanged.
	 */
	private static char[] toCharsForDecode(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 62;
        }
        return chars;
    }
    /**
     * Each char is XORed with the key and with a constant chosen by its position modulo 7, so the
     * pattern repeats every seven chars. The array is changed in place and returned interned.
     */
    private static String decodeString(int key, char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        int mask = key;
        int index = 0;
        while (index < length) {
            char c = buffer[index];
            switch (index%7) {
            case 0: c ^= mask ^ 6; break;
            case 1: c ^= mask ^ 32; break;
            case 2: c ^= mask ^ 17; break;
            case 3: c ^= mask ^ 38; break;
            case 4: c ^= mask ^ 108; break;
            case 5: c ^= mask ^ 120; break;
            default: c ^= mask ^ 62; break;
            }
            buffer[index] = c;
            index++;
        }
        return new String(buffer).intern();
    }
}
