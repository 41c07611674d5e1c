/*
 * Stand-in for CDT (org.eclipse.cdt.core.model.ICModel), which no registry serves: written from this
 * project's callers. The root of the C model: the workspace, whose children are its projects.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

/**
 * In this stub getCProject takes an IProject, while CDT's ICModel looks a project up by its name.
 */
public interface ICModel extends ICElement {

	/** @return the C model's element of the given project, the same one each time. */
	ICProject getCProject(IProject project);
}
