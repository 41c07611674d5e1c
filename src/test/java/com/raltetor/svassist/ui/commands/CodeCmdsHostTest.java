/*
 * Tests the code commands on one shared design project, "code". top.sv holds package pkg with
 * classes base and driver, then module top instantiating alu; alu.v holds module alu with two
 * ports. Edits are read from the document of an editor opened with edit. Editors are closed
 * without saving after each test, so each test opens its own editor. Commands that open a dialog
 * go through dialogOf, which closes the dialog from a timer and returns the shell's data.
 */
package com.raltetor.svassist.ui.commands;

import static com.raltetor.svassist.tests.HostSupport.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.fileimport.NewProjectWizard;
import com.raltetor.svassist.fileimport.TemplateArgumentsComposite;
import com.raltetor.svassist.tests.HostSupport;
import com.raltetor.svassist.vfolder.paths.SourcePathResolver;

import java.io.File;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The commands that change or generate HDL code, and those that start from a template or set a file's language, run on
 * the selection: a SystemVerilog package of two classes with a module, and a second module with ports.
 */
class CodeCmdsHostTest {

	private static final String PROJECT = "code";

	private static final String TOP = "package pkg;\n  class base;\n  endclass\n  class driver extends base;\n  endclass\n"
			+ "endpackage\nmodule top;\n  alu u_alu();\nendmodule\n";

	private static File folder;

	@BeforeAll
	static void design() throws Exception {
		folder = HostSupport.designProject(PROJECT, "top.sv", TOP, "alu.v", "module alu(input clk, output y);\nendmodule\n");
	}

	@AfterAll
	static void close() throws Exception {
		HostSupport.closeDesignProject(PROJECT);
	}

	@AfterEach
	void closeEditors() {
		// Closing with false gives no save prompt that would block the UI thread.
		page().closeAllEditors(false);
	}

	private static ITranslationUnit file(String name) {
		return EcCoreUtilities.getTranslationUnit(PROJECT, new File(folder, name).getPath());
	}

	/** Opens the file in an editor; the editor's document. */
	private static IDocument edit(String name) throws Exception {
		ITextEditor editor = (ITextEditor) IDE.openEditor(page(), (IFile) file(name).getResource());
		// The provider's document is the live text in the editor, so edits made by a command show
		// here at once.
		return editor.getDocumentProvider().getDocument(editor.getEditorInput());
	}

	/** Runs the command on the selection; the dialog it opened (closed at once), or null. */
	private static Object dialogOf(String command, Object... selection) throws Exception {
		HostSupport.select(selection);
		Display display = Display.getCurrent();
		Shell main = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// dialog[0] receives the shell's data. dialog[1] is set once execute has returned, which
		// stops the timer from closing an unrelated shell after that.
		Object[] dialog = new Object[2];
		display.timerExec(2000, () -> {
			// Uses the active shell. If there is none, or it is the main window, it takes a
			// visible child shell of the main window, so a dialog that is not yet active is still
			// found.
			Shell shell = display.getActiveShell();
			for (Shell child : main.getShells())
				if ((shell == null || shell == main) && child.isVisible())
					shell = child;
			if (dialog[1] == null && shell != null && shell != main) {
				dialog[0] = shell.getData();
				shell.close();
			}
		});
		HostSupport.execute(command, null);
		dialog[1] = command;
		// Null when no dialog was found within the 2000 ms the timer waits.
		return dialog[0];
	}

	@Test
	void commentFunctionCommentsTheSelectedUnitsLinesOutAndBackIn() throws Exception {
		IDocument document = edit("top.sv");
		HostSupport.select(NavigateCmdsHostTest.designUnit(PROJECT, "pkg", "driver"));
		HostSupport.execute("CommentFunctionCmd", null);
		// The first run puts "//" at column 0 of both driver lines and leaves the other lines as
		// they are.
		assertEquals(TOP.replace("  class driver extends base;\n  endclass", "//  class driver extends base;\n//  endclass"),
				document.get());
		HostSupport.execute("CommentFunctionCmd", null);
		// The second run on the same selection restores the exact text, so the command toggles.
		assertEquals(TOP, document.get());
	}

	@Test
	void removeFunctionTakesTheSelectedUnitsLinesOut() throws Exception {
		IDocument document = edit("top.sv");
		HostSupport.select(NavigateCmdsHostTest.designUnit(PROJECT, "pkg", "driver"));
		HostSupport.execute("RemoveFunctionCmd", null);
		// The lines go out with their newline, so endclass of base is followed directly by
		// endpackage.
		assertEquals(TOP.replace("  class driver extends base;\n  endclass\n", ""), document.get());
	}

	@Test
	void setLanguageSetsTheSelectedFilesDialectToTheOneOfItsHiddenParameter() throws Exception {
		String top = new File(folder, "top.sv").getPath();
		// Sets top.sv to SystemVerilog-2005 first, so a change by the command is visible.
		EcProjectNative.getInstance().setFileDialect("", new String[] { top }, "SystemVerilog-2005");
		HostSupport.select(EcProjectManager.getCProject(PROJECT));
		HostSupport.execute("EcSetLanguageCmd", null);
		assertEquals("SystemVerilog-2005", EcProjectNative.getInstance().getFileDialect(top), "a project is no file");
		HostSupport.select(file("top.sv"));
		HostSupport.execute("EcSetLanguageCmd", null);
		// With the file selected, the dialect becomes SystemVerilog-2017.
		assertEquals("SystemVerilog-2017", EcProjectNative.getInstance().getFileDialect(top), "no dialect: the language's own");
	}

	@Test
	void newTemplateOpensADialogForOneSelectedProject() throws Exception {
		// the template wizard, on its first page: the libraries it offers are the answer to a Tcl command of hidden name
		assertInstanceOf(NewProjectWizard.class,
				((WizardDialog) dialogOf("NewTemplateCmd", EcProjectManager.getCProject(PROJECT))).getCurrentPage().getWizard());
		// Two selected items, a project and a file, open no dialog.
		assertNull(dialogOf("NewTemplateCmd", EcProjectManager.getCProject(PROJECT), file("alu.v")));
	}

	@Test
	void newUsingThisTemplateOpensTheWizardOfTheSelectedFilesTemplateWhoseTclCommandsAreHidden() throws Exception {
		HostSupport.select(file("alu.v"));
		assertEquals(TemplateArgumentsComposite.class.getName(),
				NavigateCmdsHostTest.failureOf("NewUsingThisTemplateCmd").getStackTrace()[0].getClassName());
		assertNull(dialogOf("NewUsingThisTemplateCmd"), "nothing selected");
	}

	@Test
	void extendClassAndGenerateInterfaceDialogsLookForTheProjectBrowserUnderAHiddenName() throws Exception {
		// The same two checks apply to both commands; the command name is the assertion message.
		for (String command : new String[] { "ExtendThisClassCmd", "GenerateInterfaceCmd" }) {
			HostSupport.select(NavigateCmdsHostTest.designUnit(PROJECT, "pkg", "driver"));
			assertEquals(SourcePathResolver.class.getName(),
					NavigateCmdsHostTest.failureOf(command).getStackTrace()[0].getClassName(), command);
			assertNull(dialogOf(command), "nothing selected");
		}
	}
}
