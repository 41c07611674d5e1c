/*
 * Saves the project selected in the workbench, then refreshes the file browser. Only a single
 * selected element is acted on. A plain resource project is first mapped by name to its C project,
 * and the project manager then saves it by element name. The refresh also runs when the selected
 * element is not a project.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;

public class SaveProjectCmd extends EcBrowserCmd {

    public SaveProjectCmd() {
        nonBlocking = true;
    }

    public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException {
        IStructuredSelection ss = EcEclipseUiUtils.getSelection();
        // Any selection size other than one returns before the browser refresh.
        if (ss.size() != 1)
            return null;

        Object selectedItem = ss.getFirstElement();

        if (selectedItem instanceof ICProject || selectedItem instanceof IProject) {

            // We only handle ICProjects, so for a selected IProject
            // we retrieve the associated ICProject
            if (selectedItem instanceof IProject) {
                selectedItem = EcProjectManager.getCProject(((IProject) selectedItem).getName());
            }
            
            EcProjectManager.saveProject(((ICProject) selectedItem).getElementName());
        }

        EcBrowserFactory.refreshFileBrowser();

        return null;
    }

}
