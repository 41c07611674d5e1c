/*
 * A background job that InteractiveConsole schedules when it first creates its shared console;
 * running it calls EcCoreUtilities.constructShellCommands once.
 */
package com.raltetor.svassist.ui.console;

import com.raltetor.svassist.core.utils.EcCoreUtilities;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

class ShellCommandJob extends Job {

	final InteractiveConsole owner;
	
	ShellCommandJob(InteractiveConsole owner, String name) {
		super(name);
		this.owner = owner;

	}


	@Override
	protected IStatus run(IProgressMonitor monitor) {

        EcCoreUtilities.constructShellCommands();
        
	      // Returns OK whenever constructShellCommands returns normally.
	      return Status.OK_STATUS;
	}

}
