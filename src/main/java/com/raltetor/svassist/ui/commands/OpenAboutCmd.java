/*
 * Opens an AboutDialog over the active shell each time the command runs and returns null; no state
 * is kept, so every run creates a fresh dialog.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.dialogs.AboutDialog;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class OpenAboutCmd extends EcBrowserCmd
{
    
    public OpenAboutCmd()
    {
    }

    public Object baseExecute(ExecutionEvent event,
            IProgressMonitor monitor) throws ExecutionException {
        AboutDialog about = new AboutDialog(EcEclipseUiUtils.getActiveShell());
        about.open();
        return null;
    }
    
}
