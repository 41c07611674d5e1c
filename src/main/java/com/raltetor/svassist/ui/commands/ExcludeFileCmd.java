/*
 * Marks the elements selected in the workbench as black boxes through the design checker, or
 * clears that mark, depending on a command parameter. When marking, the code reads a stored
 * preference; if it is absent or equals one fixed value, a dialog lets the user choose an alias
 * first, otherwise the mark is set with no alias. Busy state is set on entry and cleared in the
 * finally block on every path, and any exception is logged rather than passed on. Every path
 * returns null.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.designChecker.DesignCheckerUtils;
import com.raltetor.svassist.internal.ui.dialogs.ExcludeFileAliasDialog;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;

public class ExcludeFileCmd extends EcBrowserCmd {

    @Override
    public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) {
        try {
            // Busy is set before any work, and the finally block clears it even when an inner
            // branch returns early.
            this.setBusy(true);
            final IStructuredSelection currentSelection =
                EcEclipseUiUtils.getSelection();

            // A null selection skips all work and falls through to the final return null.
            if (currentSelection != null) {
                Object selectedElements[] = currentSelection.toArray();
                // parseBoolean yields false for a missing parameter or any text other than "true"
                // in any case, so only an explicit true reaches the unmark branch.
                if (Boolean.parseBoolean(event.getParameter(strings[3])) == false) {
                    boolean blackbox = true;
                    String file = EcPreferencesStoreMgr.getInstance()
                        .getPreferenceValue(strings[2], strings[1]);
                    // The null test comes first so equals is never called on null; a missing
                    // preference therefore also opens the alias dialog.
                    if ((file == null) || (file.equals(strings[4]))) {
                        final ExcludeFileAliasDialog dialog =
                            new ExcludeFileAliasDialog(EcEclipseUiUtils.getActiveShell(),
                                selectedElements);
                        final int res = dialog.open();
                        // OK applies the chosen alias, WITHOUT_ALIAS_ID applies the mark with no
                        // alias, and any other result, such as cancel, changes nothing.
                        if (res == IDialogConstants.OK_ID) {

                            String alias = dialog.getSelectedAlias();

                            // An alias equal to strings[0], ignoring case, is turned into null, so
                            // it has the same effect as choosing no alias.
                            if (alias != null && alias
                                .equalsIgnoreCase(strings[0])) {
                                alias = null;
                            }

                            DesignCheckerUtils.getInstance().setBlackBox(
                                selectedElements, blackbox, alias);
                            return null;
                        } else if (res == ExcludeFileAliasDialog.WITHOUT_ALIAS_ID) {
                            DesignCheckerUtils.getInstance().setBlackBox(
                                selectedElements, blackbox, null);
                            return null;
                        }
                        return null;
                    } else {
                        DesignCheckerUtils.getInstance().setBlackBox(
                            selectedElements, blackbox, null);
                        return null;
                    }
                } else {
                    // Clearing the mark always passes a null alias.
                    DesignCheckerUtils.getInstance().setBlackBox(
                        selectedElements, false, null);
                    return null;
                }
            }
        } catch (Exception e) {
                EcLog.exception(e);
        } finally {
            this.clearBusy();
        }
        return null;
    }
    
    /**
     * strings for Exclude File Command
     */
    private static final String[] strings = new String[] {
        decodeStrings(xorChars("")),
        decodeStrings(xorChars("")),
        decodeStrings(xorChars("")),
        decodeStrings(xorChars("")),
        decodeStrings(xorChars(""))
    };

    /**
     * Only a one-character input has that character XORed with 77, the same key decodeStrings uses
     * at positions 4, 9 and so on; input of any other length is returned as an unchanged char
     * array.
     */
    private static char[] xorChars(String s) {
        final char[] data = s.toCharArray();
        if (data.length == 1) {
            data[0] ^= 77;
        }
        return data;
    }

    /**
     * Each character is XORed in place with a key chosen by index mod 5, for example index 7 gives
     * 7 % 5 = 2 and key 103; the result is interned.
     */
    private static String decodeStrings(char[] data) {
        final int mask_len = 5;
        final int s_len = data.length;
        int p;
        for (int i = 0; i < s_len; i++) {
            switch (i % mask_len) {
            case 0:
                p = 53;
                break;
            case 1:
                p = 42;
                break;
            case 2:
                p = 103;
                break;
            case 3:
                p = 40;
                break;
            default:
                p = 77;
                break;
            }
            data[i] ^= p;
        }
        return new String(data).intern();
    }
}
