/*
 * Describes one named parameter: its label, its description, whether it is multiline or optional,
 * and the element types it accepts. The constructor converts each type string with
 * EcElementType.getEcElementTypeFromString into a fresh list. getElementTypes returns that list
 * itself, so changes made through it affect this spec.
 */
package com.raltetor.svassist.cmdapi.tree;

import com.raltetor.svassist.core.model.EcElementType;

import java.util.ArrayList;
import java.util.List;

public class ElementTypeSpec {

	private String name;

	private List<EcElementType> elementTypes;

	private String label;

	private String description;

	private boolean multiline;
	/**
	 * Package-visible, unlike the other fields, so code in this package can change it after
	 * construction.
	 */
	boolean optional;
	public String getLabel() {
		return label;
	}
	
	public String getDescription() {
		return description;
	}
	public boolean isMultiline() {
		return multiline;
	}
	public boolean isOptional() {
		return optional;
	}
	public List<EcElementType> getElementTypes() {
		return elementTypes;
	}
	public String getName() {
		return name;
	}


	public ElementTypeSpec(String key, List<String> elementTypes, String label, String description, boolean multiline,
			boolean optional) {
		// A fresh list keeps the input order and any duplicates; a null elementTypes throws
		// NullPointerException in the loop.
		this.elementTypes = new ArrayList<EcElementType>();
		this.name = key;
		for (String elementType : elementTypes) {
			this.elementTypes.add(EcElementType.getEcElementTypeFromString(elementType));
		}
		this.label = label;
		this.description = description;
		this.multiline = multiline;
		this.optional = optional;
	}
}
