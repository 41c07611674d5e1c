/*
 * Runs the Libero Create operation for a whole project or for listed files. doExecute resolves the
 * project and sets the shared apiFlag. It then picks project-wide or per-file execution, and the
 * hooks allow every run and do nothing afterwards.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.utils.EcCommandsUtils;
import com.raltetor.svassist.vendor.libero.LiberoRunSession;

import java.util.ArrayList;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;

public class LiberoCreateUpdateCmd extends LiberoBaseCmd {

	public LiberoCreateUpdateCmd() {
		super();
		operation = LiberoRunSession.Operation.Create;
	}

	/**
	 * Passes the project name to the base class; the no-argument form used by doExecute leaves it
	 * to the base class.
	 */
	public LiberoCreateUpdateCmd(String projectName) {
		super(projectName);
		operation = LiberoRunSession.Operation.Create;
	}

	public static void doExecute(String projectName, String[] fileNames) {
		ICProject cProject = EcProjectManager.getCProject(projectName);
		if (cProject == null) { return; }
		apiFlag = true;
		LiberoCreateUpdateCmd cmd = new LiberoCreateUpdateCmd();
		// A null or empty list means the whole project; otherwise each path is resolved to a
		// translation unit of that project.
		if ((fileNames == null) || (fileNames.length == 0)) {
			cmd.executeForProject(cProject);
		} else {
			ArrayList<ITranslationUnit> files = EcCommandsUtils.getITranslationUnitsFromPaths(projectName, fileNames);
			cmd.executeForFiles(cProject, files);
		}

	}

	@Override
	boolean canPreProcess() {
		return true;
	}

	@Override
	void doPostProcessing() {}

	/**
	 * UpNormal means Up after Normal running flow ended
	 */
	@Override
	void doPostProcessingNormal() {}
}
