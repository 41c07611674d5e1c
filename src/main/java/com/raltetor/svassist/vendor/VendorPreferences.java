/*
 * Reads a vendor flow's settings from the project's preferences through EcPreferencesStoreMgr,
 * each under a key built by getKey, and fills in defaults for those left unset. Every read goes
 * through getValue, which turns a missing value into an empty string and trims it, so the getters
 * test isEmpty to decide on a default. The compile folder's default is built on the vendor project
 * folder's, which in turn falls back to a folder in the Eclipse project's location.
 */
package com.raltetor.svassist.vendor;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.svassist.core.project.EcProjectManager;

import java.io.File;

import org.eclipse.core.resources.IProject;

/**
 * The settings of a vendor flow, kept in the preferences of the project.
 * Each setting is stored under the vendor's name followed by the setting's name.
 */
public class VendorPreferences {

	/** The path of the vendor's program */
	public static final String PROGRAM_PATH = "ProgramPath";

	/** The folder of the vendor project */
	public static final String PROJECT_DIRECTORY = "ProjectDirectory";

	/** The name of the vendor project */
	public static final String PROJECT_NAME = "ProjectName";

	/** The folder that the simulation libraries are compiled into */
	public static final String COMPILE_DIRECTORY = "CompileDirectory";

	/** Whether mapping the compiled libraries replaces the existing mapping */
	public static final String OVERWRITE_MAPPING = "OverwriteMapping";

	/**
	 * Gets the preference key of a vendor setting.
	 */
	public static String getKey(Vendor vendor, String setting) {
		// The vendor's name and the setting's name are joined with no separator, e.g. Vivado and
		// ProgramPath give VivadoProgramPath.
		return vendor.name() + setting;
	}

	private static String getValue(String projectName, Vendor vendor, String setting) {
		String value = EcPreferencesStoreMgr.getInstance().getPreferenceValue(getKey(vendor, setting), projectName);
		return value == null ? "" : value.trim();
	}

	/**
	 * Gets the path of the vendor's program, empty if it is not set.
	 */
	public static String getProgramPath(String projectName, Vendor vendor) {
		return getValue(projectName, vendor, PROGRAM_PATH);
	}

	/**
	 * Gets the folder of the vendor project; by default a folder named after the vendor in the project's folder.
	 */
	public static String getVendorProjectDirectory(String projectName, Vendor vendor) {
		String directory = getValue(projectName, vendor, PROJECT_DIRECTORY);
		if (!directory.isEmpty())
			return directory;
		IProject project = EcProjectManager.getProjectHandle(projectName);
		// With no such project, or one without a location, the empty value is returned, so callers
		// get an empty folder rather than null.
		if (project == null || project.getLocation() == null)
			return directory;
		// E.g. a project located at /ws/p gives /ws/p/vivado for Vivado and /ws/p/libero for
		// Libero.
		return new File(project.getLocation().toFile(), vendor.name().toLowerCase()).getPath();
	}

	/**
	 * Gets the name of the vendor project; by default the name of the project.
	 */
	public static String getVendorProjectName(String projectName, Vendor vendor) {
		String name = getValue(projectName, vendor, PROJECT_NAME);
		return name.isEmpty() ? projectName : name;
	}

	/**
	 * Gets the folder that the simulation libraries are compiled into; by default a folder in the vendor project's folder.
	 */
	public static String getCompileDirectory(String projectName, Vendor vendor) {
		String directory = getValue(projectName, vendor, COMPILE_DIRECTORY);
		if (!directory.isEmpty())
			return directory;
		return new File(getVendorProjectDirectory(projectName, vendor), "simlib").getPath();
	}

	/**
	 * Whether mapping the compiled libraries replaces the libraries already mapped.
	 */
	public static Boolean overwriteExistingCompMapping(String projectName, Vendor vendor) {
		// Boolean.valueOf is true only for the text true in any case, so an unset value gives
		// false.
		return Boolean.valueOf(getValue(projectName, vendor, OVERWRITE_MAPPING));
	}
}
