/*
 * Checks commands whose result depends on a blank id, key or name, and sees where each one stops
 * on a design project of top.sv and alu.vhd. Outcomes are read in four ways: from the stack of the
 * innermost failure, through failure and NavigateCmdsHostTest.failureOf; from whether a dialog of
 * a given class was created, through created; from the platform log; or from the state the command
 * left. Each test gets a fresh project. Teardown disposes of invisible JFace shells before closing
 * the project, so that created in the next test sees only the dialogs that test made.
 */
package com.raltetor.svassist.ui.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.dialogs.AddFileDialog;
import com.raltetor.svassist.dialogs.JustificationDialog;
import com.raltetor.svassist.dialogs.SaveAsDialog;
import com.raltetor.svassist.fileimport.AddExistingFilePage;
import com.raltetor.svassist.tests.HostSupport;
import com.raltetor.svassist.ui.preferences.dialogs.EcProjectPreferncesDialog;
import com.raltetor.svassist.vfolder.paths.SourcePathResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.handlers.QuickMenuHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The commands whose result a hidden (blank) id, key or name decides, run as the workbench runs them up to where that
 * value decides, on a design project of a SystemVerilog module and a VHDL entity.
 */
class HiddenValueCmdsHostTest {

	private static final String PROJECT = "hidden_cmds";

	private File folder;

	@BeforeEach
	void design() throws Exception {
		folder = HostSupport.designProject(PROJECT, HostSupport.TOP_AND_ALU);
	}

	@AfterEach
	void close() throws Exception {
		// the dialogs whose contents failed stay created, never shown
		for (Shell shell : Display.getCurrent().getShells())
			if (shell.getData() instanceof Window && !shell.isVisible())
				shell.dispose();
		HostSupport.closeDesignProject(PROJECT);
	}

	private ITranslationUnit unit(String name) {
		return EcCoreUtilities.getTranslationUnit(PROJECT, new File(folder, name).getPath());
	}

	/** Runs the command on the selection, which is to fail; the methods (class.method) of the innermost failure's stack. */
	private static String failure(String command) {
		// The frames are joined innermost first, separated by spaces, so startsWith checks the
		// method that threw, while contains matches any method along the failing path.
		return Arrays.stream(NavigateCmdsHostTest.failureOf(command).getStackTrace()).map(f -> f.getClassName() + "." + f.getMethodName())
				.collect(Collectors.joining(" "));
	}

	private static boolean created(Class<?> dialog) {
		// Every shell of the display is scanned; a JFace window stores itself as its shell's data,
		// so the class test finds dialogs even when they were never shown.
		return Arrays.stream(Display.getCurrent().getShells()).anyMatch(shell -> dialog.isInstance(shell.getData()));
	}

	@Test
	void commandsOfHiddenCommandIdsPluginIdOrMenuLocationFailWhereTheyNeedIt() throws Exception {
		HostSupport.select(EcProjectManager.getCProject(PROJECT));
		// the id of the build command that the tool bar item runs
		assertTrue(failure("DefaultBuildToolbarItemCmd").contains("EcMenuManager.createBuildItem"));
		// the plug-in id of the "not yet implemented" status
		assertTrue(failure("TempCommand").contains("EcEclipseUiUtils.notYetImplemented"));
		// the quick menu's location
		assertTrue(failure("NewMenuHandler").startsWith(QuickMenuHandler.class.getName() + ".execute"));
	}

	@Test
	void newFileAndSaveAsDialogsLookForTheExplorerUnderAHiddenName() throws Exception {
		HostSupport.select(unit("top.sv"), unit("alu.vhd"));
		// With two elements selected, the command returns null and creates no dialog.
		assertNull(HostSupport.execute("CreateNewFilecmd", null), "one element at a time");
		assertFalse(created(AddFileDialog.class));

		HostSupport.select(EcProjectManager.getCProject(PROJECT));
		// With the project selected, the AddFileDialog shell is created, and the command then
		// fails inside findSourceFolder.
		assertTrue(failure("CreateNewFilecmd").startsWith(SourcePathResolver.class.getName() + ".findSourceFolder"));
		assertTrue(created(AddFileDialog.class));
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		String top = new File(folder, "top.sv").getPath();
		// Opening SaveAsDialog with a project fails with a NullPointerException whose innermost
		// frame is findSourceFolder.
		Throwable failure = assertThrows(NullPointerException.class,
				() -> new SaveAsDialog(shell, EcProjectManager.getCProject(PROJECT), unit("top.sv"), "top.sv", top).open());
		assertEquals("findSourceFolder", failure.getStackTrace()[0].getMethodName());
		// with no project there is no explorer to look in
		HostSupport.onNextShell(dialog -> HostSupport.press(dialog, IDialogConstants.CANCEL_LABEL));
		// With a null project, the dialog opens normally, and the callback's Cancel press makes
		// open return Window.CANCEL.
		assertEquals(Window.CANCEL, new SaveAsDialog(shell, null, null, "top.sv", top).open());
	}

	@Test
	void addFilesWizardReachesTheListOfItsImportGroupByAFieldOfHiddenName() throws Exception {
		HostSupport.select(unit("top.sv"), unit("alu.vhd"));
		assertNull(HostSupport.execute("EcAddFilesToProjectCmd", null), "one element at a time");
		HostSupport.select(EcProjectManager.getProjectHandle(PROJECT));
		// With the project handle selected, the wizard gets as far as AddExistingFilePage, and the
		// failure is thrown from determinePageCompletion.
		assertTrue(failure("EcAddFilesToProjectCmd").startsWith(AddExistingFilePage.class.getName() + ".determinePageCompletion"));
	}

	@Test
	void invokeTclOpEvaluatesTheScriptItsMenuItemHandsIt() throws Exception {
		// The script arrives as the command's parameter; llength of the two-item list sets the
		// global variable to 2.
		HostSupport.click("InvokeTclOpCmd", "set ::hidden_cmds [llength {top.sv alu.vhd}]");
		// Evaluating the variable's name reads its value back through the same Tcl interpreter.
		EcCoreUtilities.evaluate("set ::hidden_cmds");
		assertEquals("2", EcCoreUtilities.getTCLResultAsString());
	}

	@Test
	void rtlSettingsCommandsOpenTheSettingsOfTheNamedProjectOnAPageOfHiddenId() throws Exception {
		List<String> titles = new ArrayList<String>();
		for (String command : new String[] { "RTLSettingsCmd", "VHDLRTLSettingsCmd" }) {
			// Each command opens one dialog, so a new callback is registered before each click; it
			// records the title and closes the dialog.
			HostSupport.onNextDialog(EcProjectPreferncesDialog.class, shell -> {
				titles.add(shell.getText());
				shell.close();
			});
			HostSupport.click(command, PROJECT);
		}
		assertEquals(2, titles.size());
		// Both titles begin with the project name passed as the parameter, so each command opened
		// the settings of the named project.
		assertTrue(titles.stream().allMatch(title -> title.startsWith(PROJECT)), titles.toString());
	}

	@Test
	void setAsSourceForcesTheParserOfTheFileOfTheNodeItsMenuItemHandsIt() throws Exception {
		String top = new File(folder, "top.sv").getPath();
		// The force-parse type is preset to VHDL, so that a run which changes nothing can be told
		// apart.
		EcProjectNative.getInstance().setForceParseType(PROJECT, top, "VHDL");
		HostSupport.select(EcProjectManager.getCProject(PROJECT));
		HostSupport.execute("SetasSourceCmd", null);
		assertEquals("VHDL", EcProjectNative.getInstance().getForceParseType(PROJECT, top), "a project is no file");
		// the node reference and the parser type come under the same hidden parameter id: the parser takes the reference
		String ref = Long.toString(EcModelNative.getInstance().getTranslationUnitTreeNodeRef(top, PROJECT));
		HostSupport.click("SetasSourceCmd", ref);
		// The stored parse type becomes the reference string itself, for example "12345" when the
		// node reference is 12345.
		assertEquals(ref, EcProjectNative.getInstance().getForceParseType(PROJECT, top));
	}

	@Test
	void exportReportRunsAJobOnTheSelectedProjectWhoseReportTypeIsAHiddenParameter() throws Exception {
		List<Job> done = new ArrayList<Job>();
		JobChangeAdapter listener = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				done.add(event.getJob());
			}
		};
		// The listener collects every job that finishes while it is registered; it is removed only
		// after waitForJobs, so the command's jobs are caught and later ones are not.
		Job.getJobManager().addJobChangeListener(listener);
		HostSupport.select(EcProjectManager.getCProject(PROJECT));
		HostSupport.execute("ExportReportToHtmlCmd", null);
		HostSupport.waitForJobs();
		Job.getJobManager().removeJobChangeListener(listener);
		// A job counts only if its family is the project handle, which ties it to the selected
		// project.
		assertTrue(done.stream().anyMatch(job -> job.belongsTo(EcProjectManager.getProjectHandle(PROJECT))), done.toString());
	}

	@Test
	void createTextFileOpensItsEditorByAHiddenId() throws Exception {
		List<Throwable> logged = new ArrayList<Throwable>();
		// The log listener collects the exception of each logged status; a logged
		// PartInitException, together with no active editor, shows the editor never opened.
		ILogListener listener = (status, plugin) -> logged.add(status.getException());
		Platform.addLogListener(listener);
		HostSupport.execute("CreateTextFileCmd", null);
		Platform.removeLogListener(listener);
		assertTrue(logged.stream().anyMatch(PartInitException.class::isInstance), logged.toString());
		assertNull(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
	}

	@Test
	void editJustificationMakesItsDialogWhoseAreaReadsASystemPropertyOfHiddenName() throws Exception {
		HostSupport.select(unit("top.sv"), unit("alu.vhd"));
		HostSupport.execute("EditJustificationCmd", null);
		// With two translation units selected, the command creates a JustificationDialog, which
		// created finds even though the dialog is not shown.
		assertTrue(created(JustificationDialog.class));
	}
}
