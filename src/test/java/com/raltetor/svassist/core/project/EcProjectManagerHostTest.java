/*
 * Creates a design project over a temporary folder, gives it a virtual folder, two files and a
 * VHDL library, saves and closes it, then opens it again from its project file and checks that all
 * of this came back. The project file path is read while the project is still open, since after
 * closing the manager no longer returns the project. At the end it closes the project and deletes
 * the workspace project without its contents on disk.
 */
package com.raltetor.svassist.core.project;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.model.EcVirtualFolder;
import com.raltetor.svassist.core.utils.EcBuildManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.junit.jupiter.api.Test;

/** Design projects, created, saved, closed and opened again through the project manager. */
class EcProjectManagerHostTest {

	@Test
	void projectKeepsItsFilesVirtualFolderAndLibraryWhenOpenedAgain() throws Exception {
		Path folder = Files.createTempDirectory("roundtrip");
		File top = folder.resolve("top.sv").toFile();
		File alu = folder.resolve("alu.vhd").toFile();
		Files.write(top.toPath(), "module top;\n  alu u1();\nendmodule\n".getBytes(StandardCharsets.UTF_8));
		Files.write(alu.toPath(), "entity alu is\nend entity;\n".getBytes(StandardCharsets.UTF_8));

		assertTrue(EcProjectManager.internalCreateCerteProject("roundtrip", folder.resolve("roundtrip.prj").toString(), "", null, true));
		EcProject project = EcProjectManager.getProject("roundtrip");
		// Virtual folder paths start with the project name, so rtl sits right under roundtrip.
		project.createVirtualFolder("rtl", new String[] { "roundtrip" });
		// top.sv goes into rtl, while alu.vhd goes to the project's top level.
		project.addNewFile(top.getPath(), folder.toString(), new String[] { "roundtrip", "rtl" });
		project.addNewFile(alu.getPath(), folder.toString(), new String[] { "roundtrip" });
		// Library work is VHDL, holds alu.vhd and is mapped to work_map; its properties come back
		// with the language at index 0 and the mapping at index 4.
		EcBuildManager.createNewBuildLibrary("roundtrip", "work", "vhdl", folder.toString(), new String[] { alu.getPath() },
				null, "work_map", true);
		String projectFile = EcProjectNative.getInstance().getProjectFilePath("roundtrip");
		EcProjectManager.saveProject("roundtrip");
		EcProjectManager.closeProject(EcProjectManager.getCProject("roundtrip"));
		assertNull(EcProjectManager.getProject("roundtrip"));
		assertFalse(EcProjectManager.getProjectHandle("roundtrip").isOpen());

		assertTrue(EcProjectManager.openProject(projectFile));
		project = EcProjectManager.getProject("roundtrip");
		assertTrue(project.isFileInProject(top.getPath()));
		assertTrue(project.isFileInProject(alu.getPath()));
		EcVirtualFolder rtl = EcVirtualFoldersManager.getVirtualFolder("roundtrip", new String[] { "roundtrip", "rtl" });
		assertNotNull(rtl);
		List<String> rtlFiles = new ArrayList<String>();
		// Files of a virtual folder come back as translation units; without sub-folders rtl gives
		// only top.sv.
		for (Object file : rtl.getFilesInVirtualFolder(false)) {
			rtlFiles.add(((ITranslationUnit) file).getLocation().toFile().getName());
		}
		assertEquals(List.of("top.sv"), rtlFiles);
		// The folder that holds top.sv, looked up by its path, must be the same rtl.
		assertEquals(rtl, EcVirtualFoldersManager.getContainingFolder(top.getPath(), "roundtrip"));
		assertArrayEquals(new String[] { "work" }, EcBuildManager.getAllLibraryNamesForProject("roundtrip"));
		assertEquals("work", project.getFileLibrary(alu.getPath()));
		String[] library = EcBuildManager.getLibraryProperties("roundtrip", "work");
		assertEquals("vhdl", library[0]);
		assertEquals("work_map", library[4]);
		EcProjectManager.closeProject(EcProjectManager.getCProject("roundtrip"));
		EcProjectManager.getProjectHandle("roundtrip").delete(false, true, null);
	}
}
