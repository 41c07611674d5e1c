/*
 * Runs the browser tool bar's commands and actions with the project explorer as the active view,
 * on one project made before all tests and deleted with its content after them. Commands are
 * executed by id after selecting the project. Results are read from the explorer's viewer, from
 * BrowserFilterUtils and BrowserItemPrefs, and by reflection from private fields of the
 * EcModelNative singleton. Some checks read state kept across runs: the filter rule that was last
 * clicked, and the engine's map of settings by view.
 */
package com.raltetor.svassist.ui.commands.browserToolBar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.browserprefs.BrowserItemPrefs;
import com.raltetor.svassist.browserprefs.ElementTypeSetting;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.internal.browser.filter.BrowserFilterUtils;
import com.raltetor.svassist.tests.HostSupport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The browser tool bar's commands and actions, with the project explorer active. No browser view can be created (its
 * tool bar's last command id is hidden), so what needs an active browser is limited by that id.
 */
class BrowserToolBarHostTest {

	/**
	 * Shared by all tests, set in design and deleted with its content in close.
	 */
	static IProject project;

	@BeforeAll
	static void design() throws Exception {
		project = HostSupport.project("tool_bar", HostSupport.TOP_AND_ALU);
	}

	@AfterAll
	static void close() throws Exception {
		project.delete(true, null);
	}

	/** What the engine keeps of the general settings it was sent, by browser. */
	@SuppressWarnings("unchecked")
	static Map<String, Map<String, String>> engineSettings() throws Exception {
		// Reflection reads the private browserSettings field; if it is renamed, getDeclaredField
		// throws and the caller fails. The map returned is the engine's own, so removing from it
		// changes the engine's state.
		Field settings = EcModelNative.class.getDeclaredField("browserSettings");
		settings.setAccessible(true);
		return (Map<String, Map<String, String>>) settings.get(EcModelNative.getInstance());
	}

	@Test
	void expandAndCollapseAllLeaveAViewThatIsNoBrowser() throws Exception {
		HostSupport.select(project);
		CommonViewer viewer = ((CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(IPageLayout.ID_PROJECT_EXPLORER)).getCommonViewer();
		// Starting collapsed gives a known state; the expand command must then leave the project
		// collapsed.
		viewer.collapseAll();
		HostSupport.execute("ExpandAllinBrowserCmd", null);
		assertFalse(viewer.getExpandedState(project));
		// The reverse check: with one level expanded, the collapse command must leave the project
		// expanded.
		viewer.expandToLevel(project, 1);
		HostSupport.execute("CollapseAllinBrowserCmd", null);
		assertTrue(viewer.getExpandedState(project));
	}

	@Test
	void filterTypesKeepsTheClickedRuleForTheActiveView() throws Exception {
		HostSupport.select(project);
		// The clicked text holds two space-separated patterns. The kept expressions must match
		// alu_core and u1, which the raw text alu* read as a regular expression would not, so the
		// wildcards come back converted.
		HostSupport.click("FilterTypesCmd", "alu* u?");
		HostSupport.execute("FilterTypesCmd", null);

		List<String> kept = new ArrayList<String>();
		BrowserFilterUtils.collectRegExps(null, kept, "");
		assertEquals(2, kept.size(), "a run with no rule keeps the last one: " + kept);
		assertTrue("alu_core".matches(kept.get(0)));
		assertTrue("u1".matches(kept.get(1)));
	}

	@Test
	void groupUngroupSetsTheGroupingOfEveryTypeOfTheActiveView() throws Exception {
		HostSupport.select(project);
		// Two runs in a row, each checked against the command's static enabled flag for every
		// filtered element type.
		for (int run = 0; run < 2; run++) {
			HostSupport.execute("GroupUngroupCmd", null);
			for (ElementTypeSetting type : BrowserItemPrefs.getSettings("").getFilteredElements())
				assertEquals(GroupUngroupCmd.enabled, type.isGrouped(), type.getName());
		}
	}

	@Test
	void theToolBarActionsSendTheirSettingToTheEngineForTheActiveView() throws Exception {
		HostSupport.select(project);
		// The engine's entry for the explorer is removed first, so the containsKey check below
		// proves the actions sent settings again.
		engineSettings().remove(IPageLayout.ID_PROJECT_EXPLORER);
		for (BrowserFilterAction action : new BrowserFilterAction[] { new ShowAvmOvmObjectsAction(), new ShowExternalMembersAction(),
				new ShowMethodsAction(), new ShowNonPublicMembersAction(), new ShowObjectHandlesAction(),
				new ShowStaticMembersAction(), new ShowVirtualMembersAction() }) {
			action.setChecked(true);
			action.run();
		}
		assertTrue(engineSettings().containsKey(IPageLayout.ID_PROJECT_EXPLORER));

		ShowAvmOvmClassesAction classes = new ShowAvmOvmClassesAction();
		Field shown = EcModelNative.class.getDeclaredField("avmOvmClassesShown");
		shown.setAccessible(true);
		// Each checked state must leave avmOvmClassesShown as its opposite: checked true gives
		// false, checked false gives true.
		for (boolean checked : new boolean[] { true, false }) {
			classes.setChecked(checked);
			classes.run();
			assertEquals(!checked, shown.get(EcModelNative.getInstance()));
		}
	}
}
