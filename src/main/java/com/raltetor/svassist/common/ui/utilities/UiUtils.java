/*
 * Stores a name on a widget as its data under a fixed key, so the widget can later be found by
 * that name.
 */
package com.raltetor.svassist.common.ui.utilities;

import org.eclipse.swt.widgets.Widget;

/**
 * Helpers on SWT widgets.
 */
public class UiUtils {

	/** The key under which a widget keeps its name, for scripts and tests that look it up. */
	public static final String WIDGET_NAME_KEY = "name";

	public static void setWidgetName(Widget widget, String name) {
		widget.setData(WIDGET_NAME_KEY, name);
	}
}
