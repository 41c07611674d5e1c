/*
 * Command that refreshes the plugin's browser views by calling EcEclipseUiUtils.refreshBrowsers
 * with false, ignoring both the event and the selection.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class RefreshBrowserCmd extends EcBrowserCmd
{

  public Object baseExecute (ExecutionEvent ev, IProgressMonitor m) throws ExecutionException
  {
    EcEclipseUiUtils.refreshBrowsers (false);
    return null;
  }
}
