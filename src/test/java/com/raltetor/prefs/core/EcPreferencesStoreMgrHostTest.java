/*
 * Checks, in a running workspace, how EcPreferencesStoreMgr keeps values per category: the user's
 * store, and a project's scope that falls back to the user's for keys it lacks.
 */
package com.raltetor.prefs.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.raltetor.svassist.ui.EcUiPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;

/** The categories of preferences: the user's, and each project's, which falls back to the user's. */
class EcPreferencesStoreMgrHostTest {

	private final EcPreferencesStoreMgr manager = EcPreferencesStoreMgr.getInstance();
	private final String user = PluginConstants.getUserPrefName();

	@Test
	void projectSettingsAreKeptInTheProjectAndFallBackToTheUsers() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("prefsProject");
		project.create(null);
		project.open(null);
		try {
			manager.setPreferenceValue("test.simulator", "questa", user);
			// The project value is a list in which braces group words, so getPreferenceValues
			// gives three entries, with my lib as one.
			manager.setPreferenceValue("test.libraries", "work {my lib} ip", project.getName());

			assertEquals("questa", manager.getPreferenceValue("test.simulator", project.getName()));
			assertArrayEquals(new String[] { "work", "my lib", "ip" },
					manager.getPreferenceValues("test.libraries", project.getName()));
			// Setting a value for the project leaves the user's key unset, which reads as empty.
			assertEquals("", manager.getPreferenceValue("test.libraries", user));
			String qualifier = EcUiPlugin.getDefault().getBundle().getSymbolicName();
			// The value is stored as given, in the project scope node named after the UI plug-in's
			// bundle.
			assertEquals("work {my lib} ip", new ProjectScope(project).getNode(qualifier).get("test.libraries", null));

			manager.setPreferenceValue("test.simulator", "xcelium", project.getName());
			// Once the project has its own value, it wins for the project while the user's value
			// stays.
			assertEquals("questa", manager.getPreferenceValue("test.simulator", user));
			assertEquals("xcelium", manager.getPreferenceValue("test.simulator", project.getName()));
		} finally {
			project.delete(true, null);
		}
	}

	@Test
	void aCategoryThatNamesNoOpenProjectIsTheUsers() {
		assertSame(EcUiPlugin.getDefault().getPreferenceStore(), manager.getPreferenceStore("noSuchProject"));
		assertSame(EcUiPlugin.getDefault().getPreferenceStore(), manager.getPreferenceStore(""));
		assertEquals(0, manager.getPreferenceValues("test.unset", user).length);
	}
}
