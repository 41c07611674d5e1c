/*
 * Pairs a list of element types with a label and description, all set once by the constructor.
 */
package com.raltetor.svassist.browserprefs;

import com.raltetor.svassist.core.model.EcElementType;

import java.util.ArrayList;
import java.util.List;

public class ElementDescriptor {
	/**
	 * The empty default list is always overwritten by the constructor argument, even null.
	 */
	private List<EcElementType> types = new ArrayList<>();
	private String label;
	private String description;

	public ElementDescriptor(List<EcElementType> types, String label, String description) {
		this.types = types;
		this.label = label;
		this.description = description;
	}

	public List<EcElementType> getTypes() {
		return types;
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}
}
