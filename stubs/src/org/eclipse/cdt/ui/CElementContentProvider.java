/*
 * Stand-in for CDT (org.eclipse.cdt.ui.CElementContentProvider), which no registry serves: written from
 * this project's callers. Gives a tree viewer the C model: the workspace's projects, their folders and
 * files; refreshes the viewer when the model changes.
 */
package org.eclipse.cdt.ui;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ElementChangedEvent;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IElementChangedListener;
import org.eclipse.cdt.internal.core.model.CElement;
import org.eclipse.cdt.internal.core.model.CModelManager;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;

/**
 * Gives a tree viewer each CElement's children and, on a model change, refreshes the whole viewer
 * later on its display thread, unlike CDT, which applies the event's delta to just the changed
 * elements.
 */
public class CElementContentProvider implements ITreeContentProvider, IElementChangedListener {

	protected static final Object[] NO_CHILDREN = new Object[0];

	private Viewer viewer;

	@Override
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object element) {
		return element instanceof CElement ? ((CElement) element).getChildren() : NO_CHILDREN;
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof ICElement)
			return ((ICElement) element).getParent();
		if (element instanceof IResource)
			return CModelManager.getDefault().create(((IResource) element).getParent());
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = viewer;
		if (newInput == null)
			CoreModel.getDefault().removeElementChangedListener(this);
		else
			CoreModel.getDefault().addElementChangedListener(this);
	}

	@Override
	public void dispose() {
		CoreModel.getDefault().removeElementChangedListener(this);
	}

	@Override
	public void elementChanged(ElementChangedEvent event) {
		Control control = viewer == null ? null : viewer.getControl();
		if (control == null || control.isDisposed())
			return;
		control.getDisplay().asyncExec(() -> {
			if (!control.isDisposed())
				viewer.refresh();
		});
	}
}
