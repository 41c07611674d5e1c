/*
 * Opens the element picker by firing a Selection event at a browse button, and answers the dialog
 * from a display timer. Two design projects are created, and the button is bound to only one of
 * them. The timer polls the workbench window's child shells every 200 ms until one holds an
 * ElementPickerDialog as its data. It then records the tree's top-level item texts, selects the
 * first item and presses OK. The assertions expect all of this to be done by the time the button's
 * event returns.
 */
package com.raltetor.svassist.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.raltetor.svassist.checklist.BrowseButton;
import com.raltetor.svassist.checklist.PathWidgetFactory;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.tests.HostSupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The element picker, opened by the browse button of a file field (the dialogs that hold that field look for the project
 * browser under a hidden name), over two design projects.
 */
class ElementPickerDialogHostTest {

	@AfterEach
	void close() throws Exception {
		// Both projects are closed after every test, so the next test can create them again under
		// the same names.
		HostSupport.closeDesignProject("picked");
		HostSupport.closeDesignProject("other");
	}

	@Test
	void theBrowseButtonTakesTheElementPickedAmongThoseOfItsProject() throws Exception {
		HostSupport.designProject("picked", "top.sv", "module top;\n  alu u_alu();\nendmodule\n", "alu.v", "module alu;\nendmodule\n");
		HostSupport.designProject("other", "cpu.vhd", "entity cpu is\nend entity;\n", "bus.sv", "interface bus;\nendinterface\n");
		ICProject picked = EcProjectManager.getCProject("picked");
		Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		Composite field = new Composite(window, SWT.NONE);
		// The button's composite is a child of the workbench shell and is disposed once the pick
		// has been read.
		BrowseButton button = PathWidgetFactory.create(field, picked, picked, true);
		List<String> listed = new ArrayList<String>();
		List<ElementPickerDialog> pickers = new ArrayList<ElementPickerDialog>();
		// The timer is armed before the button is notified, because that call returns only after
		// the dialog has been answered.
		Display.getCurrent().timerExec(200, new Runnable() {
			@Override
			public void run() {
				// If no shell holds a picker yet, the loop finds nothing and the timer is rearmed
				// below.
				for (Shell dialog : window.getShells())
					if (dialog.getData() instanceof ElementPickerDialog) {
						pickers.add((ElementPickerDialog) dialog.getData());
						Tree tree = HostSupport.find(dialog, Tree.class).get(0);
						for (TreeItem item : tree.getItems())
							listed.add(item.getText());
						// setSelection fires no event in SWT, so the Selection is sent by hand and
						// the dialog records the choice.
						tree.setSelection(tree.getItem(0));
						tree.notifyListeners(SWT.Selection, null);
						HostSupport.press(dialog, IDialogConstants.OK_LABEL);
						// Returning without rearming stops the polling after the single answer.
						return;
					}
				Display.getCurrent().timerExec(200, this);
			}
		});
		button.notifyListeners(SWT.Selection, null);
		field.dispose();
		// Only top-level items are gathered, so a missing "other" shows that the other project was
		// left out.
		assertEquals(List.of("picked"), listed, "the other project is filtered out");
		assertSame(picked, button.getValue());
		assertEquals("picked", pickers.get(0).getSelectedText(), "confirmed without a mouse click");
	}
}
