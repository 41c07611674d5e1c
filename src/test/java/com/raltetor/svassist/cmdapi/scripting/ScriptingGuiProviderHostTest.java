/*
 * Opens the browser view in the running workbench, then changes it only through the scripting GUI
 * provider, so the asserts check what the script calls did to the view's node tree; it needs a
 * workbench with an active page.
 */
package com.raltetor.svassist.cmdapi.scripting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.raltetor.svassist.core.api.EcScriptingAPIsAccess;
import com.raltetor.svassist.core.api.EcScriptingGUIAPIs;
import com.raltetor.svassist.ui.browsers.EcBrowser;

import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/** Scripts fill a browser view through the GUI provider that the start hands on. */
class ScriptingGuiProviderHostTest {

	@Test
	void scriptsAddNodesUnderTheirParentPathOfANewBrowser() throws Exception {
		String id = "com.raltetor.svassist.views.ecBrowser";
		EcBrowser browser = (EcBrowser) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(id);
		EcScriptingGUIAPIs scripts = EcScriptingAPIsAccess.getUIScriptsProvider();
		scripts.addNode(id, "", "top");
		scripts.addNode(id, "top", "u1");
		// No node has the parent path "none", so this call is expected to add nothing: the root
		// keeps its one child and no "none" node appears.
		scripts.addNode(id, "none", "u2");
		assertEquals("u1", browser.getRoot().getHierChild("top/u1").getName());
		assertEquals(1, browser.getRoot().getChildren().size());
		assertNull(browser.getRoot().getHierChild("none"));
	}
}
