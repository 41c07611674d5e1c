/*
 * Hides the sub-hierarchy of the selected object in the browser through the native model. It first
 * tries the selected tree node reference directly. Otherwise it resolves the selected element to a
 * DesignElement, unwrapping a VHDL wrapper if needed, then builds its key and takes its URI. It
 * asks the native model for the matching tree node and hides that. Lock keys read at the start
 * decide where each path returns early.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.lightweightmodel.LWEObject;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.EcElementWrraper;
import com.raltetor.svassist.base.model.elements.DesignElement;
import com.raltetor.svassist.internal.hdl.model.ElementKeyBuilder;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * @brief  Class for 'Hide Hierarchy' command implementation, Hide Hierarchy button
 * is used to hide sub hierarchy for selected object
 *
 */
public class HideHierarchyCmd extends EcBrowserCmd {

	
	/**
	 *  Execute method, retrieve relevant selections and send hide hierarchy command
	 * to EcModelNative object
	 */
	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException {
		int[] locks = EcProjectBaseCmd.getLockKeys();
		// A reference of 0 means no tree node is selected.
		long treeNodeRef = getSelectedNodeRef(event);
			if (treeNodeRef != 0) {
				EcModelNative.getInstance().hideHierarchyOfTreeNode(treeNodeRef);
			
				// With no lock keys set, the direct hide ends the command; otherwise execution
				// falls through to the element lookup.
				if (locks == null)
	                    return null;
	        }
	        ICElement element = EcEclipseUiUtils.getSelectedIEcElement();
	        if (!(element instanceof DesignElement)) {
	            // Only wrappers of VHDL element types are unwrapped; any other selection ends the
	            // command.
	            if (!(element instanceof EcElementWrraper))
	                return null;
	            EcElementWrraper wrap = (EcElementWrraper) element;
	            if (!wrap.isVHDLElementType())
	                return null;
	            element = wrap.getObject();
	            // With lock keys set, the unwrapped element is not used further.
	            if (locks != null)
	                return null;
	        }
	        if (element == null || !(element instanceof DesignElement))
	            return null;
	        DesignElement designElement = (DesignElement) element;
	        String hdlKey = ElementKeyBuilder.buildKey(designElement);
	        LWEObject obj = designElement.getXTextRefTreeNode();
	        // The lookup needs the reference node's URI, so a missing node or URI ends the
	        // command.
	        if (obj == null)
	            return null;
	        String uri = obj.getURI();
	        if (uri == null)
	            return null;
	        // The key, URI and numeric element type together select the tree node.
	        treeNodeRef = EcModelNative.getInstance().getTreeNodeRefByURIAndType(hdlKey, uri, EcElementType.getTypeInt(designElement.getType()));
	        // A result of 0 means no matching node was found, so nothing is hidden.
	        if (treeNodeRef != 0)
	            EcModelNative.getInstance().hideHierarchyOfTreeNode(treeNodeRef);
	        return null;
	}

}
