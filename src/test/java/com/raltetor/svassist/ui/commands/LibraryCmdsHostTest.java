/*
 * Tests the build-library commands on a design project that has two libraries, created in this
 * order: work (vhdl, holding alu.vhd) and gates (verilog, holding top.sv). library finds the
 * element that the library browser shows for a name in this project, and libraries returns the
 * project's library names in the order EcBuildManager gives them. Each test selects files, virtual
 * folders or library elements, runs a command, and reads back the library list, a file's library
 * or a library's properties.
 */
package com.raltetor.svassist.ui.commands;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.project.EcVirtualFoldersManager;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.tests.HostSupport;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The commands on the build libraries of a design project (as the library browser shows them): "work" holds a VHDL
 * entity and its architecture, "gates" a SystemVerilog module that instantiates it.
 */
class LibraryCmdsHostTest {

	private static final String PROJECT = "librarycmds";

	private File folder;

	@BeforeEach
	void design() throws Exception {
		folder = HostSupport.designProject(PROJECT, HostSupport.TOP_AND_ALU);
		// The creation order matters: the assertions on libraries() compare whole arrays in order.
		EcBuildManager.createNewBuildLibrary(PROJECT, "work", "vhdl", folder.getPath(), new String[] { path("alu.vhd") }, null, "");
		EcBuildManager.createNewBuildLibrary(PROJECT, "gates", "verilog", folder.getPath(), new String[] { path("top.sv") }, null, "");
	}

	@AfterEach
	void close() throws Exception {
		HostSupport.closeDesignProject(PROJECT);
	}

	private String path(String name) {
		return new File(folder, name).getPath();
	}

	/** The library's element of the library browser. */
	private static IEcElement library(String name) {
		// The browser roots can include libraries from other open projects, so the match also
		// checks the project name; null means no such library.
		for (Object element : EcModelNative.getInstance().getBrowserRootEcChildren(""))
			if (((IEcElement) element).getElementName().equals(name) && ((IEcElement) element).getCProject().getElementName().equals(PROJECT))
				return (IEcElement) element;
		return null;
	}

	private static String[] libraries() {
		return EcBuildManager.getAllLibraryNamesForProject(PROJECT);
	}

	@Test
	void addToBuildLibraryAddsTheSelectedFilesToTheLibraryItIsGiven() throws Exception {
		HostSupport.select(EcCoreUtilities.getTranslationUnit(PROJECT, path("alu.vhd")));
		// A name of a single space leaves alu.vhd in work, so the file is not moved when no
		// library is given.
		HostSupport.click("AddToBuildLibraryCmd", " ");
		assertEquals("work", EcProjectManager.getProject(PROJECT).getFileLibrary(path("alu.vhd")), "no library named");

		HostSupport.click("AddToBuildLibraryCmd", "gates");

		assertEquals("gates", EcProjectManager.getProject(PROJECT).getFileLibrary(path("alu.vhd")));
	}

	@Test
	void removeFromBuildLibraryTakesTheSelectedFilesAndTheFilesOfSelectedFoldersOutOfTheirLibraries() throws Exception {
		// With nothing selected, the command changes nothing.
		HostSupport.select();
		HostSupport.execute("RemoveFromBuildLibraryCmd", null);
		assertEquals("work", EcProjectManager.getProject(PROJECT).getFileLibrary(path("alu.vhd")), "nothing selected");

		HostSupport.select(EcCoreUtilities.getTranslationUnit(PROJECT, path("alu.vhd")));
		HostSupport.execute("RemoveFromBuildLibraryCmd", null);
		assertNull(EcProjectManager.getProject(PROJECT).getFileLibrary(path("alu.vhd")));

		EcProjectManager.getProject(PROJECT).createVirtualFolder("rtl", new String[] { PROJECT });
		// top.sv is placed in the virtual folder rtl, so that selecting the folder covers the
		// file.
		EcProjectManager.getProject(PROJECT).addNewFile(path("top.sv"), folder.getPath(), new String[] { PROJECT, "rtl" });
		HostSupport.select(EcVirtualFoldersManager.getVirtualFolder(PROJECT, new String[] { PROJECT, "rtl" }));
		HostSupport.execute("RemoveFromBuildLibraryCmd", null);
		assertNull(EcProjectManager.getProject(PROJECT).getFileLibrary(path("top.sv")));
	}

	@Test
	void editBuildLibraryRenamesTheSelectedLibraryToANameNoOtherHas() throws Exception {
		HostSupport.select(library("work"));
		boolean[] taken = new boolean[1];
		HostSupport.onNextShell(shell -> {
			// The name field is the one filled in with the current name, work.
			Text name = HostSupport.find(shell, Text.class).stream().filter(t -> t.getText().equals("work")).findFirst().get();
			name.setText("gates");
			// While the name equals another library's name, the default button is disabled; the
			// name is then changed to core, which no library has.
			taken[0] = !shell.getDefaultButton().isEnabled();
			name.setText("core");
			HostSupport.press(shell, IDialogConstants.OK_LABEL);
		});

		HostSupport.execute("EditBuildLibraryCmd", null);

		assertTrue(taken[0], "gates is another library's name");
		// The renamed library comes after gates in the list, and alu.vhd follows it to the new
		// name.
		assertArrayEquals(new String[] { "gates", "core" }, libraries());
		assertEquals("core", EcProjectManager.getProject(PROJECT).getFileLibrary(path("alu.vhd")));
		// The first property is still vhdl, so the rename keeps the library's language.
		assertEquals("vhdl", EcBuildManager.getLibraryProperties(PROJECT, "core")[0]);
	}

	@Test
	void removeBuildLibraryRemovesTheSelectedLibraryFromTheBuild() throws Exception {
		HostSupport.select(library("gates"));

		HostSupport.execute("RemoveBuildLibraryCmd", null);

		assertArrayEquals(new String[] { "work" }, libraries());
		// Only work remains, and top.sv, which was in gates, now has no library.
		assertNull(EcProjectManager.getProject(PROJECT).getFileLibrary(path("top.sv")));
	}

	@Test
	void deleteBuildLibraryDeletesEachSelectedLibraryAndNothingElse() throws Exception {
		// A file is selected together with both libraries; the command deletes both libraries but
		// leaves the file in the project.
		HostSupport.select(EcCoreUtilities.getTranslationUnit(PROJECT, path("top.sv")), library("work"), library("gates"));

		HostSupport.execute("DeleteBuildLibraryCmd", null);

		assertArrayEquals(new String[0], libraries());
		assertTrue(EcProjectManager.getProject(PROJECT).isFileInProject(path("top.sv")));
	}
}
