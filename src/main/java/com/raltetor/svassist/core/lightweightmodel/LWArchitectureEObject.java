/*
 * A model node for an architecture, holding only the URI that LWEObject stores.
 */
package com.raltetor.svassist.core.lightweightmodel;

/**
 * The light-weight model's node of a VHDL architecture.
 */
public class LWArchitectureEObject extends LWEObject {

	public LWArchitectureEObject(String uri) {
		super(uri);
	}
}
