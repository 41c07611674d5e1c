/*
 * Checks that path comparison ignores "." and ".." segments and the kind of separator, yet tells
 * apart paths that differ in one folder.
 */
package com.raltetor.svassist.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PathUtilityTest {

	@Test
	void pathsAreComparedOnceNormalized() {
		assertTrue(PathUtility.comparePath("/work/rtl/../rtl/top.sv", "/work/rtl/./top.sv"));
		assertTrue(PathUtility.comparePath("C:\\work\\top.sv", "C:/work/top.sv"));
		assertFalse(PathUtility.comparePath("/work/rtl/top.sv", "/work/tb/top.sv"));
	}
}
