/*
 * Stand-in for the native HDL engine (the C++ library behind core.dll.EcModelNative, which is
 * not here): the engine's design tree. Design units (module, interface, program, package, class,
 * entity, architecture), the instances and the class handles in them come from a plain line
 * scan of the project's HDL files; each file, unit, instance and build library is a tree node
 * known by a long handle that stays the same while the engine runs. Where the engine would open
 * something it calls back into the workbench. Written from this project's callers.
 */
package com.raltetor.svassist.core.dll;

import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.lightweightmodel.LWArchitectureEObject;
import com.raltetor.svassist.core.lightweightmodel.LWEObject;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.EcElementWrraper;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.core.model.CModelManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public class EcModelNative {

	private static final EcModelNative instance = new EcModelNative();

	private static final Pattern SV_CLASS = Pattern.compile("^\\s*(?:virtual\\s+|interface\\s+)?class\\s+(\\w+)(.*)$");
	private static final Pattern SV_UNIT = Pattern.compile(
			"^\\s*(module|macromodule|interface|program|package)\\s+(?:(?:static|automatic)\\s+)?(\\w+)");
	private static final Pattern SV_END = Pattern.compile("^\\s*(endmodule|endinterface|endprogram|endpackage|endclass)\\b");
	private static final Pattern SV_EXTENDS = Pattern.compile("\\bextends\\s+(\\w+)");
	private static final Pattern SV_INSTANCE = Pattern.compile("^\\s*(\\w+)(?:\\s*#\\s*\\(.*\\)\\s*|\\s+)(\\w+)\\s*(?:\\[[^\\]]*\\]\\s*)?\\(");
	private static final Pattern SV_HANDLE = Pattern.compile("^\\s*(\\w+)\\s+(\\w+)\\s*(?:=\\s*new\\b.*)?;");
	private static final Pattern VHDL_ENTITY = Pattern.compile("^\\s*entity\\s+(\\w+)\\s+is\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern VHDL_ARCHITECTURE = Pattern.compile("^\\s*architecture\\s+(\\w+)\\s+of\\s+(\\w+)\\s+is\\b",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern VHDL_PACKAGE = Pattern.compile("^\\s*package\\s+(\\w+)\\s+is\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern VHDL_END = Pattern.compile("^\\s*end\\s*(\\w+)?\\s*(\\w+)?\\s*;", Pattern.CASE_INSENSITIVE);
	private static final Pattern VHDL_INSTANCE = Pattern.compile(
			"^\\s*(\\w+)\\s*:\\s*(?:entity\\s+(?:\\w+\\.)?(\\w+)|(?:component\\s+)?(\\w+)\\b(.*))", Pattern.CASE_INSENSITIVE);
	private static final Set<String> VHDL_KEYWORDS = new HashSet<String>(Arrays.asList(
			"assert block case for generate if postponed process while with".split(" ")));
	private static final Pattern PROTECT = Pattern.compile("pragma\\s+protect\\s+(\\w+)(?:\\s*=\\s*\"([^\"]*)\")?",
			Pattern.CASE_INSENSITIVE);

	/** A node of the tree: a file, a design unit, an instance or a build library. */
	static final class Node {
		final long ref;
		final String project;
		final String file;
		final String name;
		final EcElementType type;
		long parent;
		int start;
		int end;
		/** what the node refers to: the class extended, the unit instantiated, the entity of an architecture */
		String target;

		Node(long ref, String project, String file, String name, EcElementType type) {
			this.ref = ref;
			this.project = project;
			this.file = file;
			this.name = name;
			this.type = type;
		}
	}

	private final Map<Long, Node> nodes = new HashMap<Long, Node>();
	private final Map<String, Long> refsByKey = new HashMap<String, Long>();
	/** for each project and file, the modification stamp the scan saw and the nodes it found */
	private final Map<String, long[]> scanStamps = new java.util.concurrent.ConcurrentHashMap<String, long[]>();
	private final Map<String, List<Node>> scannedUnits = new HashMap<String, List<Node>>();
	private final Set<Long> hiddenHierarchies = new HashSet<Long>();
	private final Set<String> browsers = new java.util.LinkedHashSet<String>();
	private final Map<String, Boolean> browserVisibility = new HashMap<String, Boolean>();
	private final Map<String, Map<String, String>> browserSettings = new HashMap<String, Map<String, String>>();
	private final Map<String, String[]> groupsAndFilters = new HashMap<String, String[]>();
	private boolean avmOvmClassesShown;
	private long lastOpenedRef;

	public static EcModelNative getInstance() {
		return instance;
	}

	// the tree

	/**
	 * @return the design units at the top of the project's files, in file order.
	 */
	public synchronized Object[] getProjectEcChildren(String browserPath, String projectName) {
		List<Object> children = new ArrayList<Object>();
		for (String file : EcProjectNative.getInstance().getProjectFiles(projectName)) {
			for (Node unit : scan(projectName, file)) {
				if (unit.parent == 0)
					children.add(element(unit));
			}
		}
		return children.toArray();
	}

	/**
	 * @return the children of the node: the top units of a file, the units and
	 *         instances in a unit, the files of a build library; none below a
	 *         node whose hierarchy is hidden.
	 */
	public synchronized Object[] getElementEcChildren(String browserPath, long ref, boolean drawClones) {
		Node node = nodes.get(ref);
		List<Object> children = new ArrayList<Object>();
		if (node == null || hiddenHierarchies.contains(ref))
			return children.toArray();
		if (node.type == EcElementType.LIBRARY) {
			for (String file : EcProjectNative.getInstance().getLibraryFiles(node.project, node.name))
				children.add(translationUnit(file));
			return children.toArray();
		}
		long parent = node.type == EcElementType.FILE ? 0 : ref;
		for (Node unit : scan(node.project, node.file)) {
			if (unit.parent == parent)
				children.add(element(unit));
		}
		return children.toArray();
	}

	/**
	 * @return the build libraries of the open projects.
	 */
	public synchronized Object[] getBrowserRootEcChildren(String browserPath) {
		List<Object> children = new ArrayList<Object>();
		for (EcProjectNative.Project project : EcProjectNative.getInstance().getProjects()) {
			for (String library : EcProjectNative.getInstance().getLibraries(project.name))
				children.add(element(node(project.name, "", library, EcElementType.LIBRARY, "library")));
		}
		return children.toArray();
	}

	/**
	 * @return the file's translation unit, the unit or library element, or null
	 *         when no node has the handle.
	 */
	public synchronized Object getEcEelementFromTreeNodeRef(long ref) {
		Node node = nodes.get(ref);
		if (node == null)
			return null;
		return node.type == EcElementType.FILE ? translationUnit(node.file) : element(node);
	}

	/**
	 * @param projectName the file's project, or "" for the first open project holding it
	 * @return the handle of the file's node, 0 when no open project holds the file.
	 */
	public synchronized long getTranslationUnitTreeNodeRef(String filePath, String projectName) {
		String file = EcProjectNative.normalize(filePath.replaceFirst("^file:", ""));
		EcProjectNative.Project project = projectName == null || projectName.isEmpty()
				? EcProjectNative.getInstance().getProjectOfFile(file) : EcProjectNative.getInstance().getProject(projectName);
		if (project == null || !EcProjectNative.getInstance().isProjectContainsFileLocation(project.name, file))
			return 0;
		return fileNode(project.name, file).ref;
	}

	/**
	 * @param uri the URI of a node of the light-weight model: the file's URI and the unit's name after '#'
	 * @return the handle of the unit of that file, name and kind, or 0.
	 */
	public synchronized long getTreeNodeRefByURIAndType(String key, String uri, int typeCode) {
		int hash = uri.lastIndexOf('#');
		if (hash < 0)
			return 0;
		String file = EcProjectNative.normalize(new File(java.net.URI.create(uri.substring(0, hash))).getPath());
		EcProjectNative.Project project = EcProjectNative.getInstance().getProjectOfFile(file);
		if (project == null)
			return 0;
		for (Node unit : scan(project.name, file)) {
			if (unit.name.equalsIgnoreCase(uri.substring(hash + 1)) && EcElementType.getTypeInt(unit.type) == typeCode)
				return unit.ref;
		}
		return 0;
	}

	/**
	 * @return the path of the node in a browser: the project, the file (its full
	 *         path or its name), the units around the node and the node.
	 */
	public synchronized String[] getNodeFullPathinBrowser(String browserName, long ref, boolean useFilePath) {
		List<String> path = new ArrayList<String>();
		Node node = nodes.get(ref);
		if (node == null)
			return new String[0];
		for (Node n = node; n != null && n.type != EcElementType.FILE && n.type != EcElementType.LIBRARY; n = nodes.get(n.parent))
			path.add(0, n.name);
		if (node.type == EcElementType.LIBRARY)
			path.add(0, node.name);
		else
			path.add(0, useFilePath ? node.file : new File(node.file).getName());
		path.add(0, node.project);
		return path.toArray(new String[path.size()]);
	}

	/**
	 * @return the id under which scripts know the node: its path in the browser as a Tcl list.
	 */
	public synchronized String getTreeNodeRefBrowserID(long ref, String browserDisplayName) {
		return EcEclipseUtils.arrayToTclListString(getNodeFullPathinBrowser(browserDisplayName, ref, false));
	}

	public String getVirtualFolderBrowserID(String[] folderPath, String browserDisplayName) {
		return EcEclipseUtils.arrayToTclListString(folderPath);
	}

	public synchronized void hideHierarchyOfTreeNode(long ref) {
		hiddenHierarchies.add(ref);
	}

	public synchronized void showHierarchyOfTreeNode(long ref) {
		hiddenHierarchies.remove(ref);
	}

	// properties

	/**
	 * @return the node's value of the property: its name, type, file, line,
	 *         library, dialect, or top ("top", "default top"); "" for a property
	 *         it has not; null when no node has the handle.
	 */
	public synchronized String getNodeProperty(long ref, String propertyName) {
		Node node = nodes.get(ref);
		if (node == null)
			return null;
		String value = properties(node).get(propertyName);
		return value == null ? "" : value;
	}

	/**
	 * @param filePath a file of the project, or "" for the project itself
	 * @return the property of the file's node, or of the project (its name,
	 *         file and number of files); "" when there is none.
	 */
	public synchronized String getNodePropertyWithProjectName(String projectName, String filePath, String propertyName) {
		EcProjectNative.Project project = EcProjectNative.getInstance().getProject(projectName);
		if (project == null)
			return "";
		if (filePath != null && !filePath.isEmpty()) {
			long ref = getTranslationUnitTreeNodeRef(filePath, projectName);
			return ref == 0 ? "" : getNodeProperty(ref, propertyName);
		}
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("name", project.name);
		properties.put("file", project.projectFile.getPath());
		properties.put("files", String.valueOf(project.files.size()));
		String value = properties.get(propertyName);
		return value == null ? "" : value;
	}

	public synchronized String getNodeToolTip(long ref) {
		Node node = nodes.get(ref);
		if (node == null)
			return "";
		if (node.type == EcElementType.FILE || node.type == EcElementType.LIBRARY)
			return node.type == EcElementType.FILE ? node.file : "library " + node.name;
		return getTreeNodeTypeName(EcElementType.getTypeInt(node.type)) + " " + node.name + " (" + node.file + ":" + node.start + ")";
	}

	/**
	 * @return the project's file, or the file's path and library.
	 */
	public synchronized String getNodeToolTipWithProjectName(String projectName, String filePath) {
		if (filePath == null || filePath.isEmpty())
			return EcProjectNative.getInstance().getProjectFilePath(projectName);
		String library = EcProjectNative.getInstance().getFileLibrary(projectName, filePath);
		return filePath + (library == null ? "" : " (library " + library + ")");
	}

	/**
	 * @return the name of the node's icon, its kind in lower case.
	 */
	public synchronized String getNodeIcon(long ref) {
		Node node = nodes.get(ref);
		return node == null ? "" : node.type.name().toLowerCase();
	}

	/**
	 * @return the kind's name for people: "Module", "Package body".
	 */
	public String getTreeNodeTypeName(int typeCode) {
		EcElementType type = EcElementType.getType(typeCode);
		if (type == null)
			return "";
		String name = type.name().replace('_', ' ').toLowerCase();
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	public synchronized String getDialectOfSelection(String browserId) {
		Node node = nodes.get(lastOpenedRef);
		return node == null || node.file.isEmpty() ? "" : EcProjectNative.getInstance().getFileDialect(node.file);
	}

	// tops

	public void markUnitInFileAsTop(String key, String filePath, String unitName, boolean mark) {
		markTop(filePath, unitName, mark, false);
	}

	public void markUnitInFileAsDefaultTop(String key, String filePath, String unitName, boolean mark) {
		markTop(filePath, unitName, mark, true);
	}

	/**
	 * Marks the unit of the file as a top of its project, or as the project's one
	 * default top, or takes the mark off.
	 */
	private void markTop(String filePath, String unitName, boolean mark, boolean defaultTop) {
		EcProjectNative.Project project = EcProjectNative.getInstance().getProjectOfFile(filePath);
		if (project == null)
			return;
		String top = EcProjectNative.normalize(filePath) + "\t" + unitName;
		synchronized (EcProjectNative.getInstance()) {
			if (defaultTop)
				project.defaultTop = mark ? top : project.defaultTop.equals(top) ? "" : project.defaultTop;
			else if (mark)
				project.tops.add(top);
			else
				project.tops.remove(top);
		}
	}

	/**
	 * @return 2 when the file holds the project's default top, 1 when it holds a top, else 0.
	 */
	public synchronized int containsToporDefaultTop(long fileRef) {
		Node node = nodes.get(fileRef);
		EcProjectNative.Project project = node == null ? null : EcProjectNative.getInstance().getProject(node.project);
		if (project == null)
			return 0;
		synchronized (EcProjectNative.getInstance()) {
			if (project.defaultTop.startsWith(node.file + "\t"))
				return 2;
			for (String top : project.tops) {
				if (top.startsWith(node.file + "\t"))
					return 1;
			}
		}
		return 0;
	}

	// relations the line scan finds

	public synchronized boolean hasParent(long ref) {
		Node node = nodes.get(ref);
		return node != null && node.type == EcElementType.CLASS && findUnitNode(node.target, node.project) != null;
	}

	/**
	 * @return true when an instance of the unit is found in its project.
	 */
	public synchronized boolean hasInstance(long ref) {
		Node node = nodes.get(ref);
		return node != null && !findInstances(node).isEmpty();
	}

	// prototypes, ports and connections are not found by the line scan

	public boolean hasMaster(long ref) {
		return false;
	}

	public boolean isMaster(long ref) {
		return false;
	}

	public boolean hasSlaves(long ref) {
		return false;
	}

	public boolean isAvmPort(long ref) {
		return false;
	}

	public Object[] getSlaves(long ref) {
		return new Object[0];
	}

	public Object[] getOvmConnections(long ref) {
		return new Object[0];
	}

	/**
	 * @return the files of the project the file's units instantiate.
	 */
	public synchronized String[] getSources(long fileRef) {
		Set<String> sources = new java.util.LinkedHashSet<String>();
		Node file = nodes.get(fileRef);
		if (file != null) {
			for (Node unit : scan(file.project, file.file)) {
				Node target = unit.target == null ? null : findUnitNode(unit.target, file.project);
				if (target != null && !target.file.equals(file.file))
					sources.add(target.file);
			}
		}
		return sources.toArray(new String[sources.size()]);
	}

	public synchronized boolean canAddVariableSeqItem(long ref, boolean inEditor) {
		Node node = nodes.get(ref);
		return node != null && node.type == EcElementType.CLASS;
	}

	/**
	 * @return the innermost unit of the file around the line, or 0.
	 */
	public synchronized long focusPerScope(int line, long fileRef) {
		Node file = nodes.get(fileRef);
		long scope = 0;
		if (file != null) {
			for (Node unit : scan(file.project, file.file)) {
				if (unit.start <= line && line <= unit.end && unit.type != EcElementType.VERILOG_INSTANCE
						&& unit.type != EcElementType.VHDL_INSTANCE)
					scope = unit.ref;
			}
		}
		return scope;
	}

	/**
	 * A core IP file carries a protected envelope ("pragma protect").
	 */
	public synchronized boolean isCoreIPFile(long fileRef) {
		Node file = nodes.get(fileRef);
		return file != null && !protectPragmas(file.file).isEmpty();
	}

	/**
	 * @return the IP's name (its first unit, else its file), author and author information.
	 */
	public synchronized String[] getIPInfo(long fileRef) {
		Node file = nodes.get(fileRef);
		if (file == null)
			return null;
		Map<String, String> pragmas = protectPragmas(file.file);
		List<Node> units = scan(file.project, file.file);
		String name = units.isEmpty() ? new File(file.file).getName() : units.get(0).name;
		return new String[] { name, value(pragmas.get("author")), value(pragmas.get("author_info")) };
	}

	public synchronized boolean hasInfoPage(long ref) {
		Node node = nodes.get(ref);
		return node != null && node.type != EcElementType.FILE && node.type != EcElementType.LIBRARY;
	}

	/**
	 * Writes a page on the unit (kind, name, file, lines, what it extends or
	 * instantiates, its units and instances) to a temporary file.
	 * @return the page's path
	 */
	public synchronized String getInfoPage(long ref) {
		Node node = nodes.get(ref);
		if (node == null)
			return "";
		try {
			File page = File.createTempFile("unit-" + node.name, ".html");
			page.deleteOnExit();
			try (PrintWriter out = new PrintWriter(page, "UTF-8")) {
				out.println("<html><body><h1>" + getTreeNodeTypeName(EcElementType.getTypeInt(node.type)) + " " + node.name + "</h1>");
				out.println("<p>" + node.file + ", lines " + node.start + "-" + node.end + "</p>");
				if (node.target != null)
					out.println("<p>" + node.target + "</p>");
				out.println("<ul>");
				for (Node child : scan(node.project, node.file)) {
					if (child.parent == ref)
						out.println("<li>" + child.type.name().toLowerCase() + " " + child.name + "</li>");
				}
				out.println("</ul></body></html>");
			}
			return page.getPath();
		} catch (IOException e) {
			return "";
		}
	}

	// navigation: the engine opens the place in an editor

	public synchronized void openTreeNodeRef(long ref, boolean activate) {
		Node node = nodes.get(ref);
		if (node == null || node.file.isEmpty())
			return;
		lastOpenedRef = ref;
		EcEditorNative.getInstance().openFileAtLine(node.file, node.start, activate);
	}

	public void goToDeclaration(String browserId, String[] nodePath) {
		open(resolve(nodePath));
	}

	/**
	 * Opens the unit an instance instantiates, else the node itself.
	 */
	public void goToDefinition(String browserId, String[] nodePath) {
		Node node = resolve(nodePath);
		Node definition = node == null || node.target == null ? null : findUnitNode(node.target, node.project);
		open(definition != null && node.type != EcElementType.CLASS ? definition : node);
	}

	public void goToPrototype(String browserId, String[] nodePath) {
		open(resolve(nodePath));
	}

	/**
	 * Opens the first instance of the unit in its project.
	 */
	public void goToInstantiation(String browserId, String[] nodePath) {
		Node node = resolve(nodePath);
		List<Node> instances = node == null ? new ArrayList<Node>() : findInstances(node);
		if (!instances.isEmpty())
			open(instances.get(0));
	}

	public void goToParentClass(String browserId, String[] nodePath) {
		Node node = resolve(nodePath);
		if (node != null && node.type == EcElementType.CLASS)
			open(findUnitNode(node.target, node.project));
	}

	public void goToObjectHandelParentClass(String browserId, String[] nodePath) {
		Node node = resolve(nodePath);
		if (node != null && node.type == EcElementType.OBJECT_HANDLE)
			open(findUnitNode(node.target, node.project));
	}

	/**
	 * Opens the package around the line of the file.
	 */
	public void goToEnclosingPackage(String filePath, String line) {
		long fileRef = filePath == null ? 0 : getTranslationUnitTreeNodeRef(filePath, "");
		Node file = nodes.get(fileRef);
		if (file == null)
			return;
		int lineNumber = Integer.parseInt(line.trim());
		for (Node unit : scan(file.project, file.file)) {
			if (unit.type == EcElementType.PACKAGE && unit.start <= lineNumber && lineNumber <= unit.end)
				open(unit);
		}
	}

	// edits of the active editor's text

	/**
	 * Comments the lines (from 0, both included) of the active editor out with
	 * "//", or back in when they all are.
	 */
	public void commentUncommentFunction(int startLine, int endLine) {
		IDocument document = EcEditorNative.getInstance().getActiveDocument();
		if (document == null)
			return;
		try {
			boolean allCommented = true;
			for (int i = startLine; i <= endLine; i++)
				allCommented &= lineText(document, i).trim().startsWith("//");
			for (int i = endLine; i >= startLine; i--) {
				int offset = document.getLineOffset(i);
				String text = lineText(document, i);
				if (allCommented)
					document.replace(offset + text.indexOf("//"), 2, "");
				else
					document.replace(offset, 0, "//");
			}
		} catch (BadLocationException e) {
			// lines beyond the document are left alone
		}
	}

	/**
	 * Removes the lines from startLine (from 1) up to endLine (excluded) from the active editor.
	 */
	public void removeFunction(int startLine, int endLine) {
		IDocument document = EcEditorNative.getInstance().getActiveDocument();
		if (document == null)
			return;
		try {
			int start = document.getLineOffset(startLine - 1);
			int end = endLine - 1 < document.getNumberOfLines() ? document.getLineOffset(endLine - 1) : document.getLength();
			document.replace(start, end - start, "");
		} catch (BadLocationException e) {
			// lines beyond the document are left alone
		}
	}

	// browsers and their settings, kept as the Java side hands them

	public synchronized void createNewBrowser(String name) {
		browsers.add(name);
		browserVisibility.put(name, true);
	}

	public synchronized void showHideBrowser(String browserName, boolean visible) {
		browserVisibility.put(browserName, visible);
	}

	public synchronized void showHideBrowserColumn(String browserName, String columnName, boolean visible) {
		setting(browserName).put("column " + columnName, String.valueOf(visible));
	}

	public synchronized void setBrowserGeneralSettings(String browserId, String[][] settings) {
		for (String[] setting : settings)
			setting(browserId).put(setting[0], setting[1]);
	}

	public synchronized void setEcGroupsAndFilters(String browserPath, String[] groupsAndFilters) {
		this.groupsAndFilters.put(browserPath, groupsAndFilters.clone());
	}

	public synchronized void showAvmOvmClasses(boolean shown) {
		avmOvmClassesShown = shown;
	}

	/**
	 * Visualizations are drawn by the engine's renderer, which is not part of this stand-in.
	 */
	public String[] getSelectVisCmd(String view, String[] nodePath) {
		return new String[0];
	}

	// for the other parts of the engine

	/**
	 * The files of the project (of every project for null) are to be read again.
	 */
	public void fileSetChanged(String projectName) {
		scanStamps.keySet().removeIf(key -> projectName == null || key.startsWith(projectName + "\n"));
	}

	/**
	 * @return the file of the node, or null.
	 */
	public synchronized String getNodeFile(long ref) {
		Node node = nodes.get(ref);
		return node == null ? null : node.file;
	}

	/**
	 * @return the element of the unit of that name, in the given project first.
	 */
	public synchronized Object findUnit(String name, String projectName) {
		Node node = findUnitNode(name, projectName);
		return node == null ? null : element(node);
	}

	/**
	 * @see EcEditorNative#getEcElementReferencesFromWord(String, int, int)
	 */
	public synchronized String[] findReferences(String word, String projectName) {
		List<String> references = new ArrayList<String>();
		EcProjectNative.Project project = EcProjectNative.getInstance().getProject(projectName);
		if (project == null)
			return null;
		references.add(project.name);
		Pattern pattern = Pattern.compile("\\b" + Pattern.quote(word) + "\\b");
		for (String file : EcProjectNative.getInstance().getProjectFiles(project.name)) {
			List<String> lines = readLines(file);
			List<Node> units = scan(project.name, file);
			for (int i = 0; i < lines.size(); i++) {
				if (!pattern.matcher(lines.get(i)).find())
					continue;
				Node scope = null;
				for (Node unit : units) {
					if (unit.start <= i + 1 && i + 1 <= unit.end && unit.type != EcElementType.VERILOG_INSTANCE
							&& unit.type != EcElementType.VHDL_INSTANCE)
						scope = unit;
				}
				references.addAll(Arrays.asList(word, file, String.valueOf(i + 1), scope == null ? "" : String.valueOf(scope.start),
						scope == null ? "" : scope.type.name(), scope == null ? "" : scope.name, lines.get(i).trim()));
			}
		}
		return references.toArray(new String[references.size()]);
	}

	/**
	 * @return for each of the given files (all of the project's for null) that
	 *         instantiates a unit the project lacks: the file, then the name, the
	 *         unit and the line of each such instance.
	 */
	public synchronized String[][] findUnboundInstances(String projectName, String[] filePaths) {
		List<String[]> result = new ArrayList<String[]>();
		String[] files = filePaths != null ? filePaths : EcProjectNative.getInstance().getProjectFiles(projectName);
		for (String filePath : files) {
			List<String> entry = new ArrayList<String>();
			String file = EcProjectNative.normalize(filePath);
			entry.add(file);
			for (Node unit : scan(projectName, file)) {
				if ((unit.type == EcElementType.VERILOG_INSTANCE || unit.type == EcElementType.VHDL_INSTANCE)
						&& findUnitNode(unit.target, projectName) == null)
					entry.addAll(Arrays.asList(unit.name, unit.target, String.valueOf(unit.start)));
			}
			if (entry.size() > 1)
				result.add(entry.toArray(new String[entry.size()]));
		}
		return result.toArray(new String[result.size()][]);
	}

	/**
	 * @param filePath the file whose units are drawn, or null for the whole project
	 * @param className the class drawn with the classes it extends, or null
	 * @return a Graphviz graph of the units and of what they instantiate and
	 *         extend, "" when there is no unit to draw.
	 */
	public synchronized String getDesignGraph(String projectName, String filePath, String className) {
		List<Node> units = new ArrayList<Node>();
		if (className != null) {
			for (Node c = findUnitNode(className, projectName); c != null && !units.contains(c); c = findUnitNode(c.target, c.project))
				units.add(c);
		} else {
			for (String file : filePath != null ? new String[] { EcProjectNative.normalize(filePath) }
					: EcProjectNative.getInstance().getProjectFiles(projectName))
				units.addAll(scan(projectName, file));
		}
		StringBuilder graph = new StringBuilder();
		for (Node unit : units) {
			if (unit.type == EcElementType.VERILOG_INSTANCE || unit.type == EcElementType.VHDL_INSTANCE)
				graph.append("  \"").append(nodes.get(unit.parent).name).append("\" -> \"").append(unit.target)
						.append("\" [label=\"").append(unit.name).append("\"];\n");
			else if (unit.type != EcElementType.ARCHITECTURE && unit.type != EcElementType.OBJECT_HANDLE)
				graph.append("  \"").append(unit.name).append("\" [shape=box, xlabel=\"").append(unit.type.name().toLowerCase())
						.append("\"];\n");
			if (unit.type == EcElementType.CLASS && unit.target != null)
				graph.append("  \"").append(unit.name).append("\" -> \"").append(unit.target).append("\" [arrowhead=empty];\n");
		}
		return graph.length() == 0 ? "" : "digraph \"" + projectName + "\" {\n" + graph + "}\n";
	}

	// the line scan

	/**
	 * @return the units and instances of the file in the order they start, read
	 *         again when the file changed since the last scan.
	 */
	private List<Node> scan(String projectName, String file) {
		String key = projectName + "\n" + file;
		File f = new File(file);
		long[] stamp = { f.lastModified(), f.length() };
		if (Arrays.equals(stamp, scanStamps.get(key)) && scannedUnits.containsKey(key))
			return scannedUnits.get(key);
		Node fileNode = fileNode(projectName, file);
		List<Node> units = new ArrayList<Node>();
		List<String> lines = readLines(file);
		if (EcProjectNative.isVhdlFile(file))
			scanVhdl(fileNode, lines, units);
		else if (EcProjectNative.isVerilogFile(file))
			scanVerilog(fileNode, lines, units);
		List<Node> old = scannedUnits.put(key, units);
		if (old != null) {
			for (Node unit : old) {
				if (!units.contains(unit))
					nodes.remove(unit.ref);
			}
		}
		scanStamps.put(key, stamp);
		return units;
	}

	private void scanVerilog(Node file, List<String> lines, List<Node> units) {
		Deque<Node> open = new ArrayDeque<Node>();
		boolean inComment = false;
		for (int i = 0; i < lines.size(); i++) {
			StringBuilder text = new StringBuilder();
			String line = lines.get(i);
			for (int c = 0; c < line.length(); c++) {
				if (inComment) {
					if (line.startsWith("*/", c)) {
						inComment = false;
						c++;
					}
				} else if (line.startsWith("/*", c)) {
					inComment = true;
					c++;
				} else if (line.startsWith("//", c)) {
					break;
				} else {
					text.append(line.charAt(c));
				}
			}
			Matcher m;
			Node parent = open.peek();
			if ((m = SV_CLASS.matcher(text)).find()) {
				Node unit = unit(file, parent, m.group(1), EcElementType.CLASS, i + 1, units);
				Matcher extend = SV_EXTENDS.matcher(m.group(2));
				unit.target = extend.find() ? extend.group(1) : null;
				open.push(unit);
			} else if ((m = SV_UNIT.matcher(text)).find()) {
				String kind = m.group(1).equals("macromodule") ? "module" : m.group(1);
				open.push(unit(file, parent, m.group(2), EcElementType.valueOf(kind.toUpperCase()), i + 1, units));
			} else if ((m = SV_END.matcher(text)).find()) {
				String kind = m.group(1).substring(3).toUpperCase();
				for (Node unit : open) {
					if (unit.type.name().equals(kind)) {
						while (open.peek() != unit)
							open.pop().end = i + 1;
						open.pop().end = i + 1;
						break;
					}
				}
			} else if (parent != null && parent.type != EcElementType.CLASS && parent.type != EcElementType.PACKAGE
					&& (m = SV_INSTANCE.matcher(text)).find() && !EcEclipseUtils.isKeyword(m.group(1))
					&& !EcEclipseUtils.isKeyword(m.group(2))) {
				unit(file, parent, m.group(2), EcElementType.VERILOG_INSTANCE, i + 1, units).target = m.group(1);
			} else if (parent != null && parent.type != EcElementType.PACKAGE && (m = SV_HANDLE.matcher(text)).find()
					&& !EcEclipseUtils.isKeyword(m.group(1))) {
				Node handle = unit(file, parent, m.group(2), EcElementType.OBJECT_HANDLE, i + 1, units);
				handle.target = m.group(1);
				handle.end = i + 1;
			}
		}
		for (Node unit : open)
			unit.end = lines.size();
	}

	private void scanVhdl(Node file, List<String> lines, List<Node> units) {
		Node open = null;
		for (int i = 0; i < lines.size(); i++) {
			String text = lines.get(i).replaceFirst("--.*", "");
			Matcher m;
			Node unit = null;
			if ((m = VHDL_ENTITY.matcher(text)).find())
				unit = unit(file, null, m.group(1), EcElementType.ENTITY, i + 1, units);
			else if ((m = VHDL_ARCHITECTURE.matcher(text)).find()) {
				unit = unit(file, null, m.group(1), EcElementType.ARCHITECTURE, i + 1, units);
				unit.target = m.group(2);
			} else if ((m = VHDL_PACKAGE.matcher(text)).find())
				unit = unit(file, null, m.group(1), EcElementType.PACKAGE, i + 1, units);
			if (unit != null) {
				if (open != null && open.end == 0)
					open.end = i;
				open = unit;
			} else if (open != null && open.end == 0 && (m = VHDL_END.matcher(text)).find()) {
				String word = m.group(2) != null ? m.group(2) : m.group(1);
				if (word != null && (word.equalsIgnoreCase(open.name) || word.equalsIgnoreCase(open.type.name())))
					open.end = i + 1;
			} else if (open != null && open.end == 0 && open.type == EcElementType.ARCHITECTURE
					&& (m = VHDL_INSTANCE.matcher(text)).find()) {
				String target = m.group(2);
				if (target == null && !VHDL_KEYWORDS.contains(m.group(3).toLowerCase())
						&& (m.group(4).trim().isEmpty() || m.group(4).toLowerCase().contains("map")))
					target = m.group(3);
				if (target != null)
					unit(file, open, m.group(1), EcElementType.VHDL_INSTANCE, i + 1, units).target = target;
			}
		}
		if (open != null && open.end == 0)
			open.end = lines.size();
	}

	private Node unit(Node file, Node parent, String name, EcElementType type, int line, List<Node> units) {
		String parentKey = parent == null ? "" : parent.type + " " + parent.name;
		Node unit = node(file.project, file.file, name, type, parentKey);
		unit.parent = parent == null ? 0 : parent.ref;
		unit.start = unit.end = line;
		if (type != EcElementType.VERILOG_INSTANCE && type != EcElementType.VHDL_INSTANCE)
			unit.end = 0;
		unit.target = null;
		units.add(unit);
		return unit;
	}

	// nodes and elements

	private Node fileNode(String projectName, String file) {
		return node(projectName, file, new File(file).getName(), EcElementType.FILE, "");
	}

	/**
	 * @return the node of that project, file, name, kind and place, made with a
	 *         new handle the first time it is asked for.
	 */
	private Node node(String projectName, String file, String name, EcElementType type, String place) {
		String key = projectName + "\n" + file + "\n" + type + "\n" + name + "\n" + place;
		Long ref = refsByKey.get(key);
		if (ref == null) {
			ref = (long) refsByKey.size() + 1;
			refsByKey.put(key, ref);
		}
		Node node = nodes.get(ref);
		if (node == null) {
			node = new Node(ref, projectName, file, name, type);
			nodes.put(ref, node);
		}
		return node;
	}

	private Object element(Node node) {
		if (node.type == EcElementType.LIBRARY) {
			ICProject project = CModelManager.getDefault().getCModel().getCProject(ResourcesPlugin.getWorkspace().getRoot().getProject(node.project));
			return new EcElementWrraper(node.ref, node.name, node.type, project, null, 0, 0, null);
		}
		ITranslationUnit unit = translationUnit(node.file);
		Node parentNode = nodes.get(node.parent);
		ICElement parent = parentNode == null ? unit : (ICElement) element(parentNode);
		LWEObject lightWeight = null;
		if (EcProjectNative.isVhdlFile(node.file)) {
			String uri = new File(node.file).toURI() + "#" + node.name;
			lightWeight = node.type == EcElementType.ARCHITECTURE ? new LWArchitectureEObject(uri) : new LWEObject(uri);
		}
		return new EcElementWrraper(node.ref, node.name, node.type, parent, unit, node.start, node.end, lightWeight);
	}

	private static ITranslationUnit translationUnit(String file) {
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(new File(file).toURI());
		ICElement element = files.length == 0 ? null : CModelManager.getDefault().create(files[0]);
		return element instanceof ITranslationUnit ? (ITranslationUnit) element : null;
	}

	private Node findUnitNode(String name, String projectName) {
		if (name == null)
			return null;
		List<EcProjectNative.Project> projects = EcProjectNative.getInstance().getProjects();
		projects.sort((a, b) -> Boolean.compare(!a.name.equals(projectName), !b.name.equals(projectName)));
		for (EcProjectNative.Project project : projects) {
			for (String file : EcProjectNative.getInstance().getProjectFiles(project.name)) {
				for (Node unit : scan(project.name, file)) {
					if (unit.name.equalsIgnoreCase(name) && unit.type != EcElementType.VERILOG_INSTANCE
							&& unit.type != EcElementType.VHDL_INSTANCE && unit.type != EcElementType.ARCHITECTURE)
						return unit;
				}
			}
		}
		return null;
	}

	private List<Node> findInstances(Node unit) {
		List<Node> instances = new ArrayList<Node>();
		for (String file : EcProjectNative.getInstance().getProjectFiles(unit.project)) {
			for (Node node : scan(unit.project, file)) {
				if (unit.name.equalsIgnoreCase(node.target)
						&& (node.type == EcElementType.VERILOG_INSTANCE || node.type == EcElementType.VHDL_INSTANCE))
					instances.add(node);
			}
		}
		return instances;
	}

	/**
	 * @return the node at the end of a browser path (project, file, units).
	 */
	private synchronized Node resolve(String[] nodePath) {
		if (nodePath == null || nodePath.length < 2)
			return null;
		EcProjectNative.Project project = EcProjectNative.getInstance().getProject(nodePath[0]);
		if (project == null)
			return null;
		for (String file : EcProjectNative.getInstance().getProjectFiles(project.name)) {
			if (!file.equals(EcProjectNative.normalize(nodePath[1])) && !new File(file).getName().equals(nodePath[1]))
				continue;
			Node node = fileNode(project.name, file);
			for (int i = 2; i < nodePath.length && node != null; i++) {
				Node parent = node;
				node = null;
				for (Node unit : scan(project.name, file)) {
					if (unit.name.equals(nodePath[i]) && unit.parent == (parent.type == EcElementType.FILE ? 0 : parent.ref))
						node = unit;
				}
			}
			return node;
		}
		return null;
	}

	private void open(Node node) {
		if (node != null)
			openTreeNodeRef(node.ref, true);
	}

	private Map<String, String> properties(Node node) {
		Map<String, String> properties = new LinkedHashMap<String, String>();
		properties.put("name", node.name);
		properties.put("type", getTreeNodeTypeName(EcElementType.getTypeInt(node.type)));
		if (node.type == EcElementType.LIBRARY) {
			properties.put("file", EcProjectNative.getInstance().getLibraryDirectory(node.project, node.name));
			return properties;
		}
		properties.put("file", node.file);
		if (node.type == EcElementType.FILE) {
			String library = EcProjectNative.getInstance().getFileLibrary(node.project, node.file);
			properties.put("library", library == null ? "" : library);
			properties.put("dialect", EcProjectNative.getInstance().getFileDialect(node.file));
			return properties;
		}
		properties.put("line", String.valueOf(node.start));
		EcProjectNative.Project project = EcProjectNative.getInstance().getProject(node.project);
		String top = node.file + "\t" + node.name;
		synchronized (EcProjectNative.getInstance()) {
			properties.put("top", project == null ? "" : project.defaultTop.equals(top) ? "default top" : project.tops.contains(top) ? "top" : "");
		}
		return properties;
	}

	private Map<String, String> setting(String browserId) {
		return browserSettings.computeIfAbsent(browserId, id -> new HashMap<String, String>());
	}

	private static Map<String, String> protectPragmas(String file) {
		Map<String, String> pragmas = new HashMap<String, String>();
		for (String line : readLines(file)) {
			Matcher m = PROTECT.matcher(line);
			if (m.find())
				pragmas.put(m.group(1).toLowerCase(), m.group(2));
		}
		return pragmas;
	}

	private static List<String> readLines(String file) {
		try {
			return Files.readAllLines(new File(file).toPath(), StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			return new ArrayList<String>();
		}
	}

	private static String lineText(IDocument document, int line) throws BadLocationException {
		return document.get(document.getLineOffset(line), document.getLineLength(line));
	}

	private static String value(String s) {
		return s == null ? "" : s;
	}
}
