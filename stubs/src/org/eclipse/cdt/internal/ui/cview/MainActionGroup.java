/*
 * Stand-in for CDT (org.eclipse.cdt.internal.ui.cview.MainActionGroup), which no registry serves: written
 * from this project's callers. The action group a C/C++ projects view starts with: its context menu holds
 * the place where the workbench adds the actions contributed for the selection.
 */
package org.eclipse.cdt.internal.ui.cview;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;

public class MainActionGroup extends CViewActionGroup {

	public MainActionGroup(CView cview) {
		super(cview);
	}

	@Override
	public void fillContextMenu(IMenuManager menu) {
		// Only the additions separator is added; CDT's group also fills new, open and build items.
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
	}
}
