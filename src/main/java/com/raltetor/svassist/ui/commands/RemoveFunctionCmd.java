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

public class RemoveFunctionCmd extends EcBrowserCmd
{
	@Override
	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException {
		try
		{
			IStructuredSelection selection = EcEclipseUiUtils.getSelection();
			int[] lockKeys = EcProjectBaseCmd.getLockKeys();
			
			Object[] selectedElements = selection.toArray();

			for (Object selectedElement : selectedElements)
			{
				if (selectedElement instanceof IEcElement)
				{
					int start = ((IEcElement)selectedElement).getSourceRange().getStartLine();
					int end = ((IEcElement)selectedElement).getSourceRange().getEndLine();
					
					EcModelNative model = EcModelNative.getInstance();
					model.removeFunction(start, end + 1);
				}
			}
		} catch (CModelException e) {
			// A CModelException from any element stops the loop silently, so elements later in the
			// selection are left untouched.
			return null;		
		} 
		
		return null;
	}
}
