/*
 * Evaluates the plug-in's property testers through core expressions, as a test element in
 * plugin.xml would. Each evaluation runs against the current workbench selection or the active
 * editor. The block-diagram test selects, in turn, a file, a module, an entity, a package and
 * nothing. The other test opens a plain text editor on a temporary SystemVerilog file and expects
 * every diagram, feature and exclusion tester to answer FALSE.
 */
package com.raltetor.svassist.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.tests.HostSupport;

import java.io.File;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.TestExpression;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;

/** The testers that enable the visualization and feature commands, evaluated as plugin.xml registers them. */
class VisualizationTestersHostTest {

	private static EvaluationResult test(String property) throws Exception {
		// Tests the property in namespace com.raltetor.svassist, with no arguments, a null
		// expected value and forced plug-in activation. The context's default variable is a bare
		// Object, so the result changes only with the workbench state.
		return new TestExpression("com.raltetor.svassist", property, null, null, true)
				.evaluate(new EvaluationContext(null, new Object()));
	}

	private static IEcElement unit(String project, EcElementType type) {
		// Returns the first top-level element of the project with the given type; the test fails
		// when there is none.
		for (Object unit : EcModelNative.getInstance().getProjectEcChildren("", project))
			if (((IEcElement) unit).getType() == type)
				return (IEcElement) unit;
		throw new AssertionError(type + " not found");
	}

	@Test
	void blockDiagramsAreOfferedForHdlFilesAndTheirModulesAndEntitiesOnly() throws Exception {
		// top.sv holds module top and package pkg, and alu.vhd holds entity alu, so one project
		// yields a module, a package and an entity.
		File folder = HostSupport.designProject("block_diagram", "top.sv", "module top;\n  alu u_alu();\nendmodule\n"
				+ "package pkg;\nendpackage\n", "alu.vhd", "entity alu is\nend alu;\narchitecture rtl of alu is\nbegin\nend rtl;\n");

		HostSupport.select(EcCoreUtilities.getTranslationUnit("block_diagram", new File(folder, "top.sv").getPath()));
		assertEquals(EvaluationResult.TRUE, test("visualizeBlockDiagram"));
		HostSupport.select(unit("block_diagram", EcElementType.MODULE));
		assertEquals(EvaluationResult.TRUE, test("visualizeBlockDiagram"));
		HostSupport.select(unit("block_diagram", EcElementType.ENTITY));
		assertEquals(EvaluationResult.TRUE, test("visualizeBlockDiagram"));
		HostSupport.select(unit("block_diagram", EcElementType.PACKAGE));
		assertEquals(EvaluationResult.FALSE, test("visualizeBlockDiagram"));
		// An empty selection, which must also give FALSE.
		HostSupport.select();
		assertEquals(EvaluationResult.FALSE, test("visualizeBlockDiagram"));
		HostSupport.closeDesignProject("block_diagram");
	}

	/**
	 * The netlist and UML diagram testers ask the active editor, when it is a diagram; a text editor on a design file
	 * is none. The feature tester asks the licence check, which refuses every feature; whether files are excluded is
	 * known once the file menu, whose entries are hidden, is built.
	 */
	@Test
	void theDiagramFeatureAndExclusionTestersTellFalseOverATextEditor() throws Exception {
		// A temporary file outside any project, opened through a file store, so the active editor
		// is a text editor and not a diagram.
		File file = File.createTempFile("top", ".sv");
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IDE.openEditorOnFileStore(page, EFS.getLocalFileSystem().getStore(file.toURI()));

		for (String property : new String[] { "visHideUnHide", "visSelection", "umlHasHiddenObjects", "umlVis", "featureHidden",
				"fileExcluded" })
			assertEquals(EvaluationResult.FALSE, test(property), property);
		// Passing false closes the editors without asking to save.
		page.closeAllEditors(false);
	}
}
