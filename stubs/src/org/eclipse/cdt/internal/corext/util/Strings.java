/*
 * Stand-in for CDT (org.eclipse.cdt.internal.corext.util.Strings), which no registry serves: written from
 * this project's callers.
 */
package org.eclipse.cdt.internal.corext.util;

public class Strings {

	/** @return the parts joined, with the delimiter between each two. */
	public static String concatenate(String[] parts, String delimiter) {
		return String.join(delimiter, parts);
	}
}
