/*
 * Removes the old file path from the Eclipse project on the UI thread and then refreshes every
 * open browser. The resolve-path check is off during this work and is turned back on in finally.
 * Exceptions are logged and not rethrown.
 */
package com.raltetor.svassist.ui.utils;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;

class FileRemovalRunnable implements Runnable {
    /**
     * The job that posted this runnable; run does not read it.
     */
    final FileRemovalJob job;
    private final String projectName;
    private final String oldFilePath;

    FileRemovalRunnable(FileRemovalJob job, String projectName, String oldFilePath) {
        this.job = job;
        this.projectName = projectName;
        this.oldFilePath = oldFilePath;
    }

    @Override
    public void run() {
        try {
            EcCoreUtilities.setResolvePathCheck(false);
            EcProjectManager.removeFileFromEclipseProject(projectName, oldFilePath);
            EcBrowserFactory.refreshAllOpenedBrowsers();
        } catch (Exception e) {
            EcLog.exception(e);
        } finally {
            EcCoreUtilities.setResolvePathCheck(true);
        }
    }
}
