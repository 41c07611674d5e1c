/*
 * Creates each registered page as the workbench would, sets a value in a widget, and stores the
 * page. A store listener records every property and new value reported during performOk. The test
 * then finds a key by the value it set and reads that key back from the store, so it never needs
 * to know the keys.
 */
package com.raltetor.svassist.ui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The preference pages, created as the workbench creates them from plugin.xml: a value set on the
 * page as the user sets it is in the store once the page is stored.
 */
class PreferencePagesHostTest {

	private final Shell shell = new Shell(Display.getCurrent());
	/**
	 * Property to new value for every change heard during performOk. It is per test instance and
	 * only filled by performOk.
	 */
	private final Map<String, Object> stored = new HashMap<String, Object>();

	@AfterEach
	void close() {
		shell.dispose();
	}

	private IWorkbenchPreferencePage createPage(Class<?> pageClass) throws Exception {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.preferencePages")) {
			if (pageClass.getName().equals(element.getAttribute("class"))) {
				IWorkbenchPreferencePage page = (IWorkbenchPreferencePage) element.createExecutableExtension("class");
				page.init(PlatformUI.getWorkbench());
				page.createControl(shell);
				return page;
			}
		}
		throw new AssertionError(pageClass.getName() + " is not registered");
	}

	/** Performs OK on the page and keeps what its store heard. */
	private IPreferenceStore performOk(IWorkbenchPreferencePage page, IPreferenceStore store) {
		// The new value may not be a String. keyStored compares its String.valueOf, so an Integer
		// 4 matches "4".
		IPropertyChangeListener listener = event -> stored.put(event.getProperty(), event.getNewValue());
		store.addPropertyChangeListener(listener);
		try {
			assertTrue(page.performOk());
		} finally {
			store.removePropertyChangeListener(listener);
		}
		return store;
	}

	/**
	 * Returns the key of the first stored value whose text equals value. With several such keys,
	 * the choice follows HashMap order.
	 */
	private String keyStored(String value) {
		for (Map.Entry<String, Object> change : stored.entrySet()) {
			if (value.equals(String.valueOf(change.getValue()))) {
				return change.getKey();
			}
		}
		throw new AssertionError("the store heard no " + value + " but " + stored);
	}

	/**
	 * Also descends into composites that match type, and appends to found, which it returns.
	 */
	private static <T extends Control> List<T> find(Composite parent, Class<T> type, List<T> found) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				find((Composite) child, type, found);
			}
		}
		return found;
	}

	@Test
	void theLogLevelChosenOnTheLoggingPageIsStored() throws Exception {
		IWorkbenchPreferencePage page = createPage(LoggingPreferencePage.class);
		Combo levels = null;
		for (Combo combo : find(shell, Combo.class, new ArrayList<Combo>())) {
			// The combo with five items is taken as the level list; if more than one has five, the
			// last wins.
			if (combo.getItemCount() == 5) {
				levels = combo;
			}
		}
		assertNotNull(levels);
		levels.select(0);
		// select does not fire an event, so Selection is sent for the page to take the choice. In
		// this test, item 0 must be stored as "4".
		levels.notifyListeners(SWT.Selection, new Event());

		IPreferenceStore store = performOk(page, EcUiPreferences.getStore());

		assertEquals("4", store.getString(keyStored("4")));
	}

	@Test
	void aValueTypedOnTheConsolePageIsStored() throws Exception {
		IWorkbenchPreferencePage page = createPage(ConsolePreferencePage.class);
		List<Text> texts = find(shell, Text.class, new ArrayList<Text>());
		assertTrue(texts.size() > 0);
		// Text.setText sends a Modify event, so no explicit notification is needed for the page to
		// see 250.
		texts.get(0).setText("250");

		IPreferenceStore store = performOk(page, EcUiPreferences.getStore());

		assertEquals("250", store.getString(keyStored("250")));
	}
}
