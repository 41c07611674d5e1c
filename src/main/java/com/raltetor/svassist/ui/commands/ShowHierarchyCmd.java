/*
 * Shows the hierarchy of a native tree node, taken from the selected tree node in the event or,
 * when that reference is 0, from the selected design element. The fallback unwraps an element
 * wrapper only when it reports a VHDL element type, needs a design element with a lightweight tree
 * node and a URI, and asks the native model for the node matching the built key, the URI and the
 * numeric element type. Any missing piece ends the command with null, and a reference that stays 0
 * shows nothing.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.base.model.elements.DesignElement;
import com.raltetor.svassist.internal.hdl.model.ElementKeyBuilder;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.lightweightmodel.LWEObject;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.EcElementWrraper;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 *
 * Shows the hierarchy of the selected tree node or design element.
 *
 */
public class ShowHierarchyCmd extends EcBrowserCmd {

	@Override
	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor)
			throws ExecutionException {
		long treeRef = getSelectedNodeRef(event);

		if (treeRef == 0) {
			Object obj = EcEclipseUiUtils.getSelectedIEcElement();
			if (obj instanceof EcElementWrraper) {
				// A wrapped element that is not of VHDL type ends the command here instead of
				// being unwrapped.
				if (!((EcElementWrraper) obj).isVHDLElementType()) {
					return null;
				}
				obj = ((EcElementWrraper) obj).getObject();
			}

			if (!(obj instanceof DesignElement)) {
				return null;
			}

			DesignElement designElem = (DesignElement) obj;
			LWEObject lWObj = designElem.getXTextRefTreeNode();
			if (lWObj == null) {
				return null;
			}

			String uri = lWObj.getURI();
			if (uri == null) {
				return null;
			}

			String key = ElementKeyBuilder.buildKey(designElem);
			treeRef = EcModelNative.getInstance().getTreeNodeRefByURIAndType(
					key, uri, EcElementType.getTypeInt(designElem.getType()));

		}
		if (treeRef != 0) {
			EcModelNative.getInstance().showHierarchyOfTreeNode(treeRef);
		}
		return null;
	}
}
