/*
 * Opens each element of the current selection and picks the route by the element's runtime type.
 * Workspace files and template files open in editor tabs by their portable raw path. Translation
 * units and model elements open through their native tree-node reference, and a model element can
 * also open in an editor through its translated lightweight node. The lock-key array is fetched
 * once before the loop, and whether it is null steers the flow: when null, grouping containers are
 * skipped and each native open ends that element's handling; otherwise later type checks and the
 * editor step can still run.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.cdt.VerilogLanguage;
import com.raltetor.svassist.core.dll.EcEditorNative;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.lightweightmodel.LWEObject;
import com.raltetor.svassist.core.model.EcGroupingContainer;
import com.raltetor.svassist.core.model.EcTemplateFile;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.cdt.browsers.IColumnAwareBrowser;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

public class OpenCmd extends EcBrowserCmd {

    @Override
    public Object baseExecute(final ExecutionEvent event,
                            final IProgressMonitor monitor) 
                            throws ExecutionException {
        final Object[] selection = 
                EcEclipseUiUtils.getSelection().toArray();
        long composedTreeNodeRef;
        
        String name = "";
        // Read once for the whole selection; only whether it is null is tested below.
        int locked[] = EcProjectBaseCmd.getLockKeys();
        
        // Kept across iterations; each translation unit overwrites it before it is tested.
        long ref = 0;
        // Open every selected element; the flag passed to the model marks the last one.
        for (int i = 0; i < selection.length; i++) {
            Object treeNode = selection[i];
            // With three selected items, indices 0 and 1 get false and index 2 gets true.
            boolean isLast = i == selection.length - 1;
            // Grouping containers are skipped only when there are no lock keys; with lock keys
            // they go through the type checks below and are acted on only if they are also a
            // template file or a model element.
            if (!(treeNode instanceof EcGroupingContainer && locked == null)) {
            	if (treeNode instanceof IFile) {
            		name = ((IFile) treeNode).getRawLocation().toPortableString();
                    EcEditorNative.getInstance().openEditorTab(name, ((IFile) treeNode).getProject().getName());
                    // A workspace file needs nothing more, so the later type checks are bypassed.
                    continue;
                }
                if (treeNode instanceof ITranslationUnit) {
                    ref = VerilogLanguage.getTranslationUnitRefrence
                            ((ITranslationUnit) treeNode);
                    // A zero reference gives nothing to open natively, so the element is passed
                    // over entirely.
                    if (0 == ref) {
                        continue;
                    }
                    EcModelNative.getInstance().openTreeNodeRef(ref, 
                            isLast);
                    // With lock keys present, the unit is not done yet and also goes through the
                    // template-file and model-element checks below.
                    if (locked == null) {
                        continue;
                    }
                }
                if (treeNode instanceof EcTemplateFile) {
                	final EcTemplateFile child = (EcTemplateFile) treeNode;
                	// A template file lacking a resource or a raw location is passed over without
                	// any message.
                	if (child.getResource() != null && child.getResource().getRawLocation()!=null) {
                    	name = child.getResource().getRawLocation().toPortableString();
	                    EcEditorNative.getInstance().openEditorTab(name, ((EcTemplateFile) treeNode).getTemplateProjectName());
                	}
        		} else if (treeNode instanceof IEcElement) {
                    final LWEObject treeNodeXlated = 
                            ((IEcElement) treeNode).getXTextRefTreeNode();
                    composedTreeNodeRef = 
                            ((IEcElement) treeNode).getRefTreeNode();
                    // A zero reference skips the native open and the page refresh and goes
                    // straight to the editor step.
                    if (composedTreeNodeRef != 0) {
                        EcModelNative.getInstance().openTreeNodeRef(
                                composedTreeNodeRef, isLast);
                        IColumnAwareBrowser activePage = 
                        		EcEclipseUiUtils.getActiveContentPage();
                        // Without an active content page, the editor step for this element is
                        // skipped as well.
                        if (null == activePage) {
                            continue;
                        }
                        activePage.refresh();
                        if (locked == null) {
                            continue;
                        }
                    }
                    // The editor open needs the translated node; a model element without one gets
                    // only the native open.
                    if(null != treeNodeXlated)
                        EcEclipseUiUtils.openSelectedNodeInEditor(treeNodeXlated,
                            (IEcElement) treeNode);
                }
            }
        }
                
        return null;
    }
}
