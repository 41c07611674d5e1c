/*
 * A command that asks the native editor layer to show the UVM tutorial help; it ignores the event
 * and the progress monitor and returns null.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.dll.EcEditorNative;
import com.raltetor.svassist.ui.EcBrowserCmd;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class OpenUVMTutorialCmd extends EcBrowserCmd {
	protected Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException
	{
		EcEditorNative.getInstance().helpSvAssistantUVMTutorial();
		return null;
	}
}
