/*
 * Wraps the platform's file, folder, text-input and question dialogs, each parented on the active
 * shell, so that a caller gets the user's answer from a single call.
 */
package com.raltetor.svassist.ui;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Asks the user for a value: a file, a folder, a string or a yes/no answer.
 * Each method returns null (false for yes/no) when the user cancels.
 */
public class EcAsk {

	/**
	 * Asks for an existing file.
	 *
	 * @param message dialog title
	 * @param path the file or folder the dialog starts from
	 * @param types the file types offered, the first one selected
	 * @return the chosen file's path
	 */
	public static String askPathname(String message, String path, FileTypes[] types) {
		FileDialog dialog = new FileDialog(EcEclipseUiUtils.getActiveShell(), SWT.OPEN);
		dialog.setText(message);
		// A null or empty path leaves the dialog's own starting folder in place.
		if (path != null && !path.isEmpty()) {
			dialog.setFilterPath(path);
		}
		// Names and extensions are parallel arrays in which entry i of each describes the same
		// filter, for example "Text Files (*.txt)" with "*.txt".
		if (types != null && types.length > 0) {
			String[] names = new String[types.length];
			String[] extensions = new String[types.length];
			for (int i = 0; i < types.length; i++) {
				names[i] = types[i].getFilterName();
				extensions[i] = types[i].getExtensions();
			}
			dialog.setFilterNames(names);
			dialog.setFilterExtensions(extensions);
		}
		// FileDialog.open returns null when the user cancels.
		return dialog.open();
	}

	/**
	 * Asks for a folder.
	 *
	 * @param message the message shown in the dialog
	 * @param text dialog title
	 * @param path the folder the dialog starts from
	 * @return the chosen folder's path
	 */
	public static String askLocationPath(String message, String text, String path) {
		EcDirectoryDialog dialog = new EcDirectoryDialog(EcEclipseUiUtils.getActiveShell());
		dialog.setText(text);
		dialog.setMessage(message);
		if (path != null && !path.isEmpty()) {
			dialog.setFilterPath(path);
		}
		return dialog.open();
	}

	/**
	 * Asks for a string, checked by the given validator.
	 *
	 * @return the string entered
	 */
	public static String askString(String title, String message, String initialValue, IInputValidator validator) {
		InputDialog dialog = new InputDialog(EcEclipseUiUtils.getActiveShell(), title, message, initialValue, validator);
		// Cancel or closing the dialog gives null, which callers can tell apart from an empty
		// string the user confirmed.
		if (dialog.open() != Window.OK) {
			return null;
		}
		return dialog.getValue();
	}

	/**
	 * Asks a yes/no question.
	 *
	 * @return true when the user answers yes
	 */
	public static boolean askYesNo(String title, String question) {
		// Closing the question without choosing counts as no.
		return MessageDialog.openQuestion(EcEclipseUiUtils.getActiveShell(), title, question);
	}
}
