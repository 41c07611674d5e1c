/*
 * Runs the Vivado Create session either over a whole project or over only the translation units
 * resolved from the given paths. Its pre-check always passes.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.utils.EcCommandsUtils;
import com.raltetor.svassist.vendor.vivado.VivadoRunSession;

import org.eclipse.cdt.core.model.ICProject;

public class VivadoCreateUpdateCmd extends VivadoBaseCmd {
	public VivadoCreateUpdateCmd(){
		super();
		operation = VivadoRunSession.Operation.Create;
	}
	
	public static void doExecute(final String projectName, final String[] paths){
		ICProject p = EcProjectManager.getCProject(projectName);
		if(p!=null){
			apiFlag = true;
			VivadoCreateUpdateCmd cmd = new VivadoCreateUpdateCmd();
			// A null or empty paths array means the whole project; otherwise only the units that
			// getITranslationUnitsFromPaths finds for those paths are processed.
			if(paths == null || paths.length == 0)
				cmd.executeForProject(p);
			else
				cmd.executeForFiles(p, EcCommandsUtils.getITranslationUnitsFromPaths(projectName, paths));
		}
	}

	@Override
	boolean preProcess() {
		return true;
	}

	@Override
	void postProcess() {
		
	}

	@Override
	void postProcessUpNormal() {
		
	}

}
