/*
 * Orders tree entries for a JFace viewer: two DesignNode entries by name and two TclObject entries
 * by type, using the inherited string comparator; any other pair, including mixed kinds, compares
 * equal.
 */
package com.raltetor.svassist.fileimport;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

class NodeComparator extends ViewerComparator {

	public static final NodeComparator INSTANCE = new NodeComparator();

	public NodeComparator() {}

	  public int compare(Viewer viewer, Object e1, Object e2) {
	    if(e1 instanceof DesignNode && e2 instanceof DesignNode)
	      return super.getComparator().compare( ((DesignNode)e1).getName(), ((DesignNode)e2).getName() );
	    else if(e1 instanceof TclObject && e2 instanceof TclObject)
	    	return super.getComparator().compare( ((TclObject)e1).getType(), ((TclObject)e2).getType() );
	    else
	    	return 0;
	  }
}
