package com.raltetor.svassist.core.utils;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.cdt.EcCommonLanguage;
import com.raltetor.svassist.core.dll.EcUtilsNative;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.model.IEcVirtualFolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Core utilities: the Tcl interpreter of the plug-in, paths, translation units
 */
public class EcCoreUtilities {

	/**
	 * The loop that the interpreter runs: it reads the length of a script and the script, evaluates it at
	 * global level and writes a line with a start mark, the return code and the length of the result,
	 * then the result. What the script prints itself comes before the mark.
	 */
	private static final String TCL_EVAL_LOOP = "proc ::ecEvalLoop {} {\n"
			+ "  fconfigure stdin -encoding utf-8 -translation lf\n"
			+ "  fconfigure stdout -encoding utf-8 -translation lf\n"
			+ "  while {[gets stdin length] >= 0} {\n"
			+ "    set code [catch {uplevel #0 [read stdin $length]} result]\n"
			+ "    puts \"\\u0001$code [string length $result]\"\n"
			+ "    puts -nonewline $result\n"
			+ "    flush stdout\n"
			+ "  }\n"
			+ "}\n"
			+ "::ecEvalLoop\n";

	private static final char RESULT_MARK = '\u0001';

	private static Process tclProcess;

	private static Writer tclInput;

	private static BufferedReader tclOutput;

	private static String tclResult = "";

	/** The kinds of design units that can be the top of a design */
	private static final Set<EcElementType> TOP_TYPES = EnumSet.of(EcElementType.MODULE, EcElementType.PROGRAM,
			EcElementType.ENTITY, EcElementType.CONFIGURATION);

	private static boolean resolvePathCheck = true;

	private static final Pattern SOFTENED_PATH = Pattern.compile("\\$(?:\\{(\\w+)\\}|(\\w+))");

	/**
	 * Evaluates a Tcl script in the plug-in's interpreter, and logs its result
	 * 
	 * @param script the script
	 */
	public static void evaluate(String script) {
		evaluate(script, false);
	}

	/**
	 * Evaluates a Tcl script in the plug-in's interpreter; an error is always logged
	 * 
	 * @param script the script
	 * @param silent true to keep a result that is not an error out of the log
	 */
	static synchronized void evaluate(String script, boolean silent) {
		try {
			startInterpreter();
			tclInput.write(script.length() + "\n" + script);
			tclInput.flush();
			String line;
			while ((line = tclOutput.readLine()) != null && line.indexOf(RESULT_MARK) < 0) {
				EcLog.note(line);
			}
			if (line == null) {
				throw new IOException("The Tcl interpreter has exited");
			}
			int mark = line.indexOf(RESULT_MARK);
			if (mark > 0) {
				EcLog.note(line.substring(0, mark));
			}
			String[] header = line.substring(mark + 1).split(" ");
			char[] result = new char[Integer.parseInt(header[1])];
			for (int read = 0; read < result.length;) {
				int count = tclOutput.read(result, read, result.length - read);
				if (count < 0) {
					throw new IOException("The Tcl interpreter has exited");
				}
				read += count;
			}
			tclResult = new String(result);
			if (!header[0].equals("0")) {
				EcLog.error(tclResult);
			} else if (!silent && !tclResult.isEmpty()) {
				EcLog.note(tclResult);
			}
		} catch (IOException e) {
			EcLog.exception(e);
			stopInterpreter();
			tclResult = "";
		}
	}

	private static void startInterpreter() throws IOException {
		if (tclProcess != null && tclProcess.isAlive()) {
			return;
		}
		File script = File.createTempFile("ecTcl", ".tcl");
		script.deleteOnExit();
		Files.write(script.toPath(), TCL_EVAL_LOOP.getBytes(StandardCharsets.UTF_8));
		tclProcess = new ProcessBuilder("tclsh", script.getPath()).redirectErrorStream(true).start();
		tclInput = new OutputStreamWriter(tclProcess.getOutputStream(), StandardCharsets.UTF_8);
		tclOutput = new BufferedReader(new InputStreamReader(tclProcess.getInputStream(), StandardCharsets.UTF_8));
	}

	private static void stopInterpreter() {
		if (tclProcess != null) {
			tclProcess.destroy();
			tclProcess = null;
		}
	}

	/**
	 * Lets the interpreter run a command that it doesn't know as a shell command, as an interactive shell does
	 */
	public static void constructShellCommands() {
		evaluate("set ::tcl_interactive 1", true);
	}

	/**
	 * @return the result of the last Tcl script
	 */
	public static String getTCLResultAsString() {
		return tclResult;
	}

	/**
	 * @return the result of the last Tcl script, read as a Tcl list
	 */
	public static String[] getTCLResultAsStringArray() {
		return EcUtilsNative.getInstance().convertTCLListStringToStringArray(tclResult);
	}

	/**
	 * @return the result of the last Tcl script, read as a Tcl list of lists: each element is a String[]
	 */
	public static Object[] getTCLResultAsObjectArray() {
		String[] lists = getTCLResultAsStringArray();
		Object[] result = new Object[lists.length];
		for (int i = 0; i < lists.length; i++) {
			result[i] = EcUtilsNative.getInstance().convertTCLListStringToStringArray(lists[i]);
		}
		return result;
	}

	/**
	 * Evaluates a Tcl script without logging its result
	 * 
	 * @return the result
	 */
	public static synchronized String runTCLAndResultAsString(String script) {
		evaluate(script, true);
		return getTCLResultAsString();
	}

	/**
	 * Evaluates a Tcl script without logging its result
	 * 
	 * @return the result, read as a Tcl list
	 */
	public static synchronized String[] runTCLAndResultAsStringArray(String script) {
		evaluate(script, true);
		return getTCLResultAsStringArray();
	}

	/**
	 * @return the folder where the product is installed
	 */
	public static String getInstallationLocation() {
		return new File(Platform.getInstallLocation().getURL().getFile()).getPath();
	}

	/**
	 * Sets whether a translation unit is handed out only for a file that is on the disk; this is turned off
	 * while files move or leave their project
	 */
	public static void setResolvePathCheck(boolean check) {
		resolvePathCheck = check;
	}

	public static boolean isResolvePathCheck() {
		return resolvePathCheck;
	}

	/**
	 * @return the translation unit of a file of a project, or null
	 */
	public static ITranslationUnit getTranslationUnit(String projectName, String filePath) {
		return EcCommonLanguage.getTranslationUnitRefrence(projectName, filePath);
	}

	/**
	 * @return the translation unit of a workspace file, or null
	 */
	public static ITranslationUnit getTranslationUnit(IFile file) {
		return getTranslationUnit(file.getProject().getName(), file.getLocation().toPortableString());
	}

	/**
	 * @return the path of the file of a file or design element
	 */
	public static String getFilePath(ICElement element) {
		if (element instanceof IEcElement) {
			element = ((IEcElement) element).getTranslationUnit();
		}
		return element == null ? null : element.getResource().getLocation().toPortableString();
	}

	/**
	 * @return true when a design unit of that kind can be the top of a design
	 */
	public static boolean canBeTop(EcElementType type) {
		return TOP_TYPES.contains(type);
	}

	/**
	 * @return true when the resource of the element has an error marker, or a file of a virtual folder has one
	 */
	public static boolean hasErrors(Object element) {
		return getSeverity(element) == IMarker.SEVERITY_ERROR;
	}

	/**
	 * @return true when the worst marker of the resource of the element is a warning
	 */
	public static boolean hasWarnings(Object element) {
		return getSeverity(element) == IMarker.SEVERITY_WARNING;
	}

	private static int getSeverity(Object element) {
		if (element instanceof IEcVirtualFolder) {
			int severity = -1;
			for (Object file : ((IEcVirtualFolder) element).getFilesInVirtualFolder(true)) {
				severity = Math.max(severity, getSeverity(file));
			}
			return severity;
		}
		IResource resource = element instanceof IResource ? (IResource) element
				: element instanceof ICElement ? ((ICElement) element).getResource() : null;
		try {
			return resource == null || !resource.exists() ? -1
					: resource.findMaxProblemSeverity(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
		} catch (CoreException e) {
			return -1;
		}
	}

	/**
	 * @see EcUtilsNative#hardenAndMakeAbsolutePath(String, String, String)
	 */
	public static String hardenAndMakeAbsolutePath(String path, String baseDirectory, String projectName) {
		return EcUtilsNative.getInstance().hardenAndMakeAbsolutePath(path, baseDirectory, projectName);
	}

	/**
	 * @return the value of the environment variable, empty when it is not set
	 */
	public static String getEnvVarValue(String name) {
		return EcUtilsNative.getInstance().getEnvVarValue(name);
	}

	/**
	 * @return the variable that a softened path starts with, as <code>$NAME</code> or <code>${NAME}</code>,
	 *         or empty
	 */
	public static String getSofteningVariable(String path) {
		Matcher matcher = SOFTENED_PATH.matcher(path);
		return matcher.lookingAt() ? matcher.group(1) != null ? matcher.group(1) : matcher.group(2) : "";
	}

	/**
	 * @return the path with the value of the variable at its start replaced by <code>$NAME</code>, or the path
	 *         when it doesn't start with that value
	 */
	public static String softenUsingSpecificVariable(String path, String variable, String projectName) {
		String value = getEnvVarValue(variable);
		if (value.isEmpty() || !path.startsWith(value) || !new Path(value).isPrefixOf(new Path(path))) {
			return path;
		}
		return "$" + variable + path.substring(value.length());
	}

	/**
	 * Reads the libraries of a ModelSim ini file: the names set in its [Library] section
	 * 
	 * @param iniPath the ini file, or a folder holding modelsim.ini
	 * @return the names of the libraries
	 */
	public static String[] getMSimIniLibraries(String iniPath) {
		Set<String> libraries = getMSimIniLibraryPaths(iniPath).keySet();
		return libraries.toArray(new String[libraries.size()]);
	}

	/**
	 * Reads the libraries of a ModelSim ini file: the names set in its [Library] section, with their folders
	 * 
	 * @param iniPath the ini file, or a folder holding modelsim.ini
	 * @return the folder of each library (a relative one taken from the ini file's folder), under its name
	 */
	public static Map<String, String> getMSimIniLibraryPaths(String iniPath) {
		File iniFile = new File(iniPath).getAbsoluteFile();
		if (iniFile.isDirectory()) {
			iniFile = new File(iniFile, "modelsim.ini");
		}
		Map<String, String> libraries = new LinkedHashMap<String, String>();
		try {
			boolean inLibrarySection = false;
			for (String line : Files.readAllLines(iniFile.toPath(), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.startsWith("[")) {
					inLibrarySection = line.equalsIgnoreCase("[Library]");
				} else if (inLibrarySection && !line.startsWith(";") && line.contains("=")) {
					String name = line.substring(0, line.indexOf('=')).trim();
					File path = new File(line.substring(line.indexOf('=') + 1).trim());
					if (!name.equalsIgnoreCase("others")) {
						libraries.put(name, (path.isAbsolute() ? path : new File(iniFile.getParentFile(), path.getPath())).getPath());
					}
				}
			}
		} catch (IOException e) {
			EcLog.error("Can't read " + iniFile + ": " + e.getMessage());
		}
		return libraries;
	}

	/**
	 * @return the libraries of the modelsim.ini that Questa keeps in the folder
	 */
	public static String[] getQuestaIniLibraries(String folder, String projectName, boolean autoDetect,
			boolean replaceExisting, String[] sourceFolderPath) {
		return getMSimIniLibraries(folder);
	}

	/**
	 * @return true when the Questa installation answers its version
	 */
	public static boolean isValidQuestaVersion() {
		return runQuesta("-version");
	}

	/**
	 * Imports a design with Questa, in batch mode
	 * 
	 * @param arguments each source file or folder, followed by its option
	 */
	public static void importDesignFromQuesta(String[] arguments) {
		String[] command = new String[arguments.length + 1];
		command[0] = "-c";
		System.arraycopy(arguments, 0, command, 1, arguments.length);
		runQuesta(command);
	}

	/**
	 * Runs the simulator of the Questa installation, and logs its output
	 * 
	 * @return true when it ended with 0
	 */
	private static boolean runQuesta(String... arguments) {
		String binDir = EcProjectSetup.getDefaultQuestaBinDir();
		if (binDir.isEmpty()) {
			return false;
		}
		List<String> command = new ArrayList<String>();
		command.add(new File(binDir, "vsim").getPath());
		command.addAll(Arrays.asList(arguments));
		return runAndLog(new ProcessBuilder(command)) == 0;
	}

	/**
	 * Runs a program, and logs its output
	 * 
	 * @return its exit code, -1 when it could not run
	 */
	static int runAndLog(ProcessBuilder builder) {
		try {
			Process process = builder.redirectErrorStream(true).start();
			try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = output.readLine()) != null;) {
					EcLog.note(line);
				}
			}
			return process.waitFor();
		} catch (IOException e) {
			return -1;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
	}
}
