/*
 * Creates a workspace project with a SystemVerilog package and a VHDL entity and architecture,
 * registers it with the native engine, and walks the engine's tree from each file down to its
 * units. The engine project must exist and hold the files before any tree lookup, and it is closed
 * in the engine before the workspace project is deleted.
 */
package com.raltetor.svassist.core.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.dll.EcUtilsNative;
import com.raltetor.svassist.core.jni.EcProjectNative;

import java.io.ByteArrayInputStream;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;

/** The design units of a project's files as the browsers get them: under their file and the unit around them. */
class EcElementWrraperHostTest {

	@Test
	void unitsSitUnderTheirFileAndTheUnitAroundThem() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("units_in_files");
		project.create(null);
		project.open(null);
		IFile pkg = project.getFile("pkg.sv");
		pkg.create(new ByteArrayInputStream(("package pkg;\n  class base;\n  endclass\n"
				+ "  class driver extends base;\n  endclass\nendpackage\n").getBytes()), true, null);
		IFile top = project.getFile("top.vhd");
		top.create(new ByteArrayInputStream("entity top is\nend entity;\narchitecture rtl of top is\nbegin\nend rtl;\n".getBytes()),
				true, null);
		EcProjectNative.getInstance().createProject(project.getName(), project.getLocation().toOSString());
		// File paths are put in Tcl form before the engine takes them.
		EcProjectNative.getInstance().reorderAndAddExistingFiles(project.getName(), new String[] {
				EcUtilsNative.getInstance().convertValueToTclFormat(pkg.getLocation().toString()),
				EcUtilsNative.getInstance().convertValueToTclFormat(top.getLocation().toString()) }, null);
		EcModelNative engine = EcModelNative.getInstance();

		// A long handle to the file's node in the engine tree; children are asked for by handle,
		// and the element of a handle through getEcEelementFromTreeNodeRef.
		long pkgFile = engine.getTranslationUnitTreeNodeRef(pkg.getLocation().toString(), project.getName());
		ITranslationUnit unit = (ITranslationUnit) engine.getEcEelementFromTreeNodeRef(pkgFile);
		// The file holds one unit, the package, whose parent is the translation unit of the file
		// itself.
		Object[] inFile = engine.getElementEcChildren("", pkgFile, true);
		assertEquals(1, inFile.length);
		EcElementWrraper pkgUnit = (EcElementWrraper) inFile[0];
		assertSame(unit, pkgUnit.getParent());
		assertEquals(project.getName(), pkgUnit.getCProject().getElementName());
		// Index 1 among the package's children is driver, the class after base.
		EcElementWrraper driver = (EcElementWrraper) engine.getElementEcChildren("", pkgUnit.getRefTreeNode(), true)[1];
		assertEquals(EcElementType.CLASS, driver.getType());
		assertEquals("pkg.driver", driver.getFullPathName());
		// The full path lists the handles from the outer package down to the class itself.
		assertArrayEquals(new Long[] { pkgUnit.getRefTreeNode(), driver.getRefTreeNode() }, EcElementWrraper.getFullPath(driver));
		assertEquals("4", driver.getStartLineNumber());

		Object[] vhdlUnits = engine.getElementEcChildren("",
				engine.getTranslationUnitTreeNodeRef(top.getLocation().toString(), project.getName()), true);
		// The VHDL file's children are the entity then the architecture, so index 1 is the
		// architecture.
		IEcElement architecture = (IEcElement) vhdlUnits[1];
		assertEquals(EcElementType.ARCHITECTURE, architecture.getType());
		// Looking the node up by the architecture's URI and the integer code of its kind gives
		// back the same handle.
		assertEquals(architecture.getRefTreeNode(), engine.getTreeNodeRefByURIAndType("",
				architecture.getXTextRefTreeNode().getURI(), EcElementType.getTypeInt(EcElementType.ARCHITECTURE)));

		EcProjectNative.getInstance().closeProject(project.getName());
		project.delete(true, null);
	}
}
