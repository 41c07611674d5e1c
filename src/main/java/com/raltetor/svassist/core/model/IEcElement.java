package com.raltetor.svassist.core.model;

import com.raltetor.svassist.core.lightweightmodel.LWEObject;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ISourceRange;
import org.eclipse.cdt.core.model.ITranslationUnit;

/**
 * A node of the HDL model as the browsers show it: a design unit, a virtual
 * folder, a group or a file the model knows of.
 */
public interface IEcElement extends ICElement {

	/**
	 * @return the engine's handle of this node, 0 when the engine has none.
	 */
	long getRefTreeNode();

	/**
	 * @return the node of the light-weight (VHDL) model behind this element, or null.
	 */
	LWEObject getXTextRefTreeNode();

	EcElementType getType();

	String getName();

	/**
	 * @return the file name of the icon that shows this element.
	 */
	String getIconFileName();

	/**
	 * @return the value the engine shows for this node under the given
	 *         property (column), or null when the node has no such property.
	 */
	Object getNodeProperty(String name);

	/**
	 * @return the value kept on this element under the given key, or null.
	 */
	Object getProperty(String key);

	/**
	 * @return the line where the element starts in its file, counted from 1.
	 */
	String getStartLineNumber();

	ISourceRange getSourceRange() throws CModelException;

	ITranslationUnit getTranslationUnit();

	boolean isVHDLElementType();

	boolean isHeighlighted();

	void setHeighlighted(boolean heighlighted);

	void setFocuced(boolean focused);
}
