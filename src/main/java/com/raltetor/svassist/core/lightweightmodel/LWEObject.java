/*
 * Wraps a URI string that is fixed at construction; getURI returns it unchanged.
 */
package com.raltetor.svassist.core.lightweightmodel;

/**
 * A node of the light-weight model of a VHDL file: a design unit, known by
 * its URI, the file's URI with the unit's name after '#'.
 */
public class LWEObject {

	private final String uri;

	public LWEObject(String uri) {
		this.uri = uri;
	}

	public String getURI() {
		return uri;
	}
}
