/*
 * Base for checkable browser toolbar actions, each supplying an icon, a tooltip and a browser
 * setting name; one static filter flag is shared by all subclasses and read by GroupUngroupCmd.
 */
package com.raltetor.svassist.ui.commands.browserToolBar;

import org.eclipse.jface.action.Action;

public abstract class BrowserFilterAction extends Action
{

	private static boolean filterActive = false;

	public abstract String getDefaultIcon();

	public abstract String getDefaultTooltip();

	public abstract String getBrowserSettingName();

	public static void setFilterActive(boolean filterActive) {
		BrowserFilterAction.filterActive = filterActive;
	}

	public static boolean isFilterInactive() {
		if (getFilterActive() == false) {
			return true;
		}
		return false;
	}

	public static boolean getFilterActive() {
		return filterActive;
	}

	static
	{
		if (getFilterActive()) {
			setFilterActive(true);
		}
		
	}

}
