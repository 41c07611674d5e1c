/*
 * Stand-in for CDT (org.eclipse.cdt.internal.ui.util.ProblemTreeViewer), which no registry serves: written
 * from this project's callers. The tree viewer of the C model's views.
 */
package org.eclipse.cdt.internal.ui.util;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

public class ProblemTreeViewer extends TreeViewer {

	/**
	 * Adds nothing to TreeViewer; CDT's viewer also refreshes items whose problem markers change.
	 */
	public ProblemTreeViewer(Composite parent, int style) {
		super(parent, style);
	}
}
