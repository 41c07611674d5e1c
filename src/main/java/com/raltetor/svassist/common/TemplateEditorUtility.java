/*
 * Builds the one-line instance statement dropped into an editor. dragStart and dragFinished record
 * in static state whether a drag into a VHDL file is running, and getTemplateDropStatements
 * combines that state with its own flag to choose between the two syntaxes.
 */
package com.raltetor.svassist.common;

import com.raltetor.svassist.core.model.IEcElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the statements that a design unit drops into an editor when it is dragged there from a
 * browser: an instance of the unit, in the language of the editor's file.
 */
public class TemplateEditorUtility {

	/** Whether a unit is being dragged, and into a VHDL file. */
	private static boolean dragging = false;
	/**
	 * Read only while dragging is true, so the value dragFinished leaves has no effect on later
	 * calls.
	 */
	private static boolean vhdlTarget = false;

	public static void dragStart(boolean isVhdlTarget) {
		dragging = true;
		vhdlTarget = isVhdlTarget;
	}

	public static void dragFinished(boolean isVhdlTarget) {
		dragging = false;
		vhdlTarget = isVhdlTarget;
	}

	/**
	 * @param reference the node of the unit in the engine's tree or in the VHDL model; null when
	 *            the unit has none and so no template
	 * @param element the unit
	 * @param level the indentation level of the statements
	 * @param vhdl whether the statements go into a VHDL file (as they do while a unit is dragged
	 *            into one)
	 * @return the lines of the instance, null when the unit has no template
	 */
	public static List<String> getTemplateDropStatements(Object reference, IEcElement element, int level, boolean vhdl) {
		if (reference == null) {
			return null;
		}
		// One tab per level; a level of 0 or below gives no indent.
		StringBuilder indent = new StringBuilder();
		for (int i = 0; i < level; i++) {
			indent.append('\t');
		}
		String name = element.getElementName();
		List<String> statements = new ArrayList<String>();
		// For a unit named "adder" at level 1, the VHDL form is "\tadder_inst : entity
		// work.adder;" and the other is "\tadder adder_inst ();".
		if (vhdl || (dragging && vhdlTarget)) {
			statements.add(indent + name + "_inst : entity work." + name + ";");
		} else {
			statements.add(indent + name + " " + name + "_inst ();");
		}
		return statements;
	}
}
