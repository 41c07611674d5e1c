/*
 * Browser command whose public `baseExecute` passes the event and progress monitor straight to the
 * subclass's `doExecute` and returns that method's result unchanged.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.ui.EcBrowserCmd;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class EcBaseNavigateableCmd extends EcBrowserCmd
{
   public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException {
      return doExecute(event, monitor);
   }

   protected abstract Object doExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException;
}
