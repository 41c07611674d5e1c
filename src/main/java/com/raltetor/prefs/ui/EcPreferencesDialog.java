/*
 * Opens the workbench's preference dialog on a chosen page, and finds preference nodes by id
 * without ever returning null.
 */
package com.raltetor.prefs.ui;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Opens the workbench's preferences on the plug-in's pages.
 */
public class EcPreferencesDialog {

	/**
	 * Opens the preferences dialog on the page.
	 * 
	 * @return the code of the button that closed the dialog
	 */
	public int openToPage(String pageId) {
		// The shell comes from the workbench's modal dialog provider; the two nulls give no page
		// filter and no data for the page.
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench()
				.getModalDialogShellProvider().getShell(), pageId, null, null);
		return dialog.open();
	}

	/**
	 * @return the node of the workbench's preferences at the path of ids; when it has none, a
	 *         node of the id that no dialog shows
	 */
	public static IPreferenceNode getNode(String id) {
		IPreferenceNode node = PlatformUI.getWorkbench().getPreferenceManager().find(id);
		// The fallback node belongs to no manager, so callers always get a node instead of null.
		return (node != null) ? node : new PreferenceNode(id);
	}
}
