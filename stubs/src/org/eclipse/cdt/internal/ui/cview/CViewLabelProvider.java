/*
 * Stand-in for CDT (org.eclipse.cdt.internal.ui.cview.CViewLabelProvider), which no registry serves:
 * written from this project's callers. The label provider of the C/C++ projects view.
 */
package org.eclipse.cdt.internal.ui.cview;

import org.eclipse.cdt.internal.ui.viewsupport.CUILabelProvider;

public class CViewLabelProvider extends CUILabelProvider {

	/**
	 * @param textFlags the parts of a label that CDT adds to an element's name
	 * @param imageFlags the kinds of image overlay CDT draws; the stand-in's labels are the element's name
	 *            and its resource's image whatever the flags ask
	 */
	public CViewLabelProvider(long textFlags, int imageFlags) {
	}
}
