/*
 * Represents one grouping node in a browser tree. It holds a fixed copy of the children given at
 * construction and reports itself as a C container with a fixed group icon. Identity is the group
 * id plus the parent, so the same group under two parents makes two distinct nodes.
 */
package com.raltetor.svassist.core.model;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.ICElement;

/**
 * A node that groups, under its parent in a browser, the children of the
 * element kinds of one group.
 */
public class EcGroupingContainer implements IEcElement {

	private final ICElement parent;
	private final String groupId;
	private final String label;
	private final Object[] children;

	/**
	 * @param groupId the id of the group whose kinds the node gathers
	 * @param label the group's label
	 * @param children the children it gathers
	 */
	public EcGroupingContainer(ICElement parent, String groupId, String label, Object[] children) {
		this.parent = parent;
		this.groupId = groupId;
		this.label = label;
		// Copying here and in getChildren keeps callers from changing the held array; the clone is
		// shallow, so the children themselves are shared.
		this.children = children.clone();
	}

	public String getGroupId() {
		return groupId;
	}

	public Object[] getChildren() throws CModelException {
		return children.clone();
	}

	public EcElementType getType() {
		// A group has no element kind, so callers that test getType must allow for null.
		return null;
	}

	public String getIconFileName() {
		return "group.gif";
	}

	public int getElementType() {
		return ICElement.C_CCONTAINER;
	}

	public String getElementName() {
		return label;
	}

	public ICElement getParent() {
		return parent;
	}

	@Override
	public boolean equals(Object other) {
		// Parents are compared safely when null; groupId must not be null, or equals and hashCode
		// throw.
		return other instanceof EcGroupingContainer && groupId.equals(((EcGroupingContainer) other).groupId)
				&& (parent == null ? ((EcGroupingContainer) other).parent == null : parent.equals(((EcGroupingContainer) other).parent));
	}

	@Override
	public int hashCode() {
		return groupId.hashCode() * 31 + (parent == null ? 0 : parent.hashCode());
	}

	@Override
	public String toString() {
		return label;
	}
}
