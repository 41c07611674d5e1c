/*
 * Stand-in for CDT (org.eclipse.cdt.internal.core.model.CContainer), which no registry serves: written from
 * this project's callers. A folder of the C model; its children are the elements of the folder's members.
 */
package org.eclipse.cdt.internal.core.model;

import org.eclipse.cdt.core.model.ICContainer;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class CContainer extends CElement implements ICContainer {

	public CContainer(ICElement parent, IContainer container) {
		super(parent, container);
	}

	@Override
	public int getElementType() {
		return C_CCONTAINER;
	}

	@Override
	public Object[] getChildren() {
		IContainer container = (IContainer) getResource();
		if (!container.isAccessible())
			return NO_CHILDREN;
		try {
			IResource[] members = container.members();
			Object[] children = new Object[members.length];
			for (int i = 0; i < members.length; i++) {
				children[i] = CModelManager.getDefault().create(members[i]);
			}
			return children;
		} catch (CoreException e) {
			return NO_CHILDREN;
		}
	}
}
