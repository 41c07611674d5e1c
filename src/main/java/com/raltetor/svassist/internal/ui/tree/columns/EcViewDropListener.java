/*
 * A drop target for a browser's tree that accepts drops only onto a project or virtual folder
 * item. dragEnter and dragOver show a copy cursor over such a target and refuse the drop
 * elsewhere. drop gathers file paths from a file-system drop, a resource drop or a local
 * selection, and registers them with the native project under the target folder's path. It then
 * adds each file to the Eclipse project, rebuilds the project's virtual folders and refreshes the
 * viewer.
 */
package com.raltetor.svassist.internal.ui.tree.columns;

import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.model.IEcVirtualFolder;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.project.EcVirtualFoldersManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.ResourceTransfer;
import org.eclipse.ui.views.navigator.LocalSelectionTransfer;

/**
 * Adds the files dropped on a project or virtual folder of a browser to that
 * project, in that folder.
 */
@SuppressWarnings("deprecation")
public class EcViewDropListener extends DropTargetAdapter {

	private final TreeViewer viewer;

	public EcViewDropListener(TreeViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void dragEnter(DropTargetEvent event) {
		// Entering gets the same feedback and operation as moving over, so the first frame already
		// shows whether a drop is allowed.
		dragOver(event);
	}

	@Override
	public void dragOver(DropTargetEvent event) {
		event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
		// DROP_NONE over anything but a project or virtual folder refuses the drop there.
		event.detail = getTarget(event) != null ? DND.DROP_COPY : DND.DROP_NONE;
	}

	@Override
	public void drop(DropTargetEvent event) {
		ICElement target = getTarget(event);
		List<String> files = getDroppedFiles(event);
		// Nothing happens when there is no target, no file to add, or the target has no C project
		// to name.
		if (target == null || files.isEmpty() || target.getCProject() == null)
			return;
		String projectName = target.getCProject().getElementName();
		EcProject project = EcProjectManager.getProject(projectName);
		if (project == null)
			return;
		// The target's full folder path is joined into one Tcl list string, and that same string
		// is repeated for each file so the two arrays line up by index; for example, three files
		// dropped on one folder give three equal folder paths.
		String folderPath = EcEclipseUtils.arrayToTclListString(EcVirtualFoldersManager.getFullPathtoFolder(target));
		String[] folderPaths = new String[files.size()];
		for (int i = 0; i < folderPaths.length; i++)
			folderPaths[i] = folderPath;
		EcProjectNative.getInstance().reorderAndAddExistingFiles(projectName,
				EcEclipseUtils.arrayToTclList(files.toArray(new String[files.size()])), folderPaths);
		// Once the native project has the files, each is also added to the Eclipse project; the
		// folders are then rebuilt from the project and the viewer redrawn.
		for (String file : files)
			project.addNewFileInEclipseProject(file);
		EcVirtualFoldersManager.updateVirtualFolders(target.getCProject().getProject(), true);
		viewer.refresh();
	}

	/**
	 * @return the project or virtual folder under the cursor, or null.
	 */
	private static ICElement getTarget(DropTargetEvent event) {
		// Only tree items carry data; a drop on empty space gives no target.
		Object data = event.item instanceof TreeItem ? event.item.getData() : null;
		return data instanceof ICProject || data instanceof IEcVirtualFolder ? (ICElement) data : null;
	}

	/**
	 * @return the paths of the files dropped: files of the file system, or the
	 *         files of the workspace resources or elements dropped.
	 */
	private static List<String> getDroppedFiles(DropTargetEvent event) {
		List<String> files = new ArrayList<String>();
		// Paths from the file system are kept only when they are regular files, so a dropped
		// directory adds nothing.
		if (FileTransfer.getInstance().isSupportedType(event.currentDataType) && event.data instanceof String[]) {
			for (String file : (String[]) event.data) {
				if (new java.io.File(file).isFile())
					files.add(file);
			}
			// A file-system drop returns here and never looks at the other transfers.
			return files;
		}
		Object[] dropped = null;
		// Resources come straight from the event data, while a local selection is read from the
		// transfer's own selection.
		if (ResourceTransfer.getInstance().isSupportedType(event.currentDataType) && event.data instanceof IResource[])
			dropped = (IResource[]) event.data;
		else if (LocalSelectionTransfer.getInstance().isSupportedType(event.currentDataType)
				&& LocalSelectionTransfer.getInstance().getSelection() instanceof IStructuredSelection)
			dropped = ((IStructuredSelection) LocalSelectionTransfer.getInstance().getSelection()).toArray();
		if (dropped == null)
			return files;
		for (Object element : dropped) {
			// Each dropped object is adapted to a resource; only files with a file-system location
			// give a path, in its OS form.
			IResource resource = element instanceof IAdaptable ? ((IAdaptable) element).getAdapter(IResource.class) : null;
			if (resource != null && resource.getType() == IResource.FILE && resource.getLocation() != null)
				files.add(resource.getLocation().toOSString());
		}
		return files;
	}
}
