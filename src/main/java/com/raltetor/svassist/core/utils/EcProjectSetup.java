/*
 * Finds the filesets kept in the installation's filesets folder, links a chosen fileset's files
 * into a project, and records which Questa bin folder a project uses. The fileset name list and
 * the import location both come from the same filesets folder, so a name from the list, passed to
 * getFilesetImportLocation, yields the folder that setImportFilesetInProject then scans. The
 * Questa folder is either derived from QUESTA_HOME or stored as a per-project preference under
 * QUESTA_BIN_DIR.
 */
package com.raltetor.svassist.core.utils;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.core.project.EcProjectManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The setup of a new project: the filesets it imports, and the Questa installation it uses.
 * A fileset is a folder of HDL files under the folder <code>filesets</code> of the installation.
 */
public class EcProjectSetup {

	/** Project preference: the bin folder of the Questa installation of the project */
	public static final String QUESTA_BIN_DIR = "questaBinDir";

	/**
	 * Recomputed on each call, so it follows the installation location as it stands at that
	 * moment.
	 */
	private static File getFilesetsFolder() {
		return new File(EcCoreUtilities.getInstallationLocation(), "filesets");
	}

	/**
	 * @return the names of the filesets of the installation
	 */
	public static String[] getDefinedFilesetNamesToImport() {
		List<String> names = new ArrayList<String>();
		// listFiles gives null when the folder is missing or unreadable; that case falls through
		// to an empty array.
		File[] folders = getFilesetsFolder().listFiles(File::isDirectory);
		if (folders != null) {
			for (File folder : folders) {
				names.add(folder.getName());
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * @return the folder of the fileset
	 */
	public static String getFilesetImportLocation(String filesetName) {
		return new File(getFilesetsFolder(), filesetName).getPath();
	}

	/**
	 * Adds the HDL files of a fileset, in its folder and those below, to the project, in a virtual folder named
	 * after the fileset
	 * 
	 * @param projectName the project
	 * @param filesetName the fileset
	 * @param location the folder of the fileset's files
	 * @param importAll true to take all its files, not only the HDL files
	 */
	public static void setImportFilesetInProject(String projectName, String filesetName, String location, boolean importAll) {
		// A null filter takes every file; otherwise only files the project counts as HDL are kept.
		List<File> files = EcEclipseUtils.getFiles(location,
				importAll ? null : file -> EcProjectManager.isHdlFile(file.getPath(), projectName));
		// Each parent folder of a file maps to the virtual path projectName/filesetName. Files
		// sharing a folder put the same value again, so every folder below the location ends up in
		// the one virtual folder.
		Map<File, List<String>> folders = new HashMap<File, List<String>>();
		for (File file : files) {
			folders.put(file.getParentFile(), Arrays.asList(projectName, filesetName));
		}
		EcProjectManager.getProject(projectName).addFilesAndFolders(files, folders, new NullProgressMonitor());
	}

	/**
	 * @return the bin folder of the Questa installation that QUESTA_HOME names, or empty
	 */
	public static String getDefaultQuestaBinDir() {
		String home = EcCoreUtilities.getEnvVarValue("QUESTA_HOME");
		// An empty QUESTA_HOME gives an empty string; a value of /opt/questa gives
		// /opt/questa/bin.
		return home.isEmpty() ? "" : new File(home, "bin").getPath();
	}

	/**
	 * Sets the bin folder of the Questa installation of the project
	 */
	public static void setQuestaBinDir(String projectName, String binDir) {
		EcPreferencesStoreMgr.getInstance().setPreferenceValue(QUESTA_BIN_DIR, binDir, projectName);
	}
}
