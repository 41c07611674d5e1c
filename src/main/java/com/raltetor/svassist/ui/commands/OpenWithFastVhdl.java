/*
 * A handler that reads the current workbench selection and stops when it is null or empty.
 * Otherwise it tests the selection against IFile and reads its location, and it returns null on
 * every path.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.common.commands.EcBaseCmdHandler;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;

public class OpenWithFastVhdl extends EcBaseCmdHandler {

	@Override
	protected Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException {
		Object selectedObject = EcEclipseUiUtils.getSelection();


		// The null test must come first: the cast and the isEmpty call would fail on a null
		// selection.
		if(selectedObject == null || ((IStructuredSelection)selectedObject).isEmpty())
			return null;
		
		if(((IStructuredSelection)selectedObject) instanceof IFile) {
			IFile file = (IFile)((IStructuredSelection)selectedObject);
			file.getLocation();
		}
		
		return null;
	}

}
