/*
 * Shows a file dialog limited to visualization file types and opens the chosen file in an editor.
 * The dialog is built on the first run with its filters, title and start folder set to the
 * installation location. It is then reused on later runs until dispose drops it. The title is
 * derived once, when the class loads, through the XOR routine below.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.common.ui.dialogs.CommonFileDialog;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class OpenVisualizationCmd extends EcBrowserCmd 
{

	/**
	 * The dialog is kept across executions so its settings and last position persist; null means
	 * the next run must build and configure a new one.
	 */
	private CommonFileDialog fileDialog = null;
	
	/**
	 * This is computed once during class initialisation, with key 91.
	 */
	private static final String dialogTitle = decodeString(91, toCharsForDecode(""));
	
	@Override
	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException
	{
		if (fileDialog == null)
		{
			fileDialog = new CommonFileDialog(EcEclipseUiUtils.getActiveShell());
			EcEclipseUiUtils.FileTypes vis = EcEclipseUiUtils.FileTypes.getVis();
			fileDialog.setFilterExtensions(vis.getExtensions());
			fileDialog.setFilterNames(vis.getDisplay());
			fileDialog.setText(dialogTitle);
			fileDialog.setFilterPath(EcCoreUtilities.getInstallationLocation());
		}
		// open returns null when the user cancels, and then nothing is opened.
		String filePath = fileDialog.open();
		if (filePath != null) {
			EcEclipseUiUtils.openFileInEditor(filePath);
		}
		return null;
	}
	
	@Override
	public void dispose() 
	{
		// Clearing the field makes any later execution build a fresh dialog on the shell that is
		// active at that time.
		fileDialog = null;
		super.dispose();
	}
	/**
	 * Only a one-character input is XORed with 119 here; longer input is returned unchanged.
	 */
	private static char[] toCharsForDecode(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 119;
        }
        return chars;
    }
    /**
     * Each char is XORed with the key and a constant chosen by its position modulo 7; the array is
     * changed in place and returned interned.
     */
    private static String decodeString(int key, char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        int mask = key;
        int index = 0;
        while (index < length) {
            char c = buffer[index];
            switch (index%7) {
            case 0: c ^= mask ^ 73; break;
            case 1: c ^= mask ^ 26; break;
            case 2: c ^= mask ^ 45; break;
            case 3: c ^= mask ^ 110; break;
            case 4: c ^= mask ^ 62; break;
            case 5: c ^= mask ^ 18; break;
            default: c ^= mask ^ 119; break;
            }
            buffer[index] = c;
            index++;
        }
        return new String(buffer).intern();
    }
}
