/*
 * Lets a page reach the combo and its button, so it can attach a folder browser to the button and
 * write the chosen folder back through setStringValue.
 */
package com.raltetor.prefs.ui;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;

/**
 * A field with a combo and a button beside it that browses for the combo's value.
 */
public abstract class EcComboFieldWithButtonEditor extends FieldEditor {

	public abstract Combo getComboBox();

	public abstract Button getComboButton();

	public abstract void setStringValue(String value);
}
