/*
 * Keeps the build settings of a design project in its Eclipse project preferences, as a tree under
 * one node: the configuration list, a node per configuration with its tool list, a node per tool,
 * and library nodes, with list values stored as Tcl list strings. Every access goes through
 * getProjectNode, which seeds a default configuration on first use, and every setter flushes at
 * once. A build takes the active configuration and orders the tools that make the asked targets so
 * that dependencies come first. It expands each command template from defines, configuration
 * variables, tool variables and built-ins, and runs it with sh in the project's folder;
 * generateMakefile writes the same rules to a Makefile instead. Libraries are split: the native
 * engine keeps name, folder and files, and this node keeps type, options and mapping.
 */
package com.raltetor.svassist.core.utils;

import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.project.EcProjectManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * The build manager of the design projects.
 * <p>
 * A project has build configurations, one of them active. A configuration has variables and build tools;
 * a tool makes a target, after the targets it depends on, by running its command, a template in which
 * <code>$(NAME)</code> stands for the value of a variable: of the tool, else of the configuration, else a
 * define of the project. <code>$(FILES)</code> stands for the files to build, <code>$(UNITS)</code> for
 * the design units. The default clean tool of a configuration makes the target <code>clean</code>.
 * <p>
 * A build library holds files of the project; the engine keeps which, and the manager the library's
 * type, options and mapping. The settings are kept in the project's folder, with its preferences.
 */
public class EcBuildManager {

	/** Name of the default clean tool of a configuration */
	public static final String CLEAN_TOOL = "clean";

	/** Name of the configuration that a project gets when it has none */
	public static final String DEFAULT_CONFIGURATION = "default";

	/** Name of the tool of the default configuration */
	public static final String DEFAULT_TOOL = "compile";

	/**
	 * Root preference node of the build settings in the project scope; every key below is stored
	 * under it, so changing it would hide all stored settings.
	 */
	private static final String NODE = "com.raltetor.svassist.build";
	private static final String CONFIGURATIONS = "configurations";
	private static final String TOOLS = "tools";
	private static final String LIBRARIES = "libraries";
	private static final String DEFINES = "defines";
	private static final String VARIABLES = "variables";
	private static final String COMMAND = "command";
	private static final String TARGET = "target";
	private static final String LABEL = "label";
	private static final String DEPENDENCIES = "dependencies";
	private static final String CUSTOMIZED = "customized";
	private static final String TOOL_LOCATION = "toolLocation";
	private static final String VISUALIZER_LOCATION = "visualizerLocation";
	private static final String TYPE = "type";
	private static final String OPTIONS = "options";
	private static final String MAPPING = "mapping";

	/** Environment variable that hands the build the tree node under test */
	public static final String TEST_TREE_NODE_VARIABLE = "EC_TEST_TREE_NODE";

	/**
	 * Matches $(NAME) where NAME is word characters only, with the name in group 1. In "vlog
	 * $(OPTS) $(FILES)" it finds OPTS, then FILES; "$(A-B)" and "${A}" are left as written.
	 */
	private static final Pattern VARIABLE = Pattern.compile("\\$\\((\\w+)\\)");

	/**
	 * Static, so it is shared by every project and build until it is set again; 0 means run adds
	 * no environment variable.
	 */
	private static long testTreeNode;

	// ---- storage

	private static Preferences getProjectNode(String projectName) {
		IScopeContext scope = new ProjectScope(EcProjectManager.getProjectHandle(projectName));
		IEclipsePreferences node = scope.getNode(NODE);
		try {
			// Seeds the settings on first access: when the configuration list is missing, it
			// writes one configuration with a compile tool and a clean tool node, each making a
			// target of its own name. The clean tool gets a node but is not put in the tool list,
			// so tool listings leave it out and getToolOfTarget reaches it through its fallback. A
			// failed flush is only logged, and the node is returned anyway.
			if (node.get(CONFIGURATIONS, null) == null) {
				node.put(CONFIGURATIONS, DEFAULT_CONFIGURATION);
				Preferences configuration = node.node(DEFAULT_CONFIGURATION);
				configuration.put(TOOLS, DEFAULT_TOOL);
				Preferences tool = configuration.node(TOOLS).node(DEFAULT_TOOL);
				tool.put(TARGET, DEFAULT_TOOL);
				tool.put(LABEL, DEFAULT_TOOL);
				tool = configuration.node(TOOLS).node(CLEAN_TOOL);
				tool.put(TARGET, CLEAN_TOOL);
				tool.put(LABEL, CLEAN_TOOL);
				node.flush();
			}
		} catch (BackingStoreException e) {
			EcLog.exception(e);
		}
		return node;
	}

	private static Preferences getConfigurationNode(String projectName, String configName) {
		// Preferences.node creates a missing child, so asking for an unknown configuration, tool
		// or library makes an empty node instead of failing, and its getters return their
		// defaults.
		return getProjectNode(projectName).node(configName);
	}

	private static Preferences getToolNode(String projectName, String configName, String toolName) {
		return getConfigurationNode(projectName, configName).node(TOOLS).node(toolName);
	}

	private static Preferences getLibraryNode(String projectName, String libraryName) {
		return getProjectNode(projectName).node(LIBRARIES).node(libraryName);
	}

	private static void flush(Preferences node) {
		try {
			node.flush();
		} catch (BackingStoreException e) {
			EcLog.exception(e);
		}
	}

	private static String[] getList(Preferences node, String key) {
		return EcEclipseUtils.tclListToArray(node.get(key, ""));
	}

	private static void putList(Preferences node, String key, String[] values) {
		put(node, key, EcEclipseUtils.arrayToTclListString(values));
	}

	private static void put(Preferences node, String key, String value) {
		// Every single-key setter flushes at once, so each change is stored before the call
		// returns.
		node.put(key, value);
		flush(node);
	}

	// ---- configurations

	public static String[] getProjectBuildCfgs(String projectName) {
		return getList(getProjectNode(projectName), CONFIGURATIONS);
	}

	/**
	 * @return the active configuration: the one set, else the first
	 */
	public static String getProjectActiveBuildCfg(String projectName) {
		String active = EcProjectNative.getInstance().getBuildProvider(projectName);
		String[] configurations = getProjectBuildCfgs(projectName);
		// Falls back to the first configuration when the engine's choice is not in the list; with
		// no configurations at all, the engine's value is returned as it is.
		if (!Arrays.asList(configurations).contains(active) && configurations.length > 0) {
			return configurations[0];
		}
		return active;
	}

	public static void setProjectActiveBuildCfg(String projectName, String configName) {
		EcProjectNative.getInstance().setBuildProvider(projectName, configName);
	}

	/**
	 * @return the defines of the project: name and value, one after the other
	 */
	public static String[] getProjectBuildDefines(String projectName) {
		return getList(getProjectNode(projectName), DEFINES);
	}

	public static void setProjBldDefines(String projectName, String[] defines) {
		putList(getProjectNode(projectName), DEFINES, defines);
	}

	/**
	 * @return the variables of the configuration: name and value, one after the other
	 */
	public static String[] getProjBldCfgVariables(String projectName, String configName) {
		return getList(getConfigurationNode(projectName, configName), VARIABLES);
	}

	public static void setProjBldCfgVariables(String projectName, String configName, String[] variables) {
		putList(getConfigurationNode(projectName, configName), VARIABLES, variables);
	}

	public static String getProjBldCfgToolLocation(String projectName, String configName) {
		return getConfigurationNode(projectName, configName).get(TOOL_LOCATION, "");
	}

	public static String getProjBldCfgVisualizerLocation(String projectName, String configName) {
		return getConfigurationNode(projectName, configName).get(VISUALIZER_LOCATION, "");
	}

	// ---- tools

	/**
	 * @return the tools of the configuration, but its default clean tool
	 */
	public static String[] getProjectBuildCfgToolNames(String projectName, String configName) {
		return getList(getConfigurationNode(projectName, configName), TOOLS);
	}

	public static String getBuildToolTargetName(String projectName, String configName, String toolName) {
		return getToolNode(projectName, configName, toolName).get(TARGET, "");
	}

	public static void setBuildToolTargetName(String projectName, String configName, String toolName, String targetName) {
		put(getToolNode(projectName, configName, toolName), TARGET, targetName);
	}

	public static String getBuildToolUILabel(String projectName, String configName, String toolName) {
		return getToolNode(projectName, configName, toolName).get(LABEL, "");
	}

	public static void setBuildToolUILabel(String projectName, String configName, String toolName, String label) {
		put(getToolNode(projectName, configName, toolName), LABEL, label);
	}

	public static String[] getBuildToolTargetDeps(String projectName, String configName, String toolName) {
		return getList(getToolNode(projectName, configName, toolName), DEPENDENCIES);
	}

	/**
	 * Sets the targets the tool depends on; blank names, which an empty list of the page gives, are left out
	 */
	public static void setBuildToolTargetDeps(String projectName, String configName, String toolName, String[] dependencies) {
		// For example, {"compile", "", "lint"} is stored as compile and lint.
		putList(getToolNode(projectName, configName, toolName), DEPENDENCIES,
				Arrays.stream(dependencies).filter(d -> !d.isEmpty()).toArray(String[]::new));
	}

	/**
	 * Renames a tool; it keeps its settings and its place
	 */
	public static void setBuildToolName(String projectName, String configName, String toolName, String newName) {
		// The copy is made before the old node is removed, because removal drops its keys. The new
		// name takes the old one's index, so the order of tools, and with it the first target that
		// buildProject uses, stays the same.
		copyTool(projectName, configName, toolName, newName);
		Preferences configuration = getConfigurationNode(projectName, configName);
		List<String> tools = new ArrayList<String>(Arrays.asList(getList(configuration, TOOLS)));
		tools.set(tools.indexOf(toolName), newName);
		putList(configuration, TOOLS, tools.toArray(new String[0]));
		removeToolNode(projectName, configName, toolName);
	}

	private static void copyTool(String projectName, String configName, String toolName, String newName) {
		Preferences from = getToolNode(projectName, configName, toolName);
		Preferences to = getToolNode(projectName, configName, newName);
		try {
			// Every key is copied as a string, CUSTOMIZED included, so a copy of a customized tool
			// is customized as well.
			for (String key : from.keys()) {
				to.put(key, from.get(key, ""));
			}
		} catch (BackingStoreException e) {
			EcLog.exception(e);
		}
		flush(to);
	}

	private static void removeToolNode(String projectName, String configName, String toolName) {
		try {
			Preferences tools = getConfigurationNode(projectName, configName).node(TOOLS);
			tools.node(toolName).removeNode();
			tools.flush();
		} catch (BackingStoreException e) {
			EcLog.exception(e);
		}
	}

	/**
	 * @return true for a tool that the user made, by duplicating another
	 */
	public static boolean isCustomizedBuildTool(String projectName, String configName, String toolName) {
		return getToolNode(projectName, configName, toolName).getBoolean(CUSTOMIZED, false);
	}

	/**
	 * @return true for a tool that the project came with
	 */
	public static boolean canDuplicateBuildTool(String projectName, String configName, String toolName) {
		return !isCustomizedBuildTool(projectName, configName, toolName);
	}

	/**
	 * Makes a copy of a tool, next to it, under a new name and target
	 * 
	 * @return the name of the copy
	 */
	public static String duplicateBuildTool(String projectName, String configName, String toolName) {
		List<String> tools = new ArrayList<String>(Arrays.asList(getProjectBuildCfgToolNames(projectName, configName)));
		// Takes the first free suffix from 1: for compile, with compile_1 taken, it tries
		// compile_2 and stops there if that is free. Only names in the tool list count.
		String newName = toolName + "_1";
		for (int i = 2; tools.contains(newName); i++) {
			newName = toolName + "_" + i;
		}
		copyTool(projectName, configName, toolName, newName);
		Preferences copy = getToolNode(projectName, configName, newName);
		copy.putBoolean(CUSTOMIZED, true);
		// The copy makes a target named after itself, so it does not clash with the original's
		// target. This put also flushes the CUSTOMIZED key set just above.
		put(copy, TARGET, newName);
		// Inserted right after the original, so the copy is listed next to it.
		tools.add(tools.indexOf(toolName) + 1, newName);
		putList(getConfigurationNode(projectName, configName), TOOLS, tools.toArray(new String[0]));
		return newName;
	}

	public static void deleteBuildTool(String projectName, String configName, String toolName) {
		List<String> tools = new ArrayList<String>(Arrays.asList(getProjectBuildCfgToolNames(projectName, configName)));
		tools.remove(toolName);
		putList(getConfigurationNode(projectName, configName), TOOLS, tools.toArray(new String[0]));
		removeToolNode(projectName, configName, toolName);
	}

	/**
	 * Checks the settings of a tool against the other tools of its configuration
	 * 
	 * @return an empty string when they are valid, else what is wrong
	 */
	public static String validateBuildTool(String projectName, String configName, String toolName, String newName,
			String targetName, String label, String[] dependencies) {
		// Maps each target made by the other tools to its tool. The tool being edited is skipped,
		// so keeping its own name or target is not reported; when two other tools share a target,
		// the later one in the list is kept.
		Map<String, String> targets = new LinkedHashMap<String, String>();
		for (String tool : getProjectBuildCfgToolNames(projectName, configName)) {
			if (tool.equals(toolName)) {
				continue;
			}
			if (tool.equals(newName)) {
				return "A build tool named " + newName + " exists already";
			}
			targets.put(getBuildToolTargetName(projectName, configName, tool), tool);
		}
		// A target may be made by only one tool, since builds look a target's tool up by the
		// target.
		if (targets.containsKey(targetName)) {
			return "The target " + targetName + " is made by the build tool " + targets.get(targetName);
		}
		for (String dependency : dependencies) {
			if (dependency.isEmpty()) {
				continue;
			}
			if (!targets.containsKey(dependency)) {
				return "No build tool makes the target " + dependency;
			}
			// Rejects a dependency whose tool already needs the new target, directly or through
			// others, since each would then have to be built before the other. For example, with
			// lint depending on compile, giving compile the dependency lint is refused.
			if (dependsOn(projectName, configName, targets.get(dependency), targetName, new LinkedHashSet<String>())) {
				return "The target " + dependency + " depends on " + targetName;
			}
		}
		return "";
	}

	private static boolean dependsOn(String projectName, String configName, String toolName, String targetName,
			Set<String> visited) {
		// A target that no tool makes gives a null tool and ends that branch; visited stops loops
		// in the stored dependencies, so a cycle already saved can't recurse without end.
		if (toolName == null || !visited.add(toolName)) {
			return false;
		}
		for (String dependency : getList(getToolNode(projectName, configName, toolName), DEPENDENCIES)) {
			if (dependency.equals(targetName)
					|| dependsOn(projectName, configName, getToolOfTarget(projectName, configName, dependency), targetName, visited)) {
				return true;
			}
		}
		return false;
	}

	private static String getToolOfTarget(String projectName, String configName, String targetName) {
		for (String tool : getProjectBuildCfgToolNames(projectName, configName)) {
			if (getBuildToolTargetName(projectName, configName, tool).equals(targetName)) {
				return tool;
			}
		}
		// The clean tool is not in the tool list, so the target clean, when no listed tool makes
		// it, is mapped to the clean tool node here; any other unknown target gives null.
		return targetName.equals(CLEAN_TOOL) ? CLEAN_TOOL : null;
	}

	/**
	 * @return the command template of the tool
	 */
	public static String getProjectBuildCfgToolCmd(String projectName, String configName, String toolName) {
		return getToolNode(projectName, configName, toolName).get(COMMAND, "");
	}

	/**
	 * Sets the command template of the tool; a null template, which the user did not edit, leaves it as it is
	 */
	public static void setProjBldCfgToolCmdTemplate(String projectName, String configName, String toolName, String template) {
		if (template != null) {
			put(getToolNode(projectName, configName, toolName), COMMAND, template);
		}
	}

	/**
	 * @return the variables of the tool, each followed by its value
	 */
	public static String[] getProjectBuildCfgToolVariables(String projectName, String configName, String toolName) {
		return getList(getToolNode(projectName, configName, toolName), VARIABLES);
	}

	public static void setProjBldCfgToolVariables(String projectName, String configName, String toolName, String[] variables) {
		putList(getToolNode(projectName, configName, toolName), VARIABLES, variables);
	}

	public static String getProjBldCfgDefCleanToolCmd(String projectName, String configName) {
		return getProjectBuildCfgToolCmd(projectName, configName, CLEAN_TOOL);
	}

	public static String[] getProjBldCfgDefCleanToolVariables(String projectName, String configName) {
		return getList(getToolNode(projectName, configName, CLEAN_TOOL), VARIABLES);
	}

	public static void setProjBldCfgCleanToolVariables(String projectName, String configName, String[] variables) {
		setProjBldCfgToolVariables(projectName, configName, CLEAN_TOOL, variables);
	}

	private static Map<String, String> getVariables(String[] pairs) {
		Map<String, String> variables = new LinkedHashMap<String, String>();
		// Reads name and value pairs: ["A", "1", "B"] gives A=1 and drops the trailing B, which
		// has no value. A repeated name keeps its last value, and entries keep their stored order.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			variables.put(pairs[i], pairs[i + 1]);
		}
		return variables;
	}

	// ---- libraries

	public static String[] getAllLibraryNamesForProject(String projectName) {
		return EcProjectNative.getInstance().getLibraries(projectName);
	}

	/**
	 * Creates a build library of files of the project
	 */
	public static void createNewBuildLibrary(String projectName, String libraryName, String type, String directory,
			String[] files, String options, String mapping) {
		createNewBuildLibrary(projectName, libraryName, type, directory, files, options, mapping, true);
	}

	/**
	 * Creates a build library of files of the project
	 * 
	 * @param refresh true to refresh the views of the project
	 */
	public static void createNewBuildLibrary(String projectName, String libraryName, String type, String directory,
			String[] files, String options, String mapping, boolean refresh) {
		// The engine gets the name, folder and files first, and the type, options and mapping go
		// to this node; only the last put flushes, which writes all three keys.
		EcProjectNative.getInstance().createLibrary(projectName, libraryName, directory);
		EcProjectNative.getInstance().addFilesToLibrary(projectName, libraryName, files);
		Preferences library = getLibraryNode(projectName, libraryName);
		library.put(TYPE, type == null ? "" : type);
		library.put(OPTIONS, options == null ? "" : options);
		put(library, MAPPING, mapping == null ? "" : mapping);
		if (refresh) {
			EcModelNative.getInstance().fileSetChanged(projectName);
		}
	}

	/**
	 * Changes a library; it may take a new name
	 */
	public static void editLibraryProperties(String projectName, String libraryName, String newName, String type,
			String directory, String[] files, String options, String mapping) {
		// Done as delete then create, so the library is rebuilt under newName with only the given
		// files, and the model is told of the changed file set by both steps.
		deleteBuildLibrary(projectName, libraryName);
		createNewBuildLibrary(projectName, newName, type, directory, files, options, mapping, true);
	}

	/**
	 * @return type, directory, files (a Tcl list), options and mapping of the library, or nothing when it doesn't exist
	 */
	public static String[] getLibraryProperties(String projectName, String libraryName) {
		// Only libraries that the engine knows are answered. The array order is type, directory,
		// files, options and mapping.
		if (!Arrays.asList(getAllLibraryNamesForProject(projectName)).contains(libraryName)) {
			return new String[0];
		}
		Preferences library = getLibraryNode(projectName, libraryName);
		return new String[] { library.get(TYPE, ""), EcProjectNative.getInstance().getLibraryDirectory(projectName, libraryName),
				EcEclipseUtils.arrayToTclListString(EcProjectNative.getInstance().getLibraryFiles(projectName, libraryName)),
				library.get(OPTIONS, ""), library.get(MAPPING, "") };
	}

	public static void deleteBuildLibrary(String projectName, String libraryName) {
		// The engine's library is removed before its preference node, and the model is told once
		// at the end.
		EcProjectNative.getInstance().removeLibrary(projectName, libraryName);
		try {
			Preferences libraries = getProjectNode(projectName).node(LIBRARIES);
			libraries.node(libraryName).removeNode();
			libraries.flush();
		} catch (BackingStoreException e) {
			EcLog.exception(e);
		}
		EcModelNative.getInstance().fileSetChanged(projectName);
	}

	public static void deleteBuildLibraries(String projectName, String[] libraryNames) {
		for (String libraryName : libraryNames) {
			deleteBuildLibrary(projectName, libraryName);
		}
	}

	public static void addPathToBuildLibrary(String projectName, String[] paths, String libraryName) {
		EcProjectNative.getInstance().addFilesToLibrary(projectName, libraryName, paths);
		EcModelNative.getInstance().fileSetChanged(projectName);
	}

	public static void removePathFromBuildLibrary(String projectName, String[] paths) {
		// Each path is taken out of whatever library holds it; the model is told once after the
		// loop rather than once per path.
		for (String path : paths) {
			EcProjectNative.getInstance().removeFileFromLibrary(projectName, path);
		}
		EcModelNative.getInstance().fileSetChanged(projectName);
	}

	/**
	 * @return the library of the file, or null when it is in none
	 */
	public static String getFileLibrary(String projectName, String filePath) {
		return EcProjectNative.getInstance().getFileLibrary(projectName, filePath);
	}

	/**
	 * @return the folder where the compiled libraries of the project go
	 */
	public static String getDefaultLibraryMappingPath(String projectName) {
		// The libraries subfolder of the project's location for new files.
		return new File(EcProjectNative.getInstance().getHardLocationForNewFiles(projectName), LIBRARIES).getPath();
	}

	// ---- builds

	/**
	 * @return the targets of the tools of the active configuration
	 */
	public static String[] getProjBldMenuTargets(String projectName) {
		String configName = getProjectActiveBuildCfg(projectName);
		List<String> targets = new ArrayList<String>();
		for (String tool : getProjectBuildCfgToolNames(projectName, configName)) {
			targets.add(getBuildToolTargetName(projectName, configName, tool));
		}
		return targets.toArray(new String[targets.size()]);
	}

	/**
	 * @return the targets that build the project of the tree node
	 */
	public static String[] getBuildCommandsForTreeNode(long treeNode) {
		// A node with no file, or a file with no project, gives no targets.
		String file = EcModelNative.getInstance().getNodeFile(treeNode);
		EcProjectNative.Project project = file == null ? null : EcProjectNative.getInstance().getProjectOfFile(file);
		return project == null ? new String[0] : getProjBldMenuTargets(project.name);
	}

	/**
	 * Sets the tree node under test that the next builds hand on in {@link #TEST_TREE_NODE_VARIABLE}, 0 for none
	 */
	public static void setEnvVarForBuildingTestTreeNode(long treeNode) {
		testTreeNode = treeNode;
	}

	/**
	 * Makes the first target of the active configuration
	 */
	public static void buildProject(String projectName) {
		// Uses the target of the first listed tool; with no tools it does nothing.
		String[] targets = getProjBldMenuTargets(projectName);
		if (targets.length > 0) {
			buildResource(projectName, new String[] { targets[0] }, new String[0], new String[0]);
		}
	}

	/**
	 * Runs the default clean tool of the active configuration
	 */
	public static void cleanProject(String projectName) {
		buildResource(projectName, new String[] { CLEAN_TOOL }, new String[0], new String[0]);
	}

	/**
	 * Makes the first target of the active configuration for the files
	 */
	public static void compileFile(String projectName, String[] files) {
		// As in buildProject, only the first tool's target is built, now with the given files as
		// FILES; with no tools nothing runs.
		String[] targets = getProjBldMenuTargets(projectName);
		if (targets.length > 0) {
			buildResource(projectName, new String[] { targets[0] }, files, new String[0]);
		}
	}

	/**
	 * Makes targets, each after those it depends on, in the project's folder
	 * 
	 * @param projectName the project
	 * @param targets the targets
	 * @param files the files to build, none for all files of the project
	 * @param units the design units to build
	 * @return true when every command ended well
	 */
	public static boolean buildResource(String projectName, String[] targets, String[] files, String[] units) {
		String configName = getProjectActiveBuildCfg(projectName);
		List<String> tools = new ArrayList<String>();
		for (String target : targets) {
			// Each target gets a fresh visiting set, but the tools list is shared, so a tool that
			// two targets need runs once. A target with no tool ends the build before any command
			// runs.
			if (!addTools(projectName, configName, target, tools, new LinkedHashSet<String>())) {
				EcLog.error("No build tool makes the target " + target);
				return false;
			}
		}
		Map<String, String> builtIns = new LinkedHashMap<String, String>();
		// FILES is every file of the project when no files are given; both built-ins override any
		// define or variable of the same name.
		builtIns.put("FILES", joinPaths(files.length > 0 ? files : EcProjectNative.getInstance().getProjectFiles(projectName)));
		builtIns.put("UNITS", String.join(" ", units));
		// Commands run in the project's location for new files, the same folder where
		// generateMakefile writes.
		File folder = new File(EcProjectNative.getInstance().getHardLocationForNewFiles(projectName));
		for (String tool : tools) {
			String command = expand(projectName, configName, tool, builtIns);
			// A template that expands to blank is skipped, so a tool can serve only to group
			// dependencies; the first failing command stops the build, and the tools after it
			// don't run.
			if (!command.trim().isEmpty() && !run(command, folder)) {
				return false;
			}
		}
		return true;
	}

	private static boolean addTools(String projectName, String configName, String target, List<String> tools, Set<String> visiting) {
		// Adds the tool of the target after the tools of its dependencies, depth first. For
		// example, asked for lint where lint depends on compile, it adds compile, then lint,
		// giving [compile, lint].
		String tool = getToolOfTarget(projectName, configName, target);
		if (tool == null) {
			return false;
		}
		// A tool already scheduled is not added twice; meeting a tool again while its own
		// dependencies are being visited means a cycle, which is cut there and counted as done.
		if (tools.contains(tool) || !visiting.add(tool)) {
			return true;
		}
		for (String dependency : getList(getToolNode(projectName, configName, tool), DEPENDENCIES)) {
			if (!addTools(projectName, configName, dependency, tools, visiting)) {
				EcLog.error("No build tool makes the target " + dependency);
				return false;
			}
		}
		tools.add(tool);
		return true;
	}

	private static String joinPaths(String[] paths) {
		StringBuilder joined = new StringBuilder();
		for (String path : paths) {
			// Wraps each path in single quotes for sh and turns a quote inside into '\'', so
			// it's.sv becomes 'it'\''s.sv'; paths are joined with one space.
			joined.append(joined.length() == 0 ? "" : " ").append('\'').append(path.replace("'", "'\\''")).append('\'');
		}
		return joined.toString();
	}

	/**
	 * @return the tool's command with the variables replaced by their values
	 */
	private static String expand(String projectName, String configName, String tool, Map<String, String> builtIns) {
		// Later maps override earlier ones: project defines, then configuration variables, then
		// tool variables, then FILES and UNITS.
		Map<String, String> values = getVariables(getProjectBuildDefines(projectName));
		values.putAll(getVariables(getProjBldCfgVariables(projectName, configName)));
		values.putAll(getVariables(getList(getToolNode(projectName, configName, tool), VARIABLES)));
		values.putAll(builtIns);
		Matcher matcher = VARIABLE.matcher(getProjectBuildCfgToolCmd(projectName, configName, tool));
		StringBuffer command = new StringBuffer();
		while (matcher.find()) {
			String value = values.get(matcher.group(1));
			// quoteReplacement keeps a $ or backslash in a value literal, and an unknown name
			// expands to nothing. For example, "vcom $(OPTS) $(FILES)" with OPTS unset and the one
			// file a.vhd gives "vcom  'a.vhd'".
			matcher.appendReplacement(command, Matcher.quoteReplacement(value == null ? "" : value));
		}
		matcher.appendTail(command);
		return command.toString();
	}

	/**
	 * Runs a command with the shell, and logs its output
	 * 
	 * @return true when it ended with 0
	 */
	private static boolean run(String command, File folder) {
		EcLog.note(command);
		// The command is one shell string, so the quoting from joinPaths and any pipes or
		// redirections in the template take effect.
		ProcessBuilder builder = new ProcessBuilder("sh", "-c", command).directory(folder);
		if (testTreeNode != 0) {
			builder.environment().put(TEST_TREE_NODE_VARIABLE, String.valueOf(testTreeNode));
		}
		// runAndLog sends the merged output to the log and gives -1 when the program can't start,
		// which counts as a failure here.
		int exitCode = EcCoreUtilities.runAndLog(builder);
		if (exitCode != 0) {
			EcLog.error("The command ended with " + exitCode + ": " + command);
		}
		return exitCode == 0;
	}

	/**
	 * Writes the project's makefile: a rule for each tool of the active configuration, in the project's folder
	 */
	public static void generateMakefile(String projectName) {
		String configName = getProjectActiveBuildCfg(projectName);
		Map<String, String> builtIns = new LinkedHashMap<String, String>();
		builtIns.put("FILES", joinPaths(EcProjectNative.getInstance().getProjectFiles(projectName)));
		// Expansion happens now, so the Makefile holds the project's file list of this moment and
		// an empty UNITS.
		builtIns.put("UNITS", "");
		File folder = new File(EcProjectNative.getInstance().getHardLocationForNewFiles(projectName));
		List<String> tools = new ArrayList<String>(Arrays.asList(getProjectBuildCfgToolNames(projectName, configName)));
		// The clean tool is added as the last rule, with the target clean whatever target is
		// stored for it.
		tools.add(CLEAN_TOOL);
		try (PrintWriter makefile = new PrintWriter(new File(folder, "Makefile"), "UTF-8")) {
			List<String> targets = new ArrayList<String>();
			for (String tool : tools) {
				targets.add(tool.equals(CLEAN_TOOL) ? CLEAN_TOOL : getBuildToolTargetName(projectName, configName, tool));
			}
			// Every target is declared phony, so make runs its rule even when a file of that name
			// exists.
			makefile.println(".PHONY: " + String.join(" ", targets));
			for (int i = 0; i < tools.size(); i++) {
				String[] dependencies = getList(getToolNode(projectName, configName, tools.get(i)), DEPENDENCIES);
				makefile.println();
				// Dependencies are written as stored, so make orders the rules itself, as
				// buildResource does with addTools.
				makefile.println(targets.get(i) + ":" + (dependencies.length > 0 ? " " + String.join(" ", dependencies) : ""));
				String command = expand(projectName, configName, tools.get(i), builtIns);
				if (!command.trim().isEmpty()) {
					// Each $ is doubled so that make hands the shell a literal $; each tool gets
					// one recipe line.
					makefile.println("\t" + command.replace("$", "$$"));
				}
			}
		} catch (IOException e) {
			EcLog.exception(e);
		}
	}
}
