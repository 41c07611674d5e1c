/*
 * Stand-in for CDT (org.eclipse.cdt.core.model.ICElement), which no registry serves: written from this
 * project's callers. An element of the C model: a workspace project, folder or file, or a node that the
 * plug-in adds to the model.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

public interface ICElement extends IAdaptable {

	/** Element types of the stand-in's own elements; the plug-in's nodes use their own codes. */
	int C_MODEL = 1001;
	/**
	 * These type codes differ from the values of the same constants in CDT's ICElement.
	 */
	int C_PROJECT = 1002;
	int C_CCONTAINER = 1003;
	int C_UNIT = 1004;

	String getElementName();

	int getElementType();

	ICElement getParent();

	ICProject getCProject();

	IResource getResource();

	default IResource getUnderlyingResource() {
		return getResource();
	}

	/**
	 * @return this element or the nearest of its parents of the given type, or null.
	 */
	default ICElement getAncestor(int type) {
		ICElement element = this;
		while (element != null && element.getElementType() != type) {
			element = element.getParent();
		}
		return element;
	}
}
