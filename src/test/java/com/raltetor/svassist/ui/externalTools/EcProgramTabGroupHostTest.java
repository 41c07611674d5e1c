/*
 * Drives the external-program launch configuration in a running workbench. The first test queues a
 * display timer before it opens the launch properties dialog. That timer reads the dialog's tab
 * titles into a shared list and then closes the dialog, and the list is checked once the dialog
 * call returns. The second test builds a User Script tab in a throwaway shell, fills it, and
 * applies it to a working copy. It then launches a shell command that finishes by touching a
 * marker file, and waits for a Tcl procedure named after the script path to record whether that
 * marker existed.
 */
package com.raltetor.svassist.ui.externalTools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.tests.HostSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.swt.widgets.Button;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/** The tabs of an external program's launch configuration, as the launch dialog shows them. */
class EcProgramTabGroupHostTest {

	/**
	 * Searches depth-first for the first CTabFolder below parent and returns null when there is
	 * none. A child composite that contains a folder is searched again to return it, which gives
	 * the same folder.
	 */
	private static CTabFolder folder(Composite parent) {
		for (Control child : parent.getChildren()) {
			if (child instanceof CTabFolder)
				return (CTabFolder) child;
			if (child instanceof Composite && folder((Composite) child) != null)
				return folder((Composite) child);
		}
		return null;
	}

	@Test
	void aProgramsLaunchDialogHasTheUserScriptTab() throws Exception {
		ILaunchConfigurationType type = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("org.eclipse.ui.externaltools.ProgramLaunchConfigurationType");
		ILaunchConfiguration configuration = type.newInstance(null, "make file list").doSave();
		List<String> tabs = new ArrayList<String>();
		Display display = Display.getCurrent();
		Shell main = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// The dialog call below blocks in the dialog's own event loop until the dialog closes, so
		// the timer must be queued first and runs inside that loop.
		display.timerExec(100, new Runnable() {
			public void run() {
				// the dialog over the window, active or not (without a window manager it may not get the focus)
				Shell shell = null;
				// Of the workbench shell's visible child shells, the last one found is taken as
				// the dialog.
				for (Shell child : main.getShells())
					if (child.isVisible())
						shell = child;
				if (shell == null || folder(shell) == null) {
					// The dialog or its tab folder is not there yet, so the same runnable is
					// queued again to retry in 100 ms.
					display.timerExec(100, this);
					return;
				}
				for (CTabItem item : folder(shell).getItems())
					tabs.add(item.getText());
				// once the dialog runs its own event loop: GTK may dispatch this timer while the shell opens
				display.timerExec(500, shell::close);
			}
		});

		// Returns only after the timer has closed the shell, so by the next line tabs holds every
		// title.
		DebugUITools.openLaunchConfigurationPropertiesDialog(main, configuration, "org.eclipse.ui.externaltools.launchGroup");

		// The comparison keeps order, so the tabs must appear in the folder in exactly this
		// sequence.
		assertEquals(List.of("Main", "User Script", "Environment", "Common"), tabs);
		configuration.delete();
	}

	/**
	 * A program launched with the User Script tab set runs the tab's post-launch script once it has ended. The tab's
	 * attribute names are hidden and fall on one blank name, which holds what the tab wrote last, the script: Tcl
	 * evaluates it without its hidden command around it (here a command named after the script's path), and the file
	 * list's flag, read from it, is not set.
	 */
	@Test
	void aProgramLaunchedWithTheUserScriptTabSetRunsTheScriptOnceItHasEnded() throws Exception {
		File folder = Files.createTempDirectory("post_launch").toFile();
		File script = new File(folder, "post.tcl");
		File ended = new File(folder, "ended");
		// ::postLaunch is unset first so that "info exists" reports 0 until the proc runs. The
		// proc, named by the script's path in braces, sets the variable to 1 only if the ended
		// file already exists when it is called.
		EcCoreUtilities.evaluate("unset -nocomplain ::postLaunch; proc {" + script + "} {} {set ::postLaunch [file exists {" + ended + "}]}");
		ILaunchConfigurationWorkingCopy configuration = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("org.eclipse.ui.externaltools.ProgramLaunchConfigurationType").newInstance(null, "post launch");
		configuration.setAttribute("org.eclipse.ui.externaltools.ATTR_LOCATION", "/bin/sh");
		// The command sleeps one second and then creates the marker. The proc therefore sees 1
		// only if it runs after the program has finished.
		configuration.setAttribute("org.eclipse.ui.externaltools.ATTR_TOOL_ARGUMENTS", "-c \"sleep 1; touch '" + ended + "'\"");
		Shell shell = new Shell();
		UserScriptTab tab = new UserScriptTab();
		tab.createControl(shell);
		tab.initializeFrom(configuration);
		// Uses the tab's first check box and its text fields at indexes 0 and 2. This depends on
		// the order in which the tab creates its controls.
		HostSupport.find(shell, Button.class).get(0).setSelection(true);
		List<Text> fields = HostSupport.find(shell, Text.class);
		fields.get(0).setText(new File(folder, "files.f").getPath());
		fields.get(2).setText(script.getPath());
		// Copies the widget values into the working copy, which is why it comes before the shell
		// is disposed.
		tab.performApply(configuration);
		shell.dispose();

		// doSave returns the stored configuration, and that saved copy is the one launched and
		// later deleted.
		ILaunchConfiguration saved = configuration.doSave();
		saved.launch(ILaunchManager.RUN_MODE, null);

		// Polls for up to 30000 ms until the proc has defined ::postLaunch.
		assertTrue(HostSupport.waitFor(() -> {
			EcCoreUtilities.evaluate("info exists ::postLaunch");
			return EcCoreUtilities.getTCLResultAsString().equals("1");
		}, 30000));
		EcCoreUtilities.evaluate("set ::postLaunch");
		assertEquals("1", EcCoreUtilities.getTCLResultAsString(), "the script ran after the program had ended");
		saved.delete();
	}
}
