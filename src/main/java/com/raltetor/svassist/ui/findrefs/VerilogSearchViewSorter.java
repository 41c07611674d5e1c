package com.raltetor.svassist.ui.findrefs;

import com.raltetor.svassist.ui.editors.VerilogSearchNode;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorter that orders search view nodes by file path hash code, and
 * other nodes by line number.
 */
public class VerilogSearchViewSorter extends ViewerSorter{

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(Viewer viewer, Object o1, Object o2){
        int key1 = sortKey(o1);
        int key2 = sortKey(o2);
        return Integer.compare(key1, key2);
    }
    
    /**
     * Retrieve the sort key for the specified object.
     * 
     * @param object    the object for which to retrieve a sort key
     * 
     * @return  the sort key
     */
    private int sortKey(Object object){
        if (object instanceof VerilogReferenceSearchViewTreeNode){
            VerilogSearchNode description = ((VerilogReferenceSearchViewTreeNode)object).getDescription();
            if (description.isFileNode()){
                return description.getFilePath().hashCode();
            } else {
                return description.getLineNumberInt();
            }
        }
        return -1;
    }
}
