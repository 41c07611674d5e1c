/*
 * Base class of the project jobs, which run runJob under the workspace root rule and can be found
 * by their project.
 */
package com.raltetor.svassist.core.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job that runs a command on a project; the jobs of a project belong to its family and hold the
 * workspace, since a command may change several projects
 */
public abstract class ProjectBaseJob extends Job {

	private final IProject project;

	public ProjectBaseJob(String name, IProject project, boolean visible) {
		super(name);
		this.project = project;
		// A job that is not visible becomes a system job, which the progress views don't show
		setSystem(!visible);
		// The root rule conflicts with every workspace resource rule, so these jobs run one at a
		// time and exclude other jobs that lock workspace resources
		setRule(ResourcesPlugin.getWorkspace().getRoot());
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		return runJob(monitor);
	}

	@Override
	public boolean belongsTo(Object family) {
		// Compared by identity, so the job manager's cancel or join with the project's handle
		// finds the jobs of that project
		return family == project;
	}

	protected abstract IStatus runJob(IProgressMonitor monitor);
}
