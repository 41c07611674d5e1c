package com.raltetor.svassist.dialogs;

import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.ide.dialogs.OpenResourceDialog;

/**
 * The open resources dialog extended with help capabilities.
 */
public class OpenResourceHelpDialog extends OpenResourceDialog {

    /**
     * Constructor.
     *
     * @param parentShell The parent shell.
     * @param container The container to use with this dialog.
     * @param typeMask The type mask to use with this dialog.
     */
    public OpenResourceHelpDialog(Shell parentShell, IContainer container, int typeMask) {
        super(parentShell, container, typeMask);

        // Enable help
        TrayDialog.setDialogHelpAvailable(true);
    }

    @Override
    /**
     * Creates the dialog's contents and sets help context IDs.
     * If any sub-component has a specific contextID associated
     * with it, it should be associated accordingly. Doing so
     * will override the contextID specified in the dialog's contents.
     *
     * @param parent The parent used to create the dialog.
     * @return The control created for dialog's contents.
     */
    protected Control createDialogArea(Composite parent) {
        EcEclipseUiUtils.setContextHelp(getShell(),
                                               EcHelpContexts.OPN_RESOURCE_DLG);
        return super.createDialogArea(parent);
    }
}
