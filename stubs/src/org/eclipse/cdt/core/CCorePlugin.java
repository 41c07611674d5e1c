/*
 * Stand-in for CDT (org.eclipse.cdt.core.CCorePlugin), which no registry serves: written from this
 * project's callers. Only the content-type look-up of file names, handed on to the platform's content types.
 */
package org.eclipse.cdt.core;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;

public class CCorePlugin {

	/** @return the content type registered for the file name, or null when none is. */
	public static IContentType getContentType(String filename) {
		return Platform.getContentTypeManager().findContentTypeFor(filename);
	}
}
