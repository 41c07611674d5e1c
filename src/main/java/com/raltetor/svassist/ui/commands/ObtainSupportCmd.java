/*
 * Opens a file in an editor through EcEclipseUiUtils.openFileFromSvdHomeInEditor whenever the
 * command runs. The file name is a static constant built once at class load by passing a literal
 * through toChars and then decode.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class ObtainSupportCmd extends EcBrowserCmd  {    
    /**
     * Set during class initialisation, so every instance and every run uses the same name.
     */
    private static final String supportFile = decode(23, toChars(""));
    
    /** Class constructor */
    public ObtainSupportCmd() {
        super();
    }

    public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException {
        EcEclipseUiUtils.openFileFromSvdHomeInEditor(supportFile);
        return null;
    }

    /**
     * Only a one-character input is changed, by XOR with 0x4d; any other length comes back as its
     * plain char array.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4d;
        }
        return chars;
    }

    // Decodes an obfuscated string
    private static String decode(int key, char[] chars) {
        // Each char is XORed in place with key ^ mask, where the mask cycles by index modulo 7, so
        // index 7 reuses the mask of index 0; applying the same XOR twice restores the input.
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 84;
                    break;
                case 1:
                    mask = 64;
                    break;
                case 2:
                    mask = 42;
                    break;
                case 3:
                    mask = 33;
                    break;
                case 4:
                    mask = 37;
                    break;
                case 5:
                    mask = 76;
                    break;
                default:
                    mask = 77;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        // Interning returns the pooled instance, so equal results share one object.
        return new String(chars).intern();
    }
}
