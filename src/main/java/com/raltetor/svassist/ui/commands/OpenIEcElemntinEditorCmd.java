/*
 * Opens, through the native model singleton, the tree node behind the reference that the inherited
 * getSelectedNodeRef gives for the event. If the native layer maps that node back to a CDT
 * element, the active content page is refreshed. A zero reference ends the command at once. The
 * class also exposes a public string constant, built by the static helpers below when the class
 * loads.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.cdt.browsers.IColumnAwareBrowser;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class OpenIEcElemntinEditorCmd  extends EcBrowserCmd {

    @Override
    public Object baseExecute(final ExecutionEvent event, 
                              final IProgressMonitor monitor) 
                             throws ExecutionException {
        
        // Zero means the event yields no node reference, and then nothing is opened or refreshed.
        long nodeRef = getSelectedNodeRef(event);
        if (nodeRef!=0) {
            // Only one node is opened, so it is passed as the last item. The element lookup
            // afterwards uses the same reference.
            EcModelNative.getInstance().openTreeNodeRef(nodeRef, true);
            Object ecElement = EcModelNative.getInstance().getEcEelementFromTreeNodeRef(nodeRef);
            // Refresh the CDT browser for elements shown there.
			if (ecElement instanceof ICElement) {
            	IColumnAwareBrowser activePage = EcEclipseUiUtils.getActiveContentPage();
            	// No refresh happens when no content page is active.
            	if (activePage != null) {
            		activePage.refresh();
            	}
            }
        }
        return null;
    }
    
    /**
     * Public and static, so other classes can read it; it is set once during class initialization.
     */
    public static final String lineNumber = xorDecode(73, toKeyChars(""));

    // Prepares a scrambled string constant for decoding.
    private static char[] toKeyChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is altered.
        if (chars.length == 1) {
            chars[0] ^= 0x5d;
        }
        return chars;
    }

    // Decodes a scrambled string constant.
    private static String xorDecode(int seed, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 11;
                    break;
                case 4:
                    key = 126;
                    break;
                case 5:
                    key = 19;
                    break;
                default:
                    key = 93;
                    break;
            }
            // With seed 73, index 6 falls to the default key 93, so the mask is 73 ^ 93 = 20.
            chars[i] = (char) (chars[i] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
}
