/*
 * Stand-in for CDT (org.eclipse.cdt.internal.ui.util.EditorUtility), which no registry serves: written from
 * this project's callers. Opens files in the workbench's editors.
 */
package org.eclipse.cdt.internal.ui.util;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class EditorUtility {

	/**
	 * Opens the element's file in the active page, or the file at the location when the element has no
	 * workspace file.
	 */
	public static IEditorPart openInEditor(IPath location, ICElement element) throws PartInitException {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IResource resource = element == null ? null : element.getResource();
		if (resource instanceof IFile)
			return IDE.openEditor(page, (IFile) resource);
		return IDE.openEditorOnFileStore(page, EFS.getLocalFileSystem().getStore(location));
	}
}
