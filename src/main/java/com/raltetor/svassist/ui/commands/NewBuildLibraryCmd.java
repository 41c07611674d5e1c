/*
 * Opens an AddLibraryDialog for the project behind the current selection and, once the user
 * confirms, creates a build library from the dialog's name, type, path, files and mapping through
 * EcBuildManager. The creation runs between beginBulkOperation and finishBulkOperation, and the
 * active browser is refreshed afterwards whether or not a library was created.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.model.IEcVirtualFolder;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.dialogs.AddLibraryDialog;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;

/**
 * 
 * Creates a new build library in the selected project.
 *
 */
public class NewBuildLibraryCmd extends EcBrowserCmd
{

	public NewBuildLibraryCmd()
	{
		super();
		editableCheckEnabled = true;
	}

	@Override
	public Object baseExecute(ExecutionEvent a_event, IProgressMonitor a_monitor) throws ExecutionException
	{
		IStructuredSelection selection = EcEclipseUiUtils.getSelection();
		int []key = EcProjectBaseCmd.getLockKeys();
		Object selectedObject = selection.getFirstElement();
		// A selected virtual folder stands for its owning C project, so the checks below treat it
		// as a selected project.
		if(selectedObject instanceof IEcVirtualFolder) {
			selectedObject = ((IEcVirtualFolder)selectedObject).getCProject();
		}
		if(selectedObject instanceof IProject || selectedObject instanceof ICProject) {
			ICProject project = null;
			// A plain IProject is looked up as an ICProject by name when no lock keys are set;
			// every other case is cast directly.
			if (selectedObject instanceof IProject && key == null) {
				project = EcProjectManager.getCProject(((IProject)selectedObject).getName());
			} else {
				project = (ICProject)selectedObject;
			}

			AddLibraryDialog dialog = new AddLibraryDialog(
					EcEclipseUiUtils.getActiveShell(), project, null);
			// The name is read before the dialog opens and is the project the new library is
			// created in.
			String projectName = project.getElementName();

			if(dialog.open() == Window.OK) {
				String[] libFiles = dialog.getLibraryFiles();


				beginBulkOperation(false);

				try
				{
					// Exceptions from the creation are logged, not rethrown, and finally still
					// calls finishBulkOperation so the bulk operation begun above is closed.
					EcBuildManager.createNewBuildLibrary(projectName, dialog.getLibraryName(), dialog.getType(), dialog.getPath() , libFiles, null, dialog.getMapping(), true);
				}
				catch (Exception e)
				{
					EcLog.exception(e);
				}
				finally
				{
					finishBulkOperation();
				}
			}

		}
		// Runs for every selection, including a cancelled dialog or a selection that is not a
		// project.
		EcEclipseUiUtils.refreshActiveBrowser();
		return null;
	}
}
