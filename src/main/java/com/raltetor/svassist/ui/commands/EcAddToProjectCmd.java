package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.internal.ui.dialogs.SoftImportDialog;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.cdt.EcCommonLanguage;
import com.raltetor.svassist.core.dll.EcCoreNative;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.model.EcVirtualFolder;
import com.raltetor.svassist.core.project.EcVirtualFoldersManager;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;
import com.raltetor.svassist.ui.utils.EcCommandsUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.window.Window;

/**
 * Command for adding files to the tool.
 *
 */
public class EcAddToProjectCmd implements IHandler {

	private boolean testingMode = false;

	String folderPath;

	/**
	 * Stays null until the dialog is confirmed or AddtoProjectTest sets it. After each execute it
	 * is an empty list, not null.
	 */
	List<String> pendingFiles;
	String projectName;

	@Override()
	public void addHandlerListener(final IHandlerListener handlerListener) {

	}

	@Override()
	public void dispose() {
	}

	/**
	 * Sets the testing mode, in which the selection is not read from the workbench and no dialog is shown.
	 *
	 * @param enabled
	 *            true to enable the testing mode
	 */
	public void setTestingMode(final boolean enabled) {
		testingMode = enabled;
	}

	@Override()
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		ICProject cProj = null;
		// In testing mode this block is skipped, so pendingFiles, folderPath and projectName must
		// already have been set by AddtoProjectTest.
		if (!testingMode && EcEclipseUiUtils.getSelection() != null) {
			IResource[] resources = EcEclipseUiUtils.getSelectedResources();
			cProj = EcEclipseUiUtils.getSelectedProject();

			// If project not found, there is nothing to add.
			if (cProj != null) {
				String projName = cProj.getElementName();
				Object cElem = null;
				// open the soft import dialog
				SoftImportDialog sid = new SoftImportDialog(EcEclipseUiUtils.getActiveShell(), cProj, cProj);

				// on ok run the command logic
				if (sid.open() == Window.OK) {
					pendingFiles = new ArrayList<String>();

					cElem = sid.getSelection();

					// The dialog may pick a different project or a virtual folder. Files are then
					// added to that element's project.
					if (cElem instanceof EcVirtualFolder)
						cProj = ((EcVirtualFolder) cElem).getCProject();
					else if (cElem instanceof ICProject)
						cProj = (ICProject) cElem;

					if (cProj != null) {
						for (IResource curr : resources) {
							if (curr instanceof IFile) {
								String filePath = curr.getRawLocation().toPortableString();
								// Membership is checked against the originally selected project's
								// name, not against the target chosen in the dialog.
								if (!EcCommonLanguage.isTranslationUnitExist(projName, filePath))
									pendingFiles.add(filePath);
							}
						} // end of loop on current selection
						folderPath = EcEclipseUtils.arrayToTclListString(EcVirtualFoldersManager.getFullPathtoFolder(cElem));
						projectName = cProj.getElementName();
					}
				} // on ok
			}
		}

		// generate the new contains
		if (pendingFiles != null) {
			String[] filesList = new String[pendingFiles.size()];
			filesList = pendingFiles.toArray(filesList);
			String[] folderPathList = new String[filesList.length];
			for (int i = 0; i < folderPathList.length; i++) {
				folderPathList[i] = folderPath;
			}
			// get FilesList in Tcl list format
			String[] tclFiles = EcEclipseUtils.arrayToTclList(filesList);

			// run the Tcl command
			EcProjectNative.getInstance().reorderAndAddExistingFiles(projectName, tclFiles, folderPathList);
		}

		EcBrowserFactory.refreshAllOpenedBrowsers();

		pendingFiles = new ArrayList<String>();

		return null;
	}

	@Override
	public boolean isEnabled() {
		if (EcCoreNative.getInstance().isInitialized()) {
			if (testingMode)
				return true;

			IResource[] res = EcEclipseUiUtils.getSelectedResources();
			if (res == null || res.length == 0)
				return false;
			// Enabled only when every selected resource is a file that is not yet in its own
			// project and whose project is writable. A single folder or already-added file
			// disables the command.
			for (IResource curr : res) {

				if (curr instanceof IFile) {

					if (!EcCommonLanguage.isTranslationUnitExist(curr.getProject().getName(), curr.getRawLocation().toPortableString())) {
						if (!EcCommandsUtils.isProjectWritable(curr))
							return false;
						else
							continue;
					} else
						return false;

				} else
					return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean isHandled() {
		return true;
	}

	@Override()
	public void removeHandlerListener(final IHandlerListener handlerListener) {
	}

	/**
	 * Execute the command.
	 *
	 * @param projectName
	 *            the project name
	 * @param folder
	 *            the target folder path
	 * @param filePath
	 *            the file to add
	 */
	public void AddtoProjectTest(final String projectName, String folder, String filePath) {

		try {
			pendingFiles = new ArrayList<String>();
			this.folderPath = folder;
			this.projectName = projectName;

			// An already-added file returns before execute, so no native call or browser refresh
			// happens.
			if (EcCommonLanguage.isTranslationUnitExist(projectName, filePath)) {
				// DO NOTHING file already in the project
				return;
			}

			// A null path still runs execute, with an empty file list.
			if (filePath != null)
				pendingFiles.add(filePath);

			execute(null);

		} catch (ExecutionException e) {
			EcLog.exception(e);
		}
	}
}
