/*
 * Holds one named property of a section, which by default has an empty string value, is enabled
 * and is of kind STRING; clone gives a field-by-field copy.
 */
package com.raltetor.svassist.model.tree;

/**
 * A property column of a section: its name, value and kind.
 */
public class Property implements Cloneable {

	/** The kinds of value a property holds. */
	public enum Type {
		STRING
	}

	private String name;
	private String value = "";
	private boolean enabled = true;
	private Type type = Type.STRING;

	public Property(int index, String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public Type getType() {
		return type;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies the fields, so the copy shares the same name and value strings.
		return super.clone();
	}
}
