/*
 * Stands for a project file that is absent from disk, shown as a file unit with a missing-file
 * icon. Its path alone defines equality, so the same path under two parents is one element.
 */
package com.raltetor.svassist.core.model;

import java.io.File;

import org.eclipse.cdt.core.model.ICElement;

/**
 * A file the project holds that is not on disk.
 */
public class EcMissingFile implements IEcElement {

	private final String filePath;
	private final ICElement parent;

	public EcMissingFile(String filePath, ICElement parent) {
		this.filePath = filePath;
		this.parent = parent;
	}

	public EcElementType getType() {
		return EcElementType.FILE;
	}

	public String getIconFileName() {
		return "missing_file.gif";
	}

	public int getElementType() {
		return ICElement.C_UNIT;
	}

	public String getElementName() {
		// Shows only the last segment of the path, so src/a.sv shows as a.sv.
		return new File(filePath).getName();
	}

	public ICElement getParent() {
		return parent;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof EcMissingFile && filePath.equals(((EcMissingFile) other).filePath);
	}

	@Override
	public int hashCode() {
		return filePath.hashCode();
	}
}
