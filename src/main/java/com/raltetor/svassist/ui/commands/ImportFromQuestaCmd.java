package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.model.EcVirtualFolder;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.fileimport.ImportProjectWizard;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * Class for 'import from QuestaSim' command implementation
 * <br>
 * 
 * Opens the import wizard for the selected project or virtual folder
 *
 */
public class ImportFromQuestaCmd extends EcBrowserCmd {

	public ImportFromQuestaCmd() {
		editableCheckEnabled = true;
	}

	/**
	 * Execute method that retrieves the relevant selection and opens the import wizard
	 */
	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor)
			throws ExecutionException {
		int[] locks = EcProjectBaseCmd.getLockKeys();
		IStructuredSelection selection = EcEclipseUiUtils.getSelection();
		Object object = selection.getFirstElement();

		if (object instanceof ICProject
				|| (object instanceof EcVirtualFolder)
				|| (object instanceof IProject)) {
			Object element = object;
			if (element instanceof IProject) {
				// resolve the C project by the project name
				element = EcProjectManager.getCProject(((IProject) object).getName());
				if (locks != null) {
					element = object;
				}
			}
			// nothing to do if no project could be resolved
			if (element != null) {
				ICProject project = ((ICElement) element).getCProject(); // get the selected project
				ImportProjectWizard importWizard = new ImportProjectWizard(
						project,
						(element instanceof EcVirtualFolder ? (EcVirtualFolder) element
								: null));
				WizardDialog wizard = new WizardDialog(EcEclipseUiUtils
						.getActiveShell(), importWizard);
				return wizard.open();
			}

		}
		return null;
	}
}
