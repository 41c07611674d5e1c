/*
 * Runs help-menu commands through HostSupport.execute and checks what they display, open or write.
 * The About test answers its dialog from an onNextShell callback: it records the texts of the
 * dialog's CLabels, schedules a timer that looks for the details dialog, presses the dialog's
 * first button and then OK. The other tests check that the document commands open no editor and
 * that the support command writes its file into the temporary directory.
 */
package com.raltetor.svassist.ui.commands;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.core.dll.EcUtilsNative;
import com.raltetor.svassist.tests.HostSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/** The commands of the help menu, run as a click on their menu entries runs them. */
class HelpCmdsHostTest {

	@Test
	void aboutShowsTheVersionAndItsFirstButtonOpensTheInstallationDetails() throws Exception {
		List<String> labels = new ArrayList<String>();
		String[] details = new String[1];
		HostSupport.onNextShell(about -> {
			for (CLabel label : HostSupport.find(about, CLabel.class))
				labels.add(label.getText());
			Display display = about.getDisplay();
			// Pressing the first button blocks until the details dialog closes, so the timer that
			// finds and closes that dialog has to be scheduled before the press.
			display.timerExec(200, new Runnable() {
				public void run() {
					// the dialog the button opens, active or not (without a window manager it may not get the focus)
					Shell active = null;
					for (Shell shell : display.getShells())
						if (shell.isVisible() && shell != about && shell != about.getParent() && shell.getData() instanceof Window)
							active = shell;
					if (active == null) {
						// If the details dialog is not found yet, the timer re-arms itself every
						// 100 ms, with no limit on tries.
						display.timerExec(100, this);
						return;
					}
					details[0] = active.getText();
					// Closing the details dialog lets the button press return, after which the
					// callback goes on to press OK.
					active.close();
				}
			});
			List<Button> buttons = HostSupport.find(about, Button.class);
			buttons.get(0).notifyListeners(SWT.Selection, null);
			// The isDisposed check skips buttons whose widgets no longer exist by the time the
			// loop reaches them.
			for (Button button : buttons)
				if (!button.isDisposed() && IDialogConstants.OK_LABEL.equals(button.getText()))
					button.notifyListeners(SWT.Selection, null);
		});

		HostSupport.execute("OpenAboutCmd", null);

		// The engine's version string has to be one of the label texts; on failure, the collected
		// labels are printed.
		assertTrue(labels.contains(EcUtilsNative.getInstance().getCerteVersion()), labels.toString());
		assertTrue(details[0] != null && !details[0].isEmpty());
	}

	/**
	 * The manuals, notes and tutorials lie under the installation at paths that are hidden, and the
	 * installation holds none of them: each command runs through and opens no editor.
	 */
	@Test
	void theDocumentCommandsOpenNothingWhereTheInstallationLacksTheirDocument() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// All editors are closed first, so an active editor after any command can only have been
		// opened by that command.
		page.closeAllEditors(false);
		for (String command : new String[] { "OpenAPIManualCmd", "OpenQRManualCmd", "OpenRAManualCmd", "OpenRAReleaseNotesCmd",
				"OpenRNCmd", "OpenOVMTutorialCmd", "OpenUVMTutorialCmd", "OpenWhatsNewCmd", "OpenWhatsNewRACmd",
				"OpenKeyShortcutsCmd", "OpenCommandLineCmd", "OpenCSVMappingCmd", "ObtainSupportCmd" }) {
			HostSupport.execute(command, null);
			assertNull(page.getActiveEditor(), command);
		}
	}

	@Test
	void generateSupportWritesTheSupportInformation() throws Exception {
		File info = new File(System.getProperty("java.io.tmpdir"), "support-info.txt");
		// A file left from an earlier run is deleted, so that isFile proves this run wrote it.
		info.delete();

		HostSupport.execute("GenerateSupportCmd", null);

		// the engine writes it; the variable that names its folder and its name are hidden, so no editor opens it
		assertTrue(info.isFile());
	}
}
