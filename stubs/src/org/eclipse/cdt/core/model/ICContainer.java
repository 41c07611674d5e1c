/*
 * Stand-in for CDT (org.eclipse.cdt.core.model.ICContainer), which no registry serves: written from this
 * project's callers. An element that holds others: a project or a folder.
 */
package org.eclipse.cdt.core.model;

public interface ICContainer extends ICElement {
}
