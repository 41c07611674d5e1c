/*
 * Imports a list of files into the C/C++ project selected in the workbench. The user picks a file
 * through a path dialog that opens at the nearest existing folder to the project location; a file
 * that does not exist or cannot be read produces an error message and nothing else runs. The
 * import runs inside a progress dialog whose worker passes a Runnable to the display thread with
 * syncExec; that Runnable calls the native project layer with the project name and chosen path and
 * shows any non-empty returned text as an error. Each nested class declares its own decoding
 * helpers with their own keys.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.dll.EcUtilsNative;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.ui.EcAsk;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcGUI;
import com.raltetor.svassist.ui.EcMessage;
import com.raltetor.svassist.ui.FileTypes;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * Command for import from file list
 */
public class ImportFromFileListCmd extends EcBrowserCmd {
    /**
     * Constructs a new Import from file list compile command
     */
    public ImportFromFileListCmd() {
        super();
        // The flag is inherited from EcBrowserCmd and set only after the base constructor has run;
        // this class does not read it.
        this.editableCheckEnabled = true;
    }

    @Override
    public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor)
        throws ExecutionException {
        final ICElement selectedElement =
            EcEclipseUiUtils.getSelectedIEcElement();
        
        // Only a project selection continues; any other element, or null, for which instanceof is
        // false, returns null with no dialog.
        if (selectedElement instanceof ICProject) {
            final ICProject cProject =
                selectedElement.getCProject();
            final String projectName = cProject.getElementName();
            // With no location URI, the location stays an empty string, so
            // hardenAndMakeAbsolutePath still receives a non-null argument.
            String location = "";
            if (cProject.getLocationURI() != null) {
                location = cProject.getLocationURI().toString();
            }
            final String projectLocation =
                EcUtilsNative.getInstance().hardenAndMakeAbsolutePath(
                    location, "", projectName);
            // The nearest existing location becomes the starting folder of the file dialog.
            final String lastVisitedDirectory =
                EcGUI.getNearestExisitingLocation(projectLocation);
            final String filePath =
                EcAsk.askPathname(strings[0], lastVisitedDirectory,
                    new FileTypes[] {
                        FileTypes.TEXT_FILES, FileTypes.ALL_FILES
                    });
            // A null or empty path from the dialog means nothing was chosen, and the command ends
            // without importing.
            if (filePath != null && !filePath.isEmpty()) {
                final File file = new File(filePath);
                // The check runs on the calling thread before any progress dialog opens. The
                // message is built as strings[2], then the path, then strings[1], with strings[3]
                // as its title.
                if (!(file.exists()) || !(file.canRead())) {
                    // file must exist and be readable
                    EcMessage.error(strings[3], new StringBuilder(strings[2])
                        .append(filePath).append(strings[1]).toString());
                    return null;
                }
                final ProgressMonitorDialog dialog =
                    new ProgressMonitorDialog(EcEclipseUiUtils.getActiveShell());
                try {
                    // With the first argument true, the runnable runs off the UI thread, which is
                    // why the UI-facing work below goes through syncExec; the second argument
                    // enables the dialog's cancel button.
                    dialog.run(true, true, new IRunnableWithProgress() {
                        /**
                         * Encoded progress task name
                         */
                        private final String taskName =
                            decodeStrings(xorChars(""));

                        // The task is started with 100 units but no worked units are reported;
                        // done is called only after syncExec returns.
                        @Override
                        public void run(final IProgressMonitor progressMonitor) {
                            progressMonitor.beginTask(taskName, 100);
                            
                            final Runnable task = new Runnable() {
                                /**
                                 * Encoded error title
                                 */
                                private final String errorTitle =
                                    decodeStrings(xorChars(""));

                                @Override
                                public void run() {
                                    // The native call receives the project name and path captured
                                    // from the enclosing method, and its returned text decides
                                    // whether an error is shown.
                                    final String ret =
                                        EcProjectNative.getInstance()
                                            .importFromFileList(projectName, filePath);
                                    // An empty string means nothing to report. Any other text is
                                    // shown as the error body, and because this Runnable runs on
                                    // the display thread, EcMessage can open a dialog.
                                    if (!ret.isEmpty()) {
                                        EcMessage.error(errorTitle, ret);
                                    }
                                }

                                // These helpers shadow the enclosing class's static ones, so
                                // errorTitle is decoded with key 18 here, not 74.
                                private char[] xorChars(String s) {
                                    final char[] data = s.toCharArray();
                                    if (data.length == 1) {
                                        data[0] ^= 18;
                                    }
                                    return data;
                                }

                                // Keys by index mod 5 are 102, 93, 88, 33 and 18; for example,
                                // index 6 gives 6 % 5 = 1 and key 93.
                                private String decodeStrings(char[] data) {
                                    final int mask_len = 5;
                                    final int s_len = data.length;
                                    int p;
                                    for (int i = 0; i < s_len; i++) {
                                        switch (i % mask_len) {
                                        case 0:
                                            p = 102;
                                            break;
                                        case 1:
                                            p = 93;
                                            break;
                                        case 2:
                                            p = 88;
                                            break;
                                        case 3:
                                            p = 33;
                                            break;
                                        default:
                                            p = 18;
                                            break;
                                        }
                                        data[i] ^= p;
                                    }
                                    return new String(data).intern();
                                }
                            };
                            // syncExec blocks the worker thread until the task has finished on the
                            // display thread, so the import is complete before the monitor is
                            // marked done.
                            Display.getDefault().syncExec(task);
                            progressMonitor.done();
                        }

                        // These helpers belong to the anonymous IRunnableWithProgress and are used
                        // only for taskName, with key 89 for one-character input.
                        private char[] xorChars(String s) {
                            final char[] data = s.toCharArray();
                            if (data.length == 1) {
                                data[0] ^= 89;
                            }
                            return data;
                        }

                        // Keys by index mod 5 are 52, 124, 61, 69 and 89; for example, index 3
                        // gives key 69.
                        private String decodeStrings(char[] data) {
                            final int mask_len = 5;
                            final int s_len = data.length;
                            int p;
                            for (int i = 0; i < s_len; i++) {
                                switch (i % mask_len) {
                                case 0:
                                    p = 52;
                                    break;
                                case 1:
                                    p = 124;
                                    break;
                                case 2:
                                    p = 61;
                                    break;
                                case 3:
                                    p = 69;
                                    break;
                                default:
                                    p = 89;
                                    break;
                                }
                                data[i] ^= p;
                            }
                            return new String(data).intern();
                        }
                    });
                } catch (InvocationTargetException e) {
                    // ProgressMonitorDialog.run wraps any exception thrown by the runnable in
                    // InvocationTargetException; it is only logged, and no message is shown to the
                    // user.
                    EcLog.exception(e);
                } catch (InterruptedException e) {
                    // An interruption of the dialog's run is logged in the same way.
                    EcLog.exception(e);
                }
            }
        }
        return null;
    }

    /**
     * Encoded strings
     */
    private static final String[] strings = new String[] {
        decodeStrings(xorChars("")),
        decodeStrings(xorChars("")),
        decodeStrings(xorChars("")),
        decodeStrings(xorChars(""))
    };

    /**
     * A one-character input has its character XORed with 74, the same key decodeStrings uses at
     * positions 4, 9 and so on.
     */
    private static char[] xorChars(String s) {
        final char[] data = s.toCharArray();
        if (data.length == 1) {
            data[0] ^= 74;
        }
        return data;
    }

    /**
     * Keys by index mod 5 are 52, 83, 78, 64 and 74; these static helpers decode the strings
     * array.
     */
    private static String decodeStrings(char[] data) {
        final int mask_len = 5;
        final int s_len = data.length;
        int p;
        for (int i = 0; i < s_len; i++) {
            switch (i % mask_len) {
            case 0:
                p = 52;
                break;
            case 1:
                p = 83;
                break;
            case 2:
                p = 78;
                break;
            case 3:
                p = 64;
                break;
            default:
                p = 74;
                break;
            }
            data[i] ^= p;
        }
        return new String(data).intern();
    }
}
