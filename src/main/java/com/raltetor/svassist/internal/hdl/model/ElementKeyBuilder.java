/*
 * Gives model elements a key made of their project's name, looked up through the CDT project first
 * and then through the workspace resource, so all elements of one project share a key.
 */
package com.raltetor.svassist.internal.hdl.model;

import com.raltetor.svassist.core.model.IEcElement;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IResource;

/**
 * Builds the keys under which the engine knows the elements of the model: an
 * element is kept under the name of its project.
 */
public class ElementKeyBuilder {

	private static final ElementKeyBuilder instance = new ElementKeyBuilder();

	public static ElementKeyBuilder getInstance() {
		return instance;
	}

	/**
	 * @return the key of a project, file or unit: its project's name, null when it has none.
	 */
	public static String build(ICElement element) {
		return getProjectName(element);
	}

	/**
	 * @return the key of a design element.
	 */
	public static String buildKey(IEcElement element) {
		// An IEcElement is passed on as an ICElement, so its key is also its project's name.
		return build(element);
	}

	/**
	 * @return the name of the element's project, found through its C project or
	 *         else its resource; null when it has neither.
	 */
	public static String getProjectName(ICElement element) {
		if (element == null)
			return null;
		// The C project is tried first; the resource is asked only when the element has no C
		// project.
		ICProject project = element.getCProject();
		if (project != null)
			return project.getElementName();
		IResource resource = element.getResource();
		return resource == null || resource.getProject() == null ? null : resource.getProject().getName();
	}
}
