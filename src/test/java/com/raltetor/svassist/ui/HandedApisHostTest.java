/*
 * Runs, inside the workbench, three entry points the plug-in offers outside its own views. The
 * first creates browsers through the test API and looks up elements through the command API. The
 * second writes a file into the register generator's folder and checks that updateAfterGeneration
 * takes it into the design project. The third changes the workspace under a design project by
 * deleting a file and then closing the project, and waits for the design project's state to
 * follow. Each test creates and removes its own design projects.
 */
package com.raltetor.svassist.ui;

import static com.raltetor.svassist.tests.HostSupport.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.cmdapi.UiCommandHandler;
import com.raltetor.svassist.cmdapi.views.ViewLayouts;
import com.raltetor.svassist.core.api.EcTestAPIs;
import com.raltetor.svassist.core.api.EcTestAPIsAccess;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.tests.HostSupport;
import com.raltetor.svassist.ui.ra.EcRegisterAssistantIntegration;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/**
 * What the plug-in hands to outside callers: the test and command APIs of the browsers (to scripts), the register
 * generator's view of a design project, and the listener of each design project's workspace changes.
 */
class HandedApisHostTest {

	/**
	 * Test scripts create browsers by name; the browsers are found again by an id whose parts are hidden (blank), so
	 * what scripts ask of a browser's nodes is limited by them.
	 */
	@Test
	void testScriptsCreateABrowserUnderANewNameOnly() throws Exception {
		EcTestAPIs tests = EcTestAPIsAccess.getEcTestAPIsProvider();

		// A first creation returns true, opens a BROWSER view whose secondary id is the name, and
		// adds a dialog settings section of that name.
		assertTrue(tests.createNewBrowser("Registers"));
		assertNotNull(page().findViewReference(ViewLayouts.BROWSER, "Registers"));
		assertNotNull(EcUiPlugin.getDefault().getDialogSettingsByName(EcUiPlugin.SectionNames.CUSTOME_BROWSER).getSection("Registers"),
				"kept for the next start");
		// The same name is refused a second time, and so are a blank name and a name holding a
		// colon.
		assertFalse(tests.createNewBrowser("Registers"));
		assertFalse(tests.createNewBrowser(" "));
		assertFalse(tests.createNewBrowser("a:b"));
		// the search results are dumped from the Search view only
		assertFalse(tests.dumpBrowser("", File.createTempFile("search", ".txt").getPath()));

		assertTrue(EcCommandCallbacks.getEcUICommandAPIsProvider() instanceof UiCommandHandler);
		// An unknown browser name yields null, not an exception.
		assertNull(EcCommandCallbacks.getEcUICommandAPIsProvider().getElement("No such browser", new String[] { "top" }));
		// The view is hidden so that later tests do not meet it.
		page().hideView(page().findViewReference(ViewLayouts.BROWSER, "Registers"));
	}

	@Test
	void theRegistersAGeneratorWritesJoinTheDesignProject() throws Exception {
		// top.sv instantiates regs, which exists only once the generated file is written below.
		File folder = HostSupport.designProject("registers", "top.sv", "module top;\n  regs u_regs();\nendmodule\n", "alu.sv",
				"module alu;\nendmodule\n");
		EcRegisterAssistantIntegration project = new EcRegisterAssistantIntegration(EcProjectManager.getCProject("registers"));
		// The generated file is placed in the folder that getRAProjectLocation returns for this
		// design project.
		File generated = new File(project.getRAProjectLocation(), "regs.sv");
		Files.writeString(generated.toPath(), "module regs;\nendmodule\n");

		// The test expects this call to pull regs.sv into the design project; a
		// NullProgressMonitor is enough here.
		project.updateAfterGeneration(new NullProgressMonitor());

		assertTrue(EcProjectManager.getProject("registers").isFileInProject(generated.getPath()));
		// The files the project already held stay in it.
		assertTrue(EcProjectManager.getProject("registers").isFileInProject(new File(folder, "top.sv").getPath()));
		HostSupport.closeDesignProject("registers");
	}

	@Test
	void aDeletedFileLeavesItsLibraryAndAClosedWorkspaceProjectClosesTheDesign() throws Exception {
		File folder = HostSupport.designProject("watched", "top.sv", "module top;\n  alu u_alu();\nendmodule\n");
		File vhdl = new File(folder, "alu.vhd");
		Files.writeString(vhdl.toPath(), "entity alu is\nend alu;\narchitecture rtl of alu is\nbegin\nend rtl;\n");
		EcProject design = EcProjectManager.getProject("watched");
		design.createVirtualFolder("rtl", new String[] { "watched" });
		design.addNewFile(vhdl.getPath(), folder.getPath(), new String[] { "watched", "rtl" });
		IProject project = EcProjectManager.getProjectHandle("watched");
		// The refresh makes alu.vhd, written on disk after the project was created, a workspace
		// resource before getFile and delete use it.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		IFile alu = project.getFile("alu.vhd");
		// The build library calls key the file by its portable location string.
		String path = alu.getLocation().toPortableString();
		// This creates a library "work" that holds only alu.vhd, which the next line confirms.
		EcBuildManager.createNewBuildLibrary("watched", "work", "vhdl", folder.getPath(), new String[] { path }, "", "", false);
		assertEquals("work", EcProjectManager.getProject("watched").getFileLibrary(path));

		// The file is deleted through the workspace API, so the change reaches the design
		// project's workspace listener.
		alu.delete(true, null);
		// The update may run later in a job, so the test waits for jobs and then polls for up to
		// 10 seconds.
		HostSupport.waitForJobs();

		// the project keeps the file, now missing, out of its build library
		assertTrue(HostSupport.waitFor(() -> EcProjectManager.getProject("watched").getFileLibrary(path) == null, 10000));
		// The file leaves its library but stays listed in the project.
		assertTrue(EcProjectManager.getProject("watched").isFileInProject(vhdl.getPath()));

		// Closing the workspace project makes getProject return null for the design.
		project.close(null);
		HostSupport.waitForJobs();
		assertTrue(HostSupport.waitFor(() -> EcProjectManager.getProject("watched") == null, 10000));
		// deleteContent is false, so the files stay on disk, and force is true.
		project.delete(false, true, null);
	}
}
