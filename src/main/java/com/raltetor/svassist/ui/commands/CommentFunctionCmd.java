package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Toggles comments on the source lines of each selected model element: for every IEcElement in the
 * current selection it reads the element's source range and passes its start and end lines, each
 * shifted down by one, to the native model's comment/uncomment call.
 */
public class CommentFunctionCmd extends EcBrowserCmd{

	@Override
	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException {
		
		int[] locks = EcProjectBaseCmd.getLockKeys();
		IStructuredSelection sel = EcEclipseUiUtils.getSelection();
		for (Object o : sel.toArray()) {
			if (o instanceof IEcElement) {
				try {
					IEcElement iee = (IEcElement)o;
					int line = iee.getSourceRange().getStartLine() - 1;
					int end = iee.getSourceRange().getEndLine() - 1;
					EcModelNative.getInstance().commentUncommentFunction(line, end);
				} catch (CModelException e) {
					// A failure reading one element's range ends the whole command, so elements
					// later in the selection are not processed.
					return null;
				}
			}
		}
		
		return null;
	}



}
