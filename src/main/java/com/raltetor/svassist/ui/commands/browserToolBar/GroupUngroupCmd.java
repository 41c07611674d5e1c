/*
 * Toggles grouping for every element type under the active view's preference id. It works out the
 * new state from static flags, sets that state on each filtered ElementTypeSetting, and saves the
 * list back through BrowserItemPrefs.
 */
package com.raltetor.svassist.ui.commands.browserToolBar;

import com.raltetor.svassist.browserprefs.BrowserItemPrefs;
import com.raltetor.svassist.browserprefs.ElementIndex;
import com.raltetor.svassist.browserprefs.ElementTypeSetting;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Toggles the grouping of the elements in the active browser.
 */
public class GroupUngroupCmd extends EcBrowserCmd {

	/**
	 * These flags are static, so they keep their values across runs and instances; firstTime lets
	 * the first unfiltered run apply enabled as it stands.
	 */
	public static boolean firstTime = true;
	public static boolean enabled = true;
	public static int intEnabled = 1;

	@Override
	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException {
		String strategyId = EcEclipseUiUtils.getActiveViewPrefrenceId();

		boolean filterInactive = BrowserFilterAction.isFilterInactive();

		// Returning on a null id leaves the flags untouched, but a null ElementIndex below returns
		// only after they have already changed.
		if (strategyId == null) {
			return null;
		}

		// Determine the desired state
		if ((firstTime) && (filterInactive)) {
			firstTime = false;
		} else {
			firstTime = false;
			// Every later run, and a first run with a filter active, flips enabled. With no
			// filter, runs one, two and three set grouped to true, false and true.
			enabled = (!enabled);
			if (enabled && filterInactive) {
				intEnabled = 1;
			} else {
				intEnabled = 0;
			}
		}

				ElementIndex elementIndex = BrowserItemPrefs.getSettings(strategyId);
				if (elementIndex == null) {
					return null;
				}

				List<ElementTypeSetting> list = elementIndex.getFilteredElements();
				Iterator <ElementTypeSetting> ite = list.iterator();

				// With an active filter the first element is taken without checking for one
				if (!filterInactive) {
					ite.next().setGrouped(enabled);
				}
				while (ite.hasNext()){
					ite.next().setGrouped(enabled);
				}

				BrowserItemPrefs.saveSettings(strategyId, list.toArray(new ElementTypeSetting[0]), true);
				 return null;
	}

}
