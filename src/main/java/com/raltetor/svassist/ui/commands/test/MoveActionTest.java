/*
 * Exposes MoveResourcesCmd's inherited doExecute through public run overloads, after the
 * constructor gives moveOperation a MoveFilesAndFoldersOperation built on the active workbench
 * window's shell.
 */
package com.raltetor.svassist.ui.commands.test;

import com.raltetor.svassist.ui.commands.MoveResourcesCmd;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.MoveFilesAndFoldersOperation;

/**
 * Class used to test the doExecute method from the MoveResourcesCmd 
 * class
 *
 */
public class MoveActionTest extends MoveResourcesCmd{
	public MoveActionTest() {
		// Needs an active workbench window, since getActiveWorkbenchWindow returns null off the UI
		// thread or when no window is open.
		moveOperation = new MoveFilesAndFoldersOperation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());	
	}
	 
	public void run(IResource[] sourceElements,   IFolder targetElement) {
		super.doExecute(sourceElements, targetElement);
	}
	
	/**
	 * Chosen for any IContainer target; an IFolder argument picks the overload above.
	 */
	public void run(IResource[] sourceElements,   IContainer targetElement) {
		super.doExecute(sourceElements, targetElement);
	}
}
