/*
 * Static helpers used across the plug-in: SystemVerilog keyword lookup, file name and path
 * handling, a recursive file search, mapping locations to workspace resources, Tcl list conversion
 * through the EcUtilsNative instance, and timing of steps. The only shared state is the benchmark
 * pair: a per-thread start time that accumulateBenchmark sets, and totals by name that
 * endBenchmark adds to under the map's own lock. The two must be called in that order on the same
 * thread.
 */
package com.raltetor.svassist.common.util;

import com.raltetor.svassist.core.dll.EcUtilsNative;
import com.raltetor.svassist.core.project.EcProjectManager;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Helpers on strings, paths, files, Tcl lists and the extension registry.
 */
public class EcEclipseUtils {

	/** A monitor for the calls that report no progress. */
	public static final IProgressMonitor NPM = new NullProgressMonitor();

	/** The kinds of resources whose names {@link #validateName(String, ResourceTypes)} checks. */
	public enum ResourceTypes {
		FILE(IResource.FILE);

		/**
		 * The IResource type constant passed on to the workspace's name check.
		 */
		private final int resourceType;

		ResourceTypes(int resourceType) {
			this.resourceType = resourceType;
		}
	}

	/** The reserved words of SystemVerilog (IEEE 1800). */
	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList((
			"accept_on alias always always_comb always_ff always_latch and assert assign assume automatic before begin bind "
			+ "bins binsof bit break buf bufif0 bufif1 byte case casex casez cell chandle checker class clocking cmos config "
			+ "const constraint context continue cover covergroup coverpoint cross deassign default defparam design disable "
			+ "dist do edge else end endcase endchecker endclass endclocking endconfig endfunction endgenerate endgroup "
			+ "endinterface endmodule endpackage endprimitive endprogram endproperty endspecify endsequence endtable endtask "
			+ "enum event eventually expect export extends extern final first_match for force foreach forever fork forkjoin "
			+ "function generate genvar global highz0 highz1 if iff ifnone ignore_bins illegal_bins implements implies import "
			+ "incdir include initial inout input inside instance int integer interconnect interface intersect join join_any "
			+ "join_none large let liblist library local localparam logic longint macromodule matches medium modport module "
			+ "nand negedge nettype new nexttime nmos nor noshowcancelled not notif0 notif1 null or output package packed "
			+ "parameter pmos posedge primitive priority program property protected pull0 pull1 pulldown pullup "
			+ "pulsestyle_ondetect pulsestyle_onevent pure rand randc randcase randsequence rcmos real realtime ref reg "
			+ "reject_on release repeat restrict return rnmos rpmos rtran rtranif0 rtranif1 s_always s_eventually s_nexttime "
			+ "s_until s_until_with scalared sequence shortint shortreal showcancelled signed small soft solve specify "
			+ "specparam static string strong strong0 strong1 struct super supply0 supply1 sync_accept_on sync_reject_on "
			+ "table tagged task this throughout time timeprecision timeunit tran tranif0 tranif1 tri tri0 tri1 triand trior "
			+ "trireg type typedef union unique unique0 unsigned until until_with untyped use uwire var vectored virtual void "
			+ "wait wait_order wand weak weak0 weak1 while wildcard wire with within wor xnor xor").split(" ")));

	/**
	 * One start time per thread, so threads timing steps at once do not disturb each other.
	 */
	private static final ThreadLocal<Long> benchmarkStart = new ThreadLocal<Long>();
	/**
	 * Summed nanoseconds per step name, shared by all threads and changed only while its lock is
	 * held.
	 */
	private static final Map<String, Long> benchmarkTotals = new HashMap<String, Long>();

	/**
	 * @return true when the string holds more than white space
	 */
	public static boolean isValidNonWhiteString(String value) {
		// Null, "" and "  " all give false.
		return value != null && !value.trim().isEmpty();
	}

	/**
	 * @return true when the word is a reserved word of SystemVerilog
	 */
	public static boolean isKeyword(String word) {
		// The word is trimmed but keeps its case, so " module " is a keyword and "Module" is not.
		return KEYWORDS.contains(word.trim());
	}

	public static String[] getAllowedVHDLExtensions() {
		return EcProjectManager.getAllowedVHDLExtensions();
	}

	public static boolean isVHDLFile(String filePath) {
		return filePath != null && EcProjectManager.isVHDLFile(filePath);
	}

	public static IPath getPath(String path) {
		return new Path(path);
	}

	/**
	 * @return the extension of the file name, without the dot; "" when it has none
	 */
	public static String getFileExtension(String fileName) {
		// Only the last name segment and its last dot count: "src/a.tar.gz" gives "gz", "README"
		// gives "", and ".project" gives "project".
		String name = new File(fileName).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public static String getFileExtension(File file) {
		return getFileExtension(file.getName());
	}

	public static String getPathSeparator() {
		return File.separator;
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * @return the files under the folder and its sub-folders that the filter accepts (all of
	 *         them when the filter is null)
	 */
	public static List<File> getFiles(String location, FileFilter filter) {
		List<File> files = new ArrayList<File>();
		File[] children = new File(location).listFiles();
		// listFiles gives null when the location is not a readable folder, which yields an empty
		// list.
		if (children == null) {
			return files;
		}
		// Sorting fixes the order: children by path, depth first, with each folder's files in
		// place of the folder.
		Arrays.sort(children);
		for (File child : children) {
			if (child.isDirectory()) {
				files.addAll(getFiles(child.getPath(), filter));
			} else if (filter == null || filter.accept(child)) {
				files.add(child);
			}
		}
		return files;
	}

	/**
	 * @return the workspace resource at the location, which is absolute or relative to the
	 *         project; null when the workspace has none there
	 */
	public static IResource resolvePath(String location, IProject project, IWorkspace workspace) {
		IPath path = getPath(location);
		// A relative location is taken from the project's folder; when the project has no
		// location, the path stays relative and is looked up as it is.
		if (!path.isAbsolute() && project.getLocation() != null) {
			path = project.getLocation().append(path);
		}
		IWorkspaceRoot root = workspace.getRoot();
		// A folder at that location is tried first, then a file, and only one that exists is
		// returned.
		IResource resource = root.getContainerForLocation(path);
		if (resource == null || !resource.exists()) {
			resource = root.getFileForLocation(path);
		}
		return (resource != null && resource.exists()) ? resource : null;
	}

	/**
	 * @return "" when the name is a valid name for a resource of the type, else the reason
	 */
	public static String validateName(String name, ResourceTypes type) {
		IStatus status = ResourcesPlugin.getWorkspace().validateName(name, type.resourceType);
		// The workspace's reason is returned as text, so callers test for "" rather than a status.
		return status.isOK() ? "" : status.getMessage();
	}

	public static List<IConfigurationElement> getConfigurationElementsForExtentionPoint(String extensionPointId) {
		// The registry's elements are copied into a new list.
		return new ArrayList<IConfigurationElement>(
				Arrays.asList(Platform.getExtensionRegistry().getConfigurationElementsFor(extensionPointId)));
	}

	/**
	 * @return each value as one element of a Tcl list
	 */
	public static String[] arrayToTclList(String[] values) {
		String[] elements = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			// Each value is converted on its own by the native helper, keeping the order of the
			// values.
			elements[i] = EcUtilsNative.getInstance().convertValueToTclFormat(values[i]);
		}
		return elements;
	}

	/**
	 * @return the values as one Tcl list
	 */
	public static String arrayToTclListString(String[] values) {
		// The converted elements joined with single spaces form one list, so three values give
		// three space-separated elements.
		return String.join(" ", arrayToTclList(values));
	}

	public static String[] tclListToArray(String tclList) {
		return EcUtilsNative.getInstance().convertTCLListStringToStringArray(tclList);
	}

	/**
	 * Starts timing a step when debug messages are logged.
	 * 
	 * @return true when the step is timed; {@link #endBenchmark(String)} then ends it
	 */
	public static boolean accumulateBenchmark(String name) {
		// Timing happens only when the log level lets debug messages through; at the default level
		// NOTE this returns false, and endBenchmark then does nothing.
		if (EcLog.getLogLevel() > EcLog.Level.DEBUG.getLevel()) {
			return false;
		}
		benchmarkStart.set(System.nanoTime());
		return true;
	}

	/**
	 * Ends the timed step, adds its time to the total of the name and logs the total.
	 */
	public static void endBenchmark(String name) {
		Long start = benchmarkStart.get();
		// Without a step started on this thread, nothing is added or logged.
		if (start == null) {
			return;
		}
		// The start is cleared, so a second endBenchmark without a new start adds nothing.
		benchmarkStart.remove();
		long total;
		synchronized (benchmarkTotals) {
			Long previous = benchmarkTotals.get(name);
			// The new span is added to the name's previous total; a span of 3,000,000 ns after
			// 2,500,000 ns gives 5,500,000 ns.
			total = (previous == null ? 0 : previous) + System.nanoTime() - start;
			benchmarkTotals.put(name, total);
		}
		// The total is logged in whole milliseconds, truncated, so 5,500,000 ns shows as "5 ms".
		EcLog.debug(name + " " + (total / 1000000) + " ms");
	}
}
