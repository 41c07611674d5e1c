/*
 * Stand-in for CDT (org.eclipse.cdt.internal.core.model), which no registry serves: the common part of
 * the stand-in's model elements, each of which stands over one workspace resource. Two elements over the
 * same resource are equal.
 */
package org.eclipse.cdt.internal.core.model;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IResource;

public abstract class CElement implements ICElement {

	protected static final Object[] NO_CHILDREN = new Object[0];

	private final ICElement parent;
	private final IResource resource;

	protected CElement(ICElement parent, IResource resource) {
		this.parent = parent;
		this.resource = resource;
	}

	@Override
	public String getElementName() {
		return resource.getName();
	}

	@Override
	public ICElement getParent() {
		return parent;
	}

	@Override
	public IResource getResource() {
		return resource;
	}

	@Override
	public ICProject getCProject() {
		return (ICProject) CModelManager.getDefault().create(resource.getProject());
	}

	/** @return the elements and resources under this one, as the C model's views show them. */
	public Object[] getChildren() {
		return NO_CHILDREN;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter.isInstance(this))
			return (T) this;
		return adapter.isInstance(resource) ? (T) resource : null;
	}

	@Override
	public boolean equals(Object other) {
		return other != null && other.getClass() == getClass() && ((CElement) other).resource.equals(resource);
	}

	@Override
	public int hashCode() {
		return resource.hashCode();
	}

	@Override
	public String toString() {
		return getElementName();
	}
}
