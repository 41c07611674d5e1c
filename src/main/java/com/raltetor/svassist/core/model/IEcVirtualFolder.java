package com.raltetor.svassist.core.model;

import java.util.List;

/**
 * A folder of a design project that exists only in the project's data, not on
 * disk: it holds files of the project and other virtual folders.
 */
public interface IEcVirtualFolder extends IEcElement {

	/**
	 * @return the folders and the files this folder holds directly.
	 */
	List<Object> getAllChildren();

	/**
	 * @return the folders this folder holds directly.
	 */
	List<Object> getFolderOnly();

	/**
	 * @param recursive also the files of the folders below this one
	 * @return the files (translation units) of this folder.
	 */
	List<Object> getFilesInVirtualFolder(boolean recursive);
}
