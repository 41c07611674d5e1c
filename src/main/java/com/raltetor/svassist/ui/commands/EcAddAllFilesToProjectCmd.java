/*
 * Adds to a C project the files that sit on disk under a selected project or folder but are not
 * yet part of that project. execute takes the first selected element, lists the files under its
 * raw location, keeps those not in the project, and asks in a SoftImportDialog for the target
 * project or virtual folder. The native project layer then adds the files. If the target is the
 * selected project, their translation units are reloaded, and all open browsers are refreshed. In
 * testing mode, AddAllFiles supplies the selection and folder path through the shared fields and
 * no dialog opens. execute clears both fields before it returns.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.internal.ui.dialogs.SoftImportDialog;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.dll.EcCoreNative;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.model.EcVirtualFolder;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.project.EcVirtualFoldersManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;
import com.raltetor.svassist.ui.utils.EcCommandsUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;

public class EcAddAllFilesToProjectCmd implements IHandler {
	private boolean testingMode = false;
	/**
	 * Set by AddAllFiles in testing mode, otherwise read from the workbench at the start of
	 * execute.
	 */
	IStructuredSelection selection = null;
	/**
	 * Target folder as a Tcl list string; while it stays null, execute adds nothing.
	 */
	String folderPath;

	@Override
	public void addHandlerListener(final IHandlerListener handlerListener) {
	}

	@Override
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

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// In testing mode the selection placed here by AddAllFiles is kept rather than replaced.
		if (!testingMode)
			selection = EcEclipseUiUtils.getSelection();
		if (selection != null && !selection.isEmpty()) {
			// Only the first element counts, even when several resources are selected.
			Object elem = selection.getFirstElement();
			ICProject proj = null;
			URI uri = null;
			if (elem != null) {
				if (elem instanceof IProject) {
					proj = EcProjectManager.getCProject(((IProject) elem).getName());
					uri = ((IProject) elem).getRawLocationURI();
				}

				else if (elem instanceof IFolder) {
					proj = EcProjectManager.getCProject(((IFolder) elem).getProject().getName());
					uri = ((IFolder) elem).getRawLocationURI();
				}

				// Any element other than a project or folder leaves proj null, so only the browser
				// refresh below runs.
				if (proj != null && uri != null) {
					// Get the filesList from the selected project or folder
					List<String> filesList = EcCommandsUtils.getFilesUnderProjectOrFolder(uri);
					List<String> selectedFiles = new ArrayList<String>();
					// identify the files, which are not in the project
					List<String> filesNotInProject = EcCommandsUtils.getFilesNotInProject(proj.getProject(), filesList);
					Object cElement = null;
					if (!testingMode) {
						SoftImportDialog dialog = new SoftImportDialog(EcEclipseUiUtils.getActiveShell(), proj, proj);
						if (dialog.open() == Window.OK) {
							cElement = dialog.getSelection();
							if (cElement != null) {
								folderPath = EcEclipseUtils.arrayToTclListString(EcVirtualFoldersManager.getFullPathtoFolder(cElement));
							}
						}
					}
					String[] files = filesNotInProject.toArray(new String[0]);
					// folderPath stays null if the dialog is cancelled or returns no selection, so
					// nothing is added in that case.
					if (folderPath != null) {
						// Every file goes to the same target, e.g. three files give three copies
						// of folderPath, matching the files array index by index.
						String[] restoredPaths = new String[files.length];
						for (int i = 0; i < restoredPaths.length; i++) {
							restoredPaths[i] = folderPath;
						}
						String cName = "";

						// A virtual folder yields its owning project and a project yields itself.
						// With no dialog selection, as in testing mode, cElement is null and the
						// selected project is used.
						if (cElement instanceof EcVirtualFolder) {
							cName = ((EcVirtualFolder) cElement).getCProject().getElementName();
						} else if (cElement instanceof ICProject) {
							cName = ((ICProject) cElement).getElementName();
						} else {
							cName = proj.getElementName();
						}
						String[] arrayFiles = EcEclipseUtils.arrayToTclList(files);

						EcProjectNative.getInstance().reorderAndAddExistingFiles(cName, arrayFiles, restoredPaths);
						// Translation units are reloaded only when the target is the selected
						// project; files whose unit is not found are skipped.
						if (cName.equals(proj.getElementName())) {
							ReloadFileCmd reload = new ReloadFileCmd();
							for (int i = 0; i < filesNotInProject.size(); i++) {
								ITranslationUnit tu = EcCoreUtilities.getTranslationUnit(cName, filesNotInProject.get(i));
								if (tu != null) {
									reload.reloadFile(tu);
								}
							}
						}
					}
				}

				// Runs whenever a first element exists, even when nothing was added.
				EcBrowserFactory.refreshAllOpenedBrowsers();
			}
		}
		// Cleared so that a later run cannot reuse this selection, nor the folder of a dialog since cancelled.
		selection = null;
		folderPath = null;
		return null;
	}

	@Override
	public boolean isEnabled() {
		// Stays disabled until the native core is initialized. Outside testing mode, every
		// selected resource must be in a writable project.
		if (EcCoreNative.getInstance().isInitialized()) {
			if (testingMode)
				return true;

			IResource[] res = EcEclipseUiUtils.getSelectedResources();
			if (res == null || res.length == 0)
				return false;

			for (IResource curr : res)
				if (!EcCommandsUtils.isProjectWritable(curr))
					return false;

			return true;
		}
		return false;
	}

	@Override
	public boolean isHandled() {
		return true;
	}

	@Override
	public void removeHandlerListener(final IHandlerListener handlerListener) {
	}

	/**
	 * Execute the command.
	 * 
	 * @param selection
	 *            the selection object
	 * @param folder
	 *            the target folder path
	 */
	public void AddAllFiles(final IStructuredSelection selection, String folder) {

		this.selection = selection;
		folderPath = folder;
		try {
			// A null event is passed; execute never reads it.
			execute(null);
		} catch (ExecutionException e) {
			EcLog.error(e.getMessage());
		}
	}
}
