/*
 * Connects the shared design-checker logic in DesignCheckerUtils to the Eclipse workbench. Its
 * overridden hooks delegate to EcEclipseUiUtils for navigating to a file line, raising the window,
 * listing files open in editors, finding an opened resource and pumping GUI events. createInstance
 * registers this subclass as the inherited singleton. getProjectToCheck picks the C project a
 * check should target from the current selection.
 */
package com.raltetor.svassist.ui;

import com.raltetor.svassist.core.designChecker.DesignCheckerUtils;
import com.raltetor.svassist.core.project.EcProjectManager;

import java.util.Vector;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;

public class DesignCheckerUiUtils  extends DesignCheckerUtils {


	/**
	 * Assigns the inherited instance only when none exists, so a second call keeps the first
	 * object.
	 */
	public static void createInstance() {
		if (instance == null) instance = new DesignCheckerUiUtils();
	}

	@Override
	protected void showCrossReference(String relativeFilePath, int line) {
		
		line -= 1; // zero based line number
		EcEclipseUiUtils.crossReftoFile(relativeFilePath, line);		
		// The window is raised after navigating, so the opened file is visible.
		EcEclipseUiUtils.bringAppWindowToTop();
	}

	@Override
	protected void bringWindowToTop() {
		
		EcEclipseUiUtils.bringAppWindowToTop();
		
	}

	@Override
	protected void collectOpenedFilePaths(Vector<String> openedFilePaths) {
		
		// Fills the caller's vector in place instead of returning a new one.
		EcEclipseUiUtils.getFilePathsOpenedInEditor(openedFilePaths);
		
	}

	@Override
	protected IResource findOpenedResource(String relativeFilePath) {
		
		return EcEclipseUiUtils.getOpenedResourceInEditorsByPath(relativeFilePath);
	}

	@Override
	protected void flushGuiEvents() {
		
		EcEclipseUiUtils.processGuiEvents();
	}

	/**
	 * Returns null unless the target is unambiguous and checkable. An empty selection uses the
	 * only open project, and a single selected element must itself be an ICProject. Template and
	 * non-editable projects are then rejected.
	 */
	public static ICProject getProjectToCheck() {
		
		final ICProject projectToCheck;
		final IStructuredSelection structuredSelection = EcEclipseUiUtils.getSelection();
		if( structuredSelection == null || structuredSelection.isEmpty() ) {
			// No selection, Check project if the project is a sole open project in workspace
			String[] openProjects = EcProjectManager.getAllOpenProjects();
			// With zero or several open projects there is no single candidate, so nothing is
			// checked.
			if( openProjects.length == 1 ) {
				projectToCheck = EcProjectManager.getCProject( openProjects[0] );
			} else {
				projectToCheck = null;
			}
		} else if(structuredSelection.size() == 1 ) {
			Object firstElement = structuredSelection.getFirstElement();
			// A single selected file or folder gives null here; its enclosing project is not
			// looked up.
			if( firstElement instanceof ICProject ) {
				projectToCheck = (ICProject)firstElement;
			} else {
				projectToCheck = null;
			}
		} else {
			projectToCheck = null;
		}
		// Runs for both selection paths, so a sole open project that is a template or read-only is
		// refused as well.
		if( projectToCheck != null ) {
			String prjName = projectToCheck.getElementName();
			boolean isTemplPrj = EcProjectManager.isTemplateProject(prjName);
			boolean isRdOnlyPrj = !EcProjectManager.isProjectEditable(prjName);
			if( isTemplPrj    ||
			    isRdOnlyPrj     ) 
			{
				// template and read only projects are not checked
				return null;
			}
		}
		return projectToCheck;
	}
}
