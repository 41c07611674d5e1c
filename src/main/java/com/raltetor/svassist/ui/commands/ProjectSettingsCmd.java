/*
 * Opens the project settings dialog for one selected project. Execution accepts exactly one
 * selected element that is a CProject or an IProject, resolves it to a C project and opens the
 * dialog that EcProjectSettingsDialog supplies for it. The constructor turns on the base class's
 * editable check. isEnabled gates the command on native initialisation, the active view, the
 * writability of the selected resources and the lock state.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.dll.EcCoreNative;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.projectsettings.EcProjectSettingsDialog;
import com.raltetor.svassist.ui.utils.EcCommandsUtils;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.internal.core.model.CProject;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 *	Open project settings dialog.
 */
public class ProjectSettingsCmd extends EcBrowserCmd {

	/* (non-Javadoc)
	 * @see com.raltetor.svassist.ui.EcBrowserCmd#baseExecute(org.eclipse.core.commands.ExecutionEvent, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public Object baseExecute(ExecutionEvent event,
			IProgressMonitor monitor) throws ExecutionException {
		boolean isLockOn = EcProjectBaseCmd.getLockKeys() != null;

		IStructuredSelection srcSelection = EcEclipseUiUtils.getSelection();
		// An empty selection or several selected elements are ignored, because the dialog belongs
		// to a single project.
		if(srcSelection.size() != 1){
			return null;
		}
		
		Object selectedElement = srcSelection.getFirstElement();
		ICElement selectedIcElement;
		if((selectedElement instanceof CProject) || (selectedElement instanceof IProject)){
			
			if(selectedElement instanceof IProject) {
				// An IProject is mapped to its C project by name through EcProjectManager.
				selectedIcElement = EcProjectManager.getCProject(((IProject)selectedElement).getName());
				if (isLockOn) {
					selectedIcElement = (ICElement)selectedElement;
				}
			}
			else
				selectedIcElement = (ICElement)selectedElement;
		}
		else{
			return null;
		}

		// The dialog is looked up by the C project that owns the resolved element.
		EcProjectSettingsDialog psd = EcProjectSettingsDialog.getDialog(selectedIcElement.getCProject());
		psd.open();
		return null;
	}


	/**
	 * Turns on the editable check of the base class.
	 */
	public ProjectSettingsCmd()
	{
		editableCheckEnabled = true;
	}

	@Override
	public boolean isEnabled() {
        
		boolean isLockOn = EcProjectBaseCmd.getLockKeys() != null;

        // The command stays disabled until the native core reports that it is initialised.
        if (!EcCoreNative.getInstance().isInitialized()){
           return false;
        }
		IViewPart activePart = EcEclipseUiUtils.getActiveView();
		if(null == activePart){
			return false;
		}
		
		// In a navigator view, each selected resource must belong to a writable project. With the
		// lock off, the base class decides at that point, and the IEcElement check below is
		// skipped.
		if(activePart instanceof CommonNavigator){
			IResource[] selectedResources = EcEclipseUiUtils.getSelectedResources();
			if(selectedResources == null || selectedResources.length == 0)
				return false;
			
			for (IResource iResource : selectedResources) {
				if(!EcCommandsUtils.isProjectWritable(iResource))
					return false;
			}

			if (!isLockOn) {
				return super.isEnabled();
			}
		}
		
		// Other views, and a navigator while the lock is on, also need a selected IEcElement.
		if(EcEclipseUiUtils.getSelectedIEcElement() == null)
			return false;

		return super.isEnabled();
	}
}
