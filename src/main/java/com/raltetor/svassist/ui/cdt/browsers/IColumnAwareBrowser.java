/*
 * Operations a tree browser view exposes so callers can refresh it, control expansion, and show,
 * hide, reorder or move its columns by id without depending on the concrete view class.
 */
package com.raltetor.svassist.ui.cdt.browsers;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;

public interface IColumnAwareBrowser
{
    public void refresh();
    public void maintainExpansion();
    public Tree getTree();
    public void expandAll();
    public void collapseAll();
    public void reOrderColumns();
    public TreeViewer getViewer();
    public String getId();
    public String getPrefrenceId();
    public void showHideColumn(boolean b,String id);
    public void changeColumnIndex(int toIndex, String id);
    public void hideAllColumns();
    public boolean isNLViewInstance();
    public void changeView();

}
