/*
 * Stand-in for CDT (org.eclipse.cdt.internal.core.model.CProject), which no registry serves: written from
 * this project's callers. A workspace project in the C model.
 */
package org.eclipse.cdt.internal.core.model;

import java.net.URI;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;

public class CProject extends CContainer implements ICProject {

	public CProject(ICElement parent, IProject project) {
		super(parent, project);
	}

	@Override
	public int getElementType() {
		return C_PROJECT;
	}

	@Override
	public IProject getProject() {
		return (IProject) getResource();
	}

	@Override
	public URI getLocationURI() {
		return getResource().getLocationURI();
	}
}
