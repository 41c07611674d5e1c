/*
 * Adapts an EcNode tree to a JFace tree viewer by passing children, parent and hasChildren queries
 * straight to EcNode. Every element must be an EcNode, or the casts throw ClassCastException.
 */
package com.raltetor.svassist.cmdapi.tree;

import com.raltetor.svassist.core.browsers.EcNode;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class NodeContentProvider  implements ITreeContentProvider{
	
	@Override
	public Object[] getChildren(Object parentElement) {
		EcNode parentWrapper = ((EcNode) parentElement);
		return parentWrapper.getChildren().toArray();
	}

	@Override
	public Object getParent(Object element) {
		return ((EcNode) element).getParent();
	}

	@Override
	public boolean hasChildren(Object element) {
		return ((EcNode) element).hasChildren();
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The top level is the input's children, so the input node itself is never shown as a row.
		return getChildren(inputElement);
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		
	}

}
