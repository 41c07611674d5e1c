/*
 * Answers three static questions about tree objects for the browsers: whether a node stands for
 * external libraries, whether an object is a project, and whether a folder is a template project's
 * folder. The library question asks the native project data for library nodes and the light-weight
 * model for all other nodes.
 */
package com.raltetor.svassist.core.model;

import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.lightweightmodel.LWEObjectUtils;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Questions on the nodes of the HDL model.
 */
public class EcModelUtils {

	/**
	 * @return true for a build library that holds none of its project's files
	 *         (built outside the project), and for an element whose file names
	 *         libraries from outside (VHDL library clauses).
	 */
	public static boolean isExternalLibraries(Object object) {
		if (!(object instanceof IEcElement))
			return false;
		IEcElement element = (IEcElement) object;
		// A library node is judged by the engine's list of that library's files in the project; a
		// library with no project is not external.
		if (EcElementType.LIBRARY.equals(element.getType())) {
			ICProject project = element.getCProject();
			return project != null
					&& EcProjectNative.getInstance().getLibraryFiles(project.getElementName(), element.getElementName()).length == 0;
		}
		IResource resource = element.getResource();
		// Any other node needs a file with a disk location, so a node without a file is never
		// external.
		return resource != null && resource.getLocation() != null
				&& LWEObjectUtils.getExternalLibraries(resource.getLocation().toOSString()).length > 0;
	}

	public static boolean isProject(Object object) {
		return object instanceof ICProject || object instanceof IProject;
	}

	/**
	 * @return true for the folder that shows the files of a template project.
	 */
	public static boolean isReferencedTemplateFolder(ICElement element) {
		return element instanceof EcVirtualFolder
				&& EcVirtualFolderType.TEMPLATE_Project.equals(((EcVirtualFolder) element).getFolderType());
	}
}
