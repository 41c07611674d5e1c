/*
 * Calls the Vivado commands' static entry points directly, each on its own vendor test project
 * whose program preference points at the vivado binary from VendorTestProjects.bin, then reads
 * what the run leaves under the project's vivado folder and in the project model. Each test
 * creates its project with VendorTestProjects.create and closes it at its end. The last test
 * drives a VivadoRunSession through a recording VendorListener to check which callbacks a run
 * makes when opening fails, the program path is wrong or the listener refuses.
 */
package com.raltetor.svassist.ui.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.project.EcVirtualFoldersManager;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.tests.HostSupport;
import com.raltetor.svassist.vendor.Vendor;
import com.raltetor.svassist.vendor.VendorListener;
import com.raltetor.svassist.vendor.VendorPreferences;
import com.raltetor.svassist.vendor.VendorUtils;
import com.raltetor.svassist.vendor.vivado.VivadoRunSession;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The Vivado commands, run as scripts call them, against the Vivado stand-in. */
class VivadoCmdsHostTest {

	/**
	 * Preference key of the Vivado program path, set per project by create and changed by the
	 * failure test.
	 */
	private static final String PROGRAM_KEY = VendorPreferences.getKey(Vendor.Vivado, VendorPreferences.PROGRAM_PATH);

	@Test
	void createUpdateMakesTheVivadoProjectOfTheProjectsHdlFiles() throws Exception {
		File folder = VendorTestProjects.create("vivado_create", PROGRAM_KEY, VendorTestProjects.bin("vivado"));
		File vivado = new File(folder, "vivado");

		VivadoCreateUpdateCmd.doExecute("vivado_create", null);

		// Lines are compared as a set, so the order in which the project's HDL files, top.sv and
		// alu.v, were written does not matter.
		assertEquals(Set.of(new File(folder, "top.sv").getPath(), new File(folder, "alu.v").getPath()),
				Set.copyOf(Files.readAllLines(new File(vivado, "vivado_create.xpr").toPath())));
		String journal = Files.readString(new File(vivado, "vivado.jou").toPath());
		// The journal starts with the batch command sourcing the generated script, whose name is
		// the project name followed by "_Create.tcl", here "vivado_create_Create.tcl".
		assertTrue(journal.startsWith("# vivado -mode batch -source " + new File(vivado, "vivado_create_Create.tcl")), journal);
		assertTrue(journal.contains("create_project {vivado_create}"), journal);
		VendorTestProjects.close("vivado_create");
	}

	@Test
	void createAndImportAddsTheFilesOfTheNamedIpToTheProject() throws Exception {
		File folder = VendorTestProjects.create("vivado_import", PROGRAM_KEY, VendorTestProjects.bin("vivado"));
		// Lays out an IP named fifo as Vivado keeps it: fifo.xci under srcs/sources_1/ip/fifo and
		// a simulation source in its sim folder.
		File ip = new File(folder, "vivado/vivado_import.srcs/sources_1/ip/fifo");
		new File(ip, "sim").mkdirs();
		Files.writeString(new File(ip, "fifo.xci").toPath(), "fifo\n");
		File fifo = new File(ip, "sim/fifo.v");
		Files.writeString(fifo.toPath(), "module fifo;\nendmodule\n");

		VivadoCreateImportIPCmd.doExecute("vivado_import", new String[] { "fifo" }, new String[0]);

		EcProject project = EcProjectManager.getProject("vivado_import");
		assertTrue(project.isFileInProject(fifo.getPath()));
		assertTrue(project.isFileInProject(new File(ip, "fifo.xci").getPath()));
		// The IP's files must land in the virtual folder whose path is the project name followed
		// by VendorUtils.IPS_FOLDER.
		assertEquals(EcVirtualFoldersManager.getVirtualFolder("vivado_import", new String[] { "vivado_import", VendorUtils.IPS_FOLDER }),
				EcVirtualFoldersManager.getContainingFolder(fifo.getPath(), "vivado_import"));

		// the same run from the API, which takes the selected project while no element has the focus
		File pll = new File(ip.getParentFile(), "pll/sim/pll.v");
		pll.getParentFile().mkdirs();
		Files.writeString(new File(ip.getParentFile(), "pll/pll.xci").toPath(), "pll\n");
		Files.writeString(pll.toPath(), "module pll;\nendmodule\n");
		// doExecuteOp takes no project name, so selecting the C project gives it the project to
		// run on.
		HostSupport.select(EcProjectManager.getCProject("vivado_import"));
		VivadoCreateImportIPCmd.doExecuteOp(new String[] { "pll" });
		assertTrue(project.isFileInProject(pll.getPath()));
		VendorTestProjects.close("vivado_import");
	}

	@Test
	void compileSimLibsMapsTheCompiledLibrariesIntoTheProject() throws Exception {
		File folder = VendorTestProjects.create("vivado_simlib", PROGRAM_KEY, VendorTestProjects.bin("vivado"));
		// An existing unisim folder under simlib is what should come back as a library name of the
		// project.
		new File(folder, "vivado/simlib/unisim").mkdirs();

		VivadoCompileSimLibsCmd.doExecute("vivado_simlib", new File(folder, "vivado/simlib").getPath(), false, false);
		VendorTestProjects.dispatchEvents();

		assertTrue(Arrays.asList(EcBuildManager.getAllLibraryNamesForProject("vivado_simlib")).contains("unisim"));
		VendorTestProjects.close("vivado_simlib");
	}

	/** Records what a session tells its listener. */
	private static class Listener implements VendorListener {
		/**
		 * Callbacks are appended in call order, so a full run reads "pre post end"; run is the
		 * answer preProcessingActions gives, and false refuses the run.
		 */
		final StringBuilder calls = new StringBuilder();
		boolean run = true;

		public boolean preProcessingActions() {
			calls.append("pre ");
			return run;
		}

		public void postProcessingActions() {
			calls.append("post ");
		}

		public void postProcessingActionsUpNormal() {
			calls.append("end");
		}
	}

	@Test
	void aRunThatFailsHasNoProgramOrIsCancelledEndsWithoutSuccess() throws Exception {
		File folder = VendorTestProjects.create("vivado_fail", PROGRAM_KEY, VendorTestProjects.bin("vivado"));
		Listener listener = new Listener();
		VivadoRunSession session = (VivadoRunSession) VendorUtils.getInstance().createVendorSession(Vendor.Vivado,
				EcProjectManager.getCProject("vivado_fail"), listener);

		// Without a Vivado project to open the program still runs and writes its journal, but the
		// listener gets only "pre end", with no post call.
		session.runAnalysis(VivadoRunSession.Operation.ImportIP); // there is no Vivado project to open
		assertEquals("pre end", listener.calls.toString());
		assertTrue(new File(folder, "vivado/vivado.jou").exists());

		// A program path that points at nothing also ends with "pre end" and leaves no project
		// file.
		EcPreferencesStoreMgr.getInstance().setPreferenceValue(PROGRAM_KEY, new File(folder, "none").getPath(), "vivado_fail");
		listener.calls.setLength(0);
		session.runAnalysis(VivadoRunSession.Operation.Create);
		assertEquals("pre end", listener.calls.toString());
		assertFalse(new File(folder, "vivado/vivado_fail.xpr").exists());

		EcPreferencesStoreMgr.getInstance().setPreferenceValue(PROGRAM_KEY, VendorTestProjects.bin("vivado"), "vivado_fail");
		listener.calls.setLength(0);
		// With the program path back but the listener refusing, the session stops right after "pre
		// " and creates nothing.
		listener.run = false;
		session.runAnalysis(VivadoRunSession.Operation.Create);
		assertEquals("pre ", listener.calls.toString());
		assertFalse(new File(folder, "vivado/vivado_fail.xpr").exists());
		VendorTestProjects.close("vivado_fail");
	}
}
