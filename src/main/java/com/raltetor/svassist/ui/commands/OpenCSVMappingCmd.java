/*
 * Opens a file in an editor through EcEclipseUiUtils.openFileFromSvdHomeInEditor when run. The
 * name is a static constant computed once at class load through toChars and decode, the same
 * scheme as in ObtainSupportCmd but with its own constants.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Command to open the CSV Mapping File
 *
 */
public class OpenCSVMappingCmd extends EcBrowserCmd
{
    private static final String csvMappingFile = decode(83, toChars(""));
    
    public OpenCSVMappingCmd()
    {
    }

    protected Object baseExecute(ExecutionEvent event, IProgressMonitor monitor)
            throws ExecutionException
    {
        EcEclipseUiUtils.openFileFromSvdHomeInEditor(csvMappingFile);
        return null;
    }

    /**
     * A one-character input is XORed with 0x48; empty or longer input is returned unchanged as a
     * char array.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x48;
        }
        return chars;
    }

    // Decodes an obfuscated string
    private static String decode(int key, char[] chars) {
        // The mask follows index modulo 7, so indexes 1 and 6 both use 72. Each char is XORed with
        // key ^ mask, with key 83 for the constant above.
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 65;
                    break;
                case 1:
                    mask = 72;
                    break;
                case 2:
                    mask = 97;
                    break;
                case 3:
                    mask = 1;
                    break;
                case 4:
                    mask = 28;
                    break;
                case 5:
                    mask = 94;
                    break;
                default:
                    mask = 72;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        // The result is interned, so equal strings resolve to one shared instance.
        return new String(chars).intern();
    }
}
