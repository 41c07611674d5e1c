/*
 * Supplies the custom field types: EcPreferencesPage calls one method for each field declaration
 * by its type, and it takes the factory instance from EcPreferencesUiUtils.
 */
package com.raltetor.prefs.ui;

import org.eclipse.swt.widgets.Composite;

/**
 * Creates the fields of the preference pages that the plug-in that uses the framework supplies.
 */
public interface IEcPreferencesFieldsFactory {

	/**
	 * @param allowFiles whether the location may be a file, not only a folder
	 * @param emptyStringLegal whether the location may be left empty
	 * @param histLen how many of the last locations the field offers
	 */
	EcLocationField createLocationField(String name, String labelText, Composite parent, String dialogMessage,
			boolean allowFiles, boolean emptyStringLegal, int histLen);

	/**
	 * Used for the "paths" type; the page adds no behaviour of its own to this field.
	 */
	EcTableEditor createMultiPathsField(String name, String labelText, Composite parent);

	/**
	 * The page connects the returned field's button to a folder dialog itself.
	 */
	EcComboFieldWithButtonEditor createComboFieldWithButtonField(String name, String labelText, Composite parent,
			String dialogTitle, boolean allowMulitpleSelection, int historyLength);

	/**
	 * @param entries the {label, value} pairs that the combo offers
	 */
	EcUpdateableComboFiledEditor createUpdateableComboFiledEditor(String name, String labelText, String[][] entries,
			boolean editable, Composite parent);

	/**
	 * Forgets the locations that the fields offer from their history.
	 */
	void resetDialogExtensionHistory();
}
