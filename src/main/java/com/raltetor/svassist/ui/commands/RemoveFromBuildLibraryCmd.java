/*
 * Removes the selected C/C++ source files from a project's build library. It gathers each selected
 * translation unit, plus the translation units that a selected virtual folder returns, as portable
 * raw-location path strings. It then passes them with one project name to EcBuildManager in a
 * single call. The work sits between beginBulkOperation and finishBulkOperation, and any exception
 * is logged rather than rethrown.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.model.EcVirtualFolder;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;

public class RemoveFromBuildLibraryCmd extends EcBrowserCmd
{
	@Override
	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException {
		int[] lockKeys = EcProjectBaseCmd.getLockKeys();
		IStructuredSelection selection = EcEclipseUiUtils.getSelection();
			
		// The finally block below closes this bulk operation on every path: after the early return
		// when nothing was collected, and after a logged exception.
		beginBulkOperation(false);
		
		try
		{
			// Collect the translation units of the selection and the project they belong to
			Object[] selectedElements = selection.toArray();
			
			List<String> fileList = new ArrayList<String>();
			String curProject = null;
			
			for (Object selectedElement : selectedElements)
			{
				if (selectedElement instanceof ICElement)
				{
					// This is overwritten for each ICElement, so if the selection spans several
					// projects, the last such element decides which project every collected file
					// is removed from.
					curProject = ((ICElement)selectedElement).getCProject().getElementName();
				}
				
				if (selectedElement instanceof ITranslationUnit)
				{
					String file = ((ITranslationUnit)selectedElement).getResource().getRawLocation().toPortableString();
					fileList.add(file);
				}
				else if (selectedElement instanceof EcVirtualFolder)
				{
					List<Object> fileObjectsList = ((EcVirtualFolder)selectedElement).getFilesInVirtualFolder(true);
					for (Object fileObject : fileObjectsList)
					{
						// The folder list may hold other kinds of objects; only translation units
						// give a file path.
						if (!(fileObject instanceof ITranslationUnit))
						{
							continue;
						}
						
						String file = ((ITranslationUnit)fileObject).getResource().getRawLocation().toPortableString();
						fileList.add(file);
					}
				}
			}
			
			// With no C element or no translation unit in the selection, nothing is sent to the
			// build manager.
			if (curProject == null || fileList.isEmpty())
				return null;
			
			EcBuildManager.removePathFromBuildLibrary(curProject, fileList.toArray(new String[0]));	
		} catch (Exception e) {
			EcLog.exception(e);
		} finally {
			finishBulkOperation();
		}
		
		return null;

	}
}
