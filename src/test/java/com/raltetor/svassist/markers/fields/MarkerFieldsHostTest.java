/*
 * Runs the unbound instances report on a project whose top module instantiates alu, which a VHDL
 * file provides, and fifo, which nothing provides. It then reads every column of the plug-in's
 * marker content generator for the first marker. The marker row is built by reflection on the
 * workbench's internal MarkerEntry, as the views build their rows. Each field's text is keyed by
 * the field's class name and compared as one map.
 */
package com.raltetor.svassist.markers.fields;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.raltetor.svassist.tests.HostSupport;
import com.raltetor.svassist.ui.commands.UnboundInstancesReportCmd;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.views.markers.MarkerField;
import org.eclipse.ui.views.markers.MarkerItem;
import org.eclipse.ui.views.markers.internal.MarkerSupportRegistry;
import org.junit.jupiter.api.Test;

/**
 * The columns of the plug-in's marker views, created as the marker support creates them for its content generator, on
 * a marker of the unbound instances report. The views name that generator by an id that is hidden, so they fall back
 * to the workbench's problems columns.
 */
class MarkerFieldsHostTest {

	@Test
	void theColumnsShowWhatTheReportKnowsOfTheUnboundInstance() throws Exception {
		HostSupport.designProject("fields", "top.sv", "module top;\n  alu u_alu();\n  fifo u_fifo();\nendmodule\n", "alu.vhd",
				"entity alu is\nend entity;\narchitecture rtl of alu is\nbegin\nend architecture;\n");
		new UnboundInstancesReportCmd().baseExecute("fields", List.of());
		// the row of the marker, as the views make it
		Constructor<?> row = Class.forName("org.eclipse.ui.internal.views.markers.MarkerEntry").getDeclaredConstructor(IMarker.class);
		row.setAccessible(true);
		// Only u_fifo is unbound, since alu is bound to the VHDL entity, so the first marker
		// belongs to that instance.
		MarkerItem entry = (MarkerItem) row.newInstance(UnboundInstancesReportCmd.getUnboundInstancesMarkers(true)[0]);
		Map<String, String> columns = new HashMap<String, String>();
		for (MarkerField field : MarkerSupportRegistry.getInstance().getContentGenDescriptor("com.raltetor.svassist.markers.generator")
				.getAllFields())
			columns.put(field.getClass().getSimpleName(), field.getValue(entry));
		columns.remove("AttributeField"); // it shows an attribute whose name is hidden

		// For this marker LibraryTypeField reads 0 and StatusField is empty; the resource path is
		// the workspace path of top.sv, the file that holds the instance.
		assertEquals(Map.of("DesignUnitField", "fifo", "LibraryTypeField", "0", "NameField", "u_fifo", "ProjectField", "fields",
				"ResourcePathField", "/fields/top.sv", "StatusField", ""), columns);
		// Removes the markers before closing the project they point into.
		UnboundInstancesReportCmd.removeUnboundInstancesMarkers();
		HostSupport.closeDesignProject("fields");
	}
}
