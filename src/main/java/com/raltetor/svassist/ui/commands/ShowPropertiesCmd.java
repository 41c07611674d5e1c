/*
 * Opens a resource properties dialog for the current selection, parented on the active window's
 * shell. It implements IHandler directly: listener registration and dispose do nothing, and the
 * handler always reports itself enabled and handled. The dialog comes from
 * ResourcePropertyDialog.createDialogOn with a fixed page id held in a static field, and a null
 * result means no dialog is opened. Help is made available on the dialog before it opens.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.prefs.ui.ResourcePropertyDialog;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;

/*
 * Invokes appropriate Properties dialog for given selection
 */

public class ShowPropertiesCmd implements IHandler {
	/**
	 * Page id passed to createDialogOn, decoded once when the class loads.
	 */
	private static final String dialogId = decode(15, toChars(""));

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IStructuredSelection selection = EcEclipseUiUtils.getSelection();
		Shell shell = EcEclipseUiUtils.getActiveWindow().getShell();
		ResourcePropertyDialog dialog = new ResourcePropertyDialog(shell,new PreferenceManager(), selection);
		dialog = ResourcePropertyDialog.createDialogOn(shell, dialogId, selection);
		if (dialog != null) {
			dialog.setHelpAvailable(true);
			dialog.open();
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isHandled() {
		return true;
	}

	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {
	}

	/**
	 * A one-character string has its character XORed with a fixed mask before decoding, and longer
	 * strings pass through unchanged.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x74;
		}
		return chars;
	}

	// each character is masked with the seed and a position-dependent key
	private static String decode(int seed, char[] chars) {
		// The key repeats every seven characters, so the eighth character uses the same key as the
		// first.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
			case 0:
				key = 102;
				break;
			case 1:
				key = 27;
				break;
			case 2:
				key = 16;
				break;
			case 3:
				key = 37;
				break;
			case 4:
				key = 77;
				break;
			case 5:
				key = 65;
				break;
			default:
				key = 116;
				break;
			}
			chars[i] = (char) (chars[i] ^ (seed ^ key));
		}
		return new String(chars).intern();
	}

}
