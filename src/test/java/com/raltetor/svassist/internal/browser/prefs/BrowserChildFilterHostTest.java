/*
 * Runs BrowserChildFilter.filter over four elements of three types (two modules, a package, a
 * class) under different ElementTypeSetting lists and name patterns. Each test checks which
 * elements survive and in what order. The type settings are wrapped in an ElementIndex. The third
 * test sets patterns through BrowserFilterUtils under the same key it then passes to filter.
 */
package com.raltetor.svassist.internal.browser.prefs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.browserprefs.ElementIndex;
import com.raltetor.svassist.browserprefs.ElementTypeSetting;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.EcElementWrraper;
import com.raltetor.svassist.core.model.EcGroupingContainer;
import com.raltetor.svassist.internal.browser.filter.BrowserFilterUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.junit.jupiter.api.Test;

/** The settings and name filter a browser applies to the children of a node. */
class BrowserChildFilterHostTest {

	/**
	 * Only ref, name and type differ between the four elements; the other arguments are the same
	 * for all of them.
	 */
	private static EcElementWrraper unit(long ref, String name, EcElementType type) {
		return new EcElementWrraper(ref, name, type, null, null, 1, 2, null);
	}

	private final EcElementWrraper top = unit(1, "top", EcElementType.MODULE);
	private final EcElementWrraper alu = unit(2, "alu", EcElementType.MODULE);
	private final EcElementWrraper pkg = unit(3, "pkg", EcElementType.PACKAGE);
	private final EcElementWrraper cls = unit(4, "cls", EcElementType.CLASS);
	private final Object[] children = { top, alu, pkg, cls };

	@Test
	void typesTheSettingsLeaveOutAreDroppedAndUnsetTypesStay() {
		List<ElementTypeSetting> settings = new ArrayList<ElementTypeSetting>();
		// The two settings differ only in their second flag: false for PACKAGE drops pkg, and true
		// for MODULE keeps top and alu. CLASS has no setting at all, so cls is kept.
		settings.add(new ElementTypeSetting("MODULE", false, true, true));
		settings.add(new ElementTypeSetting("PACKAGE", false, false, true));

		assertArrayEquals(new Object[] { top, alu, cls }, BrowserChildFilter.filter(null, children, new ElementIndex(settings), "kinds", "b"));
	}

	@Test
	void groupedTypesFollowTheOthersInTheirContainer() throws Exception {
		List<ElementTypeSetting> settings = new ArrayList<ElementTypeSetting>();
		// The first flag set to true for MODULE groups the modules: the expected result has the
		// ungrouped pkg and cls first, in their order, and then one EcGroupingContainer holding
		// top and alu.
		settings.add(new ElementTypeSetting("MODULE", true, true, true));

		Object[] filtered = BrowserChildFilter.filter(null, children, new ElementIndex(settings), "grouping", "b");

		assertEquals(3, filtered.length);
		assertArrayEquals(new Object[] { pkg, cls }, new Object[] { filtered[0], filtered[1] });
		assertArrayEquals(new Object[] { top, alu }, ((EcGroupingContainer) filtered[2]).getChildren());
	}

	@Test
	void nameFilterHidesTheNamesItsPatternsMatchAndRefusesABadPattern() throws Exception {
		List<String> regExps = new ArrayList<String>();
		// Splits the comma-separated text into two patterns. By the expected result they act as
		// wildcards: "a*" hides alu and "p?g" hides pkg, leaving top and cls.
		BrowserFilterUtils.collectRegExps("a*, p?g", regExps, "view");
		BrowserFilterUtils.setFilterRegExps("names", regExps.toArray(new String[0]));

		assertArrayEquals(new Object[] { top, cls },
				BrowserChildFilter.filter(null, children, new ElementIndex(new ArrayList<ElementTypeSetting>()), "names", "b"));
		// An unbalanced "(" must be refused with an ExecutionException whose message names the
		// pattern.
		assertTrue(org.junit.jupiter.api.Assertions.assertThrows(ExecutionException.class,
				() -> BrowserFilterUtils.setFilterRegExps("names", new String[] { "(" })).getMessage().contains("("));
	}
}
