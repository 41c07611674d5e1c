/*
 * Removes a library node chosen in the browser from its project and deletes that library's build
 * data. Only the first selected element is used, and only when its type is LIBRARY. The work runs
 * between beginBulkOperation and finishBulkOperation. Any exception is logged, and the browser is
 * refreshed when no exception occurs.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Removes the selected build library.
 */
public class RemoveBuildLibraryCmd extends EcBrowserCmd
{
  // library that is never removed from the project itself
  private static final String skippedLibraryName = decodeString((char) 88, toScrambledChars(""));

  @Override
  public Object baseExecute (ExecutionEvent ev, IProgressMonitor m) throws ExecutionException
  {

    IStructuredSelection selection = EcEclipseUiUtils.getSelection ();
    // The finally block calls finishBulkOperation, closing this bulk operation whether the removal
    // succeeds or throws.
    beginBulkOperation (false);
    try
    {
      // A multiple selection is not iterated, so further selected libraries are left untouched.
      Object firstSelectedObject = selection.getFirstElement ();
      if (firstSelectedObject instanceof IEcElement)
      {
        EcElementType etype = ((IEcElement) firstSelectedObject).getType ();
        if (EcElementType.LIBRARY.equals (etype))
        {
          String projectName = ((IEcElement) firstSelectedObject).getCProject ().getElementName ();
          String libname = ((IEcElement) firstSelectedObject).getElementName ();
          EcProject prj = EcProjectManager.getProject (projectName);
	        // The name check ignores case. The matching library keeps its project entry, but
	        // because the next step runs unconditionally, its build library is still deleted.
	        if (!libname.equalsIgnoreCase (skippedLibraryName))
	            prj.removeLibrary (libname);

          EcBuildManager.deleteBuildLibrary (projectName, libname);

        }
      }
      // Runs for any first element, including non-libraries, but is skipped when an exception is
      // thrown above.
      EcEclipseUiUtils.refreshActiveBrowser ();
    }
    catch (Exception e)
    {
      // Any exception, runtime ones included, is logged here instead of being passed to the
      // command framework.
      EcLog.exception (e);
    }
    finally
    {
      finishBulkOperation ();
    }
    return null;
  }
  private static char[] toScrambledChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0]  = (char)(cs[0] ^ 0x4a);
		}
		return cs;
  }
  /**
   * Uses the same per-index XOR scheme as the other commands, with this class's own seven values;
   * the key l is applied first.
   */
  private static String decodeString(char l, char [] cs) {
		for (int i = 0, n = cs.length; i < n; i++) {
			cs[i] = (char) (l^cs[i]);
			switch(i%7) {
			case 0: cs[i] = (char) (cs[i]^ 0x0f); break;
			case 1: cs[i] = (char) (cs[i]^ 0x52); break;
			case 2: cs[i] = (char) (cs[i]^ 0x41); break;
			case 3: cs[i] = (char) (cs[i]^ 0x74); break;
			case 4: cs[i] = (char) (cs[i]^ 0x76); break;
			case 5: cs[i] = (char) (cs[i]^ 0x11); break;
			default: cs[i] = (char) (cs[i]^ 0x4a); break;
			}
		}
		return String.valueOf(cs).intern();
  }
}
