/*
 * Runs the design checker with RunningStyle.TB and skipReport set. The command is built from a
 * project name, and a name that cannot be resolved is skipped silently.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.designChecker.DesignCheckerBaseRunSession;
import com.raltetor.svassist.core.project.EcProjectManager;

import org.eclipse.cdt.core.model.ICProject;

public class ManageDesignCheckerCmd extends RunTBDesignCheckerCmd {

	public ManageDesignCheckerCmd() {
		super();
		skipReport = true;
	}

	public static void doExecute(String projectName) {
		ICProject cProject = EcProjectManager.getCProject(projectName);
		if (cProject != null) {
			ManageDesignCheckerCmd cmd = new ManageDesignCheckerCmd();
			cmd.runWithStyle(cProject, DesignCheckerBaseRunSession.RunningStyle.TB);
		}
	}

}
