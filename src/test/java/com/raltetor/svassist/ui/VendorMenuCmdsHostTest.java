/*
 * Runs vendor commands by id on a selected design project, as the menus run them. The Vivado
 * import first runs the create/update command and lays out two IPs the way a Vivado project stores
 * them. It then answers the wizard the import command opens, adding one IP through
 * VendorImportWizardsHostTest.add and pressing Finish. The settings test runs four
 * compile-simulation-libraries commands and records the dialog each one opens.
 * HostSupport.onNextShell must be set before the command that opens the shell.
 */
package com.raltetor.svassist.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.tests.HostSupport;
import com.raltetor.svassist.ui.commands.VendorBaseCmd;
import com.raltetor.svassist.ui.commands.VendorTestProjects;
import com.raltetor.svassist.ui.preferences.dialogs.EcProjectPreferncesDialog;
import com.raltetor.svassist.vendor.Vendor;
import com.raltetor.svassist.vendor.VendorPreferences;
import com.raltetor.svassist.vendor.VendorRunSession;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.junit.jupiter.api.Test;

/** The vendor commands run from the menus on the selected project: the IP import that asks the user, the settings they open. */
class VendorMenuCmdsHostTest {

	/**
	 * The preference key of Vivado's program path; both tests create their projects with it.
	 */
	private static final String VIVADO = VendorPreferences.getKey(Vendor.Vivado, VendorPreferences.PROGRAM_PATH);

	/** An IP of the Vivado project: its folder holding IP.xci and sim/IP.v; the HDL file */
	private static File ip(File folder, String project, String name) throws Exception {
		// For project p and IP n, the layout is vivado/p.srcs/sources_1/ip/n, holding n.xci and
		// sim/n.v. For example, vivado_menu and fifo give
		// vivado/vivado_menu.srcs/sources_1/ip/fifo/sim/fifo.v.
		File ip = new File(folder, "vivado/" + project + ".srcs/sources_1/ip/" + name);
		new File(ip, "sim").mkdirs();
		// The .xci file holds only the IP's name and a newline.
		Files.writeString(new File(ip, name + ".xci").toPath(), name + "\n");
		File hdl = new File(ip, "sim/" + name + ".v");
		Files.writeString(hdl.toPath(), "module " + name + ";\nendmodule\n");
		return hdl;
	}

	@Test
	void vivadoImportAddsTheFilesOfTheIpThatTheUserChooses() throws Exception {
		VendorBaseCmd.clearisAPI(); // the scripts' runs of other tests are over: what follows is the user's
		File folder = VendorTestProjects.create("vivado_menu", VIVADO, VendorTestProjects.bin("vivado"));
		HostSupport.select(EcProjectManager.getCProject("vivado_menu"));
		HostSupport.execute("VivadoCreateUpdateCmd", null);
		// The create/update run's jobs finish before the IP folders are written.
		HostSupport.waitForJobs();
		File fifo = ip(folder, "vivado_menu", "fifo");
		File pll = ip(folder, "vivado_menu", "pll");
		HostSupport.onNextShell(shell -> {
			// The shell's data is its WizardDialog; its current page is cast to the import page,
			// so add can select fifo.
			VendorImportWizardsHostTest.add((ImportIPWizardPage) ((WizardDialog) shell.getData()).getCurrentPage(), "fifo");
			HostSupport.press(shell, IDialogConstants.FINISH_LABEL);
		});
		// the import's run is the first of a new Vivado console, as the workbench's first vendor run is
		IConsoleManager consoles = ConsolePlugin.getDefault().getConsoleManager();
		// Removes every console whose name is Vivado followed by the run session's console title.
		consoles.removeConsoles(Arrays.stream(consoles.getConsoles())
				.filter(c -> c.getName().equals(Vendor.Vivado + VendorRunSession.consoleTitle)).toArray(IConsole[]::new));
		HostSupport.execute("VivadoImportIPCmd", null);

		EcProject project = EcProjectManager.getProject("vivado_menu");
		// The import finishes asynchronously, so fifo is polled for up to thirty seconds; pll was
		// not chosen and must stay out.
		assertTrue(HostSupport.waitFor(() -> project.isFileInProject(fifo.getPath()), 30000));
		assertFalse(project.isFileInProject(pll.getPath()));
		VendorTestProjects.close("vivado_menu");
	}

	@Test
	void compileSimLibsCommandsOpenTheProjectSettings() throws Exception {
		VendorTestProjects.create("simlibs_menu", VIVADO, VendorTestProjects.bin("vivado"));
		HostSupport.select(EcProjectManager.getCProject("simlibs_menu"));
		List<Object> opened = new ArrayList<Object>();
		// Two Vivado and two Libero commands, each with and without its dialog variant, all run on
		// the same Vivado project.
		for (String command : List.of("VivadoCompileSimLibsCmd", "VivadoCompileSimLibsDialogCmd", "LiberoCompileSimLibsCmd",
				"LiberoCompileSimLibsDialogCmd")) {
			// A fresh handler is set before each command; it records the shell's data and closes
			// it as a project preferences dialog.
			HostSupport.onNextShell(shell -> {
				opened.add(shell.getData());
				((EcProjectPreferncesDialog) shell.getData()).close();
			});
			HostSupport.execute(command, null);
			HostSupport.waitForJobs();
		}
		// All four commands must open a shell, and each shell's data must be a project preferences
		// dialog; the message lists what was opened.
		assertEquals(4, opened.size());
		assertTrue(opened.stream().allMatch(d -> d instanceof EcProjectPreferncesDialog), opened.toString());
		VendorTestProjects.close("simlibs_menu");
	}
}
