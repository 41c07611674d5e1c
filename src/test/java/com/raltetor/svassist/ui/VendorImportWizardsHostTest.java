/*
 * Creates a vendor test project and writes two Verilog IP files into it. It then opens the Vivado
 * or Libero import wizard in a non-blocking dialog, adds one IP the way the user would, and
 * finishes. Only the chosen IP's file may join the design project. VendorMenuCmdsHostTest reuses
 * the static add helper to drive the same page from a menu command.
 */
package com.raltetor.svassist.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.commands.VendorTestProjects;
import com.raltetor.svassist.vendor.Vendor;
import com.raltetor.svassist.vendor.VendorPreferences;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

/** The import wizards that the vendors' import runs open, with the user adding one IP and finishing. */
class VendorImportWizardsHostTest {

	/**
	 * Creates the parent folders, then writes an empty module named after the file with ".v"
	 * removed; for example, ip/fifo/fifo.v gets module fifo.
	 */
	private static File write(File file) throws Exception {
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), "module " + file.getName().replace(".v", "") + ";\nendmodule\n");
		return file;
	}

	/** Adds the IP of that name to the import, as the user does */
	static void add(ImportIPWizardPage page, String choice) {
		// Selects the row whose text equals choice, through its data element, then fires Selection
		// on the add button as a click would. When no row matches, the click is still sent with
		// nothing newly selected.
		for (TableItem item : page.sourceViewer.getTable().getItems()) {
			if (item.getText().equals(choice))
				page.sourceViewer.setSelection(new StructuredSelection(item.getData()));
		}
		page.addButton.notifyListeners(SWT.Selection, new Event());
	}

	private static void chooseAndFinish(VendorImportCmdWizard wizard, String choice) {
		WizardDialog dialog = new WizardDialog(null, wizard);
		// Without blocking, the code works the page while the dialog is open; performFinish is
		// called directly instead of pressing Finish, and the dialog is closed afterwards.
		dialog.setBlockOnOpen(false);
		dialog.open();
		add(wizard.importPage, choice);
		assertTrue(wizard.performFinish());
		dialog.close();
	}

	@Test
	void vivadoWizardImportsTheFilesOfTheChosenIp() throws Exception {
		File folder = VendorTestProjects.create("vivado_wizard",
				VendorPreferences.getKey(Vendor.Vivado, VendorPreferences.PROGRAM_PATH), "");
		File fifo = write(new File(folder, "ip/fifo/fifo.v"));
		File pll = write(new File(folder, "ip/pll/pll.v"));
		// Each IP entry is the IP's name, a space and its file's path.
		String[] ipInfo = { "fifo " + fifo, "pll " + pll };

		chooseAndFinish(new VivadoImportCmdWizard(ipInfo, "IPs", folder.getPath(), "vivado_wizard", "vivado_wizard",
				new String[0], "HDL"), "fifo");

		EcProject project = EcProjectManager.getProject("vivado_wizard");
		assertTrue(project.isFileInProject(fifo.getPath()));
		assertFalse(project.isFileInProject(pll.getPath()));
		VendorTestProjects.close("vivado_wizard");
	}

	@Test
	void liberoWizardImportsTheHdlFilesOfTheChosenComponent() throws Exception {
		File folder = VendorTestProjects.create("libero_wizard",
				VendorPreferences.getKey(Vendor.Libero, VendorPreferences.PROGRAM_PATH), "");
		// Libero component files sit under libero/<project>/component/work/<component>, and the
		// wizard is given only the component names.
		File pll = write(new File(folder, "libero/libero_wizard/component/work/pll/pll.v"));
		File uart = write(new File(folder, "libero/libero_wizard/component/work/uart/uart.v"));

		chooseAndFinish(new LiberoImportCmdWizard("libero_wizard", new String[] { "pll", "uart" }, "IPs"), "pll");

		EcProject project = EcProjectManager.getProject("libero_wizard");
		assertTrue(project.isFileInProject(pll.getPath()));
		assertFalse(project.isFileInProject(uart.getPath()));
		VendorTestProjects.close("libero_wizard");
	}
}
