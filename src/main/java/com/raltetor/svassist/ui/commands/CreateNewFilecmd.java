package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.project.EcVirtualFoldersManager;
import com.raltetor.svassist.dialogs.AddFileDialog;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;

/**
 * Adds a new file to the project of the single selected element. A selected project is first
 * adapted to its C model element, an AddFileDialog then collects file name, folder path and a tree
 * location, and on OK the file is added through the project manager and the project explorer is
 * refreshed. The constructor turns on editableCheckEnabled, a flag kept by the base class.
 */
public class CreateNewFilecmd extends EcBrowserCmd{

	public CreateNewFilecmd(){
		editableCheckEnabled = true;
	}
	
	@Override
	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException {
		IStructuredSelection sel = EcEclipseUiUtils.getSelection();
		// An empty or multiple selection ends the command before any dialog is shown.
		if(sel.size()!=1 )
			return null;

		Object selectedTreeElement = sel.getFirstElement();

		if( selectedTreeElement instanceof IProject){
			// A plain IProject is adapted so it can pass the ICElement check below; if the adapter
			// gives null, that check fails and nothing happens.
			selectedTreeElement = ((IProject)selectedTreeElement).getAdapter(ICElement.class);
		}
		if( selectedTreeElement instanceof ICElement){

			ICProject cproject = ((ICElement) selectedTreeElement).getCProject();
			AddFileDialog newDlg = new AddFileDialog(EcEclipseUiUtils.getActiveShell(),
					cproject,
					(ICElement) selectedTreeElement);
			if (newDlg.open() == Window.OK) {

				String fileName = newDlg.getFileName();
				String folderPath = newDlg.getFolderPath();
				// The location chosen in the dialog is turned into the chain of folder names
				// leading to it, passed to addNewFile as the parent path.
				String[] parentFolderName = EcVirtualFoldersManager.getFullPathtoFolder(newDlg.getSelection());

				EcProjectManager.getProject(cproject.getProject()).addNewFile(fileName,folderPath,parentFolderName);
				// The refresh is keyed by project name so the explorer shows the added file.
				EcEclipseUiUtils.updateProjectExplorerView(cproject.getElementName());
			}

		}

		return null;
	}

}
