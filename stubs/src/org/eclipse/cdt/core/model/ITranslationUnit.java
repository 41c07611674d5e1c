/*
 * Stand-in for CDT (org.eclipse.cdt.core.model.ITranslationUnit), which no registry serves: written from
 * this project's callers. A source file of the C model.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.runtime.IPath;

public interface ITranslationUnit extends ICElement {

	/** @return the id of the file's content type, or null when none is known for it. */
	String getContentTypeId();

	/** @return the file's location in the file system. */
	IPath getLocation();

	/** @return the file's path in the workspace. */
	IPath getPath();
}
