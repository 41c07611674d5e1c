/*
 * Shows the browser views and fills their menus on one design project, created before all tests
 * and closed after them. When a view fails to build, the workbench logs the failure and puts an
 * error part in its place. failuresLoggedBy collects the stack traces logged while an action runs,
 * and the tests match them against the method that stopped creation. Menus are filled into
 * throwaway pop-up menus on the active window's shell. Each fill is expected either to stop with
 * an exception at its first item or to add nothing.
 */
package com.raltetor.svassist.ui.browsers;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.cmdapi.views.ViewLayouts;
import com.raltetor.svassist.core.browsers.EcNode;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.tests.HostSupport;
import com.raltetor.svassist.ui.menu.GoToDynamicMenu;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;

import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.internal.ErrorViewPart;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The browsers' views and menus, on a design of a SystemVerilog module that instantiates a VHDL entity. Their menu
 * items run commands whose ids are hidden (blank): the menus are filled up to the first such item.
 */
@SuppressWarnings("restriction")
class BrowserViewsHostTest {

	/**
	 * Shared by all tests; the project lives for the whole class.
	 */
	static final String PROJECT = "browser_views";

	/**
	 * Set once in design and read by the library-menu test to build a library from top.sv.
	 */
	static File folder;

	@BeforeAll
	static void design() throws Exception {
		folder = HostSupport.designProject(PROJECT, HostSupport.TOP_AND_ALU);
	}

	@AfterAll
	static void close() throws Exception {
		HostSupport.closeDesignProject(PROJECT);
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * Each call creates a new menu, which the caller must dispose.
	 */
	static Menu menu() {
		return new Menu(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.POP_UP);
	}

	@Test
	void ecBrowserShowsTheTreeOfNodesItIsGiven() throws Exception {
		// The secondary id nodes keeps this browser apart from other ecBrowser views;
		// VIEW_ACTIVATE brings it to the front.
		EcBrowser browser = (EcBrowser) page().showView("com.raltetor.svassist.views.ecBrowser", "nodes", IWorkbenchPage.VIEW_ACTIVATE);
		// Chains root, shown_top and shown_u_alu through the constructor's second argument; the
		// tree then shows shown_top as its only item, with shown_u_alu beneath it.
		EcNode root = new EcNode("", null);
		new EcNode("shown_u_alu", new EcNode("shown_top", root));
		browser.setName("Design");
		browser.setData(root);

		// The window can hold several trees; the browser's tree is the one whose only item reads
		// shown_top.
		Tree tree = HostSupport.find(browser.getSite().getShell(), Tree.class).stream()
				.filter(t -> t.getItemCount() == 1 && "shown_top".equals(t.getItem(0).getText())).findFirst().get();
		Event expand = new Event();
		expand.item = tree.getItem(0);
		// Sending Expand with the item has the viewer create the item's children, as a user's
		// expansion would, so the child exists for the check below.
		tree.notifyListeners(SWT.Expand, expand);
		assertEquals("Design", browser.getPartName());
		assertEquals("shown_u_alu", tree.getItem(0).getItem(0).getText());
		page().hideView(browser);
	}

	/** The stack traces of the failures that the workbench logs while the action runs. */
	static String failuresLoggedBy(Runnable action) {
		StringWriter traces = new StringWriter();
		// Each logged status that carries an exception has its trace printed into one buffer. The
		// listener is removed in finally, so it never outlives the action.
		ILogListener listener = (status, plugin) -> {
			if (status.getException() != null)
				status.getException().printStackTrace(new PrintWriter(traces));
		};
		Platform.addLogListener(listener);
		try {
			action.run();
		} finally {
			Platform.removeLogListener(listener);
		}
		return traces.toString();
	}

	@Test
	void aGenericBrowserGetsAsFarAsItsToolBarWhoseLastCommandIdIsHidden() throws Exception {
		String failures = failuresLoggedBy(() -> {
			// The call answers null, and the view's part is an error part afterwards.
			assertNull(EcBrowserFactory.createOrBringtoFrontBrowser(null, "Units", "Units", null, null, "design", true, true));
			// Waits 1.5 seconds on a condition that never holds, so the filter's delayed refresh
			// has time to run and log any failure.
			HostSupport.waitFor(() -> false, 1500); // the filter's first refresh, with no pattern, after its delay
		});
		assertInstanceOf(ErrorViewPart.class, page().findView(ViewLayouts.BROWSER + ":Units"));
		// An IllegalArgumentException must be followed, later in the log, by a
		// BrowserActionGroup.fillActionBars frame; (?s) lets .* cross the trace's lines.
		assertTrue(failures.matches("(?s).*" + IllegalArgumentException.class.getName() + ".*\\.BrowserActionGroup\\.fillActionBars.*"), failures);
		// No logged failure may mention EcBrowserFilter, so the delayed refresh itself ran without
		// logging.
		assertFalse(failures.contains("EcBrowserFilter"), failures);
		page().hideView(page().findViewReference(ViewLayouts.BROWSER, "Units"));
	}

	@Test
	void theProjectExplorerAsksAsItIsMadeForAPreferenceNodeUnderAHiddenId() throws Exception {
		page().hideView(page().findViewReference(ViewLayouts.PROJECT_EXPLORER));
		// Hiding the explorer first makes showView build a new one; showView itself does not
		// throw, and the failure reaches only the log.
		String failures = failuresLoggedBy(() -> assertDoesNotThrow(() -> page().showView(ViewLayouts.PROJECT_EXPLORER)));
		assertInstanceOf(ErrorViewPart.class, page().findView(ViewLayouts.PROJECT_EXPLORER));
		assertTrue(failures.matches("(?s).*" + AssertionFailedException.class.getName() + ".*\\.findSubNode.*\\.EcProjectExplorer\\.<init>.*"), failures);
	}

	@Test
	void theNewBrowserAndBrowsersMenusStopAtTheirFirstItem() {
		Menu menu = menu();
		assertThrows(IllegalArgumentException.class, () -> new CreateNewBrowserMenuManager("newBrowser").fill(menu, 0));
		assertThrows(IllegalArgumentException.class, () -> new ViewsContributions("browsers").fill(menu, 0));
		// Both fills throw before adding anything, so the shared menu stays empty.
		assertEquals(0, menu.getItemCount());
		menu.dispose();
	}

	@Test
	void goToListsNothingWithoutADesignElementAndStopsAtTheFirstItemWithOne() throws Exception {
		Menu menu = menu();
		HostSupport.select(EcModelNative.getInstance().getProjectEcChildren("", PROJECT)[0]);
		// With the project's first element selected, the Go To menu throws at its first item; with
		// nothing selected, it adds nothing.
		assertThrows(IllegalArgumentException.class, () -> new GoToDynamicMenu().fill(menu, 0));

		HostSupport.select();
		new GoToDynamicMenu().fill(menu, 0);
		assertEquals(0, menu.getItemCount());
		menu.dispose();
	}

	@Test
	void theContextMenuOfADesignElementStopsAtItsFirstGroupWhoseIdIsHidden() throws Exception {
		Object unit = EcModelNative.getInstance().getProjectEcChildren("", PROJECT)[0];
		// The element's context menu fails with AssertionFailedException, not with the
		// IllegalArgumentException the other menus raise.
		assertThrows(AssertionFailedException.class,
				() -> EcMenuManager.getElementContextMenu(unit, new MenuManager(), page().getActivePart(), 1, ""));

		// the library menu of a file's project lists the project's build libraries
		Constructor<?> libraries = Class.forName(EcMenuManager.class.getName() + "$LibraryMenuItems").getDeclaredConstructor(String.class);
		libraries.setAccessible(true);
		Menu menu = menu();
		((CompoundContributionItem) libraries.newInstance(PROJECT)).fill(menu, 0);
		// With no build library the menu adds nothing; once rtl is made from top.sv, a fresh
		// instance throws at its first item.
		assertEquals(0, menu.getItemCount());
		EcBuildManager.createNewBuildLibrary(PROJECT, "rtl", "", folder.getPath(), new String[] { new File(folder, "top.sv").getPath() }, "", "");
		assertThrows(IllegalArgumentException.class, () -> ((CompoundContributionItem) libraries.newInstance(PROJECT)).fill(menu, 0));
		menu.dispose();
	}
}
