/*
 * Generates an interface file from the C element selected in the browser, after asking the user
 * for the details. The element's file path and containing virtual folder seed
 * GenerateInterfaceDialog as its starting folder. When the dialog is confirmed, its folder, file
 * name, interface path, checkbox state and the selected resource's folder path go to
 * EcCodeGenerators.generateInterfaceByFilePath. The call runs inside a bulk operation, and the
 * project explorer is refreshed afterwards. Without a selected element, or when the dialog is
 * cancelled, nothing happens. The command always returns null.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.project.EcCodeGenerators;
import com.raltetor.svassist.core.project.EcVirtualFoldersManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.dialogs.GenerateInterfaceDialog;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.io.File;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.window.Window;

/**
 * Implemented handler and, if enabled, executes the Generate Interface command.
 */

public class GenerateInterfaceCmd extends EcBrowserCmd {
    
    /**
     * Call base command to get the selected object and launch internal command implementation.
     *
     * @param event Command event.
     * @param monitor Progress monitor
     */
	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor)
			throws ExecutionException {
        ICElement element = getSelectedICElement(event);
		
		if (element != null) {
			// Get currently selected folder in C++ Project - for initial 
			// folder in 'file open' dialogs.
			String filePath = EcCoreUtilities.getFilePath(element);
			ICProject project = element.getCProject();
			// The folder is resolved by file path and project name. The result is passed to the
			// dialog as its working directory.
			Object workingDir = EcVirtualFoldersManager.getContainingFolder(filePath, project.getElementName());
			
			GenerateInterfaceDialog genInterfDlg = 
				new GenerateInterfaceDialog(EcEclipseUiUtils.getActiveShell(), project, workingDir);
			
			if (genInterfDlg.open() == Window.OK) {
				
				String folderPath = genInterfDlg.getFolderPath();
				String fileName = genInterfDlg.getFileName();
				String projectFolder = genInterfDlg.getInterfacePath();
				Object resDlg = genInterfDlg.getSelectedResource();
				
							
				// Converts the resource chosen in the dialog into its full folder path, which is
				// passed to the generator as a string array.
				String[] pathArr = EcVirtualFoldersManager.getFullPathtoFolder(resDlg);
				
				// Paired with finishBulkOperation in the finally block, so the bulk operation is
				// closed even when generation throws.
				beginBulkOperation(true);

				try {
					EcCodeGenerators.generateInterfaceByFilePath(folderPath, fileName, 
							pathArr, project.getProject().getName(), filePath, 
							element.getElementName(), genInterfDlg.isChecked(), 
							projectFolder);

					// Refresh project.
					File fOut = new File(fileName, folderPath);
					fOut.getAbsolutePath();
					// Refreshes the explorer for the element's project so the generated file
					// appears.
					EcEclipseUiUtils.updateProjectExplorerView(project.getElementName());
				} catch (Exception e) {
					// Any exception from generation or refresh is logged rather than rethrown, so
					// the command still returns null.
					EcLog.exception(e);
				} finally {
					finishBulkOperation();
				}
			}
		}
		return null;
	}
	
	

}
