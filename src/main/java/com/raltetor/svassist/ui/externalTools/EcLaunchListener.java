/*
 * Reacts only to launches of program launch configurations. When a launch is added it writes the
 * file list if the configuration asks for one. As the launch's processes appear, it starts one
 * post-launch operation per process and remembers each process, so later change events never start
 * a second operation.
 */
package com.raltetor.svassist.ui.externalTools;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.ui.PlatformUI;

/**
 * Joins the User Script tab to the workbench's launches of program configurations: the file list
 * is written as the launch starts, when the configuration asks for it, and the post-launch script
 * runs once each process of the launch has ended. The plug-in's start registers it.
 */
public class EcLaunchListener implements ILaunchListener {

	/** The launch configurations whose tabs are {@link EcProgramTabGroup}'s */
	private static final String PROGRAM_TYPE = "org.eclipse.ui.externaltools.ProgramLaunchConfigurationType";

	/**
	 * Weak keys let processes that have ended be collected, and the synchronized wrapper
	 * serialises add calls.
	 */
	private final Set<IProcess> followed = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<IProcess, Boolean>()));

	public void launchAdded(ILaunch launch) {
		final ILaunchConfiguration configuration = getProgramConfiguration(launch);
		// syncExec runs the writing on the display thread and waits for it to finish before
		// returning.
		if (configuration != null && EcExternalToolUtils.isGenerateFileListEnabled(configuration))
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> EcExternalToolUtils.generateFileList(configuration));
	}

	public void launchChanged(ILaunch launch) {
		ILaunchConfiguration configuration = getProgramConfiguration(launch);
		// A launch that is not a program launch loops over an empty array. A launch changes many
		// times, and add returns false for any process already seen.
		for (IProcess process : configuration == null ? new IProcess[0] : launch.getProcesses()) {
			if (followed.add(process))
				new RunPostLaunchOperation(configuration, process).startPostLaunchOperation();
		}
	}

	public void launchRemoved(ILaunch launch) {
	}

	private static ILaunchConfiguration getProgramConfiguration(ILaunch launch) {
		ILaunchConfiguration configuration = launch.getLaunchConfiguration();
		try {
			// A configuration whose type cannot be read is treated as not being a program
			// configuration.
			return configuration != null && PROGRAM_TYPE.equals(configuration.getType().getIdentifier()) ? configuration : null;
		} catch (CoreException e) {
			return null;
		}
	}
}
