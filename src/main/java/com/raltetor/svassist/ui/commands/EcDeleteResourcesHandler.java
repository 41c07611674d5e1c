/*
 * Handles a delete command. It collects the resources in the current structured selection and
 * opens the refactoring Delete Resources wizard for them in the active shell. It returns the
 * wizard operation's result, or 1 when the selection is not structured, holds no resources, or the
 * user cancels.
 */
package com.raltetor.svassist.ui.commands;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ltk.internal.ui.refactoring.RefactoringUIMessages;
import org.eclipse.ltk.internal.ui.refactoring.actions.AbstractResourcesHandler;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.ltk.ui.refactoring.resource.DeleteResourcesWizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class EcDeleteResourcesHandler extends AbstractResourcesHandler
{

   public Object execute(ExecutionEvent event) throws ExecutionException
   {
      Shell shell= HandlerUtil.getActiveShell(event);

      ISelection selection= HandlerUtil.getCurrentSelection(event);
      if (selection instanceof IStructuredSelection)
      {
         IStructuredSelection sel= (IStructuredSelection) selection;
         // `getSelectedResources` comes from `AbstractResourcesHandler` and pulls the resources
         // out of the structured selection.
         IResource[] resources= getSelectedResources(sel);

         if (resources.length > 0)
         {
            DeleteResourcesWizard wizard= new DeleteResourcesWizard(resources);
            RefactoringWizardOpenOperation operation= new RefactoringWizardOpenOperation(wizard);
            try
            {
               // `run` blocks until the wizard dialog closes and returns the dialog's result code
               // as this handler's result.
               return operation.run(shell, RefactoringUIMessages.DeleteResourcesHandler_title);
            }
            catch (final InterruptedException irex)
            {
               // Operation has been canceled by user.
               return 1;
            }
         }
      }
      return 1;
   }

}
