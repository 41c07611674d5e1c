/*
 * Adds default answers to IEcElement for the browsers: whether an element is in the engine's tree,
 * whether it holds other elements, and where a VHDL declaration or body sorts. Every answer comes
 * from getType or getRefTreeNode, so implementers need only those two.
 */
package com.raltetor.svassist.base.model.elements;

import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.IEcElement;

import java.util.EnumSet;
import java.util.Set;

/**
 * A design element of the HDL model: a unit, an instance or a declaration
 * that the engine's tree holds.
 */
public interface DesignElement extends IEcElement {

	/** The kinds of element that hold other units or instances. */
	Set<EcElementType> CONTAINER_TYPES = EnumSet.of(EcElementType.MODULE, EcElementType.INTERFACE,
			EcElementType.PROGRAM, EcElementType.PACKAGE, EcElementType.CLASS, EcElementType.ENTITY,
			EcElementType.ARCHITECTURE, EcElementType.PACKAGE_BODY, EcElementType.CONFIGURATION);

	/**
	 * @return whether the browsers' name filter applies to the element: it is a
	 *         node of the engine's tree.
	 */
	default boolean isFilterable() {
		// A handle of 0 means the element has no node, so such elements are never filtered.
		return getRefTreeNode() != 0;
	}

	/**
	 * @return whether the element is of a kind that holds other elements.
	 */
	default boolean isContainer() {
		// Any kind not listed in CONTAINER_TYPES counts as a leaf.
		return CONTAINER_TYPES.contains(getType());
	}

	/**
	 * @return the handle of the element's node in the engine's browser tree, 0 when it has none.
	 */
	default long getBrTreeNodeRef() {
		// Returns the same handle as getRefTreeNode, so isFilterable is true exactly when this
		// value is not 0.
		return getRefTreeNode();
	}

	/**
	 * @return whether the element is a VHDL declaration that comes before its
	 *         bodies in a sorted list: an entity or a package.
	 */
	default boolean isLeadingElement() {
		// An entity and its architecture, or a package and its body, thus sort with the
		// declaration first; other kinds are neither leading nor trailing.
		return getType() == EcElementType.ENTITY || getType() == EcElementType.PACKAGE;
	}

	/**
	 * @return whether the element is a VHDL body that comes after its
	 *         declaration: an architecture or a package body.
	 */
	default boolean isTrailingElement() {
		return getType() == EcElementType.ARCHITECTURE || getType() == EcElementType.PACKAGE_BODY;
	}
}
