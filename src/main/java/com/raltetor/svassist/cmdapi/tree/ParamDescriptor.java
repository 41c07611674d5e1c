/*
 * Holds one parameter's key, value, hint and required flag. All four are set only by the
 * constructor and read through getters, and since there are no setters they stay fixed after
 * construction.
 */
package com.raltetor.svassist.cmdapi.tree;

public class ParamDescriptor {

	/**
	 * Key
	 */
	private String key;

	/**
	 * Value
	 */
	private String value;

	/**
	 * Hint
	 */
	private String hint;
	/**
	 * Is required
	 */
	private boolean required;

	

	public String getKey() {
		return key;
	}
	public String getValue() {
		return value;
	}
	public boolean isRequired() {
		return required;
	}
	public String getHint() {
		return hint;
	}

	/**
	 * Argument order is key, value, required, hint, which differs from the field order.
	 */
	public ParamDescriptor (String key, String value, boolean required, String hint) {
		this.key = key;
		this.value = value;
		this.required = required;
		this.hint = hint;
	}
}
