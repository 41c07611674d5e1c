/*
 * Builds a tree of named nodes in which each child registers itself with its parent when it is
 * constructed. The tree only grows and nodes are never detached. Lookups walk a path of names
 * separated by slashes, starting from any node.
 */
package com.raltetor.svassist.core.browsers;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a browser that scripts fill: it has a name and child nodes, and is
 * found from an ancestor by the path of names down to it.
 */
public class EcNode {

	/** Separates the names of a path of nodes. */
	private static final String PATH_SEPARATOR = "/";

	private final String name;
	private final EcNode parent;
	private final List<EcNode> children = new ArrayList<EcNode>();

	/**
	 * @param parent the node it is added under, or null for a root
	 */
	public EcNode(String name, EcNode parent) {
		this.name = name;
		this.parent = parent;
		// Adding here keeps parent and children consistent: the child list holds exactly the nodes
		// built with this parent.
		if (parent != null)
			parent.children.add(this);
	}

	public String getName() {
		return name;
	}

	public EcNode getParent() {
		return parent;
	}

	public List<EcNode> getChildren() {
		// Returns a copy, so callers can't add or remove children through it.
		return new ArrayList<EcNode>(children);
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	/**
	 * @param path the names from a child of this node down, separated by '/'; "" for this node
	 * @return the node at the end of the path, or null when there is none.
	 */
	public EcNode getHierChild(String path) {
		EcNode node = this;
		// Empty pieces are skipped, so "", "/a" and "a//b" all work; from the root, "a/b" goes to
		// child a, then to its child b.
		for (String childName : path.split(PATH_SEPARATOR)) {
			if (childName.isEmpty())
				continue;
			EcNode found = null;
			for (EcNode child : node.children) {
				// There is no break, so when two children share a name the last one added wins.
				if (child.name.equals(childName))
					found = child;
			}
			if (found == null)
				return null;
			node = found;
		}
		return node;
	}

	@Override
	public String toString() {
		return name;
	}
}
