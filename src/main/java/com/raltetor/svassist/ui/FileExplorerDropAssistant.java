/*
 * Handles drag-and-drop into the file explorer in two steps. validateDrop checks the current
 * selection and the target, then records in two flags whether the drop imports filesystem paths or
 * copies workspace resources. handleDrop reads those flags to do the copy and refresh the file
 * browser. Drops that fit neither case go to the CDT navigator's default handling. validateDrop
 * must run before handleDrop for the same drop, because the flags carry its decision.
 */
package com.raltetor.svassist.ui;

import com.raltetor.svassist.core.cdt.EcCommonLanguage;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;
import com.raltetor.svassist.ui.utils.EcCommandsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.internal.ui.navigator.CNavigatorDropAdapterAssistant;
import org.eclipse.core.internal.resources.WorkspaceRoot;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.actions.CopyFilesAndFoldersOperation;
import org.eclipse.ui.navigator.CommonDropAdapter;

public class FileExplorerDropAssistant extends CNavigatorDropAdapterAssistant {

	// Drop type flags, set by validateDrop

	boolean importPending = false;
	/**
	 * Set together with importPending, this marks a copy of selected workspace resources rather
	 * than an import of filesystem paths.
	 */
	boolean movePending = false;

	@Override
	public IStatus handleDrop(CommonDropAdapter aDropAdapter, DropTargetEvent aDropTargeEvent, Object aTarget) {
		String[] fileNames = null;
		// Drop of file system paths.
		if (importPending && !movePending) {
			// Here the event data is the array of filesystem paths. A file target is replaced by
			// its parent folder before the copy.
			fileNames = (String[]) aDropTargeEvent.data;
			IContainer container = toContainer((IResource) aDropAdapter.getCurrentTarget());
			final CopyFilesAndFoldersOperation operation = new CopyFilesAndFoldersOperation(getShell());
			operation.copyFiles(fileNames, container);

			EcBrowserFactory.refreshFileBrowser();
			return Status.OK_STATUS;
		}

		// Drop of selected workspace resources.
		if (importPending && movePending) {
			TreeSelection ts = (TreeSelection) aDropTargeEvent.data;
			List<IResource> selectionResources = new ArrayList<IResource>();
			// Entries that are neither resources nor adaptable to one are skipped, so the copy
			// covers only what resolves to an IResource.
			for (Object selection : ts.toArray()) {
				if (selection instanceof IResource) {
					selectionResources.add((IResource) selection);
				} else if (selection instanceof IAdaptable) {
					IResource selectionResource = ((IAdaptable) selection).getAdapter(IResource.class);
					if (selectionResource != null) {
						selectionResources.add(selectionResource);
					}
				}
			}

			IResource[] resources = selectionResources.toArray(new IResource[0]);
			IContainer container = toContainer((IResource) aDropAdapter.getCurrentTarget());
			final CopyFilesAndFoldersOperation operation = new CopyFilesAndFoldersOperation(getShell());
			operation.copyResources(resources, container);

			EcBrowserFactory.refreshFileBrowser();
			return Status.OK_STATUS;
		}

		return super.handleDrop(aDropAdapter, aDropTargeEvent, aTarget);
	}

	@Override
	public IStatus validateDrop(Object target, int operation, TransferData transferType) {
		IResource[] sel = EcEclipseUiUtils.getSelectedResources();
		// Clearing both flags first means any cancel below leaves handleDrop on the default path.
		importPending = false;
		movePending = false;
		boolean isWritable = true;
		String projectName = "";
		// Writability is judged once, from the project file of the first selected resource's
		// project. That same project name is used for every translation unit check below.
		if (sel.length > 0) {
			projectName = sel[0].getProject().getName();
			isWritable = new File(EcProjectNative.getInstance().getProjectFilePath(projectName)).canWrite();
		}
		for (IResource resource : sel) {
			if (resource.isLinked()) {
				return Status.CANCEL_STATUS;
			}
			// With a read-only project file, the drop is refused if any selected file, or any file
			// under a selected folder, is a translation unit of the project. For example, a folder
			// holding one such source cancels the whole drop.
			if (!isWritable && resource instanceof IFile) {
				if (EcCommonLanguage.isTranslationUnitExist(projectName, resource.getRawLocation().toPortableString())) {
					return Status.CANCEL_STATUS;
				}
			} else if (!isWritable && resource instanceof IFolder) {
				List<IPath> filesUnderFold = new ArrayList<IPath>();
				filesUnderFold = EcCommandsUtils.getFilesUnderProjectOrFolder(resource.getLocationURI());
				for (IPath filePath : filesUnderFold) {
					if (EcCommonLanguage.isTranslationUnitExist(projectName, filePath.toPortableString())) {
						return Status.CANCEL_STATUS;
					}
				}
			}
		}
		IResource targetResource = null;
		if (target instanceof WorkspaceRoot) {
			return Status.CANCEL_STATUS;
		}

		if (target instanceof IResource) {
			if (((IResource) target).isLinked()) {
				return Status.CANCEL_STATUS;
			}
			targetResource = (IResource) target;
		}

		if (targetResource == null) {
			return Status.CANCEL_STATUS;
		}

		IContainer container = toContainer(targetResource);
		// An empty selection or a native file transfer is treated as an import from outside.
		// validateImportDestination returns a message on failure and null on success.
		if (sel.length == 0 || FileTransfer.getInstance().isSupportedType(transferType)) { // coming from a file browser or file tree
			String[] fileNames = (String[]) FileTransfer.getInstance().nativeToJava(transferType);
			String copyStatus = new CopyFilesAndFoldersOperation(getShell()).validateImportDestination(container, fileNames);
			if (copyStatus != null) {
				return Status.CANCEL_STATUS;
			}
			importPending = true;
			return Status.OK_STATUS;
		} else if (operation == DND.DROP_COPY) {
			String moveStatus = new CopyFilesAndFoldersOperation(getShell()).validateDestination(container, sel);
			if (moveStatus != null) {
				return Status.CANCEL_STATUS;
			}
			importPending = true;
			movePending = true;
			return Status.OK_STATUS;
		}
		return super.validateDrop(target, operation, transferType);
	}

	/**
	 * Maps a file to its parent so a drop on a file lands beside it. Any other resource is cast to
	 * a container.
	 */
	private IContainer toContainer(IResource resource) {
		if (resource.getType() == IResource.FILE) {
			return resource.getParent();
		}
		return (IContainer) resource;
	}

}
