/*
 * Sends the file path of the selected translation unit to HDS. When nothing is selected, it falls
 * back to a project chosen in the current selection; only a translation unit reaches invokeHDS.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.hds.HdsCommunicationManager;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * 
 * Opens a file in HDS.
 *
 */
@SuppressWarnings("restriction")
public class EcHDSOpenFileCmd extends EcBrowserCmd {

	@Override
	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException {
		ICElement selected = getSelectedICElement(event);
		
		//If no selected element go over the project selection.
		if(selected == null){
			IStructuredSelection projectSelect = EcEclipseUiUtils.getSelection();
			// getSelection's result is used without a null check.
			Object projectElement = projectSelect.getFirstElement();
			if(projectElement instanceof IProject){
				String projName = ((IProject) projectElement).getName();
				selected = EcProjectManager.getCProject(projName);
			}
			
		}
		
		// Any selection that is not a translation unit, including the fallback project, ends here
		// with nothing sent.
		if (selected == null || !(selected instanceof ITranslationUnit))
			return null;

		// The file's local OS path is what HDS receives; the command returns null on every path.
		String path = ((ITranslationUnit)selected).getResource().getLocation().toOSString();
		HdsCommunicationManager.getInstance().invokeHDS(path);
		return null;
	}
}
