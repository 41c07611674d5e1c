/*
 * Stand-in for CDT (org.eclipse.cdt.internal.core.model.CModel), which no registry serves: the root of the
 * stand-in's C model, over the workspace root; its children are the workspace's projects.
 */
package org.eclipse.cdt.internal.core.model;

import org.eclipse.cdt.core.model.ICModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

public class CModel extends CElement implements ICModel {

	CModel() {
		super(null, ResourcesPlugin.getWorkspace().getRoot());
	}

	@Override
	public int getElementType() {
		return C_MODEL;
	}

	@Override
	public ICProject getCProject(IProject project) {
		return (ICProject) CModelManager.getDefault().create(project);
	}

	@Override
	public Object[] getChildren() {
		// Every workspace project becomes a child, whatever its nature and even when closed,
		// whereas CDT's model lists only projects with a C nature.
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		Object[] children = new Object[projects.length];
		for (int i = 0; i < projects.length; i++) {
			children[i] = getCProject(projects[i]);
		}
		return children;
	}
}
