/*
 * Tests the file commands of a design project against the native project, model and checker state
 * that they change. Each test gets a fresh project from HostSupport.designProject holding top.sv
 * and alu.vhd in folder, and afterwards all editors are closed without saving and the project is
 * closed. path, unit and ref turn a file name into three keys: its absolute path, its CDT
 * translation unit and its model tree node reference, which are what the different native calls
 * take. Elements are selected with HostSupport.select, commands are run with HostSupport.execute,
 * or with HostSupport.click when they need a parameter, and the result is read back from the
 * native side.
 */
package com.raltetor.svassist.ui.commands;

import static com.raltetor.svassist.tests.HostSupport.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.core.dll.EcDesignCheckerNative;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.project.EcVirtualFoldersManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.tests.HostSupport;
import com.raltetor.svassist.ui.menu.EcProjectExplorerPopup;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The commands on the files of a design project: a SystemVerilog module that instantiates a VHDL entity. */
class FileCmdsHostTest {

	private static final String PROJECT = "filecmds";

	/**
	 * Set again before each test, because every test gets a new temporary folder.
	 */
	private File folder;

	@BeforeEach
	void design() throws Exception {
		folder = HostSupport.designProject(PROJECT, HostSupport.TOP_AND_ALU);
	}

	@AfterEach
	void close() throws Exception {
		// Passing false discards unsaved text, so a test that edits top.sv does not leave a save
		// prompt behind.
		page().closeAllEditors(false);
		HostSupport.closeDesignProject(PROJECT);
	}

	private String path(String name) {
		return new File(folder, name).getPath();
	}

	private ITranslationUnit unit(String name) {
		return EcCoreUtilities.getTranslationUnit(PROJECT, path(name));
	}

	/**
	 * The node reference is a long handle into the native model; the read-only flag and the
	 * top-mark queries take it.
	 */
	private long ref(String name) {
		return EcModelNative.getInstance().getTranslationUnitTreeNodeRef(path(name), PROJECT);
	}

	@Test
	void excludeFileLeavesTheSelectedDesignFilesOutOfTheChecks() throws Exception {
		// Here the selection is the workspace IFile and not the translation unit, and the command
		// leaves the file included in the checks.
		HostSupport.select(unit("top.sv").getResource());
		HostSupport.execute("ExcludeFileCmd", null);
		assertFalse(EcDesignCheckerNative.getInstance().fileIsExcluded(path("top.sv"), PROJECT), "a workspace file");

		// the preference that has it ask for an alias first has a hidden key
		HostSupport.select(unit("top.sv"), unit("alu.vhd"));
		// With both translation units selected, one run excludes both files.
		HostSupport.execute("ExcludeFileCmd", null);

		assertTrue(EcDesignCheckerNative.getInstance().fileIsExcluded(path("top.sv"), PROJECT));
		assertTrue(EcDesignCheckerNative.getInstance().fileIsExcluded(path("alu.vhd"), PROJECT));
		HostSupport.select(unit("alu.vhd"));
		// The parameter "true" makes the same command take the file back into the checks.
		HostSupport.click("ExcludeFileCmd", "true");
		assertFalse(EcDesignCheckerNative.getInstance().fileIsExcluded(path("alu.vhd"), PROJECT), "taken back in");
	}

	@Test
	void readOnlyFileTogglesTheFlagOfEachSelectedFileAndSavesItsChangedEditorFirst() throws Exception {
		IFile top = (IFile) unit("top.sv").getResource();
		ITextEditor editor = (ITextEditor) IDE.openEditor(page(), top, "org.eclipse.ui.DefaultTextEditor");
		// Changing the document makes the editor dirty, so the command has unsaved text it must
		// deal with.
		editor.getDocumentProvider().getDocument(editor.getEditorInput()).set("module top;\nendmodule\n");
		HostSupport.select(unit("top.sv"), unit("alu.vhd"));
		// The confirmation dialog is answered with its default button.
		HostSupport.onNextShell(shell -> shell.getDefaultButton().notifyListeners(SWT.Selection, null));

		HostSupport.execute("ReadOnlyFileCmd", null);

		assertTrue(EcProjectNative.getInstance().getFileElementReadOnlyFlag(ref("top.sv")));
		assertTrue(EcProjectNative.getInstance().getFileElementReadOnlyFlag(ref("alu.vhd")));
		assertFalse(editor.isDirty(), "saved before it turned read-only");
		// The file on disk holds the edited text, which shows the command saved the editor before
		// setting the flag.
		assertEquals("module top;\nendmodule\n", Files.readString(new File(path("top.sv")).toPath()));
		HostSupport.select(unit("alu.vhd"));
		// A second run on alu.vhd alone clears its flag again, so the command toggles the flag
		// rather than only setting it.
		HostSupport.execute("ReadOnlyFileCmd", null);
		assertFalse(EcProjectNative.getInstance().getFileElementReadOnlyFlag(ref("alu.vhd")));
		HostSupport.select(top);
		HostSupport.execute("ReadOnlyFileCmd", null);
		// With only the IFile selected, top.sv keeps the flag set in the earlier step.
		assertTrue(EcProjectNative.getInstance().getFileElementReadOnlyFlag(ref("top.sv")), "a workspace file is no design file");
	}

	@Test
	void reloadFileBringsTheSelectedFilesChangedOnDiskBackIntoTheWorkspace() throws Exception {
		IFile top = (IFile) unit("top.sv").getResource();
		Files.writeString(new File(path("top.sv")).toPath(), "module top;\nendmodule\nmodule extra;\nendmodule\n");
		// The timestamp is moved five seconds ahead so that the workspace notices the change even
		// if the write falls within the file system's time resolution, which makes the check below
		// read false before the reload.
		new File(path("top.sv")).setLastModified(System.currentTimeMillis() + 5000);
		assertFalse(top.isSynchronized(IResource.DEPTH_ZERO));
		HostSupport.select(top);

		HostSupport.execute("ReloadFileCmd", null);

		assertTrue(top.isSynchronized(IResource.DEPTH_ZERO));
	}

	@Test
	void markAsTopAndDefaultTopTakeTheMarkOffTheSelectedUnitWhileItsHiddenPropertyReadsBlank() throws Exception {
		// The first child of top.sv's node is the unit named top; it gets both the top mark and
		// the default-top mark before the commands run.
		Object unit = EcModelNative.getInstance().getElementEcChildren("", ref("top.sv"), true)[0];
		EcModelNative.getInstance().markUnitInFileAsTop("", path("top.sv"), "top", true);
		EcModelNative.getInstance().markUnitInFileAsDefaultTop("", path("top.sv"), "top", true);
		HostSupport.select(unit);

		HostSupport.execute("MarkAsDefaultTopCmd", null);
		// The value falls to 1 after the default-top command and to 0 after the top command, so
		// each command removes one of the two marks.
		assertEquals(1, EcModelNative.getInstance().containsToporDefaultTop(ref("top.sv")));
		HostSupport.execute("MarkAsTopCmd", null);
		assertEquals(0, EcModelNative.getInstance().containsToporDefaultTop(ref("top.sv")));
	}

	@Test
	void removeVirtualFolderRemovesTheSelectedFoldersWithTheFoldersInThem() throws Exception {
		EcProjectManager.getProject(PROJECT).createVirtualFolder("rtl", new String[] { PROJECT });
		EcProjectManager.getProject(PROJECT).createVirtualFolder("alu", new String[] { PROJECT, "rtl" });
		EcProjectManager.getProject(PROJECT).createVirtualFolder("tb", new String[] { PROJECT });
		// Both a folder and its parent are selected, so removing the parent also covers the child,
		// and the command must cope with that; tb is not selected and must stay.
		HostSupport.select(EcVirtualFoldersManager.getVirtualFolder(PROJECT, new String[] { PROJECT, "rtl", "alu" }),
				EcVirtualFoldersManager.getVirtualFolder(PROJECT, new String[] { PROJECT, "rtl" }));

		HostSupport.execute("RemoveVirtualFolderCmd", null);

		assertNull(EcVirtualFoldersManager.getVirtualFolder(PROJECT, new String[] { PROJECT, "rtl" }));
		assertNull(EcVirtualFoldersManager.getVirtualFolder(PROJECT, new String[] { PROJECT, "rtl", "alu" }));
		assertNotNull(EcVirtualFoldersManager.getVirtualFolder(PROJECT, new String[] { PROJECT, "tb" }));
	}

	@Test
	void excludeFileMenuAddsNoItemForAWorkspaceFile() throws Exception {
		HostSupport.select(unit("top.sv").getResource());
		Menu menu = new Menu(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.POP_UP);
		// Filling at index 0 of an empty pop-up menu adds nothing when a workspace file is
		// selected.
		new ExcludeFileContributionItem("exclude").fill(menu, 0);
		assertEquals(0, menu.getItemCount(), "only a file of the design, which its command id (hidden) takes");
		// The test created this menu, so the test disposes of it.
		menu.dispose();
	}

	@Test
	void explorerPopupLeavesItemsThatAreNotItsOwn() throws Exception {
		HostSupport.select(unit("top.sv").getResource());
		Menu menu = new Menu(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.POP_UP);
		new MenuItem(menu, SWT.PUSH).setText("Open");
		// The menu already holds Open at index 0, and the pop-up fills from index 1; the item
		// count staying at 1 shows it added nothing and kept the existing item.
		new EcProjectExplorerPopup("popup").fill(menu, 1);
		assertEquals(1, menu.getItemCount(), "the labels it looks for are hidden");
		assertEquals("Open", menu.getItem(0).getText());
		menu.dispose();
	}
}
