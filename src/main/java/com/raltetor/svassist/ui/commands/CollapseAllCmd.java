/*
 * Collapses the tree under each selected element. When a column-aware browser is active, each
 * selected C element is collapsed in that browser's viewer through EcBrowsersUtils. Otherwise,
 * selected projects and C containers are collapsed with collapseToLevel at level 1 in the active
 * view's CommonViewer. Other objects are ignored, and an empty selection does nothing.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcBrowsersUtils;
import com.raltetor.svassist.ui.cdt.browsers.IColumnAwareBrowser;

import org.eclipse.cdt.core.model.ICContainer;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.internal.core.model.CContainer;
import org.eclipse.cdt.internal.core.model.CProject;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.navigator.CommonViewer;

public class CollapseAllCmd extends EcBrowserCmd
{
	@Override
	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException
	{
        Object[] selectedElements = EcEclipseUiUtils.getSelection().toArray();
		    
        if (selectedElements.length > 0)
        {
		    // This single check picks one of the two collapse paths for the whole selection.
		    IColumnAwareBrowser activeBrowser = EcEclipseUiUtils.getActiveBrowser();
		    if (activeBrowser != null)
		    {
		        for (Object selectedObj : selectedElements)
		        {
                    // Collapse everything under each selected C element.
                    if (selectedObj instanceof ICElement)
                        EcBrowsersUtils.collapseAllUnderElement(activeBrowser.getViewer(), (ICElement)selectedObj);
                }
		    }
		    else
		    {   
		        for (Object selectedObj : selectedElements)
		        {
                    if (selectedObj instanceof IProject || selectedObj instanceof ICContainer)
                    {
                        // The viewer is fetched from the active view again for every matching
                        // element.
                        CommonViewer commonViewer = EcEclipseUiUtils.getActiveView().getAdapter(CommonViewer.class);
                        if (selectedObj instanceof IProject)
                        {
                            // A project is mapped by name to its C project and cast to the
                            // internal CProject type, and that project's resource is collapsed
                            // rather than the selected IProject object.
                            CProject cProject = (CProject) EcProjectManager.getCProject(((IProject)selectedObj).getName());
                            commonViewer.collapseToLevel(cProject.getResource(), 1);
                        }
                        else if (selectedObj instanceof CContainer)
                        {
                            commonViewer.collapseToLevel(selectedObj, 1);
                        }                            
                    }    
		        }
		    }
        }
		// Always returns null; the command produces no result value.
		return null;
	}
}
