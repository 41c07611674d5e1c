/*
 * Stand-in for the native HDL engine (the C++ library behind core.jni.EcProjectNative, which
 * is not here): the engine's project data. It keeps in memory what the Java side hands it
 * (projects, files and their order, virtual folders, build libraries, dialects, parser types,
 * tops, read-only flags) and keeps each project in a plain text file in the project's folder,
 * one entry a line, so that save, close and open round-trip. Its list of recent projects is kept
 * in the plug-in's state folder, so that it outlives the workbench. Written from this project's callers.
 */
package com.raltetor.svassist.core.jni;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.dll.EcUtilsNative;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.FrameworkUtil;

public class EcProjectNative {

	/** Extension of the engine's project files. */
	private static final String PROJECT_FILE_EXTENSION = ".hdlprj";

	private static final String[] VERILOG_EXTENSIONS = { "v", "vh", "sv", "svh", "svi", "vlog" };
	private static final String[] VHDL_EXTENSIONS = { "vhd", "vhdl" };
	private static final String[] DIALECTS = { "Verilog-1995", "Verilog-2001", "SystemVerilog-2005",
			"SystemVerilog-2009", "SystemVerilog-2012", "SystemVerilog-2017", "VHDL-1993", "VHDL-2002", "VHDL-2008" };

	/**
	 * One project of the engine: its files in order and what is kept on them.
	 * Virtual folders are kept under their path below the project, names joined by '/'.
	 */
	public static class Project {
		public final String name;
		public final File projectFile;
		public final List<String> files = new ArrayList<String>();
		public final Map<String, List<String>> folders = new LinkedHashMap<String, List<String>>();
		public final Map<String, String> libraryDirectories = new LinkedHashMap<String, String>();
		public final Map<String, String> fileLibraries = new LinkedHashMap<String, String>();
		public final Map<String, String> dialects = new LinkedHashMap<String, String>();
		public final Map<String, String> forcedParseTypes = new LinkedHashMap<String, String>();
		public final Set<String> tops = new LinkedHashSet<String>();
		public final Set<String> readOnlyFiles = new LinkedHashSet<String>();
		public final List<String> expandedFolders = new ArrayList<String>();
		public String defaultTop = "";
		public String buildProvider = "";

		Project(String name, File projectFile) {
			this.name = name;
			this.projectFile = projectFile;
		}
	}

	private final Map<String, Project> projects = new LinkedHashMap<String, Project>();
	/** The project files last created or opened, the oldest first, as the recent projects menu takes them. */
	private final List<String> recentProjects = new ArrayList<String>();

	protected EcProjectNative() {
		try {
			recentProjects.addAll(Files.readAllLines(recentProjectsFile().toPath(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			// none kept yet
		}
	}

	private static File recentProjectsFile() {
		return Platform.getStateLocation(FrameworkUtil.getBundle(EcProjectNative.class)).append("recentProjects").toFile();
	}

	public static EcProjectNative getInstance() {
		return EcProjectNativeImpl.getInstance();
	}

	/**
	 * @return the open project of that name, or null.
	 */
	public synchronized Project getProject(String name) {
		return name == null ? null : projects.get(name);
	}

	public synchronized List<Project> getProjects() {
		return new ArrayList<Project>(projects.values());
	}

	/**
	 * @return the open project holding the file, or null.
	 */
	public synchronized Project getProjectOfFile(String filePath) {
		String path = normalize(filePath);
		for (Project project : projects.values()) {
			if (project.files.contains(path))
				return project;
		}
		return null;
	}

	/**
	 * Creates an empty project whose file is written at once in the given folder.
	 * @return the path of the project file
	 */
	public synchronized String createProject(String name, String directory) {
		Project project = new Project(name, new File(directory, name + PROJECT_FILE_EXTENSION));
		projects.put(name, project);
		write(project);
		remember(project);
		return project.projectFile.getPath();
	}

	/**
	 * Opens the project kept in the given file, one of the project files that {@link #createProject} writes;
	 * the project is named after the file.
	 * @return 0 when it is open, 1 when the file cannot be read or is no project file
	 */
	public synchronized int openProject(String projectFilePath) {
		File file = new File(projectFilePath);
		if (!file.getName().endsWith(PROJECT_FILE_EXTENSION))
			return 1;
		String name = file.getName().replaceFirst("\\.[^.]*$", "");
		Project project = new Project(name, file.getAbsoluteFile());
		try {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				String[] f = line.split("\t", -1);
				switch (f[0]) {
				case "file": project.files.add(f[1]); break;
				case "folder": project.folders.put(f[1], new ArrayList<String>()); break;
				case "folderfile": project.folders.get(f[1]).add(f[2]); break;
				case "library": project.libraryDirectories.put(f[1], f[2]); break;
				case "libraryfile": project.fileLibraries.put(f[2], f[1]); break;
				case "dialect": project.dialects.put(f[1], f[2]); break;
				case "parsetype": project.forcedParseTypes.put(f[1], f[2]); break;
				case "top": project.tops.add(f[1] + "\t" + f[2]); break;
				case "defaulttop": project.defaultTop = f[1] + "\t" + f[2]; break;
				case "readonly": project.readOnlyFiles.add(f[1]); break;
				case "expanded": project.expandedFolders.add(f[1]); break;
				case "buildprovider": project.buildProvider = f[1]; break;
				}
			}
		} catch (IOException | RuntimeException e) {
			return 1;
		}
		projects.put(name, project);
		remember(project);
		return 0;
	}

	public synchronized void saveProject(String name) {
		Project project = projects.get(name);
		if (project != null)
			write(project);
	}

	public synchronized void closeProject(String name) {
		projects.remove(name);
	}

	public synchronized boolean projectExists(String name) {
		return projects.containsKey(name);
	}

	public synchronized String getProjectFilePath(String name) {
		Project project = getProject(name);
		return project == null ? "" : project.projectFile.getPath();
	}

	public synchronized String[] getRecentProjectsList() {
		return recentProjects.toArray(new String[recentProjects.size()]);
	}

	/**
	 * @return the folder where the project puts the files it creates: its own folder.
	 */
	public synchronized String getHardLocationForNewFiles(String name) {
		String projectFile = getProjectFilePath(name);
		return projectFile.isEmpty() ? "" : new File(projectFile).getParent();
	}

	public synchronized String[] getProjectFiles(String name) {
		Project project = getProject(name);
		return project == null ? new String[0] : project.files.toArray(new String[project.files.size()]);
	}

	public synchronized boolean isProjectContainsFileLocation(String name, String filePath) {
		Project project = getProject(name);
		return project != null && project.files.contains(normalize(filePath));
	}

	/**
	 * Adds the files to the project, in the given order after those it has, each one
	 * into the virtual folder of the same index (a Tcl list of the folder's path from
	 * the project down; the project alone or an empty list for none). A file the
	 * project has already moves to the end.
	 *
	 * @param tclFiles the files, each one a Tcl list element
	 * @param folderPaths the folder of each file
	 */
	public synchronized void reorderAndAddExistingFiles(String name, String[] tclFiles, String[] folderPaths) {
		Project project = getProject(name);
		if (project == null)
			return;
		for (int i = 0; i < tclFiles.length; i++) {
			String[] parsed = EcUtilsNative.getInstance().convertTCLListStringToStringArray(tclFiles[i]);
			String file = normalize(parsed.length == 1 ? parsed[0] : tclFiles[i]);
			project.files.remove(file);
			project.files.add(file);
			String folder = folderPaths == null || i >= folderPaths.length ? "" : folderPaths[i];
			String key = folderKey(project, EcUtilsNative.getInstance().convertTCLListStringToStringArray(folder));
			if (!key.isEmpty() && project.folders.containsKey(key) && !project.folders.get(key).contains(file))
				project.folders.get(key).add(file);
		}
		EcModelNative.getInstance().fileSetChanged(name);
	}

	/**
	 * Reads a file list (one path a line; blank lines and lines starting with # or //
	 * are skipped; relative paths are taken from the list's folder) and adds its files.
	 * @return "" when done, else what went wrong
	 */
	public synchronized String importFromFileList(String name, String fileListPath) {
		Project project = getProject(name);
		if (project == null)
			return "no open project " + name;
		File list = new File(fileListPath);
		List<String> files = new ArrayList<String>();
		try {
			for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#") || line.startsWith("//"))
					continue;
				String path = EcUtilsNative.getInstance().hardenAndMakeAbsolutePath(line, list.getAbsoluteFile().getParent(), name);
				if (!new File(path).isFile())
					return "no such file: " + path;
				files.add(EcUtilsNative.getInstance().convertValueToTclFormat(path));
			}
		} catch (IOException e) {
			return "cannot read " + fileListPath + ": " + e.getMessage();
		}
		reorderAndAddExistingFiles(name, files.toArray(new String[files.size()]), null);
		return "";
	}

	public synchronized void removeFiles(String name, String[] filePaths) {
		Project project = getProject(name);
		if (project == null)
			return;
		for (String filePath : filePaths) {
			String file = normalize(filePath);
			project.files.remove(file);
			for (List<String> folderFiles : project.folders.values())
				folderFiles.remove(file);
			project.fileLibraries.remove(file);
			project.dialects.remove(file);
			project.forcedParseTypes.remove(file);
			project.readOnlyFiles.remove(file);
			project.tops.removeIf(top -> top.startsWith(file + "\t"));
			if (project.defaultTop.startsWith(file + "\t"))
				project.defaultTop = "";
		}
		EcModelNative.getInstance().fileSetChanged(name);
	}

	/**
	 * The file moved: it keeps its place, folder, library and settings under the new path.
	 */
	public synchronized void updateFileLocation(String name, String oldFilePath, String newFilePath) {
		Project project = getProject(name);
		String oldPath = normalize(oldFilePath), newPath = normalize(newFilePath);
		if (project == null || !project.files.contains(oldPath))
			return;
		project.files.set(project.files.indexOf(oldPath), newPath);
		for (List<String> folderFiles : project.folders.values())
			folderFiles.replaceAll(f -> f.equals(oldPath) ? newPath : f);
		for (Map<String, String> map : Arrays.asList(project.fileLibraries, project.dialects, project.forcedParseTypes)) {
			if (map.containsKey(oldPath))
				map.put(newPath, map.remove(oldPath));
		}
		if (project.readOnlyFiles.remove(oldPath))
			project.readOnlyFiles.add(newPath);
		List<String> tops = new ArrayList<String>(project.tops);
		project.tops.clear();
		for (String top : tops)
			project.tops.add(top.startsWith(oldPath + "\t") ? newPath + top.substring(oldPath.length()) : top);
		if (project.defaultTop.startsWith(oldPath + "\t"))
			project.defaultTop = newPath + project.defaultTop.substring(oldPath.length());
		EcModelNative.getInstance().fileSetChanged(name);
	}

	/**
	 * The file changed on disk: its design units are read again.
	 */
	public void updateFileAfterSave(String filePath, String name, boolean reparse) {
		if (reparse)
			EcModelNative.getInstance().fileSetChanged(name);
	}

	public void reloadFilePath(String name, String filePath) {
		EcModelNative.getInstance().fileSetChanged(name);
	}

	// virtual folders: a path is the project's name followed by the folders' names

	public synchronized void createVirtualFolder(String folderName, String[] parentPath) {
		Project project = getProject(parentPath[0]);
		if (project == null)
			return;
		String parent = folderKey(project, parentPath);
		project.folders.putIfAbsent(parent.isEmpty() ? folderName : parent + "/" + folderName, new ArrayList<String>());
	}

	public synchronized void removeVirtualFolder(String[] folderPath) {
		Project project = getProject(folderPath[0]);
		if (project == null)
			return;
		String key = folderKey(project, folderPath);
		project.folders.keySet().removeIf(k -> k.equals(key) || k.startsWith(key + "/"));
	}

	/**
	 * @return the names of the folders right below the given path.
	 */
	public synchronized String[] getVirtualFolders(String[] parentPath) {
		Project project = getProject(parentPath[0]);
		List<String> names = new ArrayList<String>();
		if (project != null) {
			String parent = folderKey(project, parentPath);
			for (String key : project.folders.keySet()) {
				String rest = parent.isEmpty() ? key : key.startsWith(parent + "/") ? key.substring(parent.length() + 1) : null;
				if (rest != null && !rest.isEmpty() && !rest.contains("/"))
					names.add(rest);
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * @return the files kept right in the given folder.
	 */
	public synchronized String[] getVFFilePaths(String[] folderPath) {
		Project project = getProject(folderPath[0]);
		List<String> files = project == null ? null : project.folders.get(folderKey(project, folderPath));
		return files == null ? new String[0] : files.toArray(new String[files.size()]);
	}

	/**
	 * @return the path of the folder holding the file, or the project alone.
	 */
	public synchronized String[] getVFolderMappedToPath(String name, String filePath) {
		Project project = getProject(name);
		List<String> path = new ArrayList<String>();
		path.add(name);
		if (project != null) {
			for (Map.Entry<String, List<String>> folder : project.folders.entrySet()) {
				if (folder.getValue().contains(normalize(filePath))) {
					path.addAll(Arrays.asList(folder.getKey().split("/")));
					break;
				}
			}
		}
		return path.toArray(new String[path.size()]);
	}

	public synchronized boolean hasProjExpandedVirtualFolders(String name) {
		Project project = getProject(name);
		return project != null && !project.expandedFolders.isEmpty();
	}

	/**
	 * @return the paths (Tcl lists) of the folders that were left expanded.
	 */
	public synchronized String[] getProjExpandedVirtualFolders(String name) {
		Project project = getProject(name);
		return project == null ? new String[0] : project.expandedFolders.toArray(new String[0]);
	}

	// build libraries

	public synchronized void createLibrary(String name, String library, String directory) {
		Project project = getProject(name);
		if (project != null)
			project.libraryDirectories.put(library, directory == null ? "" : directory);
	}

	public synchronized void removeLibrary(String name, String library) {
		Project project = getProject(name);
		if (project != null) {
			project.libraryDirectories.remove(library);
			project.fileLibraries.values().removeIf(library::equals);
		}
	}

	public synchronized String[] getLibraries(String name) {
		Project project = getProject(name);
		return project == null ? new String[0] : project.libraryDirectories.keySet().toArray(new String[0]);
	}

	public synchronized String getLibraryDirectory(String name, String library) {
		Project project = getProject(name);
		String directory = project == null ? null : project.libraryDirectories.get(library);
		return directory == null ? "" : directory;
	}

	/**
	 * Puts the files into the library (a file is in one library at most).
	 */
	public synchronized void addFilesToLibrary(String name, String library, String[] filePaths) {
		Project project = getProject(name);
		if (project == null || !project.libraryDirectories.containsKey(library))
			return;
		for (String filePath : filePaths)
			project.fileLibraries.put(normalize(filePath), library);
	}

	public synchronized void removeFileFromLibrary(String name, String filePath) {
		Project project = getProject(name);
		if (project != null)
			project.fileLibraries.remove(normalize(filePath));
	}

	/**
	 * @return the library of the file, or null when it is in none.
	 */
	public synchronized String getFileLibrary(String name, String filePath) {
		Project project = getProject(name);
		return project == null ? null : project.fileLibraries.get(normalize(filePath));
	}

	public synchronized String[] getLibraryFiles(String name, String library) {
		Project project = getProject(name);
		List<String> files = new ArrayList<String>();
		if (project != null) {
			for (String file : project.files) {
				if (library.equals(project.fileLibraries.get(file)))
					files.add(file);
			}
		}
		return files.toArray(new String[files.size()]);
	}

	/**
	 * Makes a library of a fileset: the library named, or else one named after the
	 * fileset; with importAll it takes every file of the project not in a library yet.
	 */
	public synchronized void setAddFilesetToBuildLibrary(String name, String fileset, String library,
			boolean importAll, String libraryDirectory) {
		Project project = getProject(name);
		if (project == null)
			return;
		String libraryName = library == null || library.isEmpty() ? fileset : library;
		createLibrary(name, libraryName, libraryDirectory);
		if (importAll) {
			for (String file : project.files)
				project.fileLibraries.putIfAbsent(file, libraryName);
		}
	}

	public synchronized String getBuildProvider(String name) {
		Project project = getProject(name);
		return project == null ? "" : project.buildProvider;
	}

	public synchronized void setBuildProvider(String name, String buildProvider) {
		Project project = getProject(name);
		if (project != null)
			project.buildProvider = buildProvider;
	}

	// file settings

	public String[] getAllDialects() {
		return DIALECTS.clone();
	}

	/**
	 * Sets the dialect of the file that ends the given browser path.
	 */
	public synchronized void setFileDialect(String browserName, String[] nodePath, String dialect) {
		String file = normalize(nodePath[nodePath.length - 1]);
		Project project = getProjectOfFile(file);
		if (project != null)
			project.dialects.put(file, dialect);
		EcModelNative.getInstance().fileSetChanged(project == null ? null : project.name);
	}

	/**
	 * @return the dialect set on the file, else the newest of its language.
	 */
	public synchronized String getFileDialect(String filePath) {
		String file = normalize(filePath);
		Project project = getProjectOfFile(file);
		String dialect = project == null ? null : project.dialects.get(file);
		if (dialect != null)
			return dialect;
		return isVhdlFile(file) ? DIALECTS[DIALECTS.length - 1] : DIALECTS[DIALECTS.length - 4];
	}

	/**
	 * @return the parser the engine reads the file with: the forced one, else the
	 *         language of its extension ("VHDL", "SystemVerilog", or "" for other files).
	 */
	public synchronized String getFileParserType(String name, String filePath) {
		String forced = getForceParseType(name, filePath);
		if (!forced.isEmpty())
			return forced;
		return isVhdlFile(filePath) ? "VHDL" : isVerilogFile(filePath) ? "SystemVerilog" : "";
	}

	public synchronized String getForceParseType(String name, String filePath) {
		Project project = getProject(name);
		String type = project == null ? null : project.forcedParseTypes.get(normalize(filePath));
		return type == null ? "" : type;
	}

	public synchronized void setForceParseType(String name, String filePath, String parseType) {
		Project project = getProject(name);
		if (project == null)
			return;
		if (parseType == null || parseType.isEmpty())
			project.forcedParseTypes.remove(normalize(filePath));
		else
			project.forcedParseTypes.put(normalize(filePath), parseType);
		EcModelNative.getInstance().fileSetChanged(name);
	}

	public boolean getFileElementReadOnlyFlag(long fileRef) {
		String file = EcModelNative.getInstance().getNodeFile(fileRef);
		synchronized (this) {
			Project project = file == null ? null : getProjectOfFile(file);
			return project != null && project.readOnlyFiles.contains(file);
		}
	}

	public void setFileElementReadOnlyFlag(long fileRef, boolean readOnly) {
		String file = EcModelNative.getInstance().getNodeFile(fileRef);
		synchronized (this) {
			Project project = file == null ? null : getProjectOfFile(file);
			if (project == null)
				return;
			if (readOnly)
				project.readOnlyFiles.add(file);
			else
				project.readOnlyFiles.remove(file);
		}
	}

	public String[] getAllowedVerilogExtensions(String name) {
		return VERILOG_EXTENSIONS.clone();
	}

	public String[] getAllowedVHDLExtensions(String name) {
		return VHDL_EXTENSIONS.clone();
	}

	/**
	 * @return the file types the open dialogs offer, each {label, patterns blank separated}.
	 */
	public Object[] getOpenDialogFileTypes(String key, String name) {
		return new Object[] { new String[] { "HDL files", patterns(VERILOG_EXTENSIONS) + " " + patterns(VHDL_EXTENSIONS) },
				new String[] { "Verilog files", patterns(VERILOG_EXTENSIONS) },
				new String[] { "VHDL files", patterns(VHDL_EXTENSIONS) }, new String[] { "All files", "*" } };
	}

	public static boolean isVerilogFile(String filePath) {
		return Arrays.asList(VERILOG_EXTENSIONS).contains(extension(filePath));
	}

	public static boolean isVhdlFile(String filePath) {
		return Arrays.asList(VHDL_EXTENSIONS).contains(extension(filePath));
	}

	// the engine hands its renderer a Graphviz graph of the design; the renderer itself,
	// and the block diagrams it draws, are not part of this stand-in

	/**
	 * @return the lines of the graph of the project's design, none when it has no unit.
	 */
	public String[] visualizeProject(String name) {
		String graph = EcModelNative.getInstance().getDesignGraph(name, null, null);
		return graph.isEmpty() ? new String[0] : graph.split("\n");
	}

	public String visualizeFileByFilePath(String filePath, String name) {
		return EcModelNative.getInstance().getDesignGraph(name, filePath, null);
	}

	public String visualizeClassByFilePath(String className, String filePath, String name) {
		return EcModelNative.getInstance().getDesignGraph(name, filePath, className);
	}

	public String visualizeUmlClassByFilePath(String className, String filePath, String name) {
		return EcModelNative.getInstance().getDesignGraph(name, filePath, className);
	}

	public void dynamicVisualizeProject(String name) {
	}

	public void visualizeBlockDiagramByProject(String name) {
	}

	public void visualizeBlockDiagramByFilePath(String filePath, String name) {
	}

	public void visualizeBlockDiagramByDesignUnit(long unitRef, String name) {
	}

	/**
	 * @return the path in the engine's form: absolute, with '/' separators.
	 */
	public static String normalize(String filePath) {
		return new File(filePath).getAbsolutePath().replace(File.separatorChar, '/');
	}

	private static String extension(String filePath) {
		int dot = filePath.lastIndexOf('.');
		return dot < 0 ? "" : filePath.substring(dot + 1).toLowerCase();
	}

	private static String patterns(String[] extensions) {
		StringBuilder patterns = new StringBuilder();
		for (String extension : extensions)
			patterns.append(patterns.length() == 0 ? "" : " ").append("*.").append(extension);
		return patterns.toString();
	}

	/**
	 * @return the folder's key in the project: the path's names below the project joined by '/'.
	 */
	private static String folderKey(Project project, String[] path) {
		int first = path.length > 0 && path[0].equals(project.name) ? 1 : 0;
		return String.join("/", Arrays.asList(path).subList(first, path.length));
	}

	private void remember(Project project) {
		String path = project.projectFile.getPath();
		recentProjects.remove(path);
		recentProjects.add(path);
		try {
			Files.write(recentProjectsFile().toPath(), recentProjects, StandardCharsets.UTF_8);
		} catch (IOException e) {
			Platform.getLog(EcProjectNative.class).error(recentProjectsFile().getPath(), e);
		}
	}

	private static void write(Project project) {
		try (PrintWriter out = new PrintWriter(project.projectFile, "UTF-8")) {
			for (String file : project.files)
				out.println("file\t" + file);
			for (Map.Entry<String, List<String>> folder : project.folders.entrySet()) {
				out.println("folder\t" + folder.getKey());
				for (String file : folder.getValue())
					out.println("folderfile\t" + folder.getKey() + "\t" + file);
			}
			for (Map.Entry<String, String> library : project.libraryDirectories.entrySet())
				out.println("library\t" + library.getKey() + "\t" + library.getValue());
			for (Map.Entry<String, String> file : project.fileLibraries.entrySet())
				out.println("libraryfile\t" + file.getValue() + "\t" + file.getKey());
			for (Map.Entry<String, String> dialect : project.dialects.entrySet())
				out.println("dialect\t" + dialect.getKey() + "\t" + dialect.getValue());
			for (Map.Entry<String, String> type : project.forcedParseTypes.entrySet())
				out.println("parsetype\t" + type.getKey() + "\t" + type.getValue());
			for (String top : project.tops)
				out.println("top\t" + top);
			if (!project.defaultTop.isEmpty())
				out.println("defaulttop\t" + project.defaultTop);
			for (String file : project.readOnlyFiles)
				out.println("readonly\t" + file);
			for (String folder : project.expandedFolders)
				out.println("expanded\t" + folder);
			if (!project.buildProvider.isEmpty())
				out.println("buildprovider\t" + project.buildProvider);
		} catch (IOException e) {
			throw new IllegalStateException("cannot write " + project.projectFile, e);
		}
	}
}
