package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.dll.EcCoreNative;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CopyResourceAction;

/**
 * Handles copying workspace resources: execute builds a CopyResourceAction for the active window,
 * gives it the current selection, and publishes both the action and a ready flag through static
 * fields that other code can read. isEnabled turns the command off only when the native core is
 * initialized and at least one selected resource is linked.
 */
public class CopyResourceCmd implements IHandler{
	
	/**
	 * Cleared at the start of each execute and set true only after copyAction has received the
	 * selection, so an early return leaves it false.
	 */
	public static boolean pasteEnabled = false;
	public static CopyResourceAction copyAction;
	public void addHandlerListener(IHandlerListener handlerListener) {
		
	}

	public void dispose() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		pasteEnabled=false;
		// Without a workbench or an active window no action is built and pasteEnabled stays false.
		if(PlatformUI.getWorkbench() == null) return null;
		if(PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null) return null;
		copyAction  = new CopyResourceAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		copyAction.selectionChanged(EcEclipseUiUtils.getSelection());
		pasteEnabled=true;
		return null;
	}

	public boolean isEnabled() {
		int[] locks = EcProjectBaseCmd.getLockKeys();
		
		// Before the native core is initialized the command stays enabled whatever is selected.
		if (!EcCoreNative.getInstance().isInitialized()) {
			return true;
		}
		
		IResource[] res = EcEclipseUiUtils.getSelectedResources();
		if (res == null || res.length == 0) {
			return true;
		}
		
		// One linked resource anywhere in the selection is enough to disable the command.
		for (IResource r : res) {
			if (r.isLinked()) {
				return false;
			}
		}
		
		return true;
	}

	public boolean isHandled() {
		return true;
	}

	public void removeHandlerListener(IHandlerListener handlerListener) {
		
	}


}
