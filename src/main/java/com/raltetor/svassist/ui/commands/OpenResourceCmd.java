/*
 * Lets the user pick workspace files in a resource dialog and opens each one. A file is opened
 * through the native model's tree node for its translation unit, or directly in an editor tab, and
 * is then expanded in one browser and focused in another. The two browser keys are unpacked once
 * in the static block from a length-prefixed sequence. A lock state read from EcProjectBaseCmd
 * decides which opening paths run.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.cdt.VerilogLanguage;
import com.raltetor.svassist.core.dll.EcEditorNative;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.dialogs.OpenResourceHelpDialog;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.browsers.EcBrowsersUtils;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class OpenResourceCmd extends EcBrowserCmd {


	/**
	 * Holds two keys: index 0 names the browser in which the unit is expanded, and index 1 the
	 * browser in which it is focused.
	 */
	private static final String browserKeys[];

	static {
		// the keys are stored packed, each part preceded by its length
		String[] keys = new String[2];
		// Filling with empty strings leaves each slot non-null even when fewer than two parts are
		// unpacked.
		java.util.Arrays.fill(keys, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// '\b' is 8, the length of the first part; each later length is read from the char that
		// follows the previous part.
		char partLength = '\b';
		// pos starts at -1 so that the increment at the top of the loop steps over each length
		// char. The first part covers indices 0 to 7, its next length char sits at 8, and the next
		// part starts at 9.
		int pos = -1;
		while (packedLength > 0) {
			pos++;
			String key = decodeString(10, toCharsForDecode(packed.substring(pos, pos + partLength)));
			keys[count++] = key;
			// The loop stops once a part ends at or past the packed length; otherwise the char at
			// pos holds the next part's length.
			if ((pos += partLength) >= packedLength) {
				break;
			}
			partLength = packed.charAt(pos);
		}
		browserKeys = keys;
	}
	/* (non-Javadoc)
	 * @see com.raltetor.svassist.ui.EcBrowserCmd#baseExecute(org.eclipse.core.commands.ExecutionEvent, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException {
		
		// The lock is on whenever EcProjectBaseCmd reports lock keys; with the lock on, a file is
		// also opened in an editor tab next to any tree-node opening.
		boolean isLockOn = EcProjectBaseCmd.getLockKeys() != null;

		
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Without an active window there is no shell to parent the dialog, so the command does
		// nothing.
		if(activeWorkbenchWindow != null) {
			Shell shell = activeWorkbenchWindow.getShell();
			IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
			// IResource.FILE limits the dialog's choices to files.
			OpenResourceHelpDialog openResourceDialog = new OpenResourceHelpDialog(shell, workspaceRoot, IResource.FILE);
			int result = openResourceDialog.open();
			if (result == IDialogConstants.OK_ID) {
				
				Object[] selectedFiles = openResourceDialog.getResult();

				for (int i = 0; (i == 0 && isLockOn) || i < selectedFiles.length; i++ ) {
					Object selectedObject = selectedFiles[i];
					// Only the last selected file is opened as active, so it ends up in front of
					// the others.
					boolean active = (i == selectedFiles.length -1);
					if(selectedObject instanceof IFile) {
						ITranslationUnit tu = EcCoreUtilities.getTranslationUnit(((IFile)selectedObject).getProject().getName(), ((IFile)selectedObject).getRawLocation().toPortableString());
						if (tu !=null || isLockOn) {
							// A zero reference means the native model has no tree node for this
							// unit, and the code falls back to an editor tab.
							long nodeReference = VerilogLanguage.getTranslationUnitRefrence(tu);
							if (nodeReference != 0 ) {
								EcModelNative.getInstance().openTreeNodeRef(nodeReference, active);
							}
							// The editor tab is opened from the file's raw location and project
							// name, the same values used above to look up the unit.
							if (nodeReference == 0 || isLockOn) {
								// open the file directly in an editor tab
								String rawLocation = ((IFile)selectedObject).getRawLocation().toPortableString();
								String projectName = ((IFile)selectedObject).getProject().getName();
								EcEditorNative.getInstance().openEditorTab(rawLocation, projectName);
							}
									
							// Both browser updates run for each file that reached this point,
							// using the keys unpacked in the static block.
							EcBrowsersUtils.expandNodeInBrowser(browserKeys[0], tu);
							EcBrowsersUtils.setFocusedElement(tu,browserKeys[1]);
						}
					}
				}
				
			}
		}
	
		return null;
	}

	/**
	 * Only a one-character input is XORed with 69 here; other input is returned unchanged.
	 */
	private static char[] toCharsForDecode(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 69;
        }
        return chars;
    }
    /**
     * XORs each char with the key and with one of seven constants chosen by its position modulo 7,
     * changes the array in place and returns the result interned.
     */
    private static String decodeString(int key, char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        int mask = key;
        int index = 0;
        while (index < length) {
            char c = buffer[index];
            switch (index%7) {
            case 0: c ^= mask ^ 53; break;
            case 1: c ^= mask ^ 110; break;
            case 2: c ^= mask ^ 79; break;
            case 3: c ^= mask ^ 87; break;
            case 4: c ^= mask ^ 66; break;
            case 5: c ^= mask ^ 116; break;
            default: c ^= mask ^ 69; break;
            }
            buffer[index] = c;
            index++;
        }
        return new String(buffer).intern();
    }
}
