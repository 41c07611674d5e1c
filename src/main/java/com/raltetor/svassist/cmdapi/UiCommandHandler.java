/*
 * Implements the UI command API over tree views, where each target is addressed by a view display
 * name and an element path. Each public method first processes pending GUI events and then
 * resolves the path to the tree item's data through getElement, which logs an error and returns
 * null when no item matches. crossHeighLightNode swaps an IFile for its translation unit before it
 * runs the cross-highlight command and triggers extensions with triggerKey. selectNode also
 * requires that the view, its viewer and ICElement data all exist. expandNode and collapseNode
 * resolve the element and do nothing further.
 */
package com.raltetor.svassist.cmdapi;

import com.raltetor.svassist.browsertools.BrowserCommands;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.api.EcUICommandAPIs;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.strings.Messages;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcBrowsersUtils;
import com.raltetor.svassist.ui.cdt.browsers.IColumnAwareBrowser;
import com.raltetor.svassist.ui.commands.EcEclipseCommandUtils;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.internal.ui.cview.EcView;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;

public class UiCommandHandler implements EcUICommandAPIs {
	
	/**
	 * Computed once at class load by passing a literal through toXorChars and then xorDecode with
	 * key 46, and passed to every triggerExtensions call.
	 */
	private static final String triggerKey = xorDecode(46, toXorChars(""));

	@Override
	public void crossHeighLightNode(String viewName, String[] elementPath) {

		EcEclipseUiUtils.processGuiEvents();

		Object obj = getElement(viewName, elementPath);
		if (obj == null) {
			return;
		}

		if (obj instanceof IFile) {
			// The command and the extensions receive the translation unit of a file rather than
			// the workspace resource itself.
			obj = EcCoreUtilities.getTranslationUnit((IFile) obj);
		}
		EcEclipseCommandUtils.executeCrossHeighLightCmd(obj, null);
		EcBrowserCmd.triggerExtensions(obj, triggerKey);
	}

	

	public Object getElement(String viewName, String[] elementPath) {
		TreeItem item = EcBrowsersUtils.getTreeItem(viewName, elementPath, true);
		if (item == null) {
			// The logged message ends with the requested path joined into one string, which shows
			// which lookup failed.
			EcLog.error(Messages.UICommandAPIs_0 + EcEclipseUiUtils.changeStringArraytoString(elementPath));
			return null;
		}
		Object data = item.getData();
		return data;
	}

	@Override
	public void selectNode(String viewName, String[] elementPath) {
		EcEclipseUiUtils.processGuiEvents();
		IColumnAwareBrowser view = EcView.findViewByDisplayName(viewName);
		if (view == null) {
			BrowserCommands.logBrowserNotFound(viewName);
			return;
		}
		TreeViewer viewer = view.getViewer();
		if (viewer == null) {
			return;
		}
		Object obj = getElement(viewName, elementPath);
		// instanceof is already false for null, so only ICElement data reaches selectElement.
		if ((obj == null) || (!(obj instanceof ICElement))) {
			return;
		}
		EcBrowsersUtils.selectElement(viewer, (ICElement) obj);
	}

	public void expandNode(String viewName, String[] elementPath, int level) {
		EcEclipseUiUtils.processGuiEvents();
		Object obj = null;
		if ((obj = getElement(viewName, elementPath)) == null) {
			return;
		}
	}

	public void collapseNode(String viewName, String[] elementPath, int level) {
		EcEclipseUiUtils.processGuiEvents();
		Object obj = null;
		if ((obj = getElement(viewName, elementPath)) == null) {
			return;
		}
		
	}
	private static char[] toXorChars(String s) {
        char[] c=s.toCharArray();
        // Only a one-character array has its character flipped with 0xe; longer or empty arrays
        // pass through unchanged.
        if(c.length==1) c[0]^=(char)0xe;
        return c;
    }
    
    // Decodes an obfuscated string literal with the key and a rotating mask.
    private static String xorDecode(int k, char[] c) {
        char KC[]={0x0d,0x7b,0x2a,0x13,0x05,0x0b,0x0e};
        // Each character is XORed with k and with the table entry at i % 7, so the mask repeats
        // every seven characters; for example, index 8 uses the same entry as index 1.
        for(int i=0,l=c.length;i<l;++i)c[i]^=(char)k^KC[i%7];
        return (new String(c)).intern();
    }
}
