/*
 * Holds the in-memory tree of one virtual folder. Children are added one at a time, in order, and
 * read back as fresh lists, so callers cannot change the held list through them. A file is any
 * child that is not a virtual folder. The recursive listing descends depth first, putting each
 * subfolder's files where the subfolder stands, and hasErrors builds on that listing. Equality
 * uses the name and the parent, not the children.
 */
package com.raltetor.svassist.core.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * A virtual folder of a design project, under the project or another virtual
 * folder, holding files (translation units) and virtual folders.
 */
public class EcVirtualFolder implements IEcVirtualFolder {

	private final String name;
	private final ICElement parent;
	private final EcVirtualFolderType folderType;
	/**
	 * A mixed list of files and folders in the order they were added; duplicates are kept.
	 */
	private final List<Object> children = new ArrayList<Object>();

	public EcVirtualFolder(String name, ICElement parent, EcVirtualFolderType folderType) {
		this.name = name;
		this.parent = parent;
		this.folderType = folderType;
	}

	/**
	 * Adds a file or a folder to the folder's children.
	 */
	public void addChild(Object child) {
		children.add(child);
	}

	public EcVirtualFolderType getFolderType() {
		return folderType;
	}

	public List<Object> getAllChildren() {
		return new ArrayList<Object>(children);
	}

	public List<Object> getFolderOnly() {
		List<Object> folders = new ArrayList<Object>();
		for (Object child : children) {
			if (child instanceof IEcVirtualFolder)
				folders.add(child);
		}
		return folders;
	}

	public List<Object> getFilesInVirtualFolder(boolean recursive) {
		List<Object> files = new ArrayList<Object>();
		for (Object child : children) {
			if (child instanceof IEcVirtualFolder) {
				if (recursive)
					files.addAll(((IEcVirtualFolder) child).getFilesInVirtualFolder(true));
			} else {
				files.add(child);
			}
		}
		return files;
	}

	/**
	 * @return true when a file in the folder or below it has an error marker.
	 */
	public boolean hasErrors() {
		for (Object file : getFilesInVirtualFolder(true)) {
			// Only translation units are checked; any other child counts as having no errors.
			IResource resource = file instanceof ITranslationUnit ? ((ITranslationUnit) file).getResource() : null;
			try {
				// DEPTH_ZERO looks only at the file's own markers. A file that does not exist is
				// skipped, and the first error found ends the search.
				if (resource != null && resource.exists()
						&& resource.findMaxProblemSeverity(IMarker.PROBLEM, true, IResource.DEPTH_ZERO) == IMarker.SEVERITY_ERROR)
					return true;
			} catch (CoreException e) {
				// a file whose markers cannot be read shows no error
			}
		}
		return false;
	}

	public EcElementType getType() {
		return null;
	}

	public String getIconFileName() {
		return "folder.gif";
	}

	public int getElementType() {
		return ICElement.C_CCONTAINER;
	}

	public String getElementName() {
		return name;
	}

	public ICElement getParent() {
		return parent;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof EcVirtualFolder))
			return false;
		EcVirtualFolder folder = (EcVirtualFolder) other;
		// Two folders of the same name under one parent are equal even when their children differ.
		return name.equals(folder.name) && (parent == null ? folder.parent == null : parent.equals(folder.parent));
	}

	@Override
	public int hashCode() {
		return name.hashCode() * 31 + (parent == null ? 0 : parent.hashCode());
	}

	@Override
	public String toString() {
		return name;
	}
}
