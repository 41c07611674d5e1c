/*
 * Wraps one engine tree node as an Eclipse C model element so the browsers can show a design unit.
 * The name, kind, parent, file and line span are fixed when the wrapper is built. The icon and the
 * column values are fetched from the native model on each call, through the handle. Equality and
 * hashing use the handle alone, so two wrappers of one node are equal even when built with other
 * names or parents. getFullPath and getFullPathName walk the parent chain upward to build paths
 * outermost first.
 */
package com.raltetor.svassist.core.model;

import com.raltetor.svassist.base.model.elements.DesignElement;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.lightweightmodel.LWEObject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ISourceRange;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IResource;

/**
 * A node of the engine's design tree: a design unit found in a file of a
 * project, placed under its file or under the unit that encloses it. The node
 * is known to the engine by its handle; the properties the browsers show are
 * read from the engine through that handle.
 */
public class EcElementWrraper implements DesignElement {

	/**
	 * The engine handle alone defines identity in equals and hashCode, and a handle of 0 stops the
	 * walk in getFullPath.
	 */
	private final long refTreeNode;
	private final String name;
	private final EcElementType type;
	private final ICElement parent;
	private final ITranslationUnit translationUnit;
	private final int startLine;
	private final int endLine;
	private final LWEObject xTextRefTreeNode;
	/**
	 * The only field that can change, through setHeighlighted; it is false when the wrapper is
	 * created.
	 */
	private boolean heighlighted;

	/**
	 * @param refTreeNode the engine's handle of the node
	 * @param name the unit's name
	 * @param type the unit's kind
	 * @param parent the file or the unit that holds this one
	 * @param translationUnit the file of the unit
	 * @param startLine first line of the unit, counted from 1
	 * @param endLine last line of the unit
	 * @param xTextRefTreeNode the light-weight model node of a VHDL unit, else null
	 */
	public EcElementWrraper(long refTreeNode, String name, EcElementType type, ICElement parent,
			ITranslationUnit translationUnit, int startLine, int endLine, LWEObject xTextRefTreeNode) {
		this.refTreeNode = refTreeNode;
		this.name = name;
		this.type = type;
		this.parent = parent;
		this.translationUnit = translationUnit;
		this.startLine = startLine;
		this.endLine = endLine;
		this.xTextRefTreeNode = xTextRefTreeNode;
	}

	/**
	 * @return the handles of the nodes from the outermost unit down to the given element.
	 */
	public static Long[] getFullPath(IEcElement element) {
		List<Long> path = new ArrayList<Long>();
		// Climbs from the element through its parents and stops at the first one that is not an
		// IEcElement or has handle 0, such as a file. Inserting each handle at index 0 puts the
		// outermost first, so unit 7 inside unit 3 gives [3, 7].
		for (ICElement e = element; e instanceof IEcElement && ((IEcElement) e).getRefTreeNode() != 0; e = e.getParent()) {
			path.add(0, ((IEcElement) e).getRefTreeNode());
		}
		return path.toArray(new Long[path.size()]);
	}

	/**
	 * @return the dotted names of the units from the outermost one down to this one.
	 */
	public String getFullPathName() {
		// Recurses only through parents that are wrappers, so the file above the outermost unit
		// adds no part: unit b inside unit a gives a.b.
		if (parent instanceof EcElementWrraper)
			return ((EcElementWrraper) parent).getFullPathName() + "." + name;
		return name;
	}

	/**
	 * @return the element this tree node shows: the node itself.
	 */
	public IEcElement getObject() {
		return this;
	}

	public long getRefTreeNode() {
		return refTreeNode;
	}

	public LWEObject getXTextRefTreeNode() {
		return xTextRefTreeNode;
	}

	public EcElementType getType() {
		return type;
	}

	public String getElementName() {
		return name;
	}

	public int getElementType() {
		// Gives the kind's engine code, which is its ordinal plus one.
		return type.getCDTType();
	}

	public ICElement getParent() {
		return parent;
	}

	public IResource getResource() {
		return translationUnit == null ? null : translationUnit.getResource();
	}

	public String getIconFileName() {
		// Asks the engine for the icon's base name on every call and appends .gif; nothing is
		// cached.
		return EcModelNative.getInstance().getNodeIcon(refTreeNode) + ".gif";
	}

	public String getStartLineNumber() {
		return String.valueOf(startLine);
	}

	@Override
	public ISourceRange getSourceRange() {
		// Builds a new range on each call from the lines fixed at construction, so the end line
		// can differ from the start, unlike the interface default.
		return new ISourceRange() {
			public int getStartLine() {
				return startLine;
			}

			public int getEndLine() {
				return endLine;
			}
		};
	}

	public ITranslationUnit getTranslationUnit() {
		return translationUnit;
	}

	public boolean isHeighlighted() {
		return heighlighted;
	}

	public void setHeighlighted(boolean heighlighted) {
		this.heighlighted = heighlighted;
	}

	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> adapter) {
		// Returns this wrapper for any type it implements, otherwise the file's resource when that
		// resource fits the requested type, otherwise null. A wrapper without a file gives null
		// for resource types.
		if (adapter.isInstance(this))
			return (T) this;
		IResource resource = getResource();
		return adapter.isInstance(resource) ? (T) resource : null;
	}

	@Override
	public boolean equals(Object other) {
		// Compares handles only, which keeps equals consistent with hashCode below.
		return other instanceof EcElementWrraper && ((EcElementWrraper) other).refTreeNode == refTreeNode;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(refTreeNode);
	}

	@Override
	public String toString() {
		return name;
	}
}
