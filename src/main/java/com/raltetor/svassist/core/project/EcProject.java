/*
 * Represents one open design project by its name and forwards most work to the native project
 * data, the build manager and the virtual folder manager. The engine keeps the file list and the
 * virtual folders. This class mirrors each project file as an Eclipse workspace file, linking
 * files that lie outside the project folder, and refreshes the virtual folders after each change.
 * Adding files goes through addFiles, which registers them with the engine, links them and then
 * refreshes the folders, so the refresh sees both. Library import turns the library map of an ini
 * file into build libraries.
 */
package com.raltetor.svassist.core.project;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.designChecker.DesignCheckerBaseRunSession;
import com.raltetor.svassist.core.designChecker.DesignCheckerRunSession;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.model.EcVirtualFolder;
import com.raltetor.svassist.core.model.EcVirtualFolderType;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * An open design project: its files and virtual folders, kept by the engine, and their workspace files
 */
public class EcProject {

	/**
	 * The name is the key used by every native, build and preference call.
	 */
	private final String name;

	/**
	 * Package-private, so only code in this package creates projects.
	 */
	EcProject(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the text that shows the project in the browsers
	 */
	public String getProjectLabel() {
		return name;
	}

	private IProject getProjectHandle() {
		// Looked up by name on every call rather than kept in a field.
		return EcProjectManager.getProjectHandle(name);
	}

	/**
	 * @return the value of a project preference, empty when it has none
	 */
	public String getPrefValue(String key) {
		String value = EcPreferencesStoreMgr.getInstance().getPreferenceValue(key, name);
		// A missing preference reads as an empty string, never null.
		return value == null ? "" : value;
	}

	public String[] getAllowedVerilogExtensions() {
		return EcProjectNative.getInstance().getAllowedVerilogExtensions(name);
	}

	public String[] getAllowedVHDLExtensions() {
		return EcProjectNative.getInstance().getAllowedVHDLExtensions(name);
	}

	/**
	 * @return true when the file belongs to the project
	 */
	public boolean isFileInProject(String filePath) {
		return EcProjectNative.getInstance().isProjectContainsFileLocation(name, filePath);
	}

	/**
	 * @return the workspace file of the project at that location, or null
	 */
	public IResource getFileResource(String filePath) {
		// Asks the workspace for every file at that disk location and keeps the first one that
		// belongs to this project, since one disk file may appear in several projects.
		for (IFile file : EcProjectManager.getWorkspaceRoot().findFilesForLocationURI(new File(filePath).toURI())) {
			if (file.getProject().equals(getProjectHandle())) {
				return file;
			}
		}
		return null;
	}

	/**
	 * Gives a file of the project a workspace file: a file outside the project's folder is linked into it
	 */
	public void addNewFileInEclipseProject(String filePath) {
		// A file already reachable in the project is left as it is, so calling twice still makes
		// only one link.
		if (getFileResource(filePath) != null) {
			return;
		}
		Path location = new Path(filePath);
		IFile link = getProjectHandle().getFile(location.lastSegment());
		// Picks a free link name in the project root: if a.sv is taken the link becomes a_1.sv,
		// then a_2.sv, and so on.
		for (int i = 1; link.exists(); i++) {
			link = getProjectHandle().getFile(location.removeFileExtension().lastSegment() + "_" + i + "."
					+ location.getFileExtension());
		}
		try {
			// ALLOW_MISSING_LOCAL lets the link exist even when the disk file is absent; a failure
			// is logged, not thrown.
			link.createLink(location, IResource.ALLOW_MISSING_LOCAL, null);
		} catch (CoreException e) {
			EcLog.exception(e);
		}
	}

	/**
	 * Removes the workspace link of a file
	 * 
	 * @param filePath the file
	 * @param deleteFile true to also delete a file that is not linked, from the disk
	 */
	public void removeFileFromEclipseProject(String filePath, boolean deleteFile) {
		IResource resource = getFileResource(filePath);
		// Only linked files are removed unless deleteFile is set. Deleting a link leaves its
		// target on disk, while deleting a file that is not linked also removes it from disk.
		if (resource == null || !(resource.isLinked() || deleteFile)) {
			return;
		}
		try {
			resource.delete(true, null);
		} catch (CoreException e) {
			EcLog.exception(e);
		}
	}

	/**
	 * Links the project's files that lie outside its folder
	 */
	void linkProjectFiles() {
		// Calls addNewFileInEclipseProject for each file the engine lists, so files already
		// present are skipped and the rest are linked.
		for (String filePath : EcProjectNative.getInstance().getProjectFiles(name)) {
			addNewFileInEclipseProject(filePath);
		}
	}

	/**
	 * Creates a file on the disk and adds it to the project
	 * 
	 * @param filePath the new file
	 * @param folderPath the folder of the new file
	 * @param virtualFolderPath the virtual folder to add it to, from the project's name down
	 */
	public void addNewFile(String filePath, String folderPath, String[] virtualFolderPath) {
		try {
			// Creates the folder and an empty file; createNewFile leaves an existing file
			// untouched, and any I/O failure returns before the project is changed.
			new File(folderPath).mkdirs();
			new File(filePath).createNewFile();
		} catch (IOException e) {
			EcLog.exception(e);
			return;
		}
		addFiles(new String[] { filePath }, new String[][] { virtualFolderPath });
	}

	private void addFiles(String[] filePaths, String[][] virtualFolderPaths) {
		// Each virtual folder path becomes one engine list string, one per file, so filePaths and
		// virtualFolderPaths must have the same length and matching order.
		String[] folderPaths = new String[virtualFolderPaths.length];
		for (int i = 0; i < folderPaths.length; i++) {
			folderPaths[i] = EcEclipseUtils.arrayToTclListString(virtualFolderPaths[i]);
		}
		// The engine is told first, then the workspace links are made, and then the folders are
		// refreshed once for the whole batch.
		EcProjectNative.getInstance().reorderAndAddExistingFiles(name, EcEclipseUtils.arrayToTclList(filePaths), folderPaths);
		for (String filePath : filePaths) {
			addNewFileInEclipseProject(filePath);
		}
		EcVirtualFoldersManager.updateVirtualFolders(getProjectHandle(), true);
	}

	/**
	 * Adds files, and the virtual folders that stand for their folders
	 * 
	 * @param files the files to add
	 * @param folders the virtual folder path of each folder, from the project's name down
	 * @param monitor the progress
	 */
	public void addFilesAndFolders(List<File> files, Map<File, List<String>> folders, IProgressMonitor monitor) {
		// Creates a virtual folder for each path longer than the project name alone, taking the
		// last element as the folder name and the rest as its parent path: [p, src, rtl] creates
		// rtl under [p, src]. Each creation refreshes the folders.
		for (List<String> folderPath : folders.values()) {
			if (folderPath.size() > 1) {
				createVirtualFolder(folderPath.get(folderPath.size() - 1),
						folderPath.subList(0, folderPath.size() - 1).toArray(new String[0]));
			}
		}
		List<String> filePaths = new ArrayList<String>();
		List<String[]> virtualFolderPaths = new ArrayList<String[]>();
		for (File file : files) {
			// A file whose folder has no entry goes directly under the project, with a path of
			// just the project name.
			List<String> folderPath = folders.get(file.getParentFile());
			filePaths.add(file.getAbsolutePath());
			virtualFolderPaths.add(folderPath == null ? new String[] { name } : folderPath.toArray(new String[0]));
			// Counts one unit of progress per file; the engine call after the loop is not counted.
			monitor.worked(1);
		}
		addFiles(filePaths.toArray(new String[0]), virtualFolderPaths.toArray(new String[0][]));
	}

	/**
	 * Removes files from the project
	 * 
	 * @param filePaths the files
	 * @param updateFolders true to refresh the virtual folders
	 * @param notify true to tell the listeners of the refreshed folders
	 * @param keepAsNonExistingFile true to keep them in the project as missing files
	 */
	public void removeFilePathFromProject(String[] filePaths, boolean updateFolders, boolean notify,
			boolean keepAsNonExistingFile) {
		// With keepAsNonExistingFile set, the engine keeps the files, so at most the folders are
		// refreshed.
		if (!keepAsNonExistingFile) {
			EcProjectNative.getInstance().removeFiles(name, filePaths);
		}
		if (updateFolders) {
			EcVirtualFoldersManager.updateVirtualFolders(getProjectHandle(), notify);
		}
	}

	/**
	 * Creates a virtual folder
	 * 
	 * @param folderName the new folder
	 * @param parentPath the path of its parent, from the project's name down
	 */
	public void createVirtualFolder(String folderName, String[] parentPath) {
		// The refresh that follows notifies listeners, so the browsers show the new folder.
		EcProjectNative.getInstance().createVirtualFolder(folderName, parentPath);
		EcVirtualFoldersManager.updateVirtualFolders(getProjectHandle(), true);
	}

	/**
	 * Removes a virtual folder
	 * 
	 * @param folderPath the path of the folder, from the project's name down
	 * @param mode what becomes of the files of the folder
	 */
	public void removeVirtualFolderFromProject(String[] folderPath, String mode) {
		EcProjectNative.getInstance().removeVirtualFolder(folderPath);
		EcVirtualFoldersManager.updateVirtualFolders(getProjectHandle(), true);
	}

	/**
	 * @return true when the project has a folder of templates
	 */
	boolean isTemplateProject() {
		// The project counts as one only when at least one of its virtual folders is of the
		// template kind.
		for (EcVirtualFolder folder : EcVirtualFoldersManager.getVirtualFolders(name)) {
			if (folder.getFolderType() == EcVirtualFolderType.TEMPLATE_Project) {
				return true;
			}
		}
		return false;
	}

	public String[] getAllLibraryNamesForProject() {
		return EcBuildManager.getAllLibraryNamesForProject(name);
	}

	public String getFileLibrary(String filePath) {
		return EcBuildManager.getFileLibrary(name, filePath);
	}

	public void addFileToLibrary(String filePath, String libraryName) {
		EcBuildManager.addPathToBuildLibrary(name, new String[] { filePath }, libraryName);
	}

	public void removeFileFromLibrary(String filePath) {
		EcBuildManager.removePathFromBuildLibrary(name, new String[] { filePath });
	}

	public void removeLibrary(String libraryName) {
		EcBuildManager.deleteBuildLibrary(name, libraryName);
	}

	/**
	 * Writes the project's makefile
	 */
	public void generateMakefile() {
		EcBuildManager.generateMakefile(name);
	}

	/**
	 * Visualizes the project's design
	 * 
	 * @return the output of the rebuild, empty on errors, which are reported
	 */
	public String[] visualizeProject() {
		return EcProjectNative.getInstance().visualizeProject(name);
	}

	/**
	 * Visualizes the design units of a file
	 * 
	 * @return the output of the rebuild, empty on errors, which are reported
	 */
	public String visualizeFileByFilePath(String filePath) {
		return EcProjectNative.getInstance().visualizeFileByFilePath(filePath, name);
	}

	/**
	 * Visualizes a class
	 * 
	 * @return the output of the rebuild, empty on errors, which are reported
	 */
	public String visualizeClassByFilePath(String className, String filePath) {
		return EcProjectNative.getInstance().visualizeClassByFilePath(className, filePath, name);
	}

	/**
	 * Visualizes a class as a UML class diagram
	 * 
	 * @return the generated diagram, empty on errors
	 */
	public String visualizeUmlClassByFilePath(String className, String filePath) {
		return EcProjectNative.getInstance().visualizeUmlClassByFilePath(className, filePath, name);
	}

	/**
	 * Visualizes the project's design as it runs
	 */
	public void dynamicVisualizeProject() {
		EcProjectNative.getInstance().dynamicVisualizeProject(name);
	}

	/**
	 * Runs the design checker on the project
	 * 
	 * @param skipReport true to run without the report
	 * @param rtl true for the RTL checks, false for the test bench checks
	 */
	public void runProjectDesignChecks(boolean skipReport, boolean rtl) {
		DesignCheckerRunSession session = DesignCheckerRunSession.getInstance();
		// The run session is shared, so the project has to be set on it before each run.
		session.setProject(EcProjectManager.getCProject(name));
		session.runAnalysis(skipReport,
				rtl ? DesignCheckerBaseRunSession.RunningStyle.RTL : DesignCheckerBaseRunSession.RunningStyle.TB);
	}

	/**
	 * Makes a build library of each library of a ModelSim ini file, at the folder that it maps the library to
	 * 
	 * @param iniFile the ini file
	 * @param included the libraries to take, none for all
	 * @param excluded the libraries to leave
	 * @param verbose true to log each library
	 */
	private void importLibraries(File iniFile, String[] included, String[] excluded, boolean verbose) {
		// Libraries are filtered by name: an empty included list takes them all, and an excluded
		// name is left out even when it is also included.
		List<String> excludedList = Arrays.asList(excluded);
		Map<String, String> libraries = EcCoreUtilities.getMSimIniLibraryPaths(iniFile.getPath());
		for (String library : libraries.keySet()) {
			if ((included.length > 0 && !Arrays.asList(included).contains(library)) || excludedList.contains(library)) {
				continue;
			}
			if (verbose) {
				EcLog.note("Library " + library);
			}
			// Each library becomes a build library named after itself and placed at the folder the
			// ini file maps it to.
			EcBuildManager.createNewBuildLibrary(name, library, "", libraries.get(library),
					new String[0], "", library, false);
		}
	}

	/**
	 * Imports the libraries of the modelsim.ini of a folder
	 * 
	 * @param outputPath the folder of the modelsim.ini
	 * @param included the libraries to take, none for all
	 * @param excluded the libraries to leave
	 * @param verbose true to log each library
	 * @param virtualFolderPath the virtual folder of the import, from the project's name down
	 * @param autoDetect true to find the libraries' folders from the ini file
	 */
	public void importFromMSimIni(String outputPath, String[] included, String[] excluded, boolean verbose,
			String[] virtualFolderPath, boolean autoDetect) {
		// Reads the ini file in the given folder, then refreshes the virtual folders once after
		// all the libraries are made.
		importLibraries(new File(outputPath, "modelsim.ini"), included, excluded, verbose);
		EcVirtualFoldersManager.updateVirtualFolders(getProjectHandle(), true);
	}

	/**
	 * Imports a design: the libraries of a ModelSim ini file, and the HDL files of the design's folder
	 * 
	 * @param simPath the ini file
	 * @param virtualFolderPath the virtual folder of the files, from the project's name down
	 * @param autoDetect true to find the HDL files in the design's folder and those below, and add them
	 * @param designPath the design's folder
	 * @param outputPath the folder of the compiled libraries
	 */
	public void importFromMSimInfo(String simPath, String[] virtualFolderPath, boolean autoDetect, String designPath,
			String outputPath) {
		// The libraries are imported whatever autoDetect is; only the file search depends on it.
		importLibraries(new File(simPath), new String[0], new String[0], false);
		if (!autoDetect) {
			return;
		}
		// Collects the files of the design folder that the project's own rules count as HDL files.
		List<File> files = EcEclipseUtils.getFiles(designPath, file -> EcProjectManager.isHdlFile(file.getPath(), name));
		String[] filePaths = new String[files.size()];
		for (int i = 0; i < filePaths.length; i++) {
			filePaths[i] = files.get(i).getPath();
		}
		String[][] folderPaths = new String[files.size()][];
		// Every file found goes to the same virtual folder, and Arrays.fill makes all the entries
		// share one array.
		Arrays.fill(folderPaths, virtualFolderPath);
		// Adds everything in one batch, so the engine, the links and a single folder refresh
		// handle all the files together.
		addFiles(filePaths, folderPaths);
	}

}
