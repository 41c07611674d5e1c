/*
 * Evaluates the plugin's property testers through TestExpression, with the receiver as the
 * context's default variable and an optional expected value. The tests build linked and local
 * files, design and plain projects, folders and C model elements. They change the workbench
 * selection and the set of open design projects, then check each tester's result. Every project a
 * test creates is closed or deleted at the end.
 */
package com.raltetor.svassist.ui.propertytester;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.tests.HostSupport;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.core.model.CModelManager;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.TestExpression;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

/** The property testers, evaluated through the expression framework as plugin.xml registers them. */
class PropertyTestersHostTest {

	/**
	 * Overload for testers that compare with no value: the expected value is null.
	 */
	private static EvaluationResult test(String property, Object receiver) throws Exception {
		return test(property, receiver, null);
	}

	/**
	 * Forces activation of the tester's plugin so it answers rather than being left unevaluated.
	 */
	private static EvaluationResult test(String property, Object receiver, Object expected) throws Exception {
		return new TestExpression("com.raltetor.svassist", property, null, expected, true)
				.evaluate(new EvaluationContext(null, receiver));
	}

	@Test
	void resourceLinkedTellsLinkedFromLocalFiles() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("linked");
		project.create(null);
		project.open(null);
		File outside = Files.createTempFile("top", ".sv").toFile();
		IFile linked = project.getFile("top.sv");
		// The link targets a temporary file outside the workspace; the local file is created in
		// the project.
		linked.createLink(new Path(outside.getAbsolutePath()), IResource.NONE, null);
		IFile local = project.getFile("local.sv");
		local.create(new java.io.ByteArrayInputStream("module local; endmodule\n".getBytes()), true, null);

		assertEquals(EvaluationResult.TRUE, test("isLinked", linked));
		assertEquals(EvaluationResult.FALSE, test("isLinked", local));
		project.delete(true, null);
	}

	@Test
	void theDesignProjectTestersTellItsFilesFromOthers() throws Exception {
		File folder = HostSupport.designProject("testers", HostSupport.TOP_AND_ALU);
		IProject design = EcProjectManager.getProjectHandle("testers");
		IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject("testers_plain");
		plain.create(null);
		plain.open(null);
		IFile notes = HostSupport.file(plain, "notes.sv", "module notes;\nendmodule\n");
		plain.getFolder("rtl").create(true, true, null);
		ITranslationUnit top = EcCoreUtilities.getTranslationUnit("testers", new File(folder, "top.sv").getPath());

		assertEquals(EvaluationResult.TRUE, test("translationUnitExistsInProject", top));
		// The C element for a file of a plain project, which has no design project behind it.
		assertEquals(EvaluationResult.FALSE, test("translationUnitExistsInProject", CModelManager.getDefault().create(notes)));
		// the project file of a design project is writable; a plain project has none
		assertEquals(EvaluationResult.TRUE, test("writableProject", design));
		assertEquals(EvaluationResult.FALSE, test("writableProject", notes));
		// containerName compares the folder's name with the expected value: "rtl" matches, "src"
		// does not.
		assertEquals(EvaluationResult.TRUE, test("containerName", CModelManager.getDefault().create(plain.getFolder("rtl")), "rtl"));
		assertEquals(EvaluationResult.FALSE, test("containerName", CModelManager.getDefault().create(plain.getFolder("rtl")), "src"));

		// validSelection depends on the workbench selection: true with the design project
		// selected, false with nothing selected.
		HostSupport.select(design);
		assertEquals(EvaluationResult.TRUE, test("validSelection", design));
		HostSupport.select();
		assertEquals(EvaluationResult.FALSE, test("validSelection", design));
		// two open design projects are not the single one the tester looks for
		HostSupport.designProject("testers_second", "b.sv", "module b;\nendmodule\n");
		assertEquals(EvaluationResult.FALSE, test("openedProjects", design));
		HostSupport.closeDesignProject("testers_second");
		// design projects that earlier tests left open
		for (String left : EcProjectManager.getAllOpenProjects())
			if (!left.equals("testers"))
				EcProjectManager.closeProject(EcProjectManager.getCProject(left));
		assertEquals(EvaluationResult.TRUE, test("openedProjects", design));

		HostSupport.closeDesignProject("testers");
		plain.delete(true, null);
	}

	/**
	 * These testers compare with a property name or value that is hidden (blank): no property that plugin.xml can name
	 * reaches the engine, so each tells false.
	 */
	@Test
	void theTestersOfHiddenPropertiesTellFalse() throws Exception {
		HostSupport.designProject("testers_hidden", "top.sv", "module top;\nendmodule\n");
		IProject design = EcProjectManager.getProjectHandle("testers_hidden");
		HostSupport.select(design);

		// Each expected value stands in for a real property, and every tester still reports false.
		assertEquals(EvaluationResult.FALSE, test("projectProperty", EcProjectManager.getCProject("testers_hidden"), "name"));
		assertEquals(EvaluationResult.FALSE, test("templateProject", design, "true"));
		assertEquals(EvaluationResult.FALSE, test("elementProperty", EcProjectManager.getCProject("testers_hidden"), "MODULE"));
		assertEquals(EvaluationResult.FALSE, test("elementUnderProject", design));
		HostSupport.closeDesignProject("testers_hidden");
	}
}
