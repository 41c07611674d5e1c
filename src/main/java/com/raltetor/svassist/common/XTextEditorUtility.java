/*
 * Keeps one static ElementKeyBuilder, set through registerSvaSideInstance, and answers whether a
 * path names a VHDL file by asking EcEclipseUtils.
 */
package com.raltetor.svassist.common;

import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.internal.hdl.model.ElementKeyBuilder;

/**
 * What the editors of HDL files share with the browsers.
 */
public class XTextEditorUtility {

	/** The builder of the keys of the browsers' elements, that the editors look elements up with. */
	private static ElementKeyBuilder svaSideInstance = null;

	/**
	 * A later call replaces the earlier builder, and null clears it.
	 */
	public static void registerSvaSideInstance(ElementKeyBuilder keyBuilder) {
		svaSideInstance = keyBuilder;
	}

	/**
	 * @return true when the file is a VHDL file: its editor keeps the browsers up to date itself
	 */
	public static boolean isVhdlFile(String path) {
		return EcEclipseUtils.isVHDLFile(path);
	}
}
