/*
 * Opens the workbench property pages for the first element of a selection. The element is replaced
 * by its adapted resource when it has one, so that the pages contributed for files and folders
 * apply. createDialogOn collects the pages into a fresh page manager and, when there are none,
 * tells the user and gives up. Otherwise it creates the dialog, selecting the requested page
 * first, and titles it with the element's name.
 */
package com.raltetor.svassist.prefs.ui;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.eclipse.ui.internal.dialogs.PropertyDialog;
import org.eclipse.ui.internal.dialogs.PropertyPageContributorManager;
import org.eclipse.ui.internal.dialogs.PropertyPageManager;

/**
 * The properties of the selected element: the property pages of its resource, for an element of
 * the design that stands for a file or a folder.
 */
public class ResourcePropertyDialog extends PropertyDialog {

	public ResourcePropertyDialog(Shell parentShell, PreferenceManager manager, ISelection selection) {
		super(parentShell, manager, selection);
	}

	/**
	 * Creates the dialog on the first element of the selection.
	 * 
	 * @param propertyPageId the page to show first, or null
	 * @return the dialog, null when the element has no property pages (the user is told so)
	 */
	public static ResourcePropertyDialog createDialogOn(Shell shell, String propertyPageId, IStructuredSelection selection) {
		// A null or empty selection gives null without a message.
		if (selection == null || selection.isEmpty()) {
			return null;
		}
		Object element = selection.getFirstElement();
		IResource resource = Adapters.adapt(element, IResource.class);
		if (resource != null) {
			element = resource;
		}
		// Without a resource, the name is the element's string form.
		String name = (resource != null) ? resource.getName() : String.valueOf(element);
		PropertyPageManager pageManager = new PropertyPageManager();
		PropertyPageContributorManager.getManager().contribute(pageManager, element);
		if (pageManager.getElements(PreferenceManager.PRE_ORDER).isEmpty()) {
			MessageDialog.openInformation(shell, WorkbenchMessages.PropertyDialog_messageTitle,
					NLS.bind(WorkbenchMessages.PropertyDialog_noPropertyMessage, name));
			return null;
		}
		ResourcePropertyDialog dialog = new ResourcePropertyDialog(shell, pageManager, new StructuredSelection(element));
		if (propertyPageId != null) {
			// The page is selected before create, so the dialog opens on it.
			dialog.setSelectedNode(propertyPageId);
		}
		dialog.create();
		// The title is set after create, since the shell exists only then.
		dialog.getShell().setText(NLS.bind(WorkbenchMessages.PropertyDialog_propertyMessage, name));
		return dialog;
	}
}
