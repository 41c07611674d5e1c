package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.common.ui.dialogs.CommonFileDialog;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.dll.EcUtilsNative;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcProgressManager;

import java.io.File;

import javax.swing.JFileChooser;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class OpenCerteProjectWizardCmd extends EcBrowserCmd
{
    public static final String PARAM_PROJ_PATH;
    public static final String ID;
    JFileChooser fileChooser = null;
    static CommonFileDialog fileDialog = null;
    private static final String[] strings;

    
    /** Class constructor */
    public OpenCerteProjectWizardCmd() {
        super();
    }

    /**
     * Executes the Open Project command.
     * If the 'Path to project file' parameter is set then the supplied file is
     * opened.
     * Otherwise a Project File Dialog is opened to allow the user to select the
     * project file.
     * 
     * @see com.raltetor.svassist.ui.EcBrowserCmd#baseExecute(org.eclipse.core.commands.ExecutionEvent, org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException {
        java.lang.String path = null;
        String param = event.getParameter(strings[9]);
        if (EcEclipseUtils.isValidNonWhiteString(param)) {
            path = param;
        }
        else {
            // no path parameter supplied, so open a dialog to allow user to select a project.
            // Execution stops here if no filename returned.
            path = openProjectDialog();
        }
        if (path == null) {
            return null; // Selection Dialog failed
        }
        return openCerteProject(path);
    }
    
    /**
     * Display a File Open Dialog to allow user to select a project file
     * 
     * @return the path of the selected project,
     * or <code>null</code> if there is no selection
     */
    public static String openProjectDialog() {
        if (null == fileDialog)
        {
           fileDialog = new CommonFileDialog(EcEclipseUiUtils.getActiveShell());
           fileDialog.setText(strings[6]);
           fileDialog.setFilterExtensions(new String[]{strings[8]});
           fileDialog.setFilterNames(new String[]{strings[7]});
           fileDialog.setFilterPath(EcCoreUtilities.getInstallationLocation());
        }
        String result = fileDialog.open();
        return result;
    }
    
    /**
     * Open a project file
     * 
     * @param path path of project file to open.
     * @return true if project opened
     */
    public static boolean openCerteProject(String path) {
        if (path == null) {
            return false;
        }

        boolean opened = false;
        if (path.contains(strings[4]) ||
                path.contains(strings[5])) {
            final String myPath = EcUtilsNative.getInstance().hardenAndMakeAbsolutePath(path, "", "");
            File file = new File(myPath);
            if (file.canRead()) {
                EcProgressManager.runInProgressDialog(new Runnable() {
                    @Override
                    public void run()
                    {
                        EcProjectManager.openProject(myPath);  
                    }
                }, strings[3]);
                opened = true;
            }
        }
        if (!opened) {
            EcLog.error(new StringBuilder(strings[1]).append(path).toString());
        }
        return opened;
    }
    
    // Decodes the obfuscated string table
    static
    {
        String[] decoded = new String[10];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '0';
        int position = -1;
        int key = 87;
        boolean secondPart = false;
        while (packedLength > 0) {
            position++;
            decoded[count++] = decode(key, toChars(packed.substring(position, position + chunkLength)));
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0006';
            position = -1;
            key = 77;
            secondPart = true;
        }
        strings = decoded;
        PARAM_PROJ_PATH = strings[2];
        ID = strings[0];
    }

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x39;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 109;
                    break;
                case 1:
                    mask = 113;
                    break;
                case 2:
                    mask = 21;
                    break;
                case 3:
                    mask = 95;
                    break;
                case 4:
                    mask = 73;
                    break;
                case 5:
                    mask = 125;
                    break;
                default:
                    mask = 57;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
