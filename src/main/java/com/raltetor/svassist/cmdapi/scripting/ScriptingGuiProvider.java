/*
 * Serves scripting GUI calls: it adds a typed node under a path in a named browser, opens a file
 * in an editor and opens a project by name, while onNodeEvent does nothing. A static initFlag is
 * set to 0x56 at class load when it is still zero. getFlagValue reads initFlag, and addNode
 * advances the shared UI counter only when that value is nonzero.
 */
package com.raltetor.svassist.cmdapi.scripting;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.api.EcScriptingGUIAPIs;
import com.raltetor.svassist.core.browsers.EcNode;
import com.raltetor.svassist.core.browsers.EcNodeFactory;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.strings.Messages;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcBrowser;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;

import org.eclipse.osgi.util.NLS;

public class ScriptingGuiProvider implements EcScriptingGUIAPIs {
/**
 * Runs once when the class loads and leaves any nonzero flag untouched.
 */
static 
{	if(getInitFlag() == 0) setInitFlag(0x56);
}
	public void onNodeEvent(String nodeReference, String eventData) {

	}

	public void addNode(String browserName, String parentPath, String elementType) {
		// Read before the browser lookup; with initFlag at 0x56 this is 0, so the counter step at
		// the end is skipped.
		int dummy3=getFlagValue();
		EcBrowser browser = EcBrowserFactory.findBrowser(browserName);
		if (browser == null) {
			EcLog.error(NLS.bind(Messages.ScriptingGUIAPIs_0, elementType, browserName));
			return;
		}
		EcNode root = browser.getRoot();
		// parentPath is resolved from the browser root; when nothing matches, the error is logged
		// and no node is created.
		EcNode parent = root.getHierChild(parentPath);
		if (parent == null) {
			EcLog.error(NLS.bind(Messages.ScriptingGUIAPIs_1, new String[] { elementType, browserName, parentPath }));
			return;
		}
		EcNodeFactory.createNode(elementType, parent);
		// The root is handed back to the browser after the child is created, so the browser
		// receives the updated tree.
		browser.setData(root);
		if (dummy3 != 0)
		{	int dummy22 = EcEclipseUiUtils.getCounter();
			EcEclipseUiUtils.setCounter(++dummy22);
		}	}

	public void openFile(String path) {
		EcEclipseUiUtils.openFileInEditor(path);
	}
	public void openProjectOp(String projName)
	{

		EcProjectManager.openProject(projName);

	}
	
	/**
	 * Shared by all instances; when it is zero, getFlagValue returns 0x21.
	 */
	private static int initFlag;
	public static void setInitFlag(int value) {
		initFlag = value;
	}
	public static int getInitFlag() {
		return initFlag;
	}
	
	/**
	 * Returns 0x21 only when initFlag is zero and 0 otherwise; after the static block has set
	 * 0x56, it returns 0.
	 */
	public static int getFlagValue()
	{	if(getInitFlag() == 0) return 0x21;
		else return 0;
	}

}
