package com.raltetor.svassist.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * The element picker, opened by the browse button of a file field (the dialogs that hold that field look for the project
 * browser under a hidden name), over two design projects.
 */
class ElementPickerDialogHostTest {

	@Test
	void theBrowseButtonTakesTheElementPickedAmongThoseOfItsProject() throws Exception {
		HostSupport.designProject("picked", "top.sv", "module top;\n  alu u_alu();\nendmodule\n", "alu.v", "module alu;\nendmodule\n");
		HostSupport.designProject("other", "cpu.vhd", "entity cpu is\nend entity;\n", "bus.sv", "interface bus;\nendinterface\n");
		ICProject picked = EcProjectManager.getCProject("picked");
		System.out.println("[nav] projects made");
		org.eclipse.swt.widgets.Display.getCurrent().timerExec(60000, () -> { System.out.println("[nav] active " + org.eclipse.swt.widgets.Display.getCurrent().getActiveShell()); for (Shell sh : org.eclipse.swt.widgets.Display.getCurrent().getShells()) System.out.println("[nav] shell " + sh + " vis " + sh.isVisible()); System.exit(5); });
		Composite field = new Composite(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.NONE);
		BrowseButton button = PathWidgetFactory.create(field, picked, picked, true);
		List<String> listed = new ArrayList<String>();
		HostSupport.onNextShell(dialog -> {
			System.out.println("[nav] dialog " + dialog);
			Tree tree = HostSupport.find(dialog, Tree.class).get(0);
			for (TreeItem item : tree.getItems())
				listed.add(item.getText());
			tree.setSelection(tree.getItem(0));
			tree.notifyListeners(SWT.Selection, null);
			HostSupport.press(dialog, IDialogConstants.OK_LABEL);
		});
		button.notifyListeners(SWT.Selection, null);
		assertEquals(List.of("picked"), listed, "the other project is filtered out");
		assertSame(picked, button.getValue());

		HostSupport.onNextShell(dialog -> HostSupport.press(dialog, IDialogConstants.CANCEL_LABEL));
		button.notifyListeners(SWT.Selection, null);
		assertNull(button.getValue(), "cancelled");
		field.dispose();
		HostSupport.closeDesignProject("picked");
		HostSupport.closeDesignProject("other");
	}
}
