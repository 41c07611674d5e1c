/*
 * Opens the library dialog for the first selected element when that element is a library entry. On
 * OK, it hands the old library name and the dialog's new settings to the build manager, filed
 * under the owning C project's name. The active browser is refreshed afterwards in every case,
 * even when the selection is not a library or the dialog was cancelled.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.dialogs.AddLibraryDialog;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.IDialogConstants;

public class EditBuildLibraryCmd extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Object selectedObject = EcEclipseUiUtils.getSelection().getFirstElement();

		if (selectedObject instanceof IEcElement) {
			EcElementType elementType = ((IEcElement) selectedObject).getType();
			
			if (EcElementType.LIBRARY.equals(elementType)) {
				
				ICProject iCProject = ((IEcElement) selectedObject).getCProject();
				// The C project's element name is used as the build name for EcBuildManager.
				String buildName = iCProject.getElementName();
				String libraryName = ((IEcElement) selectedObject).getElementName();
				
				AddLibraryDialog newDialog = new AddLibraryDialog(EcEclipseUiUtils.getActiveShell(), iCProject, (IEcElement)selectedObject);
				if (newDialog.open() == IDialogConstants.OK_ID) {
					String[] libraryFiles = newDialog.getLibraryFiles();
					
					// The old libraryName locates the entry, and the dialog's name, type, path,
					// files and mapping replace its properties.
					EcBuildManager.editLibraryProperties(buildName, libraryName, newDialog.getLibraryName(), newDialog.getType(), newDialog.getPath(), libraryFiles, null, newDialog.getMapping());
					
				}
			}
		}
		EcEclipseUiUtils.refreshActiveBrowser();
		return null;
	}
	
}
