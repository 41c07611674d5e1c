/*
 * Maps the content type ids of a design project to kinds of files. Lookup compares the given id
 * exactly with each constant's id in declaration order. BLACKBOX and UNKNOWN have no id, so they
 * are never found by id. A null or unknown id gives UNKNOWN.
 */
package com.raltetor.svassist.common.util;

import org.eclipse.core.runtime.content.IContentType;

/**
 * The kinds of files of a design project, each with the id of the content type that plugin.xml
 * registers for it.
 */
public enum EcContentTypes {
	SV_SOURCE("com.raltetor.svassist.svSource"),
	SV_HEADER("com.raltetor.svassist.svHeader"),
	VHDL("com.raltetor.svassist.vhdlSource"),
	TEMPLATE("com.raltetor.svassist.template"),
	IP("com.raltetor.svassist.ip"),
	BLACKBOX(null),
	UNKNOWN(null);

	private final String contentTypeId;

	EcContentTypes(String contentTypeId) {
		this.contentTypeId = contentTypeId;
	}

	/**
	 * @return the kind of the content type with the id, UNKNOWN for another id or null
	 */
	public static EcContentTypes getType(String contentTypeId) {
		for (EcContentTypes type : values()) {
			if (type.contentTypeId != null && type.contentTypeId.equals(contentTypeId)) {
				return type;
			}
		}
		return UNKNOWN;
	}

	public static EcContentTypes getType(IContentType contentType) {
		return getType(contentType == null ? null : contentType.getId());
	}
}
