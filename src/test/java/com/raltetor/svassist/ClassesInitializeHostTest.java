/*
 * Loads every class of the plug-in's own bundle with initialization, collecting those whose static
 * initializer throws, and fails with the list of them and their causes.
 */
package com.raltetor.svassist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.raltetor.svassist.ui.EcUiPlugin;

/** Every class of the plug-in initializes, its hidden strings being blank. */
class ClassesInitializeHostTest {

	@Test
	void everyClassOfThePluginInitializes() {
		Bundle bundle = FrameworkUtil.getBundle(EcUiPlugin.class);
		ClassLoader loader = EcUiPlugin.class.getClassLoader();
		List<String> failed = new ArrayList<String>();
		int loaded = 0;
		for (URL entry : Collections.list(bundle.findEntries("/", "*.class", true))) {
			String path = entry.getPath();
			// findEntries also searches attached fragments, while getEntry looks only in the host
			// bundle, so fragment classes are skipped.
			if (bundle.getEntry(path) == null)
				continue; // a class of a fragment (the tests, the engine stand-ins)
			// E.g. /com/raltetor/svassist/A.class becomes com.raltetor.svassist.A.
			String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
			try {
				// Passing true runs the static initializers, which is what the test checks.
				Class.forName(name, true, loader);
				loaded++;
			} catch (ExceptionInInitializerError e) {
				failed.add(name + ": " + e.getCause());
			} catch (LinkageError | ClassNotFoundException e) {
				// a class that uses one left out of the build
			}
		}
		assertTrue(loaded > 0, "no class found");
		assertEquals(Collections.emptyList(), failed);
	}
}
