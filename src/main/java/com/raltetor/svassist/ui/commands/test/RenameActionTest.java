/*
 * Drives RenameResourceAction's rename from code, without a dialog, by passing in a selection and
 * a target path.
 */
package com.raltetor.svassist.ui.commands.test;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.actions.RenameResourceAction;

/**Class used to test the rename method from the RenameResourceAction
 * class
 *
 */
public class RenameActionTest extends RenameResourceAction{
	public RenameActionTest(IShellProvider shellProvider) {
		super(shellProvider);
	}

	public void run(IStructuredSelection selection, IPath newPath) {
		// The selection is set on the action first; then its first element, cast to IResource, is
		// renamed to newPath.
		selectionChanged(selection);		
		runWithNewPath(newPath, (IResource)selection.getFirstElement());
	}
}
