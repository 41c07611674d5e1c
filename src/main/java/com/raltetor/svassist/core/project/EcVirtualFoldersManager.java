/*
 * Builds and stores the tree of virtual folders that the engine keeps for each project, and looks
 * folders up in it. Folder paths are string arrays whose first element is the project name,
 * followed by the folder names going down. updateVirtualFolders asks the engine for the folder
 * names under each path and the files in each folder, rebuilds the whole tree, and replaces the
 * stored top folders of the project. Lookups walk the stored tree by name, and only the engine
 * maps a file to its folder path.
 */
package com.raltetor.svassist.core.project;

import com.raltetor.svassist.core.cdt.EcCommonLanguage;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.model.EcMissingFile;
import com.raltetor.svassist.core.model.EcVirtualFolder;
import com.raltetor.svassist.core.model.EcVirtualFolderType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IProject;

/**
 * The virtual folders of the design projects, as the browsers show them: built from the folders and files
 * that the engine keeps for each project
 */
public class EcVirtualFoldersManager {

	/** The top virtual folders of each project */
	private static final Map<String, List<EcVirtualFolder>> projectFolders = new HashMap<String, List<EcVirtualFolder>>();

	/**
	 * Builds the virtual folders of the project again
	 * 
	 * @param project the project
	 * @param notify true to tell the project listeners
	 */
	public static void updateVirtualFolders(IProject project, boolean notify) {
		String projectName = project.getName();
		List<EcVirtualFolder> folders = new ArrayList<EcVirtualFolder>();
		// A project that is not open gets an empty list, so later lookups in it find nothing
		if (EcProjectManager.isOpened(projectName)) {
			ICProject cProject = EcProjectManager.getCProject(projectName);
			addFolders(projectName, new String[] { projectName }, cProject, folders);
		}
		synchronized (projectFolders) {
			// The whole list is replaced at once, and readers get copies through getVirtualFolders
			projectFolders.put(projectName, folders);
		}
		if (notify) {
			EcProjectManager.fireRefreshVirtualFolders(projectName);
		}
	}

	/**
	 * Depth first: for the folder rtl under the path {"cpu"}, its subfolders are built under the
	 * path {"cpu", "rtl"}, and its children are its subfolders followed by its files, in the
	 * engine's order
	 */
	private static void addFolders(String projectName, String[] parentPath, ICElement parent, List<? super EcVirtualFolder> folders) {
		for (String name : EcProjectNative.getInstance().getVirtualFolders(parentPath)) {
			// The parent is the C project at the top level and the enclosing virtual folder below
			// it
			EcVirtualFolder folder = new EcVirtualFolder(name, parent, EcVirtualFolderType.USER);
			String[] path = Arrays.copyOf(parentPath, parentPath.length + 1);
			path[path.length - 1] = name;
			List<Object> children = new ArrayList<Object>();
			addFolders(projectName, path, folder, children);
			for (String file : EcProjectNative.getInstance().getVFFilePaths(path)) {
				ITranslationUnit unit = EcCommonLanguage.getTranslationUnitRefrence(projectName, file);
				// A file without a translation unit is kept as an EcMissingFile, so the folder
				// still shows it
				children.add(unit != null ? unit : new EcMissingFile(file, folder));
			}
			for (Object child : children) {
				folder.addChild(child);
			}
			folders.add(folder);
		}
	}

	/**
	 * @return the top virtual folders of the project
	 */
	public static List<EcVirtualFolder> getVirtualFolders(String projectName) {
		synchronized (projectFolders) {
			List<EcVirtualFolder> folders = projectFolders.get(projectName);
			// Returns a copy, and an empty list for a project whose folders were never built
			return folders == null ? new ArrayList<EcVirtualFolder>() : new ArrayList<EcVirtualFolder>(folders);
		}
	}

	/**
	 * @param folderPath the path of the folder, from the project's name down
	 * @return the virtual folder, or null
	 */
	public static EcVirtualFolder getVirtualFolder(String projectName, String[] folderPath) {
		List<? extends Object> candidates = getVirtualFolders(projectName);
		EcVirtualFolder folder = null;
		// Starts at index 1 because index 0 is the project name; a path holding only the project
		// name returns null
		for (int i = 1; i < folderPath.length; i++) {
			folder = null;
			for (Object candidate : candidates) {
				// If two folders share a name, the last one matched wins, because the loop goes on
				// after a match
				if (candidate instanceof EcVirtualFolder && ((EcVirtualFolder) candidate).getElementName().equals(folderPath[i])) {
					folder = (EcVirtualFolder) candidate;
				}
			}
			if (folder == null) {
				return null;
			}
			// Only subfolders are searched at the next level; files are skipped
			candidates = folder.getFolderOnly();
		}
		return folder;
	}

	public static boolean containsVirtualFolder(EcProject project, String[] folderPath) {
		return getVirtualFolder(project.getName(), folderPath) != null;
	}

	/**
	 * @return the virtual folder that holds the file, or null
	 */
	public static EcVirtualFolder getContainingFolder(String filePath, String projectName) {
		return getVirtualFolder(projectName, EcProjectNative.getInstance().getVFolderMappedToPath(projectName, filePath));
	}

	/**
	 * @param element a virtual folder, a project or a file
	 * @return the path of the folder, from the project's name down: the project alone for a project, the folder
	 *         that holds a file for a file
	 */
	public static String[] getFullPathtoFolder(Object element) {
		if (element instanceof IProject) {
			return new String[] { ((IProject) element).getName() };
		}
		if (element instanceof ITranslationUnit) {
			ITranslationUnit unit = (ITranslationUnit) element;
			// The engine maps the unit's file location to the path of the folder that holds it
			return EcProjectNative.getInstance().getVFolderMappedToPath(unit.getCProject().getElementName(),
					unit.getLocation().toPortableString());
		}
		if (!(element instanceof ICElement)) {
			return null;
		}
		List<String> path = new ArrayList<String>();
		ICElement folder = (ICElement) element;
		// Climbs the parents while they are virtual folders, putting each name first, so alu
		// inside rtl in project cpu gives {"cpu", "rtl", "alu"}; any other C element gives the
		// project name alone
		for (; folder instanceof EcVirtualFolder; folder = folder.getParent()) {
			path.add(0, folder.getElementName());
		}
		path.add(0, ((ICElement) element).getCProject().getElementName());
		return path.toArray(new String[path.size()]);
	}
}
