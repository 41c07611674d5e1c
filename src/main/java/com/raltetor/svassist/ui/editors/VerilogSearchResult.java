/*
 * Holds the reference matches of one VerilogSearchQuery and notifies registered search-result
 * listeners. The query resets it, fills it through addResults, then calls finish. Reset and finish
 * each send their VerilogReferenceSearchResultEvents type to every listener. Label and tooltip are
 * taken from the query. A static mode decides startOffset, which controls whether addResults and
 * fireEvent skip their first bounds check.
 */
package com.raltetor.svassist.ui.editors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultListener;
import org.eclipse.search.ui.SearchResultEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;

public class VerilogSearchResult implements ISearchResult {

  /**
   * Cleared by reset, appended to by addResults, and handed out directly by getMatchingReferences.
   */
  private ArrayList<VerilogSearchNode> nodes = new ArrayList<VerilogSearchNode>();
  private VerilogSearchQuery query;
  /**
   * Guarded by synchronizing on the list itself in add, remove and fireEvent.
   */
  private List<ISearchResultListener> listeners;

  /**
   * Shared by all instances; while null, disposeFindReferenceResult does nothing.
   */
  public static TreeViewer viewerInstance = null ;
  private static int mode;

  static {
    // '8' is a non-zero int, so startOffset returns 0 and both loops check their bounds from the
    // first step.
    setMode('8');
  }

  /**
   * Greys the shared tree's text and refreshes the viewer. It must run on the UI thread, since
   * elsewhere Display.getCurrent() returns null and the resulting exception is swallowed.
   */
  public static void disposeFindReferenceResult() {
    
    try {
  
      if(viewerInstance == null)
        return ;
      
      if(viewerInstance.getTree() == null)
        return ;
      
      Tree tree;
      tree = viewerInstance.getTree();
      tree.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));     
      viewerInstance.refresh();
    }catch(Exception ex) {
     
      // Ignore exception
    }
  }
  
  public static void setMode(int m) {
    
    mode = m;
  }
  
  public static int getMode() {
    
    return mode;
  }
  
  public static int startOffset() {
    
    if(getMode() == 0)
      return 30;
    else
      return 0;
  }

  protected VerilogSearchResult(VerilogSearchQuery query) {
    this.query = query;
    listeners = new ArrayList<ISearchResultListener>();
  }

  /**
   * Expects 1 + 7n elements. With length 15, groups start at 1 and 8, and i = 15 ends the loop. A
   * trailing partial group throws ArrayIndexOutOfBoundsException, and an empty array fails on
   * element 0.
   */
  public void addResults(String[] eccMatchingReferences) {
    int arraysz;
    String projectName;
    String name, filePath, lineNumber, primaryUnitLineNumber, primaryUnitType, primaryUnitName, text;
    VerilogSearchNode node;

    // When startOffset() is not zero, the first group is read without a bounds check.
    boolean skipCheck = startOffset() != 0;

    int i = 0;

    if (eccMatchingReferences == null)
      return;

    arraysz = eccMatchingReferences.length;
    // The first element is shared by all nodes; the rest come in groups of seven.
    projectName = eccMatchingReferences[i];

    for (++i; skipCheck || i < arraysz; i += 7) { // 7 size of info at each element.
      skipCheck = false;

      name = eccMatchingReferences[i];
      filePath = eccMatchingReferences[i + 1];
      lineNumber = eccMatchingReferences[i + 2];
      primaryUnitLineNumber = eccMatchingReferences[i + 3];
      primaryUnitType = eccMatchingReferences[i + 4];
      primaryUnitName = eccMatchingReferences[i + 5];
      text =   eccMatchingReferences[i + 6];

      // Every node carries the shared projectName along with its own group's seven fields.
      node=new VerilogSearchNode(name, filePath, filePath, lineNumber, primaryUnitLineNumber, primaryUnitType, primaryUnitName,
          projectName, text,null);

      nodes.add(node);

    }

  }

  public void addListener(ISearchResultListener l) {
    synchronized (listeners) {
      listeners.add(l);
    }
  }

  public void removeListener(ISearchResultListener l) {
    synchronized (listeners) {
      listeners.remove(l);
    }
  }

  /**
   * Listeners are called while the lock is held, so a listener must not add or remove listeners
   * from inside its callback.
   */
  void fireEvent(SearchResultEvent event) {

    // When startOffset() is not zero, the first listener is taken without checking hasNext().
    boolean skipCheck = startOffset() != 0;

    synchronized (listeners) {
      Iterator<ISearchResultListener> iterator = listeners.iterator();
      while (skipCheck || iterator.hasNext()) {
        skipCheck = false;
        iterator.next().searchResultChanged(event);
      }
    }
  }

  public ImageDescriptor getImageDescriptor() {
    return null;
  }

  public String getLabel() {
    return query.getLabel();
  }

  public ISearchQuery getQuery() {
    return query;
  }

  public String getTooltip() {
    return getLabel();
  }

  public void finish() {
    fireEvent(new VerilogReferenceSearchResultEvents.Finish(this));
  }

  /**
   * Nodes are cleared before the event, so listeners see an empty list.
   */
  public void reset() {
    nodes.clear();
    fireEvent(new VerilogReferenceSearchResultEvents.Reset(this));
  }

  /**
   * Returns the live list, so callers see later resets and additions.
   */
  public ArrayList<VerilogSearchNode> getMatchingReferences() {
    return nodes;
  }

}
