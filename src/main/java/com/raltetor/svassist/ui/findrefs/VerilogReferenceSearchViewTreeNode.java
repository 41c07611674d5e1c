package com.raltetor.svassist.ui.findrefs;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.ui.editors.VerilogSearchNode;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Tree node for use in find reference view.
 */
public class VerilogReferenceSearchViewTreeNode{
     
    // Parent node for this tree node
    private VerilogReferenceSearchViewTreeNode parent;
    // Collection of child tree nodes belonging to this node
    private ArrayList<VerilogReferenceSearchViewTreeNode> children;
    // An object standing for the label description of this node
    private Object labelDescription;
    // Describes this search result node
    private VerilogSearchNode description;
    
    /**
     * Create a new VerilogReferenceSearchViewTreeNode with the specified
     *  parent and search node description.
     *  
     * @param parent    the parent node for this tree node
     * @param description   the search result description for the tree node
     */
    public VerilogReferenceSearchViewTreeNode(VerilogReferenceSearchViewTreeNode parent, VerilogSearchNode description){
        super();
        this.parent = parent;
        this.description = description;
        this.labelDescription = new Object();
        // Add this node to the parent
        if (parent != null){
            parent.addChild(this);
        }
    }
    
    /**
     * Retrieve the parent tree node for this tree node.
     * 
     * @return  the parent tree node for this tree node
     */
    public VerilogReferenceSearchViewTreeNode getParent(){
        return parent;
    }
    
    /**
     * Retrieve the collection of child tree nodes for this tree node.
     * 
     * @return  the collection of child tree nodes for this tree node
     */
    public ArrayList<VerilogReferenceSearchViewTreeNode> getChildren(){
        if (children == null){
            return new ArrayList<VerilogReferenceSearchViewTreeNode>();
        }
        return children;
    }
    
    /**
     * Add the specified child tree node to the collection of child tree nodes
     *  for this tree node.
     * 
     * @param child the child tree node to add
     */
    public void addChild(VerilogReferenceSearchViewTreeNode child){
        if (children == null){
            children = new ArrayList<VerilogReferenceSearchViewTreeNode>();
        }
        children.add(child);
    }

    /**
     * Remove the specified child tree node from the collection of child tree nodes
     *  for this tree node.
     * 
     * @param child the child tree node to remove
     */
    public void removeChild(VerilogReferenceSearchViewTreeNode child){
        if (children != null){
            children.remove(child);
        }
    }

    /**
     * Retrieve the description of the search node for this tree node.
     * 
     * @return  the search node description
     */
    public VerilogSearchNode getDescription(){
        return description;
    }

    /**
     * Retrieve the object standing for this tree node's label description.
     *  
     * @return the object standing for this tree node's label description
     */
    public Object getLabelDescription(){
        return labelDescription;
    }

    /**
     * Performs cleanup of this tree node and all of its child nodes.
     */
    public void dispose(){ 
        String currentSearchText = VerilogFindRefViewPage.getCurrentSearchText();
        try{
            description.dispose();
            if (children != null){
            	// Dispose each child of this tree node; without search text
            	// the first child is taken before the iterator is checked
            	boolean checkNext = currentSearchText != null;
            	Iterator<VerilogReferenceSearchViewTreeNode> iter = children.iterator();
            	while (true) {
            		if (checkNext && !iter.hasNext()) {
            			break;
            		}
                    iter.next().dispose();
                    checkNext = true;
                }
                children.clear();
                children = null;
            }
            parent = null;
        } catch (Exception ex){
            EcLog.exception(ex);
        } 
    }
}
