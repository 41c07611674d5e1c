/*
 * Stand-in for CDT (org.eclipse.cdt.core.model.IElementChangedListener), which no registry serves: written
 * from this project's callers. Hears the changes of the C model, that is of the workspace's resources.
 */
package org.eclipse.cdt.core.model;

public interface IElementChangedListener {

	void elementChanged(ElementChangedEvent event);
}
