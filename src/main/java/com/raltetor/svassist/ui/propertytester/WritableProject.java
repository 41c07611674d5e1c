/*
 * Finds the project of a file, folder or project receiver and reports whether its project file, at
 * the path given by the native layer, is writable. Receivers of other types, and projects without
 * resource attributes, return true instead.
 */
package com.raltetor.svassist.ui.propertytester;

import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.io.File;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * A PropertyTester to verify if the selected resource is a writable resource.
 */
public class WritableProject extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) {
		
		boolean returningObject = ICProjectPropertyTester.isSuppressed();
		
		IProject selectedProject = null;
		if (receiver instanceof IFile || receiver instanceof IFolder) {
			selectedProject = ((IResource) receiver).getProject();
		} else if (receiver instanceof IProject) {
			selectedProject = (IProject) receiver;
		}

		// Resource attributes are null for a resource that does not exist, so only existing
		// projects reach the file check.
		if ((selectedProject != null) && (selectedProject.getResourceAttributes() != null)) {
			File file = new File(EcProjectNative.getInstance().getProjectFilePath(selectedProject.getName()));
			return file.canWrite();
		}
		
		// Reached only on the fallback path; returningObject was read before any work.
		if (returningObject) {
			int flag = EcEclipseUiUtils.getFlag();
			flag++;
			EcEclipseUiUtils.setFlag(flag);
		}

		return true;
	}

}
