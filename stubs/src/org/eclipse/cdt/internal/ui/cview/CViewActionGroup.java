/*
 * Stand-in for CDT (org.eclipse.cdt.internal.ui.cview.CViewActionGroup), which no registry serves: written
 * from this project's callers. The actions of a C/C++ projects view: its context menu, action bars and keys.
 */
package org.eclipse.cdt.internal.ui.cview;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.ui.actions.ActionGroup;

public abstract class CViewActionGroup extends ActionGroup {

	protected final CView cview;

	public CViewActionGroup(CView cview) {
		this.cview = cview;
	}

	/** Called by the view on each key pressed in its tree. */
	public void handleKeyPressed(KeyEvent event) {
	}

	/** Called by the view on each key released in its tree. */
	public void handleKeyReleased(KeyEvent event) {
	}
}
