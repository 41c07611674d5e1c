/*
 * Stand-in for CDT (org.eclipse.cdt.core.model.ICProject), which no registry serves: written from this
 * project's callers. The C model's view of a workspace project.
 */
package org.eclipse.cdt.core.model;

import java.net.URI;

import org.eclipse.core.resources.IProject;

public interface ICProject extends ICContainer {

	IProject getProject();

	URI getLocationURI();
}
