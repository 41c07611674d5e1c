/*
 * Preference page built by EcPreferencesPage in GRID layout style. Its only addition is
 * registering a context-help id on the parent composite before the superclass creates the
 * contents.
 */
package com.raltetor.svassist.ui.preferences;

import com.raltetor.prefs.ui.EcPreferencesPage;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ConsolePreferencePage extends EcPreferencesPage {
	public ConsolePreferencePage() {
		super(GRID);
	}
	@Override
    protected Control createContents(Composite parent) {
        EcEclipseUiUtils.setContextHelp(parent, EcHelpContexts.PREFS_LOGG_CON_DLG);
        return super.createContents(parent);
    }
	@Override
	public void createFieldEditors() {
		// Adds no editors of its own and uses those the superclass supplies.
		super.createFieldEditors();
	}
}
