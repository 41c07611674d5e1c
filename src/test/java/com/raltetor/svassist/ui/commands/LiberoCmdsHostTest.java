/*
 * Calls the static doExecute entry points of the Libero commands directly with a project name,
 * without using the workbench. Projects come from VendorTestProjects.create, which sets the Libero
 * program path preference under PROGRAM_KEY to the program returned by
 * VendorTestProjects.bin("libero"). Assertions read the files that the program leaves in the
 * libero directory of the project folder, or the project's file list. Each test ends by closing
 * its project through VendorTestProjects.close.
 */
package com.raltetor.svassist.ui.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.vendor.Vendor;
import com.raltetor.svassist.vendor.VendorPreferences;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The Libero commands, run as scripts call them, against the Libero stand-in. */
class LiberoCmdsHostTest {

	/**
	 * The preference key is built from the vendor and the program-path setting.
	 */
	private static final String PROGRAM_KEY = VendorPreferences.getKey(Vendor.Libero, VendorPreferences.PROGRAM_PATH);

	@Test
	void createUpdateLinksTheProjectsHdlFilesIntoTheLiberoProject() throws Exception {
		File folder = VendorTestProjects.create("libero_create", PROGRAM_KEY, VendorTestProjects.bin("libero"));

		LiberoCreateUpdateCmd.doExecute("libero_create", null);

		// The .prjx lines are compared as a set, so neither their order nor repeated lines matter;
		// it must list exactly the two HDL files.
		assertEquals(Set.of(new File(folder, "top.sv").getPath(), new File(folder, "alu.v").getPath()),
				Set.copyOf(Files.readAllLines(new File(folder, "libero/libero_create/libero_create.prjx").toPath())));
		// The journal file has to begin with the script header line.
		assertTrue(Files.readString(new File(folder, "libero/libero.jou").toPath()).startsWith("# libero SCRIPT:"));
		VendorTestProjects.close("libero_create");
	}

	@Test
	void importIpAddsTheHdlFilesOfTheNamedComponentsOnly() throws Exception {
		File folder = VendorTestProjects.create("libero_import", PROGRAM_KEY, VendorTestProjects.bin("libero"));
		// Two components sit under component/work: pll holds a Verilog file and a .cxf file, and
		// uart holds only a Verilog file.
		File work = new File(folder, "libero/libero_import/component/work");
		new File(work, "pll").mkdirs();
		new File(work, "uart").mkdirs();
		File pll = new File(work, "pll/pll.v");
		File uart = new File(work, "uart/uart.v");
		Files.writeString(pll.toPath(), "module pll;\nendmodule\n");
		Files.writeString(new File(work, "pll/pll.cxf").toPath(), "pll\n");
		Files.writeString(uart.toPath(), "module uart;\nendmodule\n");

		// Only pll is named, so only pll.v should join the project: its .cxf file is not an HDL
		// file, and uart was not named.
		LiberoImportIPCmd.doExecute("libero_import", new String[] { "pll" });

		EcProject project = EcProjectManager.getProject("libero_import");
		assertTrue(project.isFileInProject(pll.getPath()));
		assertFalse(project.isFileInProject(new File(work, "pll/pll.cxf").getPath()));
		assertFalse(project.isFileInProject(uart.getPath()));
		VendorTestProjects.close("libero_import");
	}
}
