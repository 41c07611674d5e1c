/*
 * Drag-source listener that tells TemplateEditorUtility when a drag starts and finishes, passing
 * whether the active editor's file is a VHDL file. The selection provider is ignored, no drag data
 * is set, and the transfer type is null.
 */
package com.raltetor.svassist.columns;

import com.raltetor.svassist.common.TemplateEditorUtility;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.internal.ui.dnd.TransferDragSourceListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;

public class VhdlTemplateDragListener extends DragSourceAdapter implements TransferDragSourceListener {


    public VhdlTemplateDragListener(ISelectionProvider provider) {
    }


    @Override
    public Transfer getTransfer() {
        return null;
    }


    @Override
    public void dragFinished(final DragSourceEvent event) {
        // The VHDL check is recomputed from the active editor's path when the drag finishes, not
        // reused from dragStart.
        TemplateEditorUtility.dragFinished( EcEclipseUtils.isVHDLFile( EcEclipseUiUtils.getActiveEditorFilePath() ) );
    }


    @Override
    public void dragSetData(final DragSourceEvent event) {
    }


    @Override
    public void dragStart(final DragSourceEvent event) {
        // Evaluated when the drag begins, using whichever editor is active at that moment.
        TemplateEditorUtility.dragStart( EcEclipseUtils.isVHDLFile( EcEclipseUiUtils.getActiveEditorFilePath() ) );
    }

}
