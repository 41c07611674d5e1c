/*
 * Looks colours up on the default display; system colours belong to the display, so callers must
 * not dispose them.
 */
package com.raltetor.svassist.cmdapi;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * The colours of the browsers and views, by their SWT colour constant
 * (SWT.COLOR_BLACK, SWT.COLOR_RED, SWT.COLOR_GRAY, ...).
 */
public class ColorPalette {

	public static Color getColor(int colorId) {
		return Display.getDefault().getSystemColor(colorId);
	}
}
