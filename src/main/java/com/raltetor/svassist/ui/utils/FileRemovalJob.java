/*
 * Workspace job, scheduled after a file rename, that hands removal of the old file path to the UI
 * thread through a FileRemovalRunnable for the named project. Exceptions, including a project name
 * that EcProjectManager does not resolve, are logged, and the job still returns OK.
 */
package com.raltetor.svassist.ui.utils;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.project.EcProjectManager;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;

class FileRemovalJob extends WorkspaceJob {
    private final String projectName;
    private final String oldFilePath;

    FileRemovalJob(String name, String projectName, String oldFilePath) {
        super(name);
        this.projectName = projectName;
        this.oldFilePath = oldFilePath;
    }

    @Override
    public IStatus runInWorkspace(final IProgressMonitor monitor) throws CoreException {
        try {
            if (EcProjectManager.getCProject(projectName).getProject().getFile(oldFilePath) == null) {
                return Status.OK_STATUS;
            }
            // The job returns without waiting for the runnable, so its OK status says nothing
            // about whether the removal succeeded.
            Display.getDefault().asyncExec(new FileRemovalRunnable(this, projectName, oldFilePath));
        } catch (Exception e) {
            EcLog.exception(e);
        }
        return Status.OK_STATUS;
    }
}
