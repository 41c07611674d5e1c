package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.project.EcCodeGenerators;
import com.raltetor.svassist.core.project.EcVirtualFoldersManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.dialogs.ExtendClassDialog;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.window.Window;

/**
 * Opens a dialog to extend the selected class and generates the new class
 * from the chosen options.
 */
public class ExtendThisClassCmd extends EcBrowserCmd {

	public Object baseExecute(ExecutionEvent event, IProgressMonitor p)
			throws ExecutionException {
		// get the selected element, open the dialog to pick various options for
		// the new class. this command is for extending existing classes

		// grab the C-Element from the selection.
		ICElement selected = getSelectedICElement(event);
		if (selected == null)
			return null;
		// invoke the Extend class dialog with appropriate parameters
		String filePath = EcCoreUtilities.getFilePath(selected);
		ICProject curProject = selected.getCProject();
		Object containingFolder = EcVirtualFoldersManager.getContainingFolder(filePath,
				curProject.getElementName());
		ExtendClassDialog ecDlg = new ExtendClassDialog(EcEclipseUiUtils.getActiveShell(), curProject,
				containingFolder, selected);
		// continue if OK pressed
		if (ecDlg.open() == Window.OK) {
			boolean overwrite = ecDlg.getOptionFlag();
			boolean autoUpdate = ecDlg.getAutoUpdate();
			String accessModifier=ecDlg.getAccessModifier();
			String className = ecDlg.getClassName();
			String packageName = ecDlg.getPackageName();
			String folder = ecDlg.getFolder();

			Object containerObj = ecDlg.getContainer();
			String templatePath = ecDlg.getTemplatePath();
			String[] cv = ecDlg.getClassVariables();
			beginBulkOperation(true);
			try {
				String[] containerPath = EcVirtualFoldersManager
						.getFullPathtoFolder(containerObj);
				String parentClassName = ecDlg.getBaseClass();
				EcCodeGenerators.extendSelectedClassByFilePath(packageName,
						folder, containerPath, curProject.getProject()
								.getName(), filePath, selected.getElementName(),
						autoUpdate, accessModifier, overwrite, className,
						parentClassName, templatePath, cv);
				EcEclipseUiUtils.updateProjectExplorerView(curProject.getElementName());
			} catch (Exception ex) {
				EcLog.exception(ex);
			}
			finally{	
				finishBulkOperation();
			}
		}

		return null;
	}
}
