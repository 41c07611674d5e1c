/*
 * Gathers what the vendor flows share: building the run session for a vendor, logging their
 * errors, and bringing the vendor projects' IP and HDL files and compiled simulation libraries
 * into the Eclipse project. The abstract members leave the console, import choice and command
 * state to a subclass, reached through the static instance. The import helpers parse text entries
 * of the form first word, one space, rest of the line, as the Vivado session's script writes them,
 * and they end in addFilesToProject or library changes followed by refreshActiveBrowser.
 */
package com.raltetor.svassist.vendor;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.EcCorePlugin;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.vendor.libero.LiberoRunSession;
import com.raltetor.svassist.vendor.vivado.VivadoRunSession;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * The vendor flows' utilities. The UI side (VendorUiUtils) extends it with what
 * needs the workbench: the consoles, the import wizards and the commands' data.
 */
public abstract class VendorUtils {

	/**
	 * Nothing in this class assigns it; getInstance returns whatever a subclass stored here, or
	 * null before that.
	 */
	protected static VendorUtils instance;

	/** The view that shows the vendors' consoles */
	public static final String CONSOLE_VIEW_ID = "com.raltetor.svassist.views.processConsole";

	/** The simulator's ini file, which lists the compiled libraries */
	public static final String SIMULATOR_INI = "modelsim.ini";

	/** The virtual folder that the files of imported IPs are added to */
	public static final String IPS_FOLDER = "IPs";

	/** The virtual folder that the imported HDL files are added to */
	public static final String HDL_FOLDER = "HDL";

	public static VendorUtils getInstance() {
		return instance;
	}

	/**
	 * Shows the console of a vendor's program.
	 * 
	 * @return the console's streams, by severity
	 */
	public abstract Object showVendorConsole(String vendorConsoleViewID, String vendorConsolename, InputStream procInputStrem);

	public abstract void printOnVendorConsole(Object[] severityStreams, String msg);

	public abstract void closeMsgConsoleStream(Object[] severityStreams);

	public abstract void refreshActiveBrowser();

	/**
	 * Clears the data that the commands keep for a run once it has ended.
	 */
	public abstract void clearCommandsData(Vendor vendor, boolean executeSuccess);

	/**
	 * Lets the user choose the IPs and HDL files of a vendor project to import.
	 */
	public abstract void createImport(String[] ipInfo, String ipsFolderName, String projectDirectory, String projectName,
			String vendorProjectName, String[] hdlLibrariesFilesList, String hdlFolderToAdd);

	public abstract void createLiberoImport(String projectName, String[] ipNames, String ipfolderName);

	/**
	 * Gets the IPs and files that a script or test asked to import, null if none.
	 */
	public abstract HashSet<String> getIPFileList();

	/**
	 * Whether the running command was called by a script or test rather than from the menus.
	 */
	public abstract boolean isAPI();

	/**
	 * Creates the session that runs a vendor's program on a project.
	 */
	public VendorRunSession createVendorSession(Vendor vendor, ICProject project, VendorListener listener) {
		// Any vendor other than Vivado gets a Libero session; each session's constructor also
		// records it as its class's latest instance.
		VendorRunSession session = (vendor == Vendor.Vivado) ? new VivadoRunSession(listener)
				: new LiberoRunSession(listener);
		session.setProject(project);
		return session;
	}

	public String getVivadoOperationStr(VivadoRunSession.Operation operation) {
		return operation.getLabel();
	}

	public String getVendorConsoleId(Vendor vendor) {
		// Every vendor shares the one console view; the vendor argument is not used.
		return CONSOLE_VIEW_ID;
	}

	public void logVendorError(String message, Exception e) {
		EcLog.error(message);
		// The message is always logged; the stack trace only when there is an exception.
		if (e != null)
			EcLog.exception(e);
	}

	/**
	 * Whether the file's extension is one of the types, given with or without their dot.
	 */
	public boolean isFileType(String fileName, Set<String> types) {
		// The set is turned into an array for EcProjectManager.hasExtension, so the order of the
		// types does not matter here.
		return EcProjectManager.hasExtension(fileName, types.toArray(new String[types.size()]));
	}

	/**
	 * Whether the file, or the "library file" entry, is an HDL file.
	 */
	public boolean getIsHdlFile(String fileName, Set<String> hdlTypes, Set<String> hdlExtensions) {
		return isFileType(fileName, hdlTypes) || isFileType(fileName, hdlExtensions);
	}

	/**
	 * Gets the names of the IPs of "IP file" entries.
	 */
	public String[] getIPNamesList(String[] ipInfo) {
		// Splitting at the first space keeps only the IP name, and an entry with no space is taken
		// whole; the LinkedHashSet drops the name repeated for each file of an IP while keeping
		// first-seen order, e.g. a x.v, a y.v, b z.v give a, b.
		Set<String> names = new LinkedHashSet<String>();
		for (String entry : ipInfo)
			names.add(entry.split(" ", 2)[0]);
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Gets the files of "library file" entries.
	 */
	public String[] getHdlFileNames(String[] hdlLibrariesFilesList) {
		List<String> names = new ArrayList<String>();
		for (String entry : hdlLibrariesFilesList) {
			String[] libraryAndFile = entry.split(" ", 2);
			// Entries with no space have no file and are skipped; the limit of 2 keeps spaces
			// inside the file path, e.g. work /p/my file.v gives /p/my file.v.
			if (libraryAndFile.length == 2)
				names.add(libraryAndFile[1]);
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Adds the files of the chosen IPs to the project.
	 * 
	 * @param ipInfo the "IP file" entries of the vendor project's IPs, relative to its folder or absolute
	 * @param ipNames the chosen IPs
	 */
	public void importIPs(String[] ipInfo, HashSet<String> ipNames, String ipsFolderName, String projectName,
			String projectDirectory, String vendorProjectName) {
		List<File> files = new ArrayList<File>();
		for (String entry : ipInfo) {
			String[] ipAndFile = entry.split(" ", 2);
			// Only entries with both parts whose IP is among the chosen names are kept; a chosen
			// name absent from ipInfo adds nothing.
			if (ipAndFile.length == 2 && ipNames.contains(ipAndFile[0])) {
				File file = new File(ipAndFile[1]);
				// Relative paths are resolved against the vendor project folder passed in;
				// absolute ones are kept as they are.
				files.add(file.isAbsolute() ? file : new File(projectDirectory, ipAndFile[1]));
			}
		}
		addFilesToProject(projectName, files, ipsFolderName);
	}

	/**
	 * Adds the chosen HDL files to the project, each in its library.
	 * 
	 * @param hdlLibrariesFilesList the "library file" entries
	 * @param hdlFileNames the chosen files
	 */
	public void importHdlFiles(String projectName, String[] hdlLibrariesFilesList, HashSet<String> hdlFileNames,
			String hdlFolderToAdd) {
		List<File> files = new ArrayList<File>();
		List<String> libraries = new ArrayList<String>();
		for (String entry : hdlLibrariesFilesList) {
			String[] libraryAndFile = entry.split(" ", 2);
			// The choice is matched on the file part of the entry, not on the library.
			if (libraryAndFile.length == 2 && hdlFileNames.contains(libraryAndFile[1])) {
				files.add(new File(libraryAndFile[1]));
				// files and libraries grow together, so index i of one always pairs with index i
				// of the other in the loop below.
				libraries.add(libraryAndFile[0]);
			}
		}
		addFilesToProject(projectName, files, hdlFolderToAdd);
		// Libraries are assigned only after addFilesToProject has added the files, each by its
		// absolute path.
		EcProject project = EcProjectManager.getProject(projectName);
		for (int i = 0; i < files.size(); i++)
			project.addFileToLibrary(files.get(i).getAbsolutePath(), libraries.get(i));
	}

	/**
	 * Adds files to the project, in a virtual folder under the project, or in the project itself when the folder's name is empty.
	 */
	public void addFilesToProject(String projectName, List<File> files, String folderName) {
		// With nothing to add, the project and the browser are left untouched.
		if (files.isEmpty())
			return;
		List<String> folderPath = new ArrayList<String>();
		folderPath.add(projectName);
		if (folderName != null && !folderName.isEmpty())
			folderPath.add(folderName);
		Map<File, List<String>> folders = new HashMap<File, List<String>>();
		// Every file's parent folder maps to the same path, project name then folder name, and the
		// map keeps each parent once however many files share it.
		for (File file : files)
			folders.put(file.getAbsoluteFile().getParentFile(), folderPath);
		EcProjectManager.getProject(projectName).addFilesAndFolders(files, folders, new NullProgressMonitor());
		refreshActiveBrowser();
	}

	/**
	 * Maps the simulation libraries compiled for the vendor into the project as external libraries,
	 * as the simulator's ini file in the compile folder lists them. A library that the project
	 * already has is replaced only when overwrite is set.
	 */
	public void mapExternalLibraries(String projectName, boolean overwrite, Vendor vendor) {
		File iniFile = new File(VendorPreferences.getCompileDirectory(projectName, vendor), SIMULATOR_INI);
		List<String> existing = Arrays.asList(EcBuildManager.getAllLibraryNamesForProject(projectName));
		// The ini file gives each library's name and path; with overwrite false a library the
		// project already has is skipped, and with it true that library is deleted and created
		// again at the ini's path.
		for (Map.Entry<String, String> library : EcCoreUtilities.getMSimIniLibraryPaths(iniFile.getPath()).entrySet()) {
			if (existing.contains(library.getKey())) {
				if (!overwrite)
					continue;
				EcBuildManager.deleteBuildLibrary(projectName, library.getKey());
			}
			// New and replaced libraries alike are created with the external library type.
			EcBuildManager.createNewBuildLibrary(projectName, library.getKey(), String.valueOf(EcCorePlugin.EXTERNAL_LIB),
					library.getValue(), new String[0], null, null, false);
		}
		refreshActiveBrowser();
	}

	/**
	 * Writes a path under the folder of the environment variable that the current path starts with, as that variable.
	 */
	public String softenPath(String path, String currentPath, String projectName) {
		// The variable is chosen from currentPath, but tested and applied against path.
		String variable = EcCoreUtilities.getSofteningVariable(currentPath);
		String variableValue = EcCoreUtilities.getEnvVarValue(variable);
		// The path comes back unchanged when it is null, the variable has no value, or its value
		// does not start the path segment by segment, e.g. /tools/x starts /tools/x/lib but not
		// /tools/xy/lib.
		if (path == null || variableValue == null || variableValue.isEmpty()
				|| !new Path(variableValue).isPrefixOf(new Path(path)))
			return path;
		return EcCoreUtilities.softenUsingSpecificVariable(path, variable, projectName);
	}
}
