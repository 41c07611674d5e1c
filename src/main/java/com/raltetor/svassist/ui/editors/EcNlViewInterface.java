/*
 * Declares what an NL view provides to a bubble diagram: hide and unhide queries, callout checks,
 * selection as C elements, refresh, saving, trace permission, and a long diagram reference that
 * can be stored, read back and cleared.
 */
package com.raltetor.svassist.ui.editors;

import org.eclipse.cdt.core.model.ICElement;

/**
 * Mode Interface between Nl and BubbleDiagram.
 */
public interface EcNlViewInterface{

    public boolean isUmlVis();

    public boolean isHidden(String objectruid);

    public boolean allowedHideUnHide();

    public boolean hasHiddenObjects();

    public boolean hasCalloutBox(String objectruid);

    public void saveAs(String string);

    public ICElement[] getSelectionICElement();

    public void refresh();

    public boolean hasSelection();

    public boolean isBdVis();

    public void selectBdElement(ICElement ce);

    public boolean isTraceHierarchyDownAllowed();

    /**
     * The long value is an opaque reference that getBdNlvdiagramRef returns and clearBdOutline
     * accepts.
     */
    public void setBdNlvdiagramRef(long ref);

    public long getBdNlvdiagramRef();

    public void clearBdOutline(long diagramref);


}
