/*
 * Tool tip on a tree control that shows nothing on hover; setting its text is what shows it, at
 * the mouse pointer converted into the control's coordinates.
 */
package com.raltetor.svassist.ui.browsers;

import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.widgets.Control;

/**
 * The tool tip of a browser's tree: shown where the mouse is as soon as its
 * text is set, until it is hidden.
 */
class EcToolTip extends DefaultToolTip {

	private final Control control;

	EcToolTip(Control control) {
		// The third argument turns on manual activation, which is why hovering alone shows
		// nothing.
		super(control, ToolTip.NO_RECREATE, true);
		this.control = control;
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		show(control.toControl(control.getDisplay().getCursorLocation()));
	}
}
