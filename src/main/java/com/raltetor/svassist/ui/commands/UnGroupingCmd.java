/*
 * Works on the selection in the active view and that view's preference id. Each selected group
 * container is looked up by its group id, and all of its types get their grouping flag cleared in
 * one call, while every other selected element adds its type to a set. After the loop, each
 * distinct type is toggled once in the item preferences.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.browserprefs.BrowserItemPrefs;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.EcGroupingContainer;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.grouping.EcGroups;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Handler that clears the grouping flags of selected group containers and
 * toggles the item preference for the types of the other selected elements
 * in the active view.
 *
 */
public class UnGroupingCmd extends EcBrowserCmd {

	@Override
	public Object baseExecute(final ExecutionEvent event ,
			final IProgressMonitor monitor) throws ExecutionException {
		String prefrenceId = EcEclipseUiUtils.getActiveViewPrefrenceId();
		IStructuredSelection selection = EcEclipseUiUtils.getSelection();
		// A set keeps each type once, so three selected elements of one type toggle it once
		// instead of three times.
		Set<EcElementType> selectedTypeCol = new HashSet<EcElementType>();

		for (Object selected : selection.toArray()) {
			// Containers are tested first, so a container that is also an IEcElement never reaches
			// the toggle set.
			if (selected instanceof EcGroupingContainer) {
				List<EcElementType> groupTypes = EcGroups.getGroupFromGroupId((((EcGroupingContainer) selected)
						.getGroupId())).getTypes();

				// One false flag per group type in the same order, so a group with three types
				// yields false, false, false.
				List<Boolean> grouping = new ArrayList<Boolean>(
						groupTypes.size());
				int position = 0;

				while (position < groupTypes.size()) {
					grouping.add(position, false);
					position++;
				}
				BrowserItemPrefs.setTypeFlags(
						prefrenceId, groupTypes, grouping);

			} else if (selected instanceof IEcElement) {

				selectedTypeCol.add(((IEcElement) selected).getType());
			}
		}

		for (EcElementType type : selectedTypeCol) {
			BrowserItemPrefs.toggleItemInverse(
					prefrenceId, type.toString());
		}

		return null;
	}
}
