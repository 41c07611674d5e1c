/*
 * Shows the Vivado project settings as a grid of field editors and, once the parent has built
 * them, enables or disables all of them at once according to the static unlock flag.
 */
package com.raltetor.svassist.prefs.ui;

import com.raltetor.prefs.ui.EcPreferencesPage;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The project settings of the Vivado project that the Vivado flows create and update. Its fields
 * are read only until a Vivado flow unlocks them.
 */
public class VivadoProjectSetupPreferencePage extends EcPreferencesPage {

	/** Whether the page's fields may be edited. */
	public static boolean unlock = false;

	public VivadoProjectSetupPreferencePage() {
		super(GRID);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		// The flag is read only here, so changing it after the page is built leaves an open page
		// as it was.
		setEnabled(getFieldEditorParent(), unlock);
		return contents;
	}

	/**
	 * Only the direct children of the composite are switched, not controls nested inside them.
	 */
	private static void setEnabled(Composite composite, boolean enabled) {
		for (Control child : composite.getChildren()) {
			child.setEnabled(enabled);
		}
	}
}
