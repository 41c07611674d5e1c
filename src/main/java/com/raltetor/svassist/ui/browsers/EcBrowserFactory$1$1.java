package com.raltetor.svassist.ui.browsers;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class EcBrowserFactory$1$1 extends WorkspaceJob {
	final EcBrowserFactory$1 outer;
	private final String browserId;

	EcBrowserFactory$1$1(EcBrowserFactory$1 outer, String name, String browserId) {
		super(name);
		this.outer = outer;
		this.browserId = browserId;
	}

	public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
		try {
			EcBrowserFactory.refreshBrowser(this.browserId);
		} catch (Exception e) {
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}
}
