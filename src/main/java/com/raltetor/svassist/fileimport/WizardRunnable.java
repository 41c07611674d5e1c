package com.raltetor.svassist.fileimport;

import com.raltetor.svassist.ui.EcProgressManager;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 *  Runs the import wizard actions under the given progress monitor
 *
 */
class WizardRunnable implements IRunnableWithProgress {

    final LibraryImportWizard wizard;

    /**
     *  Initialize with associated wizard
     *
     *  @param wizard associated wizard
     */
    WizardRunnable(LibraryImportWizard wizard) {
        this.wizard = wizard;
    }

    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        EcProgressManager.runWithProgress(new TclRunnable(this), monitor);
    }
}
