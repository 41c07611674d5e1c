package com.raltetor.svassist.ui.propertytester;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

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

	private static EvaluationResult test(String property, Object receiver) throws Exception {
		return new TestExpression("com.raltetor.svassist", property, null, null, true)
				.evaluate(new EvaluationContext(null, receiver));
	}

	@Test
	void resourceLinkedTellsLinkedFromLocalFiles() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("linked");
		project.create(null);
		project.open(null);
		File outside = Files.createTempFile("top", ".sv").toFile();
		IFile linked = project.getFile("top.sv");
		linked.createLink(new Path(outside.getAbsolutePath()), IResource.NONE, null);
		IFile local = project.getFile("local.sv");
		local.create(new java.io.ByteArrayInputStream("module local; endmodule\n".getBytes()), true, null);

		assertEquals(EvaluationResult.TRUE, test("isLinked", linked));
		assertEquals(EvaluationResult.FALSE, test("isLinked", local));
		project.delete(true, null);
	}
}
