package com.raltetor.prefs.ui;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.FieldEditor;

/**
 * A field that holds the location of a folder or a file, and offers the locations entered before.
 */
public abstract class EcLocationField extends FieldEditor {

	/**
	 * Adds the locations kept in the settings to those the field offers.
	 */
	public abstract void loadHistory(IDialogSettings settings);

	/**
	 * Keeps the field's location in the settings, before those kept already.
	 */
	public abstract void saveHistory(IDialogSettings settings, boolean force);
}
