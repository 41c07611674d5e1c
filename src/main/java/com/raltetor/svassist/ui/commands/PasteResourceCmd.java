/*
 * A paste handler driven only by static state in CopyResourceCmd. It is enabled only while that
 * class's pasteEnabled flag is set, and each execution runs the stored copy action once and then
 * clears the flag.
 */
package com.raltetor.svassist.ui.commands;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;

public class PasteResourceCmd implements IHandler {

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(CopyResourceCmd.pasteEnabled) {
			CopyResourceCmd.copyAction.run();
			// Clearing the flag after the run means a second paste does nothing until the flag is
			// set again, and isEnabled reports false in the meantime.
			CopyResourceCmd.pasteEnabled = false;
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		return CopyResourceCmd.pasteEnabled;
	}

	@Override
	public boolean isHandled() {
		return true;
	}

	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {
		
	}
	
}
