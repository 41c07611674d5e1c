/*
 * Supplies a JFace structured viewer with its rows by casting the viewer input to ItemList and
 * returning that list's array; input changes and disposal need no work.
 */
package com.raltetor.svassist.checklist2;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Holds no state, so one instance can serve any viewer whose input is an ItemList.
 */
public class ItemContentProvider implements IStructuredContentProvider {
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object parent) {
		 // Any other input type throws ClassCastException, and a null parent throws
		 // NullPointerException.
		 return ((ItemList)parent).toArray();
	}
}
