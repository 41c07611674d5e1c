package com.raltetor.svassist.ui.externalTools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/** The tabs of an external program's launch configuration, as the launch dialog shows them. */
class EcProgramTabGroupHostTest {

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
		display.timerExec(100, new Runnable() {
			public void run() {
				// the dialog over the window, active or not (without a window manager it may not get the focus)
				Shell shell = null;
				for (Shell child : main.getShells())
					if (child.isVisible())
						shell = child;
				if (shell == null || folder(shell) == null) {
					display.timerExec(100, this);
					return;
				}
				for (CTabItem item : folder(shell).getItems())
					tabs.add(item.getText());
				// once the dialog runs its own event loop: GTK may dispatch this timer while the shell opens
				display.timerExec(500, shell::close);
			}
		});

		DebugUITools.openLaunchConfigurationPropertiesDialog(main, configuration, "org.eclipse.ui.externaltools.launchGroup");

		assertEquals(List.of("Main", "User Script", "Environment", "Common"), tabs);
		configuration.delete();
	}
}
