/*
 * Runs the design checker in TB style on a project looked up by name, through the batch run
 * session; an instance of this command keeps the inherited TB style with batch mode set.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.designChecker.DesignCheckerBaseRunSession;
import com.raltetor.svassist.core.designChecker.DesignCheckerBatchRunSession;
import com.raltetor.svassist.core.project.EcProjectManager;

import org.eclipse.cdt.core.model.ICProject;

public class RunDesignCheckerBatchCmd extends RunTBDesignCheckerCmd {
    public RunDesignCheckerBatchCmd() {
        batchMode = true;
    }

    public static void doExecute(String projectName) {
        ICProject cProject = EcProjectManager.getCProject(projectName);

        // A name that matches no project ends the call with no analysis run.
        if (cProject == null)
            return;

        DesignCheckerBatchRunSession session = DesignCheckerBatchRunSession.getInstance();

        if (session != null) {
            session.setProject(cProject);
            session.runAnalysis(DesignCheckerBaseRunSession.RunningStyle.TB);
        }
    }

}
