/*
 * Opens a modal font chooser on the active shell, preset to a bold 15-point font. The family name
 * is a static constant decoded when the class loads by the two helpers below. The command returns
 * null once the dialog closes.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.FontDialog;

public class OpenFontCmd extends EcBrowserCmd {

    @Override
    public Object baseExecute(final ExecutionEvent arg0, 
                              final IProgressMonitor arg1) 
                             throws ExecutionException {
        FontDialog fontDialog = new FontDialog(EcEclipseUiUtils.getActiveShell(), SWT.NONE);
        // The height is in points, SWT.BOLD sets the style, and the family comes from the decoded
        // constant.
        fontDialog.setFontData(new FontData(fontName, 15, SWT.BOLD));
        fontDialog.open();
        return null;
    }
    
    private static final String fontName = xorDecode(21, toKeyChars(""));

    // Prepares a scrambled string constant for decoding.
    private static char[] toKeyChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is altered; other lengths are returned as they are.
        if (chars.length == 1) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    // Decodes a scrambled string constant.
    private static String xorDecode(int seed, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 82;
                    break;
                case 4:
                    key = 25;
                    break;
                case 5:
                    key = 122;
                    break;
                default:
                    key = 85;
                    break;
            }
            // With seed 21, index 3 uses key 82, which gives a mask of 21 ^ 82 = 71.
            chars[i] = (char) (chars[i] ^ (seed ^ key));
        }
        // Interning lets equal results share one String instance.
        return new String(chars).intern();
    }
}
