/*
 * Reparses every file of a set of projects in the native editor model. Project names come from the
 * constructor or, when none were given, from ICProject elements in the selection. baseExecute then
 * runs reloadProjects directly or inside a progress dialog, depending on runDirectly.
 * reloadProjects sets the stored names to null afterwards, so a later run of the same instance
 * reads the selection again.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.dll.EcEditorNative;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcProgressManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class ReloadProjectsCmd extends EcBrowserCmd
{
  /**
   * When true, the reload runs on the calling thread without a progress dialog; the no-argument
   * constructor leaves it false.
   */
  Boolean runDirectly = false;
  private String[] projectNames;

  /**
   * Title shown on the progress dialog, built once at class load with this class's own
   * decodeString.
   */
  private static final String dialogTitle = decodeString((char) 102, toScrambledChars(""));

  public ReloadProjectsCmd (String[] names, Boolean run)
  {
    super ();
    this.projectNames = names;
    this.runDirectly = run;
  }
  
  public ReloadProjectsCmd ()
  {
    super ();
  }

  @Override
  public Object baseExecute (ExecutionEvent ev, IProgressMonitor m) throws ExecutionException
  {
		// Names supplied by the constructor take priority; the selection is read only when no
		// names are stored.
		if (projectNames == null || projectNames.length < 1) {

			Object[] selection = EcEclipseUiUtils.getSelection().toArray();
			if (selection.length > 0) {
				List <String> projList = new ArrayList<String> (selection.length);
                for (Object element : selection)
                {
                    if (element instanceof ICProject) {
                        projList.add (((ICProject)element).getElementName ());
                    }
                }
				// A selection holding no projects yields an empty array, which the length check
				// below rejects.
				projectNames = projList.toArray(new String[0]);
			}
		}
  
    if (projectNames == null) return null;
    if (projectNames.length <= 0) return null;
    if (runDirectly)
    {
      reloadProjects ();
      return null;
    }
    Runnable r = new Runnable()
    {
      @Override
      public void run ()
      {
        reloadProjects (); 
      }
    };
    EcProgressManager.runInProgressDialog (r, dialogTitle);
    return null;
  }


  /**
   * Updates the parsing of the files of each stored project, then clears the stored names.
   */
  private void reloadProjects ()
  {
    for (String prjName : projectNames)
    {
      EcProjectManager.getProjectHandle (prjName);
      EcEditorNative.getInstance ().updateFilesParsing (prjName);
    }
    // Clearing the names makes the next execution of this instance fall back to the selection.
    projectNames = null;
  }

  private static char[] toScrambledChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0]  = (char)(cs[0] ^ 6);
		}
		return cs;
  }
  /**
   * Each character is XORed with the key l and then with one of seven values chosen by index
   * modulo 7. This is the same scheme as the other commands use, but with this class's own values.
   */
  private static String decodeString(char l, char [] cs) {
		for (int i = 0, n = cs.length; i < n; i++) {
			cs[i] = (char) (l^cs[i]);
			switch(i%7) {
			case 0: cs[i] = (char) (cs[i]^ 0x3d); break;
			case 1: cs[i] = (char) (cs[i]^ 0x6f); break;
			case 2: cs[i] = (char) (cs[i]^ 0x53); break;
			case 3: cs[i] = (char) (cs[i]^ 0x72); break;
			case 4: cs[i] = (char) (cs[i]^ 0x1e); break;
			case 5: cs[i] = (char) (cs[i]^ 0x70); break;
			default: cs[i] = (char) (cs[i]^ 0x6); break;
			}
		}
		return String.valueOf(cs).intern();
  }
}
