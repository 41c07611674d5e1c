/*
 * Listens to a browser tree's expand and collapse events and makes the affected element the
 * browsers' focused element, together with the tree viewer it came from.
 */
package com.raltetor.svassist.ui.cdt.browsers;

import com.raltetor.svassist.ui.browsers.EcBrowsersUtils;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Makes the element a browser's user expands or collapses the focused element
 * of the browsers, which the commands on the focused element work on.
 */
class EcTreeViewerEventListener implements ITreeViewerListener {

	public void treeExpanded(TreeExpansionEvent event) {
		focus(event);
	}

	public void treeCollapsed(TreeExpansionEvent event) {
		focus(event);
	}

	private static void focus(TreeExpansionEvent event) {
		// Elements that are not ICElement are ignored, so the focus stays where it was.
		if (event.getElement() instanceof ICElement)
			EcBrowsersUtils.setFocusedElement((ICElement) event.getElement(), (TreeViewer) event.getTreeViewer());
	}
}
