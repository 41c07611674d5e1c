/*
 * Reloads the selected HDL files. Each file's workspace resource tree is refreshed first, and then
 * the native project model is told to reload the file by its project name and path. baseExecute
 * accepts files, template files and translation units from the selection, or the selected resource
 * when the selection is empty. It passes each resolved translation unit to reloadFile.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.model.EcTemplateFile;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reload file command.
 */
public class ReloadFileCmd extends EcBrowserCmd
{
  /**
   * Default Constructor
   */
  public ReloadFileCmd ()
  {
    super ();
  }

  public Object baseExecute (final ExecutionEvent ev, IProgressMonitor m) throws ExecutionException
  {
    Object[] selection = EcEclipseUiUtils.getSelection ().toArray ();
    if (selection.length > 0)
    {
      for (Object element : selection)
      {
        // Elements of any other type leave selTU null, and reloadFile returns early for them.
        ITranslationUnit selTU = null;
        if (element instanceof IFile)
        {
          selTU = EcCoreUtilities.getTranslationUnit ((IFile) element);
        }
        else if (element instanceof EcTemplateFile)
        {
          selTU = ((EcTemplateFile) element).getTranslationUnit ();
        }
        else if (element instanceof ITranslationUnit)
        {
          selTU = (ITranslationUnit) element;
        }
        reloadFile (selTU);
      }
    }
    else
    {
      IResource txtfile = EcEclipseUiUtils.getSelectedResource ();
      if (txtfile != null && (txtfile instanceof IFile))
      {
        ITranslationUnit tu = EcCoreUtilities.getTranslationUnit ((IFile) txtfile);
        reloadFile (tu);
      }
    }
    return null;
  }

  public void reloadFile (ITranslationUnit file) {
	      if (file == null) return;

	      IResource tuIRes = file.getResource ();
	      if (tuIRes != null)
	      {
	        try
	        {
	          // Refreshing from the file system first brings the workspace in line with the disk
	          // before the native reload. A failed refresh is ignored, and the native reload still
	          // runs.
	          tuIRes.refreshLocal (IResource.DEPTH_INFINITE, EcEclipseUtils.NPM);
	        }
	        catch (CoreException e)
	        {
	          // do nothing
	        }
	      }
	      // The native side receives the project name and the portable absolute location, not a
	      // workspace-relative path.
	      String prjName = file.getCProject ().getElementName ();
	      String fileName = (file).getLocation ().toPortableString ();

	      EcProjectNative.getInstance ().reloadFilePath (prjName, fileName);
	  }

}
