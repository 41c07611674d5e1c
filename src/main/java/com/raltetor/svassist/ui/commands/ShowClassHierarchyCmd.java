/*
 * Opens a class hierarchy browser rooted at the selected element and focuses that element in it.
 * Only a selection that is also an IEcElement is handled, and focusing is skipped when the factory
 * returns no browser.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;
import com.raltetor.svassist.ui.browsers.EcBrowsersUtils;
import com.raltetor.svassist.ui.cdt.browsers.IColumnAwareBrowser;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class ShowClassHierarchyCmd extends EcBrowserCmd{
	
	@Override
	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor)
			throws ExecutionException {
		
		ICElement selectedElement = getSelectedICElement(event);
		if (selectedElement instanceof IEcElement) {

			IColumnAwareBrowser browser = EcBrowserFactory
					.createClassHierarchyFromHere(selectedElement);
				// A null browser means none was created, and setFocusedElement needs that
				// browser's viewer.
				if (browser != null) {
					EcBrowsersUtils.setFocusedElement(selectedElement, browser
							.getViewer());
				}
		}
		return null;
	}


}
