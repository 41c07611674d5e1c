/*
 * Removes the virtual folders in the current selection from their projects. It first asks the
 * project manager whether the selected project may be refreshed and stops if not. It then reduces
 * the selected folders so that a folder and a selected descendant are handled through the ancestor
 * only. For each remaining folder it calls removeVirtualFolderFromProject with the folder's full
 * path, advancing a workspace progress monitor; busy state and the monitor are released in
 * finally.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.model.EcVirtualFolder;
import com.raltetor.svassist.core.model.IEcVirtualFolder;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.project.EcVirtualFoldersManager;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Command for removing virtual folder
 */
public class RemoveVirtualFolderCmd extends EcBrowserCmd {
    /**
     * Constructs a new virtual folder removal command
     */
    public RemoveVirtualFolderCmd() {
        super();
        this.editableCheckEnabled = true;
    }
    
	@Override
	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor)
			throws ExecutionException {
        if (!EcProjectManager.allowRefresh(EcEclipseUiUtils
                .getSelectedProjectName())) {
            // This path returns Boolean false where the others return null, and it runs before
            // busy state is set or the monitor is begun.
            return false;
        }

        IProgressMonitor workspaceMonitor = EcEclipseUiUtils
                .getWorkspaceMonitor();
        IStructuredSelection selection = EcEclipseUiUtils.getSelection();
        final Object selectedElements[] = selection.toArray();
        // The total is the size of the whole selection, which includes elements that are not
        // virtual folders.
        workspaceMonitor.beginTask(strings[0], selection.size());

        if (selectedElements != null && selectedElements.length > 0) {
            this.setBusy(true);
            try {
                final List<Object> selectedVirtualFolders = new ArrayList<Object>();
                // Example: selecting A/B, then A, then C gives [A/B]; then A replaces A/B because
                // A/B descends from A, giving [A]; then C is added, giving [A, C].
                for (final Object element : selectedElements) {
                    if (element instanceof EcVirtualFolder) {
                        EcVirtualFolder folder = (EcVirtualFolder) element;

                        // keep only the topmost folders of the selected subtrees
                        boolean selectedSubTree = false;
                        for (int i = 0; i < selectedVirtualFolders.size(); ++i) {
                            IEcVirtualFolder current = (IEcVirtualFolder) selectedVirtualFolders
                                    .get(i);
                            // The new folder lies under an already kept folder, so it is dropped.
                            if (isDescendantOf(current, folder)) {
                                selectedSubTree = true;
                                break;
                            } else if (isDescendantOf(folder, current)) {
                                selectedSubTree = true;
                                selectedVirtualFolders.set(i, folder);
                                break;
                            }
                        }
                        if (!selectedSubTree) {
                            selectedVirtualFolders.add(folder);
                        }
                    }
                }

                int count = 0;
                for (final Object element : selectedVirtualFolders) {
                    if (element instanceof EcVirtualFolder) {

                        // The owning EcProject is looked up from the folder's CDT project through
                        // its underlying project.
                        final EcProject project = EcProjectManager
                                .getProject(((ICElement) element).getCProject()
                                        .getProject());
                        count++;
                        // worked adds its argument, so with three folders the monitor receives 1,
                        // 2 and 3 units in turn.
                        workspaceMonitor.worked(count);
                        // Every removal passes the same fixed strings[1] as the second argument.
                        project.removeVirtualFolderFromProject(
                                EcVirtualFoldersManager
                                        .getFullPathtoFolder(element),
                                strings[1]);
                    }
                }
            } catch (Exception e) {
                // An exception stops the loop, so folders later in the list are not removed, while
                // those already removed stay removed.
                EcLog.exception(e);
            } finally {
                // Both the busy state and the monitor are released whether the loop finished or
                // failed.
                this.clearBusy();
                workspaceMonitor.done();
            }
        }
		return null;
	}
	
    /**
     * Checks if the given folder is a descendant of the given ancestor folder
     *
     * @param ancestor folder
     * @param descendant folder to check
     * @return true if given folder is a descendant of the given ancestor folder,
     * false otherwise
     */
    private boolean isDescendantOf(IEcVirtualFolder ancestor,
            IEcVirtualFolder descendant) {
        // The walk starts at the descendant's parent, so a folder is never its own descendant, and
        // it ends when getParent returns null.
        for (ICElement p = descendant.getParent(); p != null; p = p.getParent()) {
            if (ancestor.equals(p))
                return true;
        }
        return false;
    }
    /**
     * Strings
     */
    private static final String[] strings = new String[] {
        decodeStrings(xorChars("")),
        decodeStrings(xorChars(""))
    };

    /**
     * A one-character input has its character XORed with 10, the same key decodeStrings uses at
     * positions 4, 9 and so on.
     */
    private static char[] xorChars(String s) {
        final char[] data = s.toCharArray();
        if (data.length == 1) {
            data[0] ^= 10;
        }
        return data;
    }

    /**
     * Keys by index mod 5 are 107, 125, 95, 84 and 10; for example, index 5 gives key 107 again.
     */
    private static String decodeStrings(char[] data) {
        final int mask_len = 5;
        final int s_len = data.length;
        int p;
        for (int i = 0; i < s_len; i++) {
            switch (i % mask_len) {
            case 0:
                p = 107;
                break;
            case 1:
                p = 125;
                break;
            case 2:
                p = 95;
                break;
            case 3:
                p = 84;
                break;
            default:
                p = 10;
                break;
            }
            data[i] ^= p;
        }
        return new String(data).intern();
    }
}
