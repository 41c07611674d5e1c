/*
 * Keeps static registries of the open design projects, their workspace listeners, the projects
 * being closed or opened hidden, and the bulk operations running on each project. openProject and
 * internalCreateCerteProject first get a project file from the engine. They then call
 * openEclipseProject, which creates or opens the workspace project, registers an EcProject, adds
 * the project's resource listener, links its files, builds its virtual folders and finally
 * notifies the project listeners. closeProject undoes these steps and notifies the listeners last.
 * Bulk operations are counted by name per project, and the views are refreshed only when the last
 * one on a project ends.
 */
package com.raltetor.svassist.core.project;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.jni.EcProjectNative;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Opens, creates, saves and closes the design projects. A design project is a project file known to the
 * engine, shown in the workspace as an Eclipse project located in the folder of the project file.
 * {@link EcProject} is a project that the manager has opened.
 */
public class EcProjectManager {

	/**
	 * Listens to the opening and closing of design projects and to changes of their virtual folders
	 */
	public interface IEcProjectChangeListener {

		/**
		 * Called after the project is registered, its files are linked and its virtual folders are
		 * built
		 */
		void projectOpened(String projectName);

		/**
		 * Called through fireRefreshVirtualFolders, for example when the last bulk operation on
		 * the project ends
		 */
		void refreshVirtualFolders(String projectName);

		/**
		 * @param projectName the project
		 * @param projectFilePath the project file
		 * @param projectShown true when the project was shown to the user
		 */
		void projectClosed(String projectName, String projectFilePath, boolean projectShown);
	}

	/**
	 * Listens to the workspace changes of one design project; the manager registers one for each project it opens
	 */
	public interface IEcProjectResourceChangeListener extends IResourceChangeListener {
	}

	/** Makes the resource listener of a project from its name */
	private static Function<String, IEcProjectResourceChangeListener> resourceListenerFactory;

	/**
	 * Open projects keyed by name, guarded by the map's own monitor; the insertion order makes
	 * getAllOpenProjects list the names in the order they were opened
	 */
	private static final Map<String, EcProject> openProjects = new LinkedHashMap<String, EcProject>();

	/**
	 * Kept so that closeProject can unregister from the workspace the same listener instance that
	 * openEclipseProject registered
	 */
	private static final Map<String, IEcProjectResourceChangeListener> resourceListeners = new HashMap<String, IEcProjectResourceChangeListener>();

	/**
	 * Guarded by the list's own monitor; notifications loop over a copy taken by
	 * getProjectListeners
	 */
	private static final List<IEcProjectChangeListener> projectListeners = new ArrayList<IEcProjectChangeListener>();

	/**
	 * Names whose close is in progress: closeProject adds the name before its work and removes it
	 * in a finally block
	 */
	private static final Set<String> closingProjects = new HashSet<String>();

	/**
	 * Projects opened with shown false; they are open but isProjectShown reports them as not shown
	 */
	private static final Set<String> hiddenProjects = new HashSet<String>();

	/** The operations running on each project, see {@link #startBulkOperation(String, String, boolean)} */
	private static final Map<String, Set<String>> bulkOperations = new HashMap<String, Set<String>>();

	/**
	 * Sets how the manager makes the resource listener of each project it opens; the plug-in sets it at its start
	 */
	public static void setResourceChangeListenerFactory(Function<String, IEcProjectResourceChangeListener> factory) {
		// Only projects opened after this call get a resource listener; while the factory is null,
		// openEclipseProject registers none
		resourceListenerFactory = factory;
	}

	public static void addProjectListener(IEcProjectChangeListener listener) {
		synchronized (projectListeners) {
			projectListeners.add(listener);
		}
	}

	/**
	 * The copy is taken under the lock so that callbacks run outside it and a listener added
	 * during a notification doesn't disturb the loop
	 */
	private static IEcProjectChangeListener[] getProjectListeners() {
		synchronized (projectListeners) {
			return projectListeners.toArray(new IEcProjectChangeListener[projectListeners.size()]);
		}
	}

	/**
	 * Runs the callbacks on the caller's thread, one listener after another
	 */
	static void fireRefreshVirtualFolders(String projectName) {
		for (IEcProjectChangeListener listener : getProjectListeners()) {
			listener.refreshVirtualFolders(projectName);
		}
	}

	public static IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	/**
	 * @return the handle of the workspace project of that name, which may not exist
	 */
	public static IProject getProjectHandle(String projectName) {
		return getWorkspaceRoot().getProject(projectName);
	}

	/**
	 * @return the C model project of that name
	 */
	public static ICProject getCProject(String projectName) {
		return CoreModel.getDefault().getCModel().getCProject(getProjectHandle(projectName));
	}

	/**
	 * @return the open design project of that name, or null
	 */
	public static EcProject getProject(String projectName) {
		synchronized (openProjects) {
			return openProjects.get(projectName);
		}
	}

	/**
	 * @return the open design project of that workspace project, or null
	 */
	public static EcProject getProject(IProject project) {
		return project == null ? null : getProject(project.getName());
	}

	/**
	 * A snapshot of the names in opening order; later opens and closes don't change the returned
	 * array
	 */
	public static String[] getAllOpenProjects() {
		synchronized (openProjects) {
			return openProjects.keySet().toArray(new String[openProjects.size()]);
		}
	}

	public static boolean isOpened(String projectName) {
		return getProject(projectName) != null;
	}

	public static boolean hasSingleOpenedProject() {
		// False both when no project is open and when two or more are
		return getAllOpenProjects().length == 1;
	}

	public static boolean isProjectShown(String projectName) {
		return isOpened(projectName) && !hiddenProjects.contains(projectName);
	}

	public static boolean isProjectClosing(String projectName) {
		return closingProjects.contains(projectName);
	}

	/**
	 * @return true when the project file may be written
	 */
	public static boolean isProjectEditable(String projectName) {
		// The engine's path of the project file; File.canWrite is false when no file exists at
		// that path, so a missing file counts as not editable
		String projectFile = EcProjectNative.getInstance().getProjectFilePath(projectName);
		return projectFile != null && new File(projectFile).canWrite();
	}

	/**
	 * @return true when the project holds the templates of the new files
	 */
	public static boolean isTemplateProject(String projectName) {
		EcProject project = getProject(projectName);
		return project != null && project.isTemplateProject();
	}

	/**
	 * @return the folder of the project file
	 */
	public static String getCerteProjectFolderPath(IProject project) {
		String projectFile = EcProjectNative.getInstance().getProjectFilePath(project.getName());
		// Falls back to the location of the workspace project when the engine has no project file
		// for it
		if (projectFile == null || projectFile.isEmpty()) {
			return project.getLocation().toPortableString();
		}
		// Drops the file name, so a project file /work/cpu/cpu.prj gives /work/cpu
		return new Path(projectFile).removeLastSegments(1).toPortableString();
	}

	public static String[] getAllowedVHDLExtensions() {
		return EcProjectNative.getInstance().getAllowedVHDLExtensions("");
	}

	/**
	 * @return true when the file is a VHDL file by its extension
	 */
	public static boolean isVHDLFile(String filePath) {
		return hasExtension(filePath, getAllowedVHDLExtensions());
	}

	/**
	 * @return true when the file is a Verilog or VHDL file of the project by its extension
	 */
	public static boolean isHdlFile(String filePath, String projectName) {
		return hasExtension(filePath, EcProjectNative.getInstance().getAllowedVerilogExtensions(projectName))
				|| hasExtension(filePath, EcProjectNative.getInstance().getAllowedVHDLExtensions(projectName));
	}

	public static boolean hasExtension(String filePath, String[] extensions) {
		// Null when the last segment of the path has no dot, and such a file never matches
		String extension = new Path(filePath).getFileExtension();
		if (extension == null) {
			return false;
		}
		for (String allowed : extensions) {
			// Strips an optional asterisk followed by a dot, so the entries "*.v", ".v" and "v"
			// all match the file top.V, since case is ignored
			if (allowed.replaceFirst("^\\*?\\.", "").equalsIgnoreCase(extension)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts an operation on a project, during which the views are not refreshed
	 * 
	 * @param projectName the project
	 * @param operation the name of the operation
	 * @param showProgress true to show the progress of the operation
	 */
	public static void startBulkOperation(String projectName, String operation, boolean showProgress) {
		// Names are kept in a set per project, so starting the same operation twice and ending it
		// once ends it; the project counts as busy while its set exists
		synchronized (bulkOperations) {
			Set<String> operations = bulkOperations.get(projectName);
			if (operations == null) {
				operations = new HashSet<String>();
				bulkOperations.put(projectName, operations);
			}
			operations.add(operation);
		}
	}

	/**
	 * Ends an operation started by {@link #startBulkOperation(String, String, boolean)}; the views are
	 * refreshed when the last operation on the project ends
	 */
	public static void endBulkOperation(String projectName, String operation) {
		synchronized (bulkOperations) {
			Set<String> operations = bulkOperations.get(projectName);
			// Returns quietly when the project has no operations, the operation isn't running, or
			// other operations still run: after starting A and B, ending A leaves {B} and doesn't
			// refresh, and ending B removes the project and refreshes
			if (operations == null || !operations.remove(operation) || !operations.isEmpty()) {
				return;
			}
			bulkOperations.remove(projectName);
		}
		// Fired after leaving the lock, so listener callbacks don't run while holding
		// bulkOperations
		fireRefreshVirtualFolders(projectName);
	}

	/**
	 * @return true when no bulk operation runs on any project
	 */
	public static boolean allowRefresh() {
		synchronized (bulkOperations) {
			return bulkOperations.isEmpty();
		}
	}

	/**
	 * @return true when no bulk operation runs on the project
	 */
	public static boolean allowRefresh(String projectName) {
		synchronized (bulkOperations) {
			// The key exists only while at least one operation runs, because endBulkOperation
			// removes the project when its last operation ends
			return !bulkOperations.containsKey(projectName);
		}
	}

	/**
	 * Opens a project file
	 * 
	 * @param projectFilePath the project file
	 * @return true when the project is open
	 */
	public static boolean openProject(String projectFilePath) {
		// The project name is the file name without its extension: /work/cpu/cpu.prj gives cpu; a
		// project already open under that name is not opened again by the engine
		String projectName = new Path(projectFilePath).removeFileExtension().lastSegment();
		if (isOpened(projectName)) {
			return true;
		}
		// Any nonzero result of the engine is taken as failure
		if (EcProjectNative.getInstance().openProject(projectFilePath) != 0) {
			EcLog.error("Can't open the project file " + projectFilePath);
			return false;
		}
		return openEclipseProject(projectName, projectFilePath, true);
	}

	/**
	 * Creates a project file in the folder of the given path and opens it
	 * 
	 * @param projectName the name of the project
	 * @param projectPath a path in the folder of the new project
	 * @param projectType the type of the project
	 * @param templatePath the project whose settings the new project takes, or null
	 * @param shown true to show the project to the user
	 * @return true when the project is open
	 */
	public static boolean internalCreateCerteProject(String projectName, String projectPath, String projectType,
			String templatePath, boolean shown) {
		// The project file goes into the parent folder of the given path, so /work/cpu/setup gives
		// the folder /work/cpu
		String folder = new File(projectPath).getAbsoluteFile().getParent();
		String projectFilePath = EcProjectNative.getInstance().createProject(projectName, folder);
		return openEclipseProject(projectName, projectFilePath, shown);
	}

	private static boolean openEclipseProject(String projectName, String projectFilePath, boolean shown) {
		try {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IProject project = getProjectHandle(projectName);
			// An existing workspace project is reused as it is, and its location is not checked
			// against the project file
			if (!project.exists()) {
				IProjectDescription description = workspace.newProjectDescription(projectName);
				IPath folder = new Path(projectFilePath).removeLastSegments(1);
				// A location is set only when the folder differs from the default location under
				// the workspace root; for /ws/cpu/cpu.prj in the workspace /ws, the default is
				// kept
				if (!folder.equals(getWorkspaceRoot().getLocation().append(projectName))) {
					description.setLocation(folder);
				}
				project.create(description, null);
			}
			// Opened even when the project already exists, since it may be closed
			project.open(null);
			EcProject ecProject = new EcProject(projectName);
			// Registered before the virtual folders are built, because updateVirtualFolders builds
			// folders only for projects that isOpened reports
			synchronized (openProjects) {
				openProjects.put(projectName, ecProject);
			}
			if (!shown) {
				hiddenProjects.add(projectName);
			}
			if (resourceListenerFactory != null) {
				IEcProjectResourceChangeListener listener = resourceListenerFactory.apply(projectName);
				resourceListeners.put(projectName, listener);
				// The listener gets the workspace's pre-close and post-change events
				workspace.addResourceChangeListener(listener, IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.POST_CHANGE);
			}
			ecProject.linkProjectFiles();
			// False keeps this update from firing refreshVirtualFolders; the projectOpened calls
			// below tell the listeners instead
			EcVirtualFoldersManager.updateVirtualFolders(project, false);
			for (IEcProjectChangeListener changeListener : getProjectListeners()) {
				changeListener.projectOpened(projectName);
			}
			return true;
		} catch (CoreException e) {
			EcLog.exception(e);
			EcProjectNative.getInstance().closeProject(projectName);
			return false;
		}
	}

	/**
	 * Writes the project file
	 */
	public static void saveProject(String projectName) {
		EcProjectNative.getInstance().saveProject(projectName);
	}

	/**
	 * Closes a design project and its workspace project
	 */
	public static void closeProject(ICProject cProject) {
		String projectName = cProject.getElementName();
		// Set.add is false when the name is already closing, so a second call made during a close
		// returns at once
		if (!isOpened(projectName) || !closingProjects.add(projectName)) {
			return;
		}
		try {
			// Read before the project leaves the registries, since isProjectShown is false once it
			// is removed
			boolean shown = isProjectShown(projectName);
			String projectFile = EcProjectNative.getInstance().getProjectFilePath(projectName);
			// Unregistered before the workspace project is closed, so the pre-close event of this
			// close doesn't reach the project's listener
			IEcProjectResourceChangeListener listener = resourceListeners.remove(projectName);
			if (listener != null) {
				ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
			}
			EcProjectNative.getInstance().closeProject(projectName);
			synchronized (openProjects) {
				openProjects.remove(projectName);
			}
			hiddenProjects.remove(projectName);
			// A failure to close the workspace project is only logged, and closing goes on, so the
			// listeners are still told
			try {
				cProject.getProject().close(null);
			} catch (CoreException e) {
				EcLog.exception(e);
			}
			// The project is no longer open, so its virtual folders become an empty list
			EcVirtualFoldersManager.updateVirtualFolders(cProject.getProject(), false);
			for (IEcProjectChangeListener changeListener : getProjectListeners()) {
				changeListener.projectClosed(projectName, projectFile, shown);
			}
		} finally {
			// Cleared even when a step throws, so a later call can close the project again
			closingProjects.remove(projectName);
		}
	}

	/**
	 * Removes the workspace file of a file that left the project
	 */
	public static void removeFileFromEclipseProject(String projectName, String filePath) {
		EcProject project = getProject(projectName);
		// Does nothing when the project isn't open
		if (project != null) {
			project.removeFileFromEclipseProject(filePath, false);
		}
	}
}
