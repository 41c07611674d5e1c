package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Opens an explorer browser starting from the element selected in the active
 * editor, or from each C element of the current selection.
 */
public class ExploreNodeCmd extends EcBrowserCmd {

	public Object baseExecute(final ExecutionEvent event, IProgressMonitor p)
			throws ExecutionException {

		// grab the C-Element from the selection.
		IWorkbenchPart part = EcEclipseUiUtils.getActivePart();
		if (part != null && part instanceof IEditorPart) {
			ICElement elem = getSelectedICElement(event);
			if (elem == null) {
				return null;
			}
			EcBrowserFactory.createExplorerFromHereBrowser(elem);
		} else {
			Object[] entries = EcEclipseUiUtils.getSelection().toArray();
			for (Object entry : entries) {
				if (entry instanceof ICElement) {
					ICElement elem = (ICElement) entry;
					EcBrowserFactory.createExplorerFromHereBrowser(elem);
				}
			}
		}
		return null;
	}

}
