/*
 * Finds and caches CDT translation units for HDL files by project name and normalized path, and
 * asks the native model for a unit's tree node. A lookup first checks that the native project
 * holds the file and, when path checking is on, that the file exists on disk. It then returns a
 * cached unit, or creates one from the workspace resource. The static map is guarded by the class
 * lock, which every cache method takes.
 */
package com.raltetor.svassist.core.cdt;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.core.model.CModelManager;
import org.eclipse.core.resources.IResource;

/**
 * The translation units of the HDL files of the design projects, and their nodes in the engine's tree
 */
public class EcCommonLanguage {

	/** The translation units handed out, by project and path */
	private static final Map<String, ITranslationUnit> units = new HashMap<String, ITranslationUnit>();

	private static String key(String projectName, String filePath) {
		// A newline joins the two parts; for example, project "p" gives "p\n" followed by the
		// normalized path.
		return projectName + "\n" + EcProjectNative.normalize(filePath);
	}

	/**
	 * @return the engine's tree node of the file of the unit
	 */
	public static long getTranslationUnitRefrence(ITranslationUnit unit) {
		// This overload is not cached and not synchronized: every call goes to the native model
		// with the unit's portable location and project name.
		return EcModelNative.getInstance().getTranslationUnitTreeNodeRef(unit.getLocation().toPortableString(),
				unit.getCProject().getElementName());
	}

	/**
	 * @return the translation unit of a file of the project, null when the project doesn't hold the file or,
	 *         while paths are checked, the file is not on the disk
	 */
	public static synchronized ITranslationUnit getTranslationUnitRefrence(String projectName, String filePath) {
		// The checks run before the cache, so a file that left the project or the disk yields null
		// even when a unit is cached for it.
		if (!EcProjectNative.getInstance().isProjectContainsFileLocation(projectName, filePath)
				|| (EcCoreUtilities.isResolvePathCheck() && !new File(filePath).isFile())) {
			return null;
		}
		ITranslationUnit unit = units.get(key(projectName, filePath));
		if (unit != null) {
			return unit;
		}
		EcProject project = EcProjectManager.getProject(projectName);
		IResource file = project == null ? null : project.getFileResource(filePath);
		// Only an ITranslationUnit result is cached; anything else returns null and is tried again
		// on the next call.
		ICElement element = CModelManager.getDefault().create(file);
		if (element instanceof ITranslationUnit) {
			units.put(key(projectName, filePath), (ITranslationUnit) element);
			return (ITranslationUnit) element;
		}
		return null;
	}

	public static boolean isTranslationUnitExist(String projectName, String filePath) {
		return getTranslationUnitRefrence(projectName, filePath) != null;
	}

	/**
	 * Forgets a translation unit, whose file moved or left its project
	 */
	public static synchronized void removeTranslationUnitRefrence(ITranslationUnit unit) {
		if (unit != null) {
			// Removes by value because the caller holds the unit, not its key; Collection.remove
			// drops one matching entry.
			units.values().remove(unit);
		}
	}

	/**
	 * Hands out this translation unit for its file from now on
	 */
	public static synchronized void addUnitToCache(ITranslationUnit unit) {
		// Keys by the unit's own project and portable location, so a later lookup of that path
		// returns this unit instead of creating one.
		units.put(key(unit.getCProject().getElementName(), unit.getLocation().toPortableString()), unit);
	}
}
