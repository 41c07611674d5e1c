/*
 * Stand-in for CDT (org.eclipse.cdt.internal.ui.util.RemoteTreeViewer), which no registry serves: written
 * from this project's callers. The tree viewer that the plug-in's views derive their own from.
 */
package org.eclipse.cdt.internal.ui.util;

import org.eclipse.swt.widgets.Composite;

public class RemoteTreeViewer extends ProblemTreeViewer {

	public RemoteTreeViewer(Composite parent, int style) {
		super(parent, style);
	}
}
