package com.raltetor.svassist.ui;

import com.raltetor.svassist.ui.utils.EcProjectChangeListenerUtils;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.actions.DeleteResourceAction;
import org.eclipse.ui.internal.ide.actions.LTKLauncher;

/**
 * Action that launches the delete resource wizard.
 */
public class EcDeleteResourceAction extends DeleteResourceAction {

	/**
	 * Creates a new action to open the LTK resource delete wizard.
	 *
	 * @param shellProvider provides the shell to open the wizard in
	 */
	public EcDeleteResourceAction(IShellProvider shellProvider) {
		super(shellProvider);
	}
	
	/*
	 * @see Action#run()
	 */
	public void run() {
        IStructuredSelection sel = EcEclipseUiUtils.getSelection();
		boolean done = LTKLauncher.openDeleteWizard(sel);
		if (!done)
			EcProjectChangeListenerUtils.setDeletedResource(null);
	}

}
