/*
 * Runs the commands that act on whole design projects. Each test first gives a selection the
 * command must ignore or refuse, such as a file of the project or nothing at all, and then selects
 * the project itself. Every test uses its own project names, each with top.sv and alu.vhd, and
 * closes or deletes them at the end, so tests do not depend on one another. savedFiles reads back
 * which files a project file lists and in what order.
 */
package com.raltetor.svassist.ui.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.tests.HostSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

/** The commands on whole design projects, run on the project selected in the project explorer, as a menu click runs them. */
class ProjectCmdsHostTest {

	/** A design project of top.sv and alu.vhd, its folder */
	static File project(String name) throws Exception {
		// Returns the folder that holds the project's files.
		return HostSupport.designProject(name, HostSupport.TOP_AND_ALU);
	}

	static IProject handle(String name) {
		return EcProjectManager.getProjectHandle(name);
	}

	/** The files that the project file lists */
	private static List<String> savedFiles(File folder, String name) throws Exception {
		// Keeps the lines that begin with "file" and a tab, drops those five characters and keeps
		// the file name. For example, "file\t/x/top.sv" gives "top.sv". The order of the project
		// file is kept.
		return Files.readAllLines(new File(folder, name + ".hdlprj").toPath()).stream().filter(l -> l.startsWith("file\t"))
				.map(l -> new File(l.substring(5)).getName()).collect(Collectors.toList());
	}

	@Test
	void saveProjectWritesTheFilesOfTheSelectedProjectToItsProjectFile() throws Exception {
		File folder = project("save_prj");
		HostSupport.select(handle("save_prj").getFile("top.sv"), handle("save_prj").getFile("alu.vhd"));
		HostSupport.execute("SaveProjectCmd", null);
		// With only files selected, the command writes no file entries into the project file.
		assertEquals(List.of(), savedFiles(folder, "save_prj"));

		HostSupport.select(handle("save_prj"));
		HostSupport.execute("SaveProjectCmd", null);

		// With the project selected, both files are listed, top.sv before alu.vhd.
		assertEquals(List.of("top.sv", "alu.vhd"), savedFiles(folder, "save_prj"));
		HostSupport.closeDesignProject("save_prj");
	}

	@Test
	void closeProjectClosesEachSelectedProjectInAJob() throws Exception {
		project("close_a");
		project("close_b");
		HostSupport.select(handle("close_a").getFile("top.sv"));
		HostSupport.execute("CloseProjectCmd", null);
		HostSupport.waitForJobs();
		// A file of close_a is selected, so the project must stay open.
		assertTrue(EcProjectManager.isOpened("close_a"));

		HostSupport.select(handle("close_a"), handle("close_b"));
		HostSupport.execute("CloseProjectCmd", null);

		// Waits up to 30 seconds until both projects are closed in the engine and in the
		// workspace.
		assertTrue(HostSupport.waitFor(() -> !EcProjectManager.isOpened("close_a") && !EcProjectManager.isOpened("close_b")
				&& !handle("close_a").isOpen() && !handle("close_b").isOpen(), 30000));
		// deleteContent is false, so the projects leave the workspace but their files stay on
		// disk.
		handle("close_a").delete(false, true, null);
		handle("close_b").delete(false, true, null);
	}

	@Test
	void openProjectOpensTheProjectFileChosenInTheFileDialog() throws Exception {
		File folder = project("open_prj");
		// Saved before closing so that an .hdlprj file exists to be chosen later.
		EcProjectManager.saveProject("open_prj");
		HostSupport.closeDesignProject("open_prj");
		HostSupport.onNextFileDialog(null);
		HostSupport.execute("OpenCerteProjectWizardCmd", null);
		assertFalse(EcProjectManager.isOpened("open_prj"));
		// a design source chosen by mistake
		File source = new File(Files.createTempDirectory("notes").toFile(), "plain.sv");
		Files.writeString(source.toPath(), "module plain;\nendmodule\n");
		HostSupport.onNextFileDialog(source.getPath());
		HostSupport.execute("OpenCerteProjectWizardCmd", null);
		assertFalse(EcProjectManager.isOpened("plain"));
		assertEquals("module plain;\nendmodule\n", Files.readString(source.toPath()));

		HostSupport.onNextFileDialog(new File(folder, "open_prj.hdlprj").getPath());
		HostSupport.execute("OpenCerteProjectWizardCmd", null);

		assertTrue(EcProjectManager.getProject("open_prj").isFileInProject(new File(folder, "alu.vhd").getPath()));
		HostSupport.closeDesignProject("open_prj");
	}

	@Test
	void reloadProjectsParsesTheFilesOfTheSelectedProjectsAgain() throws Exception {
		File folder = project("reload_prj");
		File alu = new File(folder, "alu.vhd");
		assertNotNull(EcModelNative.getInstance().findUnit("alu", "reload_prj"));
		// the same length and time: only a new parse sees the change
		long time = alu.lastModified();
		// Every "alu" becomes "xyz", three letters for three, so the file keeps its length.
		Files.writeString(alu.toPath(), Files.readString(alu.toPath()).replace("alu", "xyz"));
		alu.setLastModified(time);
		HostSupport.select(handle("reload_prj").getFile("alu.vhd"));
		HostSupport.execute("ReloadProjectsCmd", null);
		// Selecting a file does not reparse, so the engine still has no unit xyz.
		assertNull(EcModelNative.getInstance().findUnit("xyz", "reload_prj"));

		HostSupport.select(EcProjectManager.getCProject("reload_prj"));
		// With the project selected, the files are parsed again and the renamed entity appears.
		HostSupport.execute("ReloadProjectsCmd", null);

		assertNotNull(EcModelNative.getInstance().findUnit("xyz", "reload_prj"));
		HostSupport.closeDesignProject("reload_prj");
	}

	@Test
	void genMakeFileWritesTheMakefileOfTheProjectsBuildTools() throws Exception {
		File folder = project("make_a");
		project("make_b");
		// With nothing selected, no Makefile may be written.
		HostSupport.select();
		HostSupport.execute("GenMakeFileCmd", null);
		HostSupport.waitForJobs();
		assertFalse(new File(folder, "Makefile").exists());

		HostSupport.select(handle("make_a"));
		HostSupport.execute("GenMakeFileCmd", null);
		HostSupport.waitForJobs();

		List<String> makefile = Files.readAllLines(new File(folder, "Makefile").toPath());
		// The first line of the Makefile must declare compile and clean as phony targets, and a
		// clean target must follow.
		assertEquals(".PHONY: compile clean", makefile.get(0));
		assertTrue(makefile.contains("clean:"), makefile.toString());
		HostSupport.closeDesignProject("make_a");
		HostSupport.closeDesignProject("make_b");
	}
}
