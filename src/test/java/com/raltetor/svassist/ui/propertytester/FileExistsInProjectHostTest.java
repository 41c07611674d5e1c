/*
 * Creates a workspace project with three files, registers it with the native engine, and adds only
 * top.sv and alu.sv. The fileExistsInProject tester is then evaluated through the expression
 * framework with each file as receiver. A file never added, or one removed from the engine, tests
 * false. The engine project is closed before the workspace project is deleted.
 */
package com.raltetor.svassist.ui.propertytester;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.raltetor.svassist.core.dll.EcUtilsNative;
import com.raltetor.svassist.core.jni.EcProjectNative;

import java.io.ByteArrayInputStream;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.TestExpression;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;

/** The file tester as plugin.xml registers it, over the files the HDL engine holds for a project. */
class FileExistsInProjectHostTest {

	private static IFile create(IProject project, String name, String text) throws Exception {
		IFile file = project.getFile(name);
		// true forces creation even if the workspace is out of sync with the file system.
		file.create(new ByteArrayInputStream(text.getBytes()), true, null);
		return file;
	}

	private static EvaluationResult fileExistsInProject(IFile file) throws Exception {
		// No arguments and a null expected value. The last argument forces the tester's plugin to
		// activate, and the file is the default variable the tester receives.
		return new TestExpression("com.raltetor.svassist", "fileExistsInProject", null, null, true)
				.evaluate(new EvaluationContext(null, file));
	}

	@Test
	void onlyTheFilesTheProjectHoldsExistInIt() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("files_in_engine");
		project.create(null);
		project.open(null);
		IFile top = create(project, "top.sv", "module top;\n  alu u_alu (.a(a));\nendmodule\n");
		IFile alu = create(project, "alu.sv", "module alu(input a);\nendmodule\n");
		IFile scratch = create(project, "scratch.sv", "module scratch;\nendmodule\n");
		EcProjectNative engine = EcProjectNative.getInstance();
		engine.createProject(project.getName(), project.getLocation().toOSString());
		EcUtilsNative tcl = EcUtilsNative.getInstance();
		// Paths are converted to Tcl form before being added, whereas removeFiles below is given
		// the plain location string.
		engine.reorderAndAddExistingFiles(project.getName(), new String[] {
				tcl.convertValueToTclFormat(top.getLocation().toString()), tcl.convertValueToTclFormat(alu.getLocation().toString()) },
				null);

		assertEquals(EvaluationResult.TRUE, fileExistsInProject(top));
		assertEquals(EvaluationResult.TRUE, fileExistsInProject(alu));
		assertEquals(EvaluationResult.FALSE, fileExistsInProject(scratch));
		// After removal, the tester must report alu as no longer in the project.
		engine.removeFiles(project.getName(), new String[] { alu.getLocation().toString() });
		assertEquals(EvaluationResult.FALSE, fileExistsInProject(alu));

		engine.closeProject(project.getName());
		project.delete(true, null);
	}
}
