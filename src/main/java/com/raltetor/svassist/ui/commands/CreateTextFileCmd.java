package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.fileimport.OpenEditorWizard;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Opens a new text editor through OpenEditorWizard without any wizard dialog: the wizard is
 * initialized with the active page's workbench and a null selection, then finished at once.
 */
public class CreateTextFileCmd extends EcBrowserCmd {

	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException {
		OpenEditorWizard wizard = new OpenEditorWizard();
		wizard.init(EcEclipseUiUtils.getActivePage().getWorkbenchWindow().getWorkbench(), null);
		// performFinish is called directly after init and its result is not checked.
		wizard.performFinish();
		return null;
	}
}
