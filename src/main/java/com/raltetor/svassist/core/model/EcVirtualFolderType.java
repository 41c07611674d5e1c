/*
 * Names the three kinds of virtual folder; TEMPLATE_Project marks a template project's folder.
 */
package com.raltetor.svassist.core.model;

/**
 * Kinds of virtual folders: a plain folder of the user's, a folder whose files
 * are the sources new files go beside, and the folder of a template project.
 */
public enum EcVirtualFolderType {
	USER, SOURCE, TEMPLATE_Project
}
