/*
 * Lets the user mark the selected elements as black boxes in the design checker, with a
 * justification typed into a dialog. The work runs inside a bulk operation. Because that operation
 * is finished in the finally block, an exception from the dialog or the checker is logged and the
 * bulk operation is still closed. A comment equal to clearMarker, ignoring case, is stored as null
 * instead of as text.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.designChecker.DesignCheckerUtils;
import com.raltetor.svassist.dialogs.JustificationDialog;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;

public class EditJustificationCmd extends EcBrowserCmd {
    /**
     * Decoded once at class load. A justification matching it, in any letter case, is passed on as
     * null.
     */
    static private final String clearMarker = decode(93, toChars(""));
    
    public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) {
        try {
            // Paired with finishBulkOperation in the finally block, so every path through the
            // method ends the bulk operation.
            beginBulkOperation(true);
            IStructuredSelection selection = EcEclipseUiUtils.getSelection();

            // With no selection the dialog is skipped, but the bulk operation is still finished
            // and null is returned.
            if (selection != null) {
                Object[] selected = selection.toArray();
                JustificationDialog dialog = new JustificationDialog(EcEclipseUiUtils.getActiveShell(), selected);
                if (dialog.open() == IDialogConstants.OK_ID) {
                    String comment = dialog.getComment();
                    
                    if ((comment != null) &&
                        (comment.equalsIgnoreCase(clearMarker))) {
                        comment = null;
                    }
                    // The whole selection array goes to the checker in one call with the flag set
                    // to true, whatever the element types are.
                    DesignCheckerUtils.getInstance().setBlackBox(selected, true, comment);

                }
            }
        }
        catch (Exception ex) {
            EcLog.exception(ex);
        }
        finally {
            finishBulkOperation();
        }
        return null;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input gets this extra XOR before the per-index decode.
            chars[0] ^= 0x36;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask cycles by index modulo 7 and is combined with the key; the decoded string
            // is interned.
            switch (i % 7) {
                case 0:
                    mask = 100;
                    break;
                case 1:
                    mask = 92;
                    break;
                case 2:
                    mask = 105;
                    break;
                case 3:
                    mask = 33;
                    break;
                case 4:
                    mask = 49;
                    break;
                case 5:
                    mask = 93;
                    break;
                default:
                    mask = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
