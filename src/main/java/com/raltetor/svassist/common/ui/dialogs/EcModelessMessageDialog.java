/*
 * A MessageDialog whose shell style is replaced after construction.
 */
package com.raltetor.svassist.common.ui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * A message dialog that leaves the workbench usable while it is open.
 */
public class EcModelessMessageDialog extends MessageDialog {

	public EcModelessMessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
			int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
		// Replaces the inherited modal style: MODELESS keeps other windows usable, RESIZE lets the
		// user resize the dialog, and the default orientation is kept.
		setShellStyle(SWT.DIALOG_TRIM | SWT.MODELESS | SWT.RESIZE | getDefaultOrientation());
	}
}
