/*
 * Lets the user pick a file in a dialog and opens the chosen path in an editor. The dialog is
 * built only on the first run, with filters from the open file types, a title decoded when the
 * class loads and a start folder at the installation location. The dialog is then kept in a field,
 * so later runs reuse it along with any state it holds. Dispose clears the field. The title comes
 * from the two static helpers at the bottom, which run once during class initialization.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.common.ui.dialogs.CommonFileDialog;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class OpenFileCmd extends EcBrowserCmd {

    /**
     * Null until the first run and again after dispose, so the next run builds a fresh dialog.
     */
    private CommonFileDialog dialog = null;
    private static final String dialogTitle = xorDecode(28, toKeyChars(""));
    
    @Override
    public Object baseExecute(final ExecutionEvent arg0, final IProgressMonitor arg1) 
                             throws ExecutionException {
        if(null == dialog) {
            EcEclipseUiUtils.FileTypes type = EcEclipseUiUtils.FileTypes.getOpen();
            // Both filter arrays are taken from the same file-type entry.
            String[] filterExtensions = type.getExtensions();
            String[] filterNames      = type.getDisplay(); 
            dialog = new CommonFileDialog(EcEclipseUiUtils.getActiveShell());
            dialog.setFilterExtensions(filterExtensions);
            dialog.setFilterNames(filterNames); 
            dialog.setText(dialogTitle); //$NON-NLS-1$
            dialog.setFilterPath(EcCoreUtilities.getInstallationLocation());
        }
        // Null when the dialog is cancelled, in which case nothing is opened.
        final String filePath = dialog.open();
        if (null != filePath) {
            EcEclipseUiUtils.openFileInEditor(filePath);
        }
        return null;
    }
    
    @Override
    public void dispose() {
        dialog= null;
        super.dispose();        
    }

    // Prepares a scrambled string constant for decoding.
    private static char[] toKeyChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is changed here; empty or longer inputs come back as their
        // plain character array.
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    // Decodes a scrambled string constant.
    private static String xorDecode(int seed, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 61;
                    break;
                case 4:
                    key = 26;
                    break;
                case 5:
                    key = 38;
                    break;
                default:
                    key = 92;
                    break;
            }
            // Each char is XORed with the seed combined with a key chosen by position modulo 7;
            // for example, index 8 gives 8 % 7 = 1, key 95, and a mask of 28 ^ 95 = 67.
            chars[i] = (char) (chars[i] ^ (seed ^ key));
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

}
