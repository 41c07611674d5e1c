/*
 * Collapses the active column-aware browser through its collapseAll; when EcEclipseUiUtils finds
 * no active browser the command does nothing, and the result is always null.
 */
package com.raltetor.svassist.ui.commands.browserToolBar;

import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.cdt.browsers.IColumnAwareBrowser;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class CollapseAllinBrowserCmd extends EcBrowserCmd
{

	@Override
	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException
	{
		IColumnAwareBrowser browser = EcEclipseUiUtils.getActiveBrowser();
		// getActiveBrowser can return null, so this guard keeps collapseAll from being called on
		// nothing.
		if (browser != null)
		{
			browser.collapseAll();
		}
		return null;
	}

}
