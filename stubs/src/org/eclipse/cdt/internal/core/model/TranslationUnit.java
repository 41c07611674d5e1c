/*
 * Stand-in for CDT (org.eclipse.cdt.internal.core.model.TranslationUnit), which no registry serves: written
 * from this project's callers. A source file of the C model.
 */
package org.eclipse.cdt.internal.core.model;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public class TranslationUnit extends CElement implements ITranslationUnit {

	private final String contentTypeId;

	public TranslationUnit(ICElement parent, IFile file, String contentTypeId) {
		super(parent, file);
		this.contentTypeId = contentTypeId;
	}

	@Override
	public int getElementType() {
		return C_UNIT;
	}

	@Override
	public String getContentTypeId() {
		return contentTypeId;
	}

	@Override
	public IPath getLocation() {
		return getResource().getLocation();
	}

	@Override
	public IPath getPath() {
		return getResource().getFullPath();
	}
}
