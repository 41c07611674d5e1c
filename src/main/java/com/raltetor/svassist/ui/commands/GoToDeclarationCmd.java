/*
 * Navigates to a declaration, using either the browser node selected in the active view or the
 * selected element. With a nonzero node reference, EcModelNative.goToDeclaration receives the
 * view's strategy id, or a default one, together with the node's full path in the browser. The
 * element route opens a DesignElement through its XText reference tree node, or an
 * EcElementWrraper with its wrapped object. Whether the element route also runs after the node
 * route depends on the lock keys read at the start.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.model.EcElementWrraper;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.base.model.elements.DesignElement;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class GoToDeclarationCmd extends EcBaseNavigateableCmd {

	/**
	 * Decoded once at class load and used when the active view reports no strategy id.
	 */
	static final private String defaultStrategyId = buildString(
			69,
			toXorChars(""));

	@Override
	public Object doExecute(ExecutionEvent event, IProgressMonitor monitor)
			throws ExecutionException {

		// Read once at the start. When it is null, each route returns after its first navigation;
		// otherwise execution continues to the later checks.
		int[] lockKeys = EcProjectBaseCmd.getLockKeys();

		// Get the selected node from the perspective's active view.
		long selectedNodeRef = getSelectedNodeRef(event);
		// A reference of zero means no browser node is selected, so only the element route is
		// tried.
		if (selectedNodeRef != 0) {
			// Get the active view and strategy id.
			String viewStrategyId = EcEclipseUiUtils.getActiveViewStrategyId();
			if (viewStrategyId == null) {
				viewStrategyId = defaultStrategyId;
			}

			// Get selected node full path within the view.
			String[] selectedNodeFullPath = EcEclipseUiUtils.getNodeFullPathinBrowser(viewStrategyId, selectedNodeRef,
					true);

			// Call the command function.
			EcModelNative.getInstance().goToDeclaration(viewStrategyId, selectedNodeFullPath);

			if (lockKeys == null) {
				return null;
			}
		}

		// Get the selected EcElement from the perspective's active view.
		ICElement selectedObj = EcEclipseUiUtils.getSelectedIEcElement();

		// Scenario when the selected node is a design element, or a
		// 'suspended' EcElement.
		if (selectedObj instanceof IEcElement) {
			IEcElement selectedEcElement = (IEcElement) selectedObj;

			// A DesignElement is handled first. The EcElementWrraper check below still runs when
			// lockKeys is non-null.
			if (selectedEcElement instanceof DesignElement) {
				DesignElement designElement = (DesignElement) selectedEcElement;
				try {
					EcEclipseUiUtils.openSelectedNodeInEditor(designElement.getXTextRefTreeNode(), designElement);
					if (lockKeys == null) {
						return null;
					}
				} catch (ExecutionException e) {
					// Rethrows the same exception unchanged, since passThroughException returns
					// its argument.
					throw passThroughException(e);
				}

			}
			if (selectedEcElement instanceof EcElementWrraper) {
				EcElementWrraper selectedELement = (EcElementWrraper) selectedEcElement;
				EcEclipseUiUtils.openSelectedNodeInEditor(selectedELement.getXTextRefTreeNode(), selectedELement.getObject());
			}
		}
		return null;
	}

	private static ExecutionException passThroughException(ExecutionException e) {
		return e;
	}

	/**
	 * Only a one-character input is altered, by XOR with 0x54.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x54;
		}
		return chars;
	}

	/**
	 * Each character is XORed with initialValue XORed with a constant chosen by i % 7, the mask
	 * being reset each step. The result is interned.
	 */
	private static String buildString(int initialValue, char[] bytes) {
		for (int i = 0, mask = initialValue; i < bytes.length; mask = initialValue, ++i) {
			switch (i % 7) {
			case 0:
				mask ^= 0x71;
				break;
			case 1:
				mask ^= 0x4b;
				break;
			case 2:
				mask ^= 0x4d;
				break;
			case 3:
				mask ^= 0x6e;
				break;
			case 4:
				mask ^= 0x34;
				break;
			case 5:
				mask ^= 0x2e;
				break;
			default:
				mask ^= 0x54;
			}
			bytes[i] = (char) (bytes[i] ^ mask);
		}
		return new String(bytes).intern();
	}
}
