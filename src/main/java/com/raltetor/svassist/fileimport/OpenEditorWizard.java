/*
 * Opens an editor on a new file that does not exist yet when the wizard finishes. init must run
 * first, because it captures the active workbench window that performFinish uses to find the
 * active page; dispose clears that window. The editor input wraps a local file store under the
 * editors plugin state location, named with a hash-based suffix. The editor is opened with a fixed
 * id from labels, and a PartInitException is logged and makes finish return false.
 */
package com.raltetor.svassist.fileimport;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.eclipse.ui.internal.editors.text.NonExistingFileEditorInput;

@SuppressWarnings("restriction")
public class OpenEditorWizard extends Wizard implements INewWizard {

  /**
   * Null until init and again after dispose; performFinish needs it set.
   */
  private IWorkbenchWindow workbenchWindow;

  /**
   * Four strings from the static block: the input title, the file name prefix, the fallback editor
   * id and the id of the editor that opens.
   */
  private static final String[] labels;

  static {
  	String[] values = new String[4];
  	java.util.Arrays.fill(values, "");
  	int index = unpack("", 8, 52, values, 0);
  	// The char literal passes its code, 32, as the first entry length, and the call starts at the
  	// slot returned by the first call.
  	unpack("", ' ', 49, values, index);
  	labels = values;
  }

  @Override
public void dispose() {
    this.workbenchWindow = null;
  }
  
  private IFileStore createTempStore() {
		// new Object().hashCode() gives a suffix that usually differs between calls, so each
		// finish gets its own path; getting the store writes nothing to disk.
		IPath path = EditorsPlugin.getDefault().getStateLocation().append( labels[1] + new Object().hashCode() );
		return EFS.getLocalFileSystem().getStore(path);
	}
  
  private String findDefaultEditorId(final IFileStore tempStore) {
		IWorkbench wb = workbenchWindow.getWorkbench();
		IEditorRegistry registry = wb.getEditorRegistry();
		IEditorDescriptor editorDesc = registry.getDefaultEditor(tempStore.getName());
		return (editorDesc != null ? editorDesc.getId() : labels[2]);
	}
  
  private IEditorInput createEditorInput(final IFileStore tempStore) {
		// NonExistingFileEditorInput lets the editor open on a store that has not been created.
		return new NonExistingFileEditorInput(tempStore, labels[0]);
	}
  
  @Override
	public boolean performFinish() {
		IFileStore tempStore = createTempStore();
		IEditorInput editorInput = createEditorInput(tempStore);
		String editorId = findDefaultEditorId(tempStore);
		IWorkbenchPage page = workbenchWindow.getActivePage();
		try {
			page.openEditor(editorInput, labels[3]);
		} catch (PartInitException e) {
			EditorsPlugin.log(e);
			// Returning false keeps the wizard open after the failure.
			return false;
		}
		return true;
	}

  public void init(IWorkbench wb, IStructuredSelection structuredselection) {
    this.workbenchWindow = wb.getActiveWorkbenchWindow();
  }

  // Splits a packed table of length-prefixed entries and decodes each one into out; returns the next free index.
  private static int unpack(String packed, int firstLength, int key, String[] out, int index) {
  	int length = packed.length();
  	int chunkLength = firstLength;
  	int pos = -1;
  	while (length > 0) {
  		pos++;
  		// Entries after the first take their length from the char just before them.
  		out[index++] = decode(key, toChars(packed.substring(pos, pos + chunkLength)));
  		if ((pos += chunkLength) >= length) {
  			return index;
  		}
  		chunkLength = packed.charAt(pos);
  	}
  	return index;
  }

  private static char[] toChars(String text) {
  	char[] chars = text.toCharArray();
  	// Only single-char entries get this extra XOR.
  	if (chars.length == 1) {
  		chars[0] ^= 0x29;
  	}
  	return chars;
  }

  private static String decode(int key, char[] chars) {
  	for (int pos = 0; pos < chars.length; pos++) {
  		int mask;
  		// The mask repeats every 7 chars and is XORed with the key.
  		switch (pos % 7) {
  		case 0:
  			mask = 56;
  			break;
  		case 1:
  			mask = 114;
  			break;
  		case 2:
  			mask = 21;
  			break;
  		case 3:
  			mask = 16;
  			break;
  		case 4:
  			mask = 86;
  			break;
  		case 5:
  			mask = 84;
  			break;
  		default:
  			mask = 41;
  			break;
  		}
  		chars[pos] = (char) (chars[pos] ^ (key ^ mask));
  	}
  	return new String(chars).intern();
  }
}
