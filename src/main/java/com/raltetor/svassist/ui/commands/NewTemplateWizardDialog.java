/*
 * Wraps a JFace wizard in a dialog whose shell is resized to 500 by 600 pixels after the default
 * setup, and keeps the command that created it in a field.
 */
package com.raltetor.svassist.ui.commands;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

class NewTemplateWizardDialog extends WizardDialog {
    final NewTemplateCmd command;
    NewTemplateWizardDialog(NewTemplateCmd command, Shell shell, IWizard wizard) {
        super(shell, wizard);
        this.command = command;
    }
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setSize(500, 600);
    }
}
