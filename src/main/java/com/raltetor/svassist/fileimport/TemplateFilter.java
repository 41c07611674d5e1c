/*
 * Filters a template tree. Only TclObject elements can be selected, and a leaf matches when its
 * type text matches the pattern. DesignNode elements never match as leaves.
 */
package com.raltetor.svassist.fileimport;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.dialogs.PatternFilter;

public class TemplateFilter extends PatternFilter {


	@Override
	public boolean isElementSelectable(Object element) {
		if (element instanceof TclObject)
			return true;
		return false;
	}

		@Override
	protected boolean isLeafMatch(Viewer viewer, Object element) {
		if (element instanceof DesignNode)
			return false;
		if (!(element instanceof TclObject))
			return false;
		TclObject tnode = (TclObject) element;
		return super.wordMatches(tnode.getType());
	}



}
