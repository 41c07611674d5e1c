/*
 * Compares two path strings lexically, without touching the file system.
 */
package com.raltetor.svassist.common;

import java.nio.file.Paths;

/**
 * Helpers on file system paths.
 */
public class PathUtility {

	/**
	 * @return true when both paths name the same file once their separators and "." and ".."
	 *         segments are resolved
	 */
	public static boolean comparePath(String first, String second) {
		// Two nulls are equal; a null and a path never are.
		if (first == null || second == null) {
			return first == second;
		}
		// Backslashes become slashes first, so a\b equals a/./b.
		return Paths.get(first.replace('\\', '/')).normalize().equals(Paths.get(second.replace('\\', '/')).normalize());
	}
}
