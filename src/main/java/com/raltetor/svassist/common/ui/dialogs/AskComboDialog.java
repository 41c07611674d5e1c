/*
 * Modal dialog showing a message above a combo box. askCombo builds and opens it, createDialogArea
 * fills the combo from the items, and okPressed copies the combo's text into value before the
 * window closes; askCombo returns that value only after OK.
 */
package com.raltetor.svassist.common.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog that asks the user to pick one of a list of values, or to type one.
 */
public class AskComboDialog extends Dialog {

	private final String title;
	private final String message;
	private final String[] items;
	private final boolean editable;
	private Combo combo;
	private String value = null;

	protected AskComboDialog(Shell parentShell, String title, String message, String[] items, boolean editable) {
		super(parentShell);
		this.title = title;
		this.message = message;
		this.items = items;
		this.editable = editable;
	}

	/**
	 * Opens the dialog.
	 * 
	 * @param editable whether the user may type a value that is not in the list
	 * @return the value chosen, null when the dialog is cancelled
	 */
	public static String askCombo(Shell shell, String title, String message, String[] items, boolean editable) {
		AskComboDialog dialog = new AskComboDialog(shell, title, message, items, editable);
		// value is read after open returns, once the combo is already disposed, which is why
		// okPressed copies the text beforehand.
		return dialog.open() == OK ? dialog.value : null;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		new Label(area, SWT.WRAP).setText(message);
		combo = new Combo(area, editable ? SWT.DROP_DOWN : SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setItems(items);
		// Preselecting the first item means OK without a choice returns it; with no items the text
		// is empty, or whatever the user typed when the combo is editable.
		if (items.length > 0) {
			combo.select(0);
		}
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		combo.setLayoutData(data);
		return area;
	}

	@Override
	protected void okPressed() {
		// Must come before super.okPressed, which closes the window and disposes the combo.
		value = combo.getText();
		super.okPressed();
	}
}
