/*
 * Opens ButtonChoiceDialog over the workbench window and checks that open returns the zero-based
 * index of the pressed label, and the Cancel index when the shell is closed without a press.
 */
package com.raltetor.svassist.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.raltetor.svassist.tests.HostSupport;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/** The dialog of a question with buttons of the caller's own labels: it answers the index of the button pressed. */
class ButtonChoiceDialogHostTest {

	/**
	 * The answer is armed before open because open blocks in its own event loop until the dialog
	 * closes; a null label closes the shell instead. Closing is expected to yield 2, the index of
	 * the Cancel label, not the 1 passed to the constructor.
	 */
	private static int answer(String label) {
		HostSupport.onNextShell(shell -> {
			if (label == null)
				shell.close();
			else
				HostSupport.press(shell, label);
		});
		return new ButtonChoiceDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "top.sv", "top.sv changed on disk",
				new String[] { "Keep", "Reload", IDialogConstants.CANCEL_LABEL }, 1, MessageDialog.QUESTION).open();
	}

	@Test
	void answersTheIndexOfThePressedButtonAndCancelsOnClose() {
		assertEquals(0, answer("Keep"));
		assertEquals(1, answer("Reload"));
		assertEquals(2, answer(IDialogConstants.CANCEL_LABEL));
		assertEquals(2, answer(null));
	}
}
