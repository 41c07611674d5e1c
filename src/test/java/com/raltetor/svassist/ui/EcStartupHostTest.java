/*
 * Opens a workbench window on the plug-in's perspective, then runs the startup steps by hand, in
 * the order the startup runs them. It checks their effects: the layout is no longer fresh, a
 * hidden default view is shown again, and a browser created beforehand keeps its path. The window
 * is closed in a finally block, so a failed assertion does not leave it open.
 */
package com.raltetor.svassist.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.cmdapi.tree.BrowserManager;
import com.raltetor.svassist.cmdapi.views.ViewLayouts;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;
import com.raltetor.svassist.ui.browsers.EcProblemsView;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;
import org.junit.jupiter.api.Test;

/** The start: the plug-in's perspective lays out its views, and the startup loads the browsers. */
class EcStartupHostTest {

	@Test
	void thePerspectiveLaysOutTheViewsAndTheStartupLoadsTheBrowsersKept() throws Exception {
		IWorkbenchWindow window = PlatformUI.getWorkbench().openWorkbenchWindow("com.raltetor.svassist.perspective",
				ResourcesPlugin.getWorkspace().getRoot());
		try {
			IWorkbenchPage page = window.getActivePage();
			// A perspective just opened counts as a fresh layout; after the startup steps below
			// the same call must answer false.
			assertTrue(EcGUI.isFreshLayout());
			assertNotNull(page.findViewReference(IConsoleConstants.ID_CONSOLE_VIEW));
			// Created before the startup steps; the last assertion reads this browser's
			// description back after they run.
			BrowserManager.createBrowser("Kept", "design", false, false);
			// Hiding the problems view lets the assertion below show that the default views step
			// opens it again.
			page.hideView(page.findViewReference(ViewLayouts.PROBLEMS));

			// what the startup runs, once the workbench is up
			EcBrowserFactory.initBrowsersFactory();
			EcGUI.initializeBrowserState();
			EcGUI.initCustomViews();
			EcGUI.initDefaultViews();

			assertFalse(EcGUI.isFreshLayout());
			assertInstanceOf(EcProblemsView.class, page.findView(ViewLayouts.PROBLEMS), "a default view, shown again");
			// Once the browsers factory is initialized, exactly six basic view ids are registered.
			assertEquals(6, BrowserManager.getBasicViewsIds().size());
			assertEquals("design", EcBrowserFactory.getBrowsersDescription(EcBrowserFactory.getEclipseID("Kept")).getPath());
		} finally {
			window.close();
		}
	}
}
