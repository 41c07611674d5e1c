/*
 * Opens a file-import wizard for the project of the single selected element, then refreshes the
 * project explorer view and the file browser. A selected IProject is first adapted to a C element,
 * and a folder is resolved to its own project. isEnabled requires the native core to be
 * initialized. In a navigator view every selected resource must be in a writable project;
 * elsewhere a selected element must exist, and the final answer comes from the superclass.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.dll.EcCoreNative;
import com.raltetor.svassist.fileimport.NewProjectWizard2;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;
import com.raltetor.svassist.ui.utils.EcCommandsUtils;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * Command handler that opens the wizard for adding files to a project.
 *
 */
public class EcAddFilesToProjectCmd extends EcBrowserCmd {
	public EcAddFilesToProjectCmd() {
		editableCheckEnabled = true;
	}

	@Override
	public Object baseExecute(ExecutionEvent arg0, IProgressMonitor monitor) throws ExecutionException {
		IStructuredSelection sel = EcEclipseUiUtils.getSelection();
		// Empty or multiple selections do nothing.
		if (sel.size() == 1) {
			Object elem = sel.getFirstElement();
			if (elem instanceof IProject) {
				// If the project cannot be adapted, elem becomes null and neither branch below
				// runs.
				elem = ((IProject) elem).getAdapter(ICElement.class);
			}
			if (elem instanceof ICElement) {
				IProject proj = ((ICElement) elem).getCProject().getProject();
				NewProjectWizard2 wizard = new NewProjectWizard2(proj);
				// The refreshes below run after showWizard returns.
				EcEclipseUiUtils.showWizard(wizard);
				// refresh project and file explorers
				EcEclipseUiUtils.updateProjectExplorerView(proj.getName());
				EcBrowserFactory.refreshFileBrowser();
			}
			if (elem instanceof IFolder) {
				IFolder folder = ((IFolder) elem);
				IProject proj = folder.getProject();
				NewProjectWizard2 wizard = new NewProjectWizard2(proj);
				EcEclipseUiUtils.showWizard(wizard);
				EcEclipseUiUtils.updateProjectExplorerView(proj.getName());
				EcBrowserFactory.refreshFileBrowser();
			}
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		if (EcCoreNative.getInstance().isInitialized()) {
			IViewPart view = EcEclipseUiUtils.getActiveView();
			if (view == null)
				return false;
			// Navigator views need writable projects for every selected resource.
			if (view instanceof CommonNavigator) {
				IResource[] res = EcEclipseUiUtils.getSelectedResources();
				if (res == null || res.length == 0)
					return false;
				for (IResource curr : res)
					if (!EcCommandsUtils.isProjectWritable(curr))
						return false;
				return super.isEnabled();
			}
			// Other views need a selected element before the superclass check runs.
			if (EcEclipseUiUtils.getSelectedIEcElement() == null) {
				return false;
			}
			return super.isEnabled();
		}
		return false;
	}
}
