/*
 * Wizard with three pages in this order: name and location, fileset import, existing files.
 * Finishing creates the project through the engine and imports the chosen fileset inside the
 * container's progress run. It then hands the new project to the file page and lets that page
 * finish.
 */
package com.raltetor.svassist.ui.cdt;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.fileimport.AddExistingFilePage;
import com.raltetor.svassist.fileimport.FilesetImportPage;
import com.raltetor.svassist.ui.EcUiPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * Creates a design project: its name and folder, then the fileset it imports
 * and the files it takes in.
 */
public class NewEcProjectWizard extends BasicNewResourceWizard {

	private static final String PROJECT_TYPE = "HDL";

	private WizardNewProjectCreationPage mainPage;
	private FilesetImportPage filesetPage;
	private AddExistingFilePage filesPage;
	private IProject newProject;

	public NewEcProjectWizard() {
		// The wizard shares the plug-in's dialog settings, where its pages can keep values from
		// one run to the next.
		setDialogSettings(EcUiPlugin.getDefault().getDialogSettings());
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		super.addPages();
		setWindowTitle("New Design Project");
		mainPage = new WizardNewProjectCreationPage("newDesignProject");
		mainPage.setTitle("Design Project");
		mainPage.setDescription("Create a new design project.");
		addPage(mainPage);
		filesetPage = new FilesetImportPage(this);
		addPage(filesetPage);
		filesPage = new AddExistingFilePage(this, getWorkbench(), getSelection(), true, "", "");
		addPage(filesPage);
	}

	/**
	 * @return the name of the project being created.
	 */
	public String getProjectName() {
		return mainPage.getProjectName();
	}

	/**
	 * @return the project the wizard created, null until it has.
	 */
	public IProject getNewProject() {
		return newProject;
	}

	@Override
	public boolean performFinish() {
		final String name = getProjectName();
		// With the default location chosen, the folder is the workspace root's location plus the
		// project name; otherwise it is the location typed on the page.
		IPath folder = mainPage.useDefaults() ? ResourcesPlugin.getWorkspace().getRoot().getLocation().append(name)
				: mainPage.getLocationPath();
		final String path = folder.append(name).toOSString();
		try {
			// run(false, false, ...) runs on the calling thread and cannot be cancelled, so the
			// import is finished before the code below reads newProject.
			getContainer().run(false, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					// A failed create returns early and leaves newProject null.
					if (!EcProjectManager.internalCreateCerteProject(name, path, PROJECT_TYPE, null, true))
						return;
					newProject = EcProjectManager.getProjectHandle(name);
					filesetPage.setProject(newProject);
					filesetPage.importFileset(monitor);
				}
			});
		} catch (InvocationTargetException e) {
			EcLog.exception(e);
		} catch (InterruptedException e) {
			EcLog.exception(e);
		}
		// Null means creation failed or threw an exception; returning false keeps the wizard open.
		if (newProject == null)
			return false;
		filesPage.setProject(newProject);
		// The file page's result decides whether the wizard closes.
		return filesPage.finish();
	}
}
