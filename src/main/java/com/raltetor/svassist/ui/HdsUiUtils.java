/*
 * Eclipse UI side of the HDS utilities. It overrides the shared instance's hooks so that editor,
 * window and Tcl work runs on the SWT display thread. It also drives a flow that picks, opens or
 * creates a project and then imports a file list into it. performCreateAddFilesProject matches the
 * run mode, ignoring case, against entries of lookupStrings and works out a project name. It then
 * hands that name to runWithProgress, which queues internalImportHDSFiles on the UI thread behind
 * a progress dialog. lookupStrings is filled once in the static initializer, before any method
 * runs.
 */
package com.raltetor.svassist.ui;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.hds.HdsUtils;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.cdt.NewEcProjectWizard;
import com.raltetor.svassist.ui.commands.OpenCerteProjectWizardCmd;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class HdsUiUtils extends HdsUtils {

	/**
	 * This function creates the instance of the HdsUiUtils class.
	 */
	public static void createInstance() {
		// Only the first call installs an instance; later calls leave whatever instance is already
		// set.
		if(null == instance) {
			instance = new HdsUiUtils();
		}
	}

	@Override
	protected void showFileInEditor(String filePath, int line) {
		EcEclipseUiUtils.bringAppWindowToTop();
		// syncExec blocks the caller until the editor has opened the file on the UI thread.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				EcEclipseUiUtils.openFileInEditor(filePath);
			}
		});
	}

	@Override
	protected void evaluateTclCommand(String tclCmd) {
		// The caller waits for evaluation on the display thread, so in the wizard mode the Tcl
		// command finishes before the wizard appears.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				EcCoreUtilities.evaluate(tclCmd);
			}
		});
	}

	@Override
	protected void runCreateAddFilesProjectAsync(final String runMode, final String projPath, final String fileListPath) {
		// asyncExec queues the flow and returns at once; the caller gets no result about project
		// creation or import.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				performCreateAddFilesProject(runMode, projPath, fileListPath);
			}
		});
	}

	@Override
	public void performCreateAddFilesProject(final String runMode, final String projPath, final String fileListPath) {
    	// Wizard mode sends a Tcl command made of a fixed prefix plus the escaped path, then shows
    	// the wizard; import runs only if the wizard produced a project, so cancelling ends the
    	// flow with nothing done.
    	if(runMode.equalsIgnoreCase(lookupStrings[5])) {// show the new project wizard and add the files to the created project
    		evaluateTclCommand(lookupStrings[2] + escapeTclWord(String.valueOf(projPath)) + "");
    		final NewEcProjectWizard newProjWzd = new NewEcProjectWizard();
    		EcEclipseUiUtils.showWizard(newProjWzd);
    		if(null != newProjWzd.getNewProject()) {
    			runWithProgress(newProjWzd.getNewProject().getName(), fileListPath);
    		} else {
        		return;
    		}
    		return;
    	}
    	
    	if(runMode.equalsIgnoreCase(lookupStrings[7])) {// open a project file chosen in a dialog and add the files to it
    		// Dialog mode ends on a null choice or a failed open.
    		String file = OpenCerteProjectWizardCmd.openProjectDialog();
    		if (null == file) {
        		return;
    		}
    		if (!OpenCerteProjectWizardCmd.openCerteProject(file))
        		return;
    		else {
	    		// The name is the text after the last backslash and before the last dot, so a path
	    		// ending in \demo.prj gives demo.
	    		int ix = file.lastIndexOf('\\');
	        	String projName = file.substring(ix+1);
	        	ix = projName.lastIndexOf('.');
	        	projName = projName.substring(0, ix);
	        	runWithProgress(projName, fileListPath);
    		}
    		return;
    	}
		
    	if(runMode.equalsIgnoreCase(lookupStrings[8])) // reopen each listed project file and add the files to it
    	{
    		// List mode opens each entry of the split projPath in turn and imports into every one
    		// that opens, naming it by the text after the last slash and before the last dot.
    		if (projPath == null)
        		return;
    		String certeFilePaths[] = projPath.split("");
    		
    		for (String file: certeFilePaths)
    		{
    			if (OpenCerteProjectWizardCmd.openCerteProject(file))
    			{	
    				int ix = file.lastIndexOf('/');
        			String projName = file.substring(ix+1);
        			ix = projName.lastIndexOf('.');
        			projName = projName.substring(0, ix);
        			if (projName == null) 
        				return;
        			else
        				runWithProgress(projName, fileListPath);
    			}
    		}
    		return;
    	}

    	// add the files to the single open or selected project
    	if(runMode.equalsIgnoreCase(lookupStrings[9])) {

    		// Check number of projects
    		String[] openProjs = EcProjectManager.getAllOpenProjects();

    		// If one project add files automatically
    		if (openProjs.length == 1)
    		{
    			// Selection mode uses a single open project directly, without asking.
    			runWithProgress(openProjs[0], fileListPath);
    			return;
    		}

    		// With several open projects, the workbench selection decides. Exactly one selected
    		// name is used; none or more than one logs a message and imports nothing. With no open
    		// projects a third message is logged.
    		if (openProjs.length > 1) // multiple projects - user to select one
			{
				Set<String> projList = EcEclipseUiUtils.getSelectedProjectNames();
				if (projList.size() == 1) // one project selected - add file list
				{
					runWithProgress(projList.iterator().next(), fileListPath);
					return;
				}

				// No project selected - show error
    			if (projList.size() < 1)
    				EcLog.error(lookupStrings[3]);

    			// multiple projects selected- show error.
    			else
    				EcLog.error(lookupStrings[6]);
				return;
			}

    		// No open projects - show error
    		EcLog.error(lookupStrings[0]);
    		return;
    	}
    	
    	// File mode treats projPath as a project file; a path ending in /top.prj gives the name
    	// top.
    	if(runMode.equalsIgnoreCase(lookupStrings[4])) {// open or create the project for the given file and add the files to it
    		
    		String file = projPath;
    		int ix = file.lastIndexOf('/');
	   		String projName = file.substring(ix+1);
	   		ix = projName.lastIndexOf('.');
	   		projName = projName.substring(0, ix);
    		
    		if (projName == null) return;
    		// If no project has that name, the file is opened when it exists. res stays 1 when the
    		// file is missing, so a missing file, a nonzero result or a still-absent project leads
    		// to creating the project at projPath. A failed create returns before import.
    		if(!EcProjectNative.getInstance().projectExists(projName))
    		{
    			File argfile;
    			int res = 1;

    			argfile = new File(file);
    			if (argfile.exists())
    				res = EcProjectNative.getInstance().openProject(file);

    			if (res != 0 || !EcProjectNative.getInstance().projectExists(projName))
    			{
    				if (!EcProjectManager.internalCreateCerteProject(projName, projPath, lookupStrings[1], 
    						null, true)) 
    				{
    					return;
    				}
    			}
    		}
    		// Reached both when the project already existed and after it was opened or created.
    		runWithProgress(projName, fileListPath);
    	}
	}
	
	/**
	 * The dialog task runs forked and cancelable, but the import is posted back to the display
	 * thread with asyncExec. monitor.done() therefore runs right after queueing, and import
	 * exceptions are logged inside the queued runnable instead of reaching the dialog.
	 */
	private void runWithProgress(final String projectName, final String fileListPath) {
		// Start the process using events
		ProgressMonitorDialog ref = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
		try {
			ref.run(true, true, new IRunnableWithProgress() {			
    			@Override
    			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    				String dialogBoxTitle = decodeTitleString(50, toTitleKeyChars("")) + projectName;
    				// UNKNOWN work makes the dialog show an indeterminate bar titled with the
    				// prefix and project name.
    				monitor.beginTask(dialogBoxTitle, IProgressMonitor.UNKNOWN);
    				Display.getDefault().asyncExec(new Runnable() {
    					public void run() {
							try {
								
								internalImportHDSFiles(projectName, fileListPath);
								
							} catch (Exception u) {
								EcLog.exception(u);
							}
    					}
    				});
    				monitor.done();
    			}
    		});				
		} catch (InvocationTargetException e) {
			// Failures and interruption are only logged; the caller returns normally either way.
			EcLog.exception(e);
		} catch (InterruptedException e) {
			EcLog.exception(e);
		}
	}
	
	/**
	 * Backslash-escapes Tcl word syntax (backslash, brackets, dollar, quote, braces, semicolon,
	 * space) and writes newline, return and tab as escape sequences, so a b[1] becomes a\ b\[1\]
	 * and stays one literal word. At the call site String.valueOf turns a null path into the text
	 * null, so value is not null there.
	 */
	private static String escapeTclWord(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 8);
		for (char c : value.toCharArray()) {
			switch (c) {
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				case '\\': case '[': case ']': case '$': case '"':
				case '{': case '}': case ';': case ' ':
					sb.append('\\').append(c); break;
				default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	/**
	 * Copies nested lists into a jagged array in iteration order, one row per inner list;
	 * [[a,b],[c]] gives rows of length 2 and 1, and an empty list gives a zero-length array.
	 */
	private String[][] toStringArrays(List<List<String>> c) {
    	String[][] retVal = new String[c.size()][];
    	int i = 0;
    	for(List<String> subList : c) {
    		retVal[i] = new String[subList.size()];
    		int j = 0;
    		for(String str : subList) {
    			retVal[i][j++] = str;
    		}
    		i++;
    	}
    	return retVal;
	}

	@Override
	protected void bringAppWindowToTop() {
		EcEclipseUiUtils.bringAppWindowToTop();
	}

	@Override
	protected void fillOpenedEditorPaths(Vector<String> sv) {
		// Fills the caller's vector in place with the paths of files open in editors.
		EcEclipseUiUtils.getFilePathsOpenedInEditor(sv);
	}

	@Override
	protected IResource getOpenedResourceByPath(String path) {
		return EcEclipseUiUtils.getOpenedResourceInEditorsByPath(path);
	}

	@Override
	protected void processGuiEvents() {
		EcEclipseUiUtils.processGuiEvents();
	}

    /// Static entry point running the create/add-files flow on the shared instance
    public static void importHDSFilesIntoSVVA(String runMode, String projPath, String fileListPath)
    {
    	// Unlike runCreateAddFilesProjectAsync, this runs the flow synchronously on the calling
    	// thread.
    	getInstance().performCreateAddFilesProject(runMode, projPath, fileListPath);
    }

	/**
	 * Ten positional entries: indices 4, 5, 7, 8 and 9 are run modes, 0, 3 and 6 are log messages,
	 * 2 is a Tcl prefix, and 1 is passed to project creation.
	 */
	private static final String[] lookupStrings;
	static {
		
		// Entries not written by the loop keep the empty string from Arrays.fill.
		String[] strings = new String[10];
		java.util.Arrays.fill(strings, "");
		int numStrs = 0;
        String strs = "";
	    int length = strs.length();
        int slen = 'b';
        int pos = -1;
        decode:
        while (length > 0) {
            int mode = 79;
            // substring(++pos, pos + slen) skips one length character and reads the next slen
            // characters. The first segment's length is slen's initial value; each later length is
            // the character right after the previous segment.
            String s = strs.substring(++pos, pos + slen);
            int method = -1;
            while (true) {
                String strS = decodeString(mode, toKeyChars(s));
                switch (method) {
                    case 0:
                        strings[numStrs++] = strS;
                        if ((pos += slen) < length) {
                            slen = (int) strs.charAt(pos);
                            break;
                        } else {
                            break decode;
                        }
                    default:
                        strings[numStrs++] = strS;
                        if ((pos += slen) < length) {
                            slen = (int) strs.charAt(pos);
                            continue decode;
                        } else {
                            // When the first source is used up, the loop switches to a second
                            // source with segment length 22 and key 103, and continues storing at
                            // the next index.
                            strs = "";
                            length = strs.length();
                            slen = 22;
                            pos = -1;
                            break;
                        }
                }
                mode = 103;
                s = strs.substring(++pos, pos + slen);
                method = 0;
            }
        }
        lookupStrings = strings;
	}

    /// Helper to decode strings
    private static char[] toKeyChars(String sKey)
    {
        char[] keyChars = sKey.toCharArray();
        // Only a one-character input is XORed with a fixed value before decoding; longer inputs
        // pass through unchanged.
        if (keyChars.length == 1) {
            keyChars[0] = (char)(keyChars[0] ^ 0x6a);
        }
        return keyChars;
    }
    private static String decodeString(int key, char [] keyChars)
    {
        long n = keyChars.length;
        for (int i = 0 ; n > i ; i += 1)
        {
            int v;
            switch (i % 7)
            {
                case 0: v = 67; break;
                case 1: v = 123; break;
                case 2: v = 9; break;
                case 3: v = 120; break;
                case 4: v = 115; break;
                case 5: v = 111; break;
                default: v = 106; break;
            }
            // Each character is XORed in place with key XOR a mask that repeats every seven
            // positions; with key 79 at position 0 the mask is 79 ^ 67 = 12. The result is
            // interned.
            keyChars[i] = (char)(keyChars[i] ^ (key ^ v));
        }
        return new String(keyChars).intern();
    }

    /// Helpers to decode the progress dialog title prefix
    private static char[] toTitleKeyChars(String sKey)
    {
        char[] keyChars = sKey.toCharArray();
        if (keyChars.length == 1) {
            keyChars[0] = (char)(keyChars[0] ^ 0x5F);
        }
        return keyChars;
    }
    private static String decodeTitleString(int key, char[] keyChars)
    {
        long n = keyChars.length;
        for (int i = 0; n > i; i++)
        {
            int v;
            switch (i % 7)
            {
                case 0: v = 73; break;
                case 1: v = 75; break;
                case 2: v = 1; break;
                case 3: v = 98; break;
                case 4: v = 14; break;
                case 5: v = 117; break;
                default: v = 95; break;
            }
            // Same scheme as decodeString with different masks; with key 50 at position 0 the mask
            // is 50 ^ 73 = 123.
            keyChars[i] = (char)(keyChars[i] ^ (key ^ v));
        }
        return new String(keyChars).intern();
    }
}
