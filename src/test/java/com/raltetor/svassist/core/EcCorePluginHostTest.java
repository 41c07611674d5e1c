/*
 * Builds a workspace project with two files, adds unbound-instance markers through the plugin,
 * checks their attributes, then updates, prunes and removes them step by step. Each step depends
 * on the markers the step before left, and deleting the project at the end takes any remaining
 * markers with it.
 */
package com.raltetor.svassist.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;

/** The markers of the unbound instances report, as the report command and the views handle them. */
class EcCorePluginHostTest {

	@Test
	void reportMarkersCarryTheirAttributesAndAreUpdatedAndRemovedByTypeAndName() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("markers");
		project.create(null);
		project.open(null);
		IFile top = project.getFile("top.sv");
		top.create(new ByteArrayInputStream("module top;\n  alu u1();\n  fifo u2();\nendmodule\n".getBytes()), true, null);
		IFile alu = project.getFile("alu.sv");
		alu.create(new ByteArrayInputStream("module alu;\nendmodule\n".getBytes()), true, null);

		// The asserts read back the line, instance name, unit name and library kind given here,
		// plus the workspace path and project name the plugin adds from the file.
		IMarker u1 = EcCorePlugin.addUnboundInstanceMarker(top, IMarker.PROBLEM, 2, "u1", "alu", "alu is not bound", EcCorePlugin.USER_LIB);
		IMarker u2 = EcCorePlugin.addUnboundInstanceMarker(top, IMarker.TASK, 3, "u2", "fifo", "fifo is not bound",
				EcCorePlugin.EXTERNAL_LIB);
		assertEquals(2, u1.getAttribute(IMarker.LINE_NUMBER, 0));
		assertEquals("u1", u1.getAttribute(EcCorePlugin.NAME_ATTRIBUTE));
		assertEquals("alu", u1.getAttribute(EcCorePlugin.DESIGN_UNIT_NAME));
		assertEquals(EcCorePlugin.EXTERNAL_LIB, u2.getAttribute(EcCorePlugin.LIB_TYPE));
		assertEquals("/markers/top.sv", u1.getAttribute(EcCorePlugin.RESOURCE_PATH_ATTRIBUTE));
		assertEquals("markers", u1.getAttribute(EcCorePlugin.PROJECT_ATTRIBUTE));

		List<IMarker> markers = new ArrayList<IMarker>(List.of(u1, u2));
		// Only markers of type PROBLEM are updated, so the TASK marker u2 gets no status.
		EcCorePlugin.updateMarkersByType(markers, IMarker.PROBLEM, EcCorePlugin.STATUS_ATTRIBUTE, "fixed");
		assertEquals("fixed", u1.getAttribute(EcCorePlugin.STATUS_ATTRIBUTE));
		assertEquals(null, u2.getAttribute(EcCorePlugin.STATUS_ATTRIBUTE));

		// Removes the TASK markers named u2 on top.sv; u1 is a PROBLEM marker and stays.
		EcCorePlugin.removeMarkers(top, "u2", IMarker.TASK);
		assertFalse(u2.exists());
		assertTrue(u1.exists());
		// Takes out of the list the markers that no longer exist, leaving only u1.
		EcCorePlugin.removeInvalidMarkers(markers);
		assertEquals(List.of(u1), markers);

		EcCorePlugin.addUnboundInstanceMarker(alu, IMarker.PROBLEM, 1, "u3", "ram", "ram is not bound", EcCorePlugin.USER_LIB);
		// An empty name removes every PROBLEM marker anywhere below the project, here u1 on top.sv
		// and u3 on alu.sv.
		EcCorePlugin.removeMarkers(project, "", IMarker.PROBLEM);
		assertEquals(0, project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE).length);

		IMarker u4 = EcCorePlugin.addUnboundInstanceMarker(alu, IMarker.PROBLEM, 1, "u4", "ram", "ram is not bound", EcCorePlugin.USER_LIB);
		// Deletes the given markers directly, with no name or type to match.
		EcCorePlugin.deleteMarkers(new IMarker[] { u4 });
		assertFalse(u4.exists());
		project.delete(true, null);
	}
}
