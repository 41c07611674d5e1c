/*
 * Builds each page the way the workbench does, by finding its class among the extensions of a
 * registry point and instantiating it from there, then renders it on a shell made for each test
 * and disposed afterwards. The groups page is driven by clicking its check boxes and calling
 * performOk, the resource info page by setting an element and reading its text fields, and the
 * preference initializer by running initializeDefaultPreferences after the fields factory has been
 * cleared. Each test ends by resetting the store keys, log level or project it touched.
 */
package com.raltetor.svassist.ui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.prefs.ui.EcPreferencesUiUtils;
import com.raltetor.svassist.browserprefs.BrowserItemPrefs;
import com.raltetor.svassist.browserprefs.ElementTypeSetting;
import com.raltetor.svassist.common.ui.table.CustomTableComposite;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.prefs.fields.PreferenceFieldsFactory;
import com.raltetor.svassist.tests.HostSupport;
import com.raltetor.svassist.ui.EcUiPlugin;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The project explorer's groups page, the resource property page and the preference initializer, as plugin.xml joins them. */
class ExplorerAndResourcePagesHostTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own shell;
	 * Display.getCurrent is non-null only on the UI thread, so the tests must run there.
	 */
	private final Shell shell = new Shell(Display.getCurrent());

	@AfterEach
	void close() {
		shell.dispose();
	}

	/**
	 * Matches the extension's class attribute exactly against the type's full name;
	 * createExecutableExtension instantiates the first match through its plugin, and a type
	 * registered under no element of the point ends the test with an AssertionError.
	 */
	private static Object create(String point, Class<?> type) throws Exception {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(point))
			if (type.getName().equals(element.getAttribute("class")))
				return element.createExecutableExtension("class");
		throw new AssertionError(type.getName() + " is not registered");
	}

	private static void click(Button box, boolean selected) {
		// setSelection fires no event, so Selection is sent by hand to run the listeners a user's
		// click would.
		box.setSelection(selected);
		box.notifyListeners(SWT.Selection, null);
	}

	private ProjectExplorerGroupsPreferencePage openGroupsPage() throws Exception {
		ProjectExplorerGroupsPreferencePage page = (ProjectExplorerGroupsPreferencePage) create("org.eclipse.ui.preferencePages",
				ProjectExplorerGroupsPreferencePage.class);
		// init comes before createControl, as the workbench calls them.
		page.init(PlatformUI.getWorkbench());
		page.createControl(shell);
		return page;
	}

	@Test
	void theExplorerGroupsPageStoresTheTypesFilteredAndGrouped() throws Exception {
		// the settings of two types for the explorer, whose key parts are hidden (blank)
		IPreferenceStore store = EcUiPlugin.getDefault().getPreferenceStore();
		// Saving two types first gives the page's table rows to show.
		BrowserItemPrefs.saveSettings("", new ElementTypeSetting[] { new ElementTypeSetting("MODULE", true, true, true),
				new ElementTypeSetting("ENTITY", true, true, true) }, false);
		ProjectExplorerGroupsPreferencePage page = openGroupsPage();
		assertTrue(HostSupport.find(shell, CustomTableComposite.class).get(0).getRowCount() > 0);
		List<Button> all = HostSupport.find(shell, Button.class);
		// the "all" check boxes below the table: filter every type, then group every type
		click(all.get(0), true);
		click(all.get(1), true);
		// After both "all" boxes are set, performOk must accept and every stored type must read
		// back as filtered and grouped.
		assertTrue(page.performOk());
		assertFalse(BrowserItemPrefs.getSettings("").getElements().isEmpty());
		for (ElementTypeSetting type : BrowserItemPrefs.getSettings("").getElements())
			assertTrue(type.isFiltered() && type.isGrouped(), type.getName());

		store.setToDefault("MODULE");
		store.setToDefault("ENTITY");
	}

	@Test
	void theResourcePageShowsThePathAndLocationOfAFileAndTheTargetOfALink() throws Exception {
		IProject project = HostSupport.project("resource_page", "top.sv", "module top;\n  alu u_alu();\nendmodule\n");
		File outside = Files.createTempFile("alu", ".vhd").toFile();
		IFile linked = project.getFile("alu.vhd");
		linked.createLink(new Path(outside.getPath()), IResource.NONE, null);

		List<String> shown = new ArrayList<String>();
		// A new page is created on the same shell for each file, and that shell keeps the earlier
		// page, so the collected texts hold the fields of both pages.
		for (IFile file : new IFile[] { project.getFile("top.sv"), linked }) {
			IWorkbenchPropertyPage page = (IWorkbenchPropertyPage) create("org.eclipse.ui.propertyPages", FileBrowserResourceInfoPage.class);
			page.setElement(file);
			page.createControl(shell);
			for (Text text : HostSupport.find(shell, Text.class))
				shown.add(text.getText());
		}
		// The file's workspace path, its location on disk and the link's target outside the
		// workspace must each appear.
		assertTrue(shown.contains("/resource_page/top.sv"), shown.toString());
		assertTrue(shown.contains(project.getFile("top.sv").getLocation().toOSString()), shown.toString());
		assertTrue(shown.contains(outside.getPath()), shown.toString());

		// an element that is no resource gets a note and no fields
		Composite other = new Composite(shell, SWT.NONE);
		IWorkbenchPropertyPage page = (IWorkbenchPropertyPage) create("org.eclipse.ui.propertyPages", FileBrowserResourceInfoPage.class);
		// This element adapts to nothing, so it is no resource and cannot be turned into one.
		page.setElement(new IAdaptable() {
			public <T> T getAdapter(Class<T> adapter) {
				return null;
			}
		});
		page.createControl(other);
		assertTrue(HostSupport.find(other, Text.class).isEmpty());
		assertFalse(HostSupport.find(other, Label.class).isEmpty());
		project.delete(true, null);
	}

	/** The initializer, run as the preference service runs it: the log level comes from the store and the pages get their field factory. */
	@Test
	void theInitializerSetsTheLogLevelOfTheStoreAndGivesThePagesTheirFields() throws Exception {
		IPreferenceStore store = EcUiPreferences.getStore();
		// The current log level is kept so it can be put back at the end.
		int level = EcLog.getLogLevel();
		// the key of the log level is hidden (blank)
		store.setValue("", EcLog.Level.WARNING.getLevel());
		// Clearing the factory first makes the later instanceof check prove that the initializer
		// installed it.
		EcPreferencesUiUtils.setPreferencesFieldsFactory(null);

		((AbstractPreferenceInitializer) create("org.eclipse.core.runtime.preferences", EcUiPreferences.class))
				.initializeDefaultPreferences();

		assertEquals(EcLog.Level.WARNING.getLevel(), EcLog.getLogLevel());
		assertTrue(EcPreferencesUiUtils.getPreferencesFieldsFactory() instanceof PreferenceFieldsFactory);
		store.setToDefault("");
		EcLog.setLogLevel(level);
	}
}
