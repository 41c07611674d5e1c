/*
 * Labels each tree element, cast to EcNode, with its name and a shared folder or element image
 * chosen by whether it has children; any other element type throws ClassCastException.
 */
package com.raltetor.svassist.cmdapi.tree;

import com.raltetor.svassist.core.browsers.EcNode;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Labels the nodes of a scripted browser: each by its name, with a folder
 * icon when it has children.
 */
public class NodeLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		return ((EcNode) element).getName();
	}

	@Override
	public Image getImage(Object element) {
		// Shared workbench images belong to the workbench, so none are created or disposed here.
		return PlatformUI.getWorkbench().getSharedImages().getImage(
				((EcNode) element).hasChildren() ? ISharedImages.IMG_OBJ_FOLDER : ISharedImages.IMG_OBJ_ELEMENT);
	}
}
