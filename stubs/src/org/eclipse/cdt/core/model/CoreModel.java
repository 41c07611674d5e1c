/*
 * Stand-in for CDT (org.eclipse.cdt.core.model.CoreModel), which no registry serves: written from this
 * project's callers. The entry to the C model that the stand-in keeps over the workspace's resources.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.internal.core.model.CModelManager;

public class CoreModel {

	private static final CoreModel instance = new CoreModel();

	public static CoreModel getDefault() {
		return instance;
	}

	public ICModel getCModel() {
		return CModelManager.getDefault().getCModel();
	}

	/** The listener hears each change of the workspace's resources from now on. */
	public void addElementChangedListener(IElementChangedListener listener) {
		CModelManager.getDefault().addElementChangedListener(listener);
	}

	public void removeElementChangedListener(IElementChangedListener listener) {
		CModelManager.getDefault().removeElementChangedListener(listener);
	}
}
