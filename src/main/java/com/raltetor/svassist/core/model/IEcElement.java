package com.raltetor.svassist.core.model;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.lightweightmodel.LWEObject;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ISourceRange;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IResource;

/**
 * A node of the HDL model as the browsers show it: a design unit, a virtual
 * folder, a group or a file the model knows of.
 */
public interface IEcElement extends ICElement {

	EcElementType getType();

	/**
	 * @return the file name of the icon that shows this element.
	 */
	String getIconFileName();

	/**
	 * @return the engine's handle of this node, 0 when the engine has none.
	 */
	default long getRefTreeNode() {
		return 0;
	}

	/**
	 * @return the node of the light-weight (VHDL) model behind this element, or null.
	 */
	default LWEObject getXTextRefTreeNode() {
		return null;
	}

	/**
	 * @return the project of the element's parent.
	 */
	default ICProject getCProject() {
		// Recurses up through the parents until one of them answers; an element with no parent has
		// no project.
		return getParent() == null ? null : getParent().getCProject();
	}

	/**
	 * @return the file or folder of the element; none for nodes of the model alone.
	 */
	default IResource getResource() {
		return null;
	}

	@SuppressWarnings("unchecked")
	default <T> T getAdapter(Class<T> adapter) {
		// Only the element itself is offered, for any type it implements.
		return adapter.isInstance(this) ? (T) this : null;
	}

	default String getName() {
		return getElementName();
	}

	/**
	 * @return the value the engine shows for this node under the given
	 *         property (column), "" when the node has none.
	 */
	default Object getNodeProperty(String name) {
		// Asks the engine even when the handle is the default 0; a null answer becomes an empty
		// string, so callers can show the result directly.
		String value = EcModelNative.getInstance().getNodeProperty(getRefTreeNode(), name);
		return value == null ? "" : value;
	}

	/**
	 * @return the value kept on this element under the given key.
	 */
	default Object getProperty(String key) {
		return getNodeProperty(key);
	}

	/**
	 * @return the line where the element starts in its file, counted from 1; 0 when it has none.
	 */
	default String getStartLineNumber() {
		return "0";
	}

	/**
	 * @return the lines of the file the element spans.
	 */
	default ISourceRange getSourceRange() throws CModelException {
		final int line = Integer.parseInt(getStartLineNumber());
		return new ISourceRange() {
			public int getStartLine() {
				return line;
			}

			public int getEndLine() {
				return line;
			}
		};
	}

	default ITranslationUnit getTranslationUnit() {
		return null;
	}

	default boolean isVHDLElementType() {
		// An element counts as VHDL only when it has a light-weight node.
		return getXTextRefTreeNode() != null;
	}

	/**
	 * @return whether the element is shown highlighted; only design units are.
	 */
	default boolean isHeighlighted() {
		return false;
	}

	default void setHeighlighted(boolean heighlighted) {
	}

	default void setFocuced(boolean focused) {
	}
}
