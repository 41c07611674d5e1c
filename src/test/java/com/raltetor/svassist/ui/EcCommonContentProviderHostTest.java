/*
 * Checks that the browsers' content provider, asked for the children of the workspace C model,
 * returns only the open design project created as shown. It leaves out a design project created
 * hidden and a plain workspace project. The test builds its own projects and shell and tears them
 * all down at its end.
 */
package com.raltetor.svassist.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.core.project.EcProjectManager;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The browsers' content provider over the workspace's C model, as the browsers create it. */
class EcCommonContentProviderHostTest {

	/**
	 * Writes two SystemVerilog files into a fresh temporary folder, with top instantiating sub. It
	 * returns a path under that folder named after the project, which is never created here; the
	 * callers pass that path as the project location.
	 */
	private static File designFolder(String name) throws Exception {
		File folder = Files.createTempDirectory(name).toFile();
		Files.writeString(new File(folder, "top.sv").toPath(), "module top; sub u_sub(); endmodule\n");
		Files.writeString(new File(folder, "sub.sv").toPath(), "module sub; endmodule\n");
		return new File(folder, name);
	}

	@Test
	void rootListsEachShownOpenDesignProjectAsItsOneElement() throws Exception {
		// The last argument is the only difference between the two design projects: true for the
		// one the roots must list, false for the one they must leave out.
		assertTrue(EcProjectManager.internalCreateCerteProject("shownDesign", designFolder("shownDesign").getPath(), "", null, true));
		assertTrue(EcProjectManager.internalCreateCerteProject("hiddenDesign", designFolder("hiddenDesign").getPath(), "", null, false));
		// Made without the design-project call, to show that an open workspace project alone does
		// not become a root.
		IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject("plainProject");
		plain.create(null);
		plain.open(null);
		Shell shell = new Shell();
		EcCommonContentProvider provider = new EcCommonContentProvider(null, new TreeViewer(shell), true);

		Object[] roots = provider.getChildren(CoreModel.getDefault().getCModel());

		assertArrayEquals(new Object[] { EcProjectManager.getCProject("shownDesign") }, roots);
		// assertArrayEquals compares with equals; assertSame further requires the very element
		// that getCProject returns.
		assertSame(EcProjectManager.getCProject("shownDesign"), roots[0], "one element for the project");
		// The cleanup is not in a finally block, so a failed assertion above leaves these projects
		// and the shell in place for later tests.
		provider.removeListner();
		shell.dispose();
		for (String name : new String[] { "shownDesign", "hiddenDesign" })
			EcProjectManager.closeProject(EcProjectManager.getCProject(name));
		plain.delete(true, null);
	}
}
