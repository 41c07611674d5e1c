/*
 * A filtered preference dialog for one project, titled with the project's name, whose public map
 * lets its pages pass values to each other while it is open.
 */
package com.raltetor.svassist.prefs.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;

/**
 * The dialog of the settings of a project: a page for each group of settings, which share the
 * values that one page sets for another in {@link #prefsMap}.
 */
public abstract class EcProjectParentPreferencesDialog extends FilteredPreferenceDialog {

	/** The values that the pages of the dialog hand to each other. */
	public final Map<String, Object> prefsMap = new HashMap<String, Object>();

	private final ICProject project;

	public EcProjectParentPreferencesDialog(ICProject project, Shell shell, PreferenceManager preferenceManager) {
		super(shell, preferenceManager);
		this.project = project;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The project must not be null, since the title is read from it when the shell is
		// configured.
		newShell.setText(project.getElementName());
	}
}
