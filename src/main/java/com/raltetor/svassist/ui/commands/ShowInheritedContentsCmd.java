/*
 * Opens an inherited-contents browser starting from the CDT element that the base command finds
 * selected in the event; when no element is selected, nothing is opened and the command returns
 * null.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 
 * Opens the inherited contents of the selected element.
 * 
 */
public class ShowInheritedContentsCmd extends EcBrowserCmd {

	@Override
	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor)
			throws ExecutionException {
		ICElement selectedElement = getSelectedICElement(event);
		if (selectedElement != null) {
			EcBrowserFactory.createInhertedContentsFromhere(selectedElement);
		}
		return null;
	}
}
