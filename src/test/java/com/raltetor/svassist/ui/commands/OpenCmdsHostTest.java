/*
 * Runs the commands that open design files or add them to a project, checking the name of the
 * active editor afterwards. A new project with top.sv and alu.vhd is made before each test and
 * closed after it, so no test sees another's files or editors. path resolves a file name in the
 * project's folder. editor waits for jobs and returns the active editor's input name, or null when
 * nothing is open. Dialogs are answered through HostSupport handlers that are registered before
 * the command that shows them.
 */
package com.raltetor.svassist.ui.commands;

import static com.raltetor.svassist.tests.HostSupport.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.hds.HdsCommunicationManager;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.tests.HostSupport;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The commands that open the files of a design project, or add them to it: a SystemVerilog module and a VHDL entity. */
class OpenCmdsHostTest {

	/**
	 * Project name used by every test and by the preference set for HDS.
	 */
	private static final String PROJECT = "opencmds";

	/**
	 * Folder returned by designProject that holds the design files. path() resolves names against
	 * it.
	 */
	private File folder;

	private IProject project;

	@BeforeEach
	void design() throws Exception {
		folder = HostSupport.designProject(PROJECT, "top.sv", "module top;\n  alu u_alu();\nendmodule\n", "alu.vhd",
				"library ieee;\n\nentity alu is\nend entity;\narchitecture rtl of alu is\nbegin\nend architecture;\n");
		project = EcProjectManager.getProjectHandle(PROJECT);
		// Closed once the project exists, so editor() starts each test at null.
		page().closeAllEditors(false);
	}

	@AfterEach
	void close() throws Exception {
		// Editors go first so that none is left open on a file of the project being closed.
		page().closeAllEditors(false);
		HostSupport.closeDesignProject(PROJECT);
	}

	private String path(String name) {
		return new File(folder, name).getPath();
	}

	private static String editor() {
		// Waits for jobs first, because an editor can be opened by a background job after the
		// command returns.
		HostSupport.waitForJobs();
		IEditorPart editor = page().getActiveEditor();
		return editor == null ? null : editor.getEditorInput().getName();
	}

	@Test
	void openOpensTheSelectedFileOrDesignUnitInAnEditor() throws Exception {
		HostSupport.select(project.getFile("top.sv"));
		HostSupport.execute("OpenCmd", null);
		assertEquals("top.sv", editor());

		// Gets the engine's node of the alu.vhd translation unit. Its first child, the entity alu,
		// is then selected as a model element rather than as a file.
		long alu = EcModelNative.getInstance().getTranslationUnitTreeNodeRef(path("alu.vhd"), PROJECT);
		HostSupport.select(EcModelNative.getInstance().getElementEcChildren("", alu, true)[0]);
		HostSupport.execute("OpenCmd", null);
		assertEquals("alu.vhd", editor());
	}

	@Test
	void openFileOpensTheFileChosenInTheFileDialog() throws Exception {
		// A null answer cancels the file dialog, so nothing may open.
		HostSupport.onNextFileDialog(null);
		HostSupport.execute("OpenFileCmd", null);
		assertNull(editor(), "cancelled");

		HostSupport.onNextFileDialog(path("alu.vhd"));
		HostSupport.execute("OpenFileCmd", null);

		assertEquals("alu.vhd", editor());
	}

	@Test
	void openFileInEditorOpensTheFileItIsGivenWhenItExists() throws Exception {
		// Passes the path as the command's parameter. none.sv does not exist, so no editor may
		// open.
		HostSupport.click("OpenFileInEditorCmd", path("none.sv"));
		assertNull(editor(), "no such file");

		HostSupport.click("OpenFileInEditorCmd", path("top.sv"));

		assertEquals("top.sv", editor());
	}

	@Test
	void openWithFastVhdlRunsOnTheSelectedFile() throws Exception {
		HostSupport.select(project.getFile("alu.vhd"));
		// execute returns what the handler returned, and null is expected for the selected VHDL
		// file.
		assertNull(HostSupport.execute("OpenWithFastVhdl", null));
	}

	@Test
	void openResourceOpensTheFileChosenByNameOnlyWhenConfirmed() throws Exception {
		// The first run is cancelled. The second types a pattern, waits up to 20 seconds for its
		// single match, selects it and confirms through the shell's default button.
		HostSupport.onNextShell(shell -> HostSupport.press(shell, IDialogConstants.CANCEL_LABEL));
		HostSupport.execute("OpenResourceCmd", null);
		assertNull(editor(), "cancelled");

		HostSupport.onNextShell(shell -> {
			HostSupport.find(shell, Text.class).get(0).setText("alu.vh*");
			Table table = HostSupport.find(shell, Table.class).get(0);
			HostSupport.waitFor(() -> table.getItemCount() == 1, 20000);
			table.setSelection(0);
			table.notifyListeners(SWT.Selection, null);
			shell.getDefaultButton().notifyListeners(SWT.Selection, null);
		});
		HostSupport.execute("OpenResourceCmd", null);

		assertEquals("alu.vhd", editor());
	}

	@Test
	void hdsOpenFileOpensTheSelectedDesignFileInHdlDesigner() throws Exception {
		// Sets the HDS program path for this project to a program named "hds" under the directory
		// in the svassist.bin system property. The test expects that program to leave the word
		// hds, the file path and a newline in hds.log in the project folder.
		EcPreferencesStoreMgr.getInstance().setPreferenceValue(HdsCommunicationManager.PROGRAM_PATH,
				new File(System.getProperty("svassist.bin"), "hds").getPath(), PROJECT);
		File log = new File(folder, "hds.log");
		HostSupport.select(project);
		HostSupport.execute("EcHDSOpenFileCmd", null);
		// With the whole project selected, the test waits half a second and expects no log,
		// meaning the program was not run.
		Thread.sleep(500);
		assertFalse(log.exists(), "a project");

		HostSupport.select(EcCoreUtilities.getTranslationUnit(PROJECT, path("top.sv")));
		HostSupport.execute("EcHDSOpenFileCmd", null);

		// Waits up to 10 seconds for the log to receive output from the run on top.sv.
		assertTrue(HostSupport.waitFor(() -> log.length() > 0, 10000));
		assertEquals("hds " + path("top.sv") + "\n", Files.readString(log.toPath()));
	}

	@Test
	void addToProjectAddsTheSelectedNewFilesToTheProjectChosen() throws Exception {
		// tb.sv is created in the workspace project but is not part of the design. top.sv already
		// is, so the command must be disabled while it is selected.
		IFile tb = HostSupport.file(project, "tb.sv", "module tb;\n  top u_top();\nendmodule\n");
		HostSupport.select(project.getFile("top.sv"));
		assertThrows(NotEnabledException.class, () -> HostSupport.execute("EcAddToProjectCmd", null), "already in the design");
		HostSupport.select(tb);
		// OK accepts the project the dialog offers, and tb.sv must then be in the design.
		HostSupport.onNextShell(shell -> HostSupport.press(shell, IDialogConstants.OK_LABEL));

		HostSupport.execute("EcAddToProjectCmd", null);

		assertTrue(EcProjectManager.getProject(PROJECT).isFileInProject(path("tb.sv")));
	}
}
