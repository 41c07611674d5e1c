package com.raltetor.svassist.ui.commands.test;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.actions.CopyResourceAction;

/**Class used to test the copy method from the CopyResourceAction
 * class
 *
 */
public class CopyActionTest extends CopyResourceAction{
	public CopyActionTest(IShellProvider shellProvider) {
		super(shellProvider);
	}
	
    public void run(IResource[] resources,IContainer destination) {		
		operation = createOperation();
		runOperation(resources,destination);
	}
}
