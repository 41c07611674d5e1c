/*
 * Static helpers that turn the selection, disk folders and path lists into translation units, path
 * strings or engine references, and that check read-only and writable state before commands change
 * files. Project membership, the project file path and whether the engine runs are asked of the
 * native singletons; everything else uses workspace resources and java.io.
 */
package com.raltetor.svassist.ui.utils;

import com.raltetor.svassist.core.cdt.EcCommonLanguage;
import com.raltetor.svassist.core.dll.EcCoreNative;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Helpers of the commands: the files a command works on and whether it may
 * change them.
 */
public class EcCommandsUtils {

	/**
	 * @return the paths ({@link IPath}) of the files on the disk under the
	 *         given folder, at any depth.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List getFilesUnderProjectOrFolder(URI location) {
		List files = new ArrayList();
		collectFiles(new File(location), files);
		return files;
	}

	private static void collectFiles(File folder, List<IPath> files) {
		// listFiles returns null when the location is not a folder or cannot be read, so a file
		// location or a missing folder gives an empty list rather than an error.
		File[] children = folder.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			// Folders are recursed into and are not listed themselves, so only files end up in the
			// list.
			if (child.isDirectory())
				collectFiles(child, files);
			else
				files.add(new Path(child.getPath()));
		}
	}

	/**
	 * @param files paths, as {@link IPath} or strings
	 * @return the paths of those files that the project does not hold.
	 */
	public static List<String> getFilesNotInProject(IProject project, List<?> files) {
		List<String> result = new ArrayList<String>();
		for (Object file : files) {
			// IPath entries use the portable form with forward slashes, and anything else goes
			// through toString.
			String path = file instanceof IPath ? ((IPath) file).toPortableString() : file.toString();
			// Each file costs one engine call by project name, and a path the engine does not know
			// counts as outside the project.
			if (!EcProjectNative.getInstance().isProjectContainsFileLocation(project.getName(), path))
				result.add(path);
		}
		return result;
	}

	/**
	 * @return the translation units of those given files that the project holds.
	 */
	public static ArrayList<ITranslationUnit> getITranslationUnitsFromPaths(String projectName, String[] paths) {
		ArrayList<ITranslationUnit> units = new ArrayList<ITranslationUnit>();
		for (String path : paths) {
			ITranslationUnit unit = EcCommonLanguage.getTranslationUnitRefrence(projectName, path);
			// Paths with no unit are dropped, so the result can be shorter than the input and no
			// longer lines up with it by index.
			if (unit != null)
				units.add(unit);
		}
		return units;
	}

	/**
	 * @return the translation units among the selected objects.
	 */
	public static ArrayList<ITranslationUnit> getSelectedFiles(Object[] selection) {
		ArrayList<ITranslationUnit> units = new ArrayList<ITranslationUnit>();
		for (Object selected : selection) {
			if (selected instanceof ITranslationUnit)
				units.add((ITranslationUnit) selected);
		}
		return units;
	}

	/**
	 * @return the locations of the selected translation units.
	 */
	public static List<String> getSelectedTranslationUnitResourcesPath() {
		List<String> paths = new ArrayList<String>();
		IStructuredSelection selection = EcEclipseUiUtils.getSelection();
		// Without a selection the list is empty.
		if (selection == null)
			return paths;
		for (ITranslationUnit unit : getSelectedFiles(selection.toArray()))
			paths.add(unit.getLocation().toPortableString());
		return paths;
	}

	/**
	 * @return the engine's tree node of each file.
	 */
	public static ArrayList<Long> getTranslationUnitRef(ArrayList<ITranslationUnit> units) {
		ArrayList<Long> refs = new ArrayList<Long>();
		// The result holds one reference per unit, in the same order as the input.
		for (ITranslationUnit unit : units)
			refs.add(EcCommonLanguage.getTranslationUnitRefrence(unit));
		return refs;
	}

	/**
	 * @return whether a folder above the resource is read-only.
	 */
	public static boolean isInReadOnlyFolder(IResource resource) {
		// The walk stops at the first parent that is not a folder, so the project and the
		// workspace root are never checked; for /p/a/b/f.v it checks b and then a.
		for (IContainer parent = resource.getParent(); parent != null && parent.getType() == IResource.FOLDER; parent = parent.getParent()) {
			if (isReadOnlyResource(parent))
				return true;
		}
		return false;
	}

	public static boolean isReadOnlyResource(IResource resource) {
		ResourceAttributes attributes = resource.getResourceAttributes();
		// A resource with no attributes, such as one that does not exist, counts as not read-only.
		return attributes != null && attributes.isReadOnly();
	}

	/**
	 * @return whether the project file of the resource's project may be written.
	 */
	public static boolean isProjectWritable(IResource resource) {
		String projectFile = EcProjectNative.getInstance().getProjectFilePath(resource.getProject().getName());
		// canWrite is also false for a missing file, so a null path and a missing project file
		// both mean not writable.
		return projectFile != null && new File(projectFile).canWrite();
	}

	/**
	 * @return whether the engine runs, which the external tool operations need.
	 */
	public static boolean isOperationEnabled() {
		// This is the same engine check that makes EcTimerThread stop.
		return EcCoreNative.getInstance().isInitialized();
	}
}
