/*
 * Bridges Eclipse workspace changes (saves, removals, renames, moves and project closes) into the
 * plugin's project model, its native project and editor layers, and its open browsers. Most entry
 * points hand their work to the UI thread through Display.asyncExec or syncExec. Some first wrap
 * that work in a WorkspaceJob named from the labels array. Work that touches the core model turns
 * off the resolve-path check in EcCoreUtilities and turns it back on in a finally block, so an
 * exception cannot leave it off. The static enabled, testingMode and deletedResources fields are
 * shared by all calls, and a file rename ends by scheduling a FileRemovalJob for the old path.
 */
package com.raltetor.svassist.ui.utils;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.cdt.EcCommonLanguage;
import com.raltetor.svassist.core.dll.EcEditorNative;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.project.EcVirtualFoldersManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;
import com.raltetor.svassist.ui.browsers.EcBrowsersUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.core.model.TranslationUnit;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class EcProjectChangeListenerUtils {

    /**
     * Global switch read through getEnabled and isDisabled; updateLocation and buildLinkedPaths
     * branch on it, and renameFileLocation may set it again. The static initializer sets it to
     * true before anything else reads it.
     */
    private static boolean enabled;
    /**
     * When true, updateLocation also runs the move inside a WorkspaceJob; that job's body clears
     * it after a run without exception, and the static initializer ends with it false.
     */
    public static boolean testingMode;
    /**
     * Holds the array reference from the last setDeletedResource call; null until that method is
     * first called.
     */
    private static IResource deletedResources[] = null;
    /**
     * Job names, indexed as 0 by scheduleUpdateLinkedFiles, 1 for folders and 3 for files in
     * updateLocation, and 2 by scheduleFileRemoval; filled once by the static initializer.
     */
    private static final String[] labels;

    // decodes the job names into labels
    static {
        String[] decoded = new String[4];
        // Pre-filling gives every slot the loop never reaches a non-null string, so the job
        // constructors that read labels never get a null name.
        java.util.Arrays.fill(decoded, "");
        int index = 0;
        setEnabled(true);
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0011';
        int pos = -1;
        // The loop runs only while packed has length; each pass reads a length char, takes that
        // many chars after it, runs them through toKeyChars and decryptString, and stores the
        // result in the next slot.
        outer: while (packedLength > 0) {
            int key = 54;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                String value = decryptString(key, toKeyChars(chunk));
                switch (stage) {
                case 0:
                    decoded[index++] = value;
                    if ((pos += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(pos);
                        break;
                    }
                    break outer;
                default:
                    decoded[index++] = value;
                    if ((pos += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(pos);
                        continue outer;
                    }
                    packed = "";
                    packedLength = packed.length();
                    chunkLength = '\u001e';
                    pos = -1;
                    break;
                }
                key = 118;
                pos++;
                chunk = packed.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
        labels = decoded;
        testingMode = false;
    }

    /**
     * Runs asynchronously on the UI thread, so the caller returns before the native project sees
     * the saved file.
     */
    public static void updateFile(final String filePath, final String projectName) {
        Display.getDefault().asyncExec(new Runnable() {

            public void run() {
                EcProjectNative.getInstance().updateFileAfterSave(filePath, projectName, true);
            }

        });
    }

    /**
     * Queues removeFileFromCore on the UI thread; the type check happens there, so an element that
     * is not an IFile is dropped without any effect.
     */
    public static void removeFileFromProject(final Object element, final boolean keepAsNonExistingFile) {
        Display.getDefault().asyncExec(new Runnable() {

            public void run() {
                EcProjectChangeListenerUtils.removeFileFromCore(element, keepAsNonExistingFile);
            }

        });
    }

    /**
     * Uses syncExec, so the caller blocks until the project is closed and then every open browser
     * is refreshed, in that order.
     */
    public static void closeProject(final ICProject project) {
        Display.getDefault().syncExec(new Runnable() {

            public void run() {
                EcProjectManager.closeProject(project);
                EcBrowserFactory.refreshAllOpenedBrowsers();
            }

        });
    }

    /**
     * Blocks the caller until the project's virtual folders are rebuilt on the UI thread.
     */
    public static void updateVirtualFolders(final IProject project) {
        Display.getDefault().syncExec(new Runnable() {

            public void run() {
                EcVirtualFoldersManager.updateVirtualFolders(project, true);
            }

        });
    }

    /**
     * Acts only when the element is an IFile whose project EcProjectManager knows and reports as
     * open. It then removes the file's portable location from the project, the Eclipse project,
     * the translation-unit references and its library, rebuilding virtual folders partway through,
     * all with the resolve-path check off.
     */
    public static void removeFileFromCore(Object element, boolean keepAsNonExistingFile) {
        if (element instanceof IFile) {
            EcProject project = EcProjectManager.getProject(((IFile) element).getProject());
            if (project != null) {
                if (EcProjectManager.isOpened(project.getName())) {
                    try {
                        EcCoreUtilities.setResolvePathCheck(false);
                        project.removeFilePathFromProject(new String[] { ((IFile) element).getLocation().toPortableString() }, true, true, keepAsNonExistingFile);
                        project.removeFileFromEclipseProject(((IFile) element).getLocation().toPortableString(), false);
                        IProject projectHandle = EcProjectManager.getProjectHandle(project.getName());
                        EcVirtualFoldersManager.updateVirtualFolders(projectHandle, true);

                        // The lookup uses the project handle's name and the same portable location
                        // string that the removals above use.
                        EcCommonLanguage.removeTranslationUnitRefrence(
                                EcCommonLanguage.getTranslationUnitRefrence(projectHandle.getName(), ((IFile) element).getLocation().toPortableString()));
                        project.removeFileFromLibrary(((IFile) element).getLocation().toPortableString());
                    } finally {
                        EcCoreUtilities.setResolvePathCheck(true);
                    }
                }

            }
        }
    }

    /**
     * Runs on the UI thread, where it clears cross highlights, moves the file in the native
     * project, carries its library over to the new path, rebuilds virtual folders and schedules
     * removal of the old path. The project is used without a null check, so projectName must name
     * a project that EcProjectManager knows.
     */
    private static void renameFileLocation(final String projectName, final String newFilePath, final String oldFilePath) {
        Display.getDefault().asyncExec(new Runnable() {

            public void run() {
                EcBrowsersUtils.removeCrossHighLight();
                // Captured before the native update so the flag can be set from it at the end of
                // run.
                boolean wasDisabled = isDisabled();
                EcProjectNative.getInstance().updateFileLocation(projectName, oldFilePath, newFilePath);
                EcProject project = EcProjectManager.getProject(projectName);

                // Only a file that had a library is re-registered, first removed under oldFilePath
                // and then added under newFilePath with the same library.
                String fileLibrary = project.getFileLibrary(oldFilePath);
                if (fileLibrary != null) {
                    project.removeFileFromLibrary(oldFilePath);
                    project.addFileToLibrary(newFilePath, fileLibrary);
                }

                try {

                    EcCoreUtilities.setResolvePathCheck(false);
                    EcVirtualFoldersManager.updateVirtualFolders(EcProjectManager.getProjectHandle(projectName), true);

                } finally {
                    EcCoreUtilities.setResolvePathCheck(true);
                    // Scheduled in finally, so the old path is still queued for removal when
                    // rebuilding the virtual folders throws.
                    EcProjectChangeListenerUtils.scheduleFileRemoval(projectName, oldFilePath);
                }

                // Only when the update counter is nonzero is enabled set, to the negation of the
                // disabled state captured at the start of run.
                if (EcEclipseUiUtils.getUpdateCount() != 0) {
                    EcProjectChangeListenerUtils.setEnabled(!wasDisabled);
                }
            }

        });
    }

    /**
     * Looks up the editor tab for the resource's raw location in the given project and closes it
     * only when a non-empty id comes back.
     */
    public static void closeEditors(final IResource res, final String projectName) {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                String fileTabId = EcEditorNative.getInstance().getFileTabId(res.getRawLocation().toString(), projectName);
                if (fileTabId != null && fileTabId != "" && !fileTabId.isEmpty())
                    EcEditorNative.getInstance().closeEditorTab(fileTabId);
            }
        });
    }

    /**
     * projectName and newPath are not used here; the files under newPathString are collected and
     * their paths rebuilt against the element's old raw location, and the resulting list is not
     * kept.
     */
    private static void updateFolderLocation(final IResource element, final String projectName, final IPath newPath, final String newPathString) {
        Display.getDefault().asyncExec(new Runnable() {

            public void run() {
                EcProjectChangeListenerUtils.buildLinkedPaths(EcCommandsUtils.getFilesUnderProjectOrFolder(new File(newPathString).toURI()), element.getRawLocation());
            }

        });
    }

    /**
     * Maps newPath onto the project on disk: it keeps the project's device, drops newPath's first
     * segment and appends the rest to the project's raw location. For example, a project at
     * C:/ws/proj with newPath /proj/src/a.c gives C:/ws/proj/src/a.c.
     */
    public static void updateLocation(final IResource element, String newPath) {
        final String projectName = element.getProject().getName();
        final String oldFilePath = element.getRawLocation().toString();
        final IPath path = new Path(newPath);
        boolean wasDisabled = isDisabled();
        final IPath newPathFinal = new Path(newPath);
        IPath makeRelativeTo = element.getProject().getRawLocation();
        IPath path2 = path.setDevice(makeRelativeTo.getDevice());

        final String newFilePath2 = makeRelativeTo.append(path2.removeFirstSegments(1)).toString();
        // Nothing happens unless the mapped target already exists on disk.
        if ((new File(newFilePath2)).exists()) {
            if (element instanceof IFile) {
                // In testing mode the rename is also scheduled as a WorkspaceJob. If the listener
                // was enabled the method stops there; otherwise the update counter is incremented
                // and the rename is posted directly as well.
                if ((testingMode)) {
                    ((Job) new WorkspaceJob(labels[3]) {
                        public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                            try {
                                renameFileLocation(projectName, newFilePath2, oldFilePath);
                                testingMode = false;
                            } catch (Exception e) {
                                EcLog.exception(e);
                            }
                            return Status.OK_STATUS;
                        }
                    }).schedule();
                    if (!wasDisabled)
                        return;
                    EcEclipseUiUtils.setUpdateCount(EcEclipseUiUtils.getUpdateCount() + 1);
                }
                renameFileLocation(projectName, newFilePath2, oldFilePath);
                // When the listener was enabled, a file's handling ends here; when it was
                // disabled, control falls through to the folder check, which an IFile does not
                // pass.
                if (!wasDisabled)
                    return;

            }

            // Folders follow the same pattern as files but never touch the update counter.
            if (element instanceof IFolder) {
                if ((testingMode)) {
                    ((Job) new WorkspaceJob(labels[1]) {
                        public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                            try {
                                updateFolderLocation(element, projectName, newPathFinal, newFilePath2);
                                testingMode = false;
                            } catch (Exception e) {
                                EcLog.exception(e);
                            }
                            return Status.OK_STATUS;
                        }
                    }).schedule();
                    if (!wasDisabled)
                        return;
                }
                updateFolderLocation(element, projectName, newPathFinal, newFilePath2);
            }
        }
    }

    /**
     * For each path it keeps the leading segments shared with cutPath, then appends cutPath's last
     * segment and the path's own last segment. For example, /a/b/x.c with cutPath /a/old shares
     * one segment, giving /a/old/x.c. A null list gives an empty list.
     */
    static List<IPath> buildLinkedPaths(List<IPath> path, IPath cutPath) {
        List<IPath> newPathList = new ArrayList<IPath>();

        boolean wasDisabled = isDisabled();
        if (path != null) {
            // while disabled, the first entry is taken without a size check
            for (int i = 0; (wasDisabled && i == 0) || i < path.size(); i++) {
                int appendSegments = path.get(i).matchingFirstSegments(cutPath);
                newPathList
                        .add(new Path(path.get(i).uptoSegment(appendSegments) + "/" + cutPath.lastSegment() + '/' + path.get(i).lastSegment()));
            }
        }

        return newPathList;
    }

    static void scheduleFileRemoval(String projectName, String oldFilePath) {
        new FileRemovalJob(labels[2], projectName, oldFilePath).schedule();
    }

    /**
     * newPath is not used. Any exception from refreshTranslationUnit is logged and makes the job
     * return CANCEL_STATUS instead of OK_STATUS.
     */
    public static void scheduleUpdateLinkedFiles(final IResource res, final String newPath, final String oldPath) {
        ((Job) new WorkspaceJob(labels[0]) {
            public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                try {
                    refreshTranslationUnit(res, oldPath);
                } catch (Exception e) {
                    EcLog.exception(e);
                    return Status.CANCEL_STATUS;
                }

                return Status.OK_STATUS;
            }

        }).schedule();
    }

    /**
     * On the UI thread, for a known project, the old unit's path is built by prefixing oldPath
     * with the parent of the project location: project /ws/proj and oldPath /proj/a.c give
     * /ws/proj/a.c. That unit is dropped from the cache, virtual folders are rebuilt, and a new
     * TranslationUnit is cached for res, which must be an IFile, using the old unit's parent and
     * content type.
     */
    static void refreshTranslationUnit(final IResource res, String oldPath) {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                final String name = res.getProject().getName();
                IProject projectHandle = EcProjectManager.getProjectHandle(name);
                if (EcProjectManager.getProject(projectHandle) != null) {
                    try {
                        EcCoreUtilities.setResolvePathCheck(false);
                        final ITranslationUnit unitToRemoveAndAdd = EcCoreUtilities.getTranslationUnit(name,
                                res.getProject().getLocation().removeLastSegments(1).toPortableString() + oldPath);

                        EcCommonLanguage.removeTranslationUnitRefrence(unitToRemoveAndAdd);

                        EcVirtualFoldersManager.updateVirtualFolders(projectHandle, true);
                        EcBrowserFactory.refreshAllOpenedBrowsers();

                        EcCommonLanguage.addUnitToCache(new TranslationUnit(unitToRemoveAndAdd.getParent(), (IFile) res, unitToRemoveAndAdd.getContentTypeId()));
                    } finally {
                        EcCoreUtilities.setResolvePathCheck(true);
                    }
                }
                // Runs whether or not the project was found, so browsers are refreshed twice when
                // it was.
                EcBrowserFactory.refreshAllOpenedBrowsers();
            }
        });
    }

    public static void setDeletedResource(IResource[] resources) {
        deletedResources = resources;
    }

    public static IResource[] getDeletedResource() {
        return deletedResources;
    }

    public static void setEnabled(boolean enabled) {
        EcProjectChangeListenerUtils.enabled = enabled;
    }

    public static boolean getEnabled() {
        return enabled;
    }

    public static boolean isDisabled() {
        return !getEnabled() ? true : false;
    }

    /**
     * Only a one-char array has its char XORed with 0x16; longer arrays are returned unchanged.
     */
    private static char[] toKeyChars(String s) {
        final char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 0x16;
        return cs;
    }

    /**
     * XORs each char in place with k1 combined with a mask chosen by the char's index modulo 7,
     * then interns the string built from the changed array.
     */
    private static String decryptString(int k1, char[] cs) {
        int n = cs.length;
        int n3 = 0;
        while (n > n3) {
            int mask;
            switch (n3 % 7) {
            case 0:
                mask = 52;
                break;
            case 1:
                mask = 10;
                break;
            case 2:
                mask = 80;
                break;
            case 3:
                mask = 61;
                break;
            case 4:
                mask = 115;
                break;
            case 5:
                mask = 47;
                break;
            default:
                mask = 22;
                break;
            }
            cs[n3] ^= (k1 ^ mask);
            ++n3;
        }
        return new String(cs).intern();
    }

}
