/*
 * Runs the workspace delete action on the current selection and decides when deletion is offered.
 * execute builds a new EcDeleteResourceAction for the active workbench window, records the
 * selected resources with EcProjectChangeListenerUtils, then passes the current selection to the
 * action and runs it. isEnabled refuses deletion for linked or read-only resources. In a project
 * that is not writable, it also refuses files that are translation units and folders that contain
 * one. Handler listeners are not kept, and dispose has nothing to release.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.cdt.EcCommonLanguage;
import com.raltetor.svassist.core.dll.EcCoreNative;
import com.raltetor.svassist.ui.EcDeleteResourceAction;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.utils.EcCommandsUtils;
import com.raltetor.svassist.ui.utils.EcProjectChangeListenerUtils;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.PlatformUI;

public class DeleteResourceCmd implements IHandler {

	/**
	 * Replaced on each execute, so it only holds the action from the latest run.
	 */
	private EcDeleteResourceAction deleteAction;

	/**
	 * 
	 * @see org.eclipse.core.commands.IHandler#addHandlerListener(org.eclipse.core.commands.IHandlerListener)
	 */

	@Override
	public void addHandlerListener(final IHandlerListener handlerListener) {

	}

	/**
	 * @see org.eclipse.core.commands.IHandler#dispose()
	 */
	@Override
	public void dispose() {

	}

	/**
	 * 
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		// The action is built for the active window, so without a workbench or an active window
		// the command returns without deleting anything.
		if (PlatformUI.getWorkbench() == null
				|| PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null) {
			return null;
		}
		deleteAction = new EcDeleteResourceAction(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow());
		// This is done before selectionChanged and run, so the record is in place before any
		// deletion starts.
		EcProjectChangeListenerUtils.setDeletedResource(EcEclipseUiUtils
				.getSelectedResources());
		deleteAction.selectionChanged(EcEclipseUiUtils.getSelection());
		deleteAction.run();
		return null;
	}
	
	/**
	 * Always reports itself as handled, so isEnabled alone decides availability.
	 */
	@Override
	public boolean isHandled() {
		return true;
	}
	
	/**
	 * @see org.eclipse.core.commands.IHandler#isEnabled()
	 */

	@Override
	public boolean isEnabled() {
		EcProjectBaseCmd.getLockKeys();
		// When the native core is not initialized, all checks are skipped and the command stays
		// enabled. A null or empty selection is also enabled.
		if (EcCoreNative.getInstance().isInitialized()) {
			IResource[] selectedResources = EcEclipseUiUtils
					.getSelectedResources();
			if ((selectedResources != null) && (!(selectedResources.length == 0))) {
				// Returns false on the first resource that fails any check, so the command is
				// enabled only if every selected resource passes.
				for (IResource resource : selectedResources) {
					if (resource.isLinked()) {
						return false;
					}

					if (EcCommandsUtils.isInReadOnlyFolder(resource)) {
						return false;
					}

					if (EcCommandsUtils.isReadOnlyResource(resource)) {
						return false;
					}

					// Writability only matters for the translation-unit checks below.
					boolean isWritable = EcCommandsUtils
							.isProjectWritable(resource);

					if (resource instanceof IFile) {
						// A file is blocked when its raw location is a known translation unit of
						// its project and the project is not writable. For example, a source file
						// in a non-writable project blocks deletion, while the same file in a
						// writable project does not.
						if (EcCommonLanguage.isTranslationUnitExist(
								(((IFile) resource).getProject()).getName(),
								(resource.getRawLocation()).toPortableString())
								&& !isWritable) {
							return false;
						}
					} else if (resource instanceof IFolder && !isWritable) {
						// A folder in a non-writable project is scanned for the files under it,
						// and any file that is a translation unit blocks deletion. Folders in
						// writable projects skip this scan.
						List<IPath> filesPath = EcCommandsUtils
								.getFilesUnderProjectOrFolder(((IFolder) resource)
										.getLocationURI());
						String projectName = ((IFolder) resource).getProject()
								.getName();
						for (IPath path : filesPath) {
							if (EcCommonLanguage.isTranslationUnitExist(
									projectName, path.toPortableString())) {
								return false;
							}
						}
					}
				}
			} else {
				return true;
			}
		} else {
			return true;
		}
		return true;
	}

	/**
	 * @see org.eclipse.core.commands.IHandler#removeHandlerListener(org.eclipse.core.commands.IHandlerListener)
	 */
	@Override
	public void removeHandlerListener(final IHandlerListener handlerListener) {
	}

}
