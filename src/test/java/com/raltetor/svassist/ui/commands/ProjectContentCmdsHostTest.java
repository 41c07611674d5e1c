/*
 * Runs the commands that add virtual folders, files and build libraries to a design project, each
 * on a project from ProjectCmdsHostTest.project selected through HostSupport.select. Dialogs are
 * answered by handlers registered before HostSupport.execute; a dialog opened from inside another
 * is answered through onNextShellOver, registered before the button that opens it is clicked. Most
 * tests first run the command with a cancelled or empty answer and check that nothing was added,
 * then run a real answer and check the state in EcProjectManager, EcVirtualFoldersManager or
 * EcBuildManager. handle, inProject and cancel are shorthands the tests share.
 */
package com.raltetor.svassist.ui.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.project.EcVirtualFoldersManager;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.tests.HostSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/** The commands that add files, folders and libraries to the selected design project, answered as a user does. */
class ProjectContentCmdsHostTest {

	private static IProject handle(String name) {
		return EcProjectManager.getProjectHandle(name);
	}

	private static boolean inProject(String name, File file) {
		return EcProjectManager.getProject(name).isFileInProject(file.getPath());
	}

	private static void cancel(Shell shell) {
		HostSupport.press(shell, IDialogConstants.CANCEL_LABEL);
	}

	@Test
	void createNewVirtualFolderAddsTheNamedFolderUnderTheSelectedProject() throws Exception {
		ProjectCmdsHostTest.project("vfolder_prj");
		HostSupport.select(EcProjectManager.getCProject("vfolder_prj"));
		boolean[] okEnabled = new boolean[2];
		HostSupport.onNextShell(shell -> {
			Text name = HostSupport.find(shell, Text.class).get(0);
			// A leading space leaves OK disabled and "rtl" enables it, which okEnabled records
			// before OK is pressed.
			name.setText(" rtl");
			okEnabled[0] = shell.getDefaultButton().isEnabled();
			name.setText("rtl");
			okEnabled[1] = shell.getDefaultButton().isEnabled();
			HostSupport.press(shell, IDialogConstants.OK_LABEL);
		});
		HostSupport.execute("CreateNewVirtualFolderCmd", null);

		assertFalse(okEnabled[0]);
		assertTrue(okEnabled[1]);
		// A virtual folder's path lists the project name first and then the folder names below it.
		assertNotNull(EcVirtualFoldersManager.getVirtualFolder("vfolder_prj", new String[] { "vfolder_prj", "rtl" }));
		// a plain workspace project, not an element of the C model, gets no folder
		HostSupport.select(handle("vfolder_prj"));
		HostSupport.onNextShell(shell -> {
			HostSupport.find(shell, Text.class).get(0).setText("sim");
			HostSupport.press(shell, IDialogConstants.OK_LABEL);
		});
		HostSupport.execute("CreateNewVirtualFolderCmd", null);
		assertNull(EcVirtualFoldersManager.getVirtualFolder("vfolder_prj", new String[] { "vfolder_prj", "sim" }));
		HostSupport.closeDesignProject("vfolder_prj");
	}

	@Test
	void addAllFilesAddsTheFilesUnderTheSelectedFolderToTheVirtualFolderChosen() throws Exception {
		File folder = ProjectCmdsHostTest.project("addall_prj");
		File rtl = new File(folder, "rtl");
		rtl.mkdir();
		File regs = new File(rtl, "regs.sv");
		Files.writeString(regs.toPath(), "module regs;\nendmodule\n");
		// The refresh makes the rtl folder written on disk a workspace resource before it is
		// selected.
		handle("addall_prj").refreshLocal(IResource.DEPTH_INFINITE, null);
		// hdl is the virtual folder that the second run picks as the target.
		EcProjectManager.getProject("addall_prj").createVirtualFolder("hdl", new String[] { "addall_prj" });
		HostSupport.select(handle("addall_prj").getFolder("rtl"));
		HostSupport.onNextShell(ProjectContentCmdsHostTest::cancel);
		HostSupport.execute("EcAddAllFilesToProjectCmd", null);
		// The first run is cancelled, so regs.sv is still outside the project.
		assertFalse(inProject("addall_prj", regs));

		HostSupport.onNextShell(shell -> {
			Tree tree = HostSupport.find(shell, Tree.class).get(0);
			for (TreeItem project : tree.getItems())
				if (project.getText().equals("addall_prj")) {
					Event expand = new Event();
					expand.item = project;
					// An Expand event with its item set makes the tree fill the project's
					// children. The first child is then selected, which the later assertion
					// expects to be hdl.
					tree.notifyListeners(SWT.Expand, expand);
					tree.setSelection(project.getItems()[0]);
				}
			HostSupport.press(shell, IDialogConstants.OK_LABEL);
		});
		HostSupport.execute("EcAddAllFilesToProjectCmd", null);

		assertTrue(inProject("addall_prj", regs));
		// regs.sv must land in hdl, the virtual folder chosen in the tree.
		assertEquals(EcVirtualFoldersManager.getVirtualFolder("addall_prj", new String[] { "addall_prj", "hdl" }),
				EcVirtualFoldersManager.getContainingFolder(regs.getPath(), "addall_prj"));
		// cancelled, the next run adds nothing
		File fifo = new File(rtl, "fifo.sv");
		Files.writeString(fifo.toPath(), "module fifo;\nendmodule\n");
		HostSupport.onNextShell(ProjectContentCmdsHostTest::cancel);
		HostSupport.execute("EcAddAllFilesToProjectCmd", null);
		assertFalse(inProject("addall_prj", fifo));
		HostSupport.closeDesignProject("addall_prj");
	}

	@Test
	void importFromFileListAddsTheFilesTheChosenListNames() throws Exception {
		File folder = ProjectCmdsHostTest.project("filelist_prj");
		File regs = new File(folder, "regs.sv");
		Files.writeString(regs.toPath(), "module regs;\nendmodule\n");
		File list = new File(folder, "files.f");
		// The list holds a comment line and two names relative to its folder; regs.sv is the one
		// not yet in the project.
		Files.writeString(list.toPath(), "# the design\nregs.sv\ntop.sv\n");
		HostSupport.select(EcProjectManager.getCProject("filelist_prj"));
		// A null answer stands for a cancelled file dialog, so the first run adds nothing.
		HostSupport.onNextFileDialog(null);
		HostSupport.execute("ImportFromFileListCmd", null);
		assertFalse(inProject("filelist_prj", regs));

		HostSupport.onNextFileDialog(list.getPath());
		HostSupport.execute("ImportFromFileListCmd", null);

		assertTrue(inProject("filelist_prj", regs));
		HostSupport.closeDesignProject("filelist_prj");
	}
	@Test
	void newBuildLibraryCreatesTheLibraryOfTheFilesAndMappingGiven() throws Exception {
		File folder = ProjectCmdsHostTest.project("library_prj");
		File alu = new File(folder, "alu.vhd");
		File top = new File(folder, "top.sv");
		// An empty library "work" is created first, so the name is already taken when the dialog
		// opens.
		EcBuildManager.createNewBuildLibrary("library_prj", "work", "", folder.getPath(), new String[0], null, "", true);
		HostSupport.select(handle("library_prj"));
		List<Boolean> okEnabled = new ArrayList<Boolean>();
		int[] listed = new int[1];
		HostSupport.onNextShell(shell -> {
			List<Text> texts = HostSupport.find(shell, Text.class);
			// Both names are typed in turn: "work" leaves OK disabled, "alu_lib" enables it and
			// stays as the name.
			for (String name : new String[] { "work", "alu_lib" }) {
				texts.get(0).setText(name);
				okEnabled.add(shell.getDefaultButton().isEnabled());
			}
			// The files field takes both paths, each wrapped in braces.
			texts.get(1).setText("{" + alu.getPath() + "} {" + top.getPath() + "}");
			// the last two push buttons: browse for the files, then for the libraries it maps
			List<Button> buttons = HostSupport.find(shell, Button.class).stream()
					.filter(b -> (b.getStyle() & SWT.PUSH) != 0 && b.getText().isEmpty()).collect(Collectors.toList());
			// The handler must be registered before the click, because the click opens the path
			// dialog and returns only after it is answered.
			HostSupport.onNextShellOver(shell, paths -> {
				Table table = HostSupport.find(paths, Table.class).get(0);
				listed[0] = table.getItemCount();
				// Row 1, the second of the two paths, is removed, so only alu.vhd stays in the
				// library.
				table.setSelection(1);
				HostSupport.press(paths, "Remove");
				HostSupport.press(paths, IDialogConstants.OK_LABEL);
			});
			buttons.get(buttons.size() - 2).notifyListeners(SWT.Selection, null);
			HostSupport.onNextShellOver(shell, libraries -> {
				// The New button opens a third dialog, whose combo picks the existing "work"
				// library.
				HostSupport.onNextShellOver(libraries, choice -> {
					Combo combo = HostSupport.find(choice, Combo.class).get(0);
					combo.select(combo.indexOf("work"));
					HostSupport.press(choice, IDialogConstants.OK_LABEL);
				});
				HostSupport.press(libraries, "New");
				HostSupport.press(libraries, IDialogConstants.OK_LABEL);
			});
			buttons.get(buttons.size() - 1).notifyListeners(SWT.Selection, null);
			HostSupport.press(shell, IDialogConstants.OK_LABEL);
		});
		HostSupport.execute("NewBuildLibraryCmd", null);

		// "work" is refused because it exists, and "alu_lib" is accepted.
		assertEquals(List.of(false, true), okEnabled);
		assertEquals(2, listed[0]);
		assertEquals("alu_lib", EcBuildManager.getFileLibrary("library_prj", alu.getPath()));
		// top.sv was removed from the list, so it is not in alu_lib.
		assertNotEquals("alu_lib", EcBuildManager.getFileLibrary("library_prj", top.getPath()));
		// The entry at index 4 of the library's properties, trimmed, must equal the "work" chosen
		// in the New dialog.
		assertEquals("work", EcBuildManager.getLibraryProperties("library_prj", "alu_lib")[4].trim());
		HostSupport.closeDesignProject("library_prj");
	}
}
