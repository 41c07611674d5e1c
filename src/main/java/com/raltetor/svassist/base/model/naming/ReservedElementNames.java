/*
 * Hands out the reserved names as a fresh copy on each call, so callers cannot change the shared
 * array.
 */
package com.raltetor.svassist.base.model.naming;

/**
 * The names the HDL tools keep for themselves: the work library and the
 * standard VHDL libraries. Elements of these names are not renamed, moved or
 * removed from the menus.
 */
public class ReservedElementNames {

	private static final String[] NAMES = { "work", "std", "ieee" };

	public static String[] getNames() {
		return NAMES.clone();
	}
}
