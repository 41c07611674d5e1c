/*
 * Passes the command straight to the help routine of the native editor singleton; it reads neither
 * the event nor the monitor and always returns null.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.dll.EcEditorNative;
import com.raltetor.svassist.ui.EcBrowserCmd;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Shows the help on the command line switches.
 *
 */
public class OpenCommandLineCmd extends EcBrowserCmd {

    @Override
    protected Object baseExecute(final ExecutionEvent event,
            final IProgressMonitor monitor) throws ExecutionException {
        EcEditorNative.getInstance().helpSvAssistantCommandLineSwitches();
        return null;
    }

}
