package com.raltetor.svassist.ui.findrefs;

import com.raltetor.svassist.ui.editors.VerilogSearchNode;

import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A class that allows for navigation through tree item elements.
 * To use, supply a TreeViewer upon instantiation and perform
 * navigation operations with the supplied methods.
 */
public class VerilogTreeViewerNavigator {

    private TreeViewer viewer;
    private VerilogFindRefViewPage page;

    public VerilogTreeViewerNavigator(VerilogFindRefViewPage p) {
        page = p;
        viewer = p.getViewer();
    }

    public VerilogTreeViewerNavigator(TreeViewer v) {
        viewer = v;
    }

    /**
     * Select the next item from the current selection, meaning to simulate
     * pressing the down arrow key.
     * 
     * @param fireEvent whether the found item is selected and opened
     */
    public void navigateNext(boolean fireEvent) {
        TreeItem startItem = getStartItem(true);
        TreeItem nextItem = null;

        if (startItem == null) return;

        nextItem = findNextItem(startItem);
        if (nextItem == null) {
            nextItem = findFirstItem();
        }

        if (nextItem != null && fireEvent) {
            selectItem(nextItem);
        }
    }

    /**
     * Select the previous item from the current selection, meaning to simulate
     * pressing the up arrow key.
     */
    public void navigatePrevious() {
        TreeItem startItem = getStartItem(false);
        TreeItem previousItem = null;

        if (startItem == null) return;

        previousItem = findPreviousItem(startItem);
        if (previousItem == null) {
            previousItem = findLastItem();
        }

        if (previousItem != null) {
            selectItem(previousItem);
        }
    }

    private TreeItem findFirstItem() {
        String currentSearchText = VerilogFindRefViewPage.getCurrentSearchText();
        TreeItem[] rootItems = viewer.getTree().getItems();

        if (rootItems.length == 0) return null;
        for (TreeItem rootItem : rootItems) {
            if (isSelectable(rootItem)) {
                return rootItem;
            } else {
                TreeItem first = findFirstLeaf(rootItem);
                if (first != null) {
                    return first;
                }
            }
        }

        return null;
    }

    private TreeItem findLastItem() {
        TreeItem[] rootItems = viewer.getTree().getItems();
        TreeItem lastLeaf = null;

        if (rootItems.length == 0) return null;

        lastLeaf = findLastLeaf(rootItems[rootItems.length - 1]);

        return lastLeaf;
    }

    /**
     * Returns the previous item in the tree relative to the specified
     * item.
     * 
     * @param currentItem
     *            The reference item
     * @return The previous item in the tree, or null if no selectable item was
     *         found.
     */
    private TreeItem findPreviousItem(TreeItem currentItem) {
        TreeItem otherItem = findSibling(currentItem, false);

        if (otherItem != null) {
            TreeItem lastLeaf = findLastLeaf(otherItem);
            if (lastLeaf != null) {
                return lastLeaf;
            } else if (isSelectable(otherItem)) {
                    return otherItem;
            }
        } else {
            TreeItem parentItem = currentItem.getParentItem();
            if (parentItem != null) {
                if (isSelectable(parentItem)) {
                    return parentItem;
                } else {
                    return findPreviousItem(parentItem);
                }
            }
        }

        return null;
    }

    private TreeItem findLastLeaf(TreeItem currentItem) {
        TreeItem nextItem = null;
		TreeItem[] children = expandAndGetChildren(currentItem);
		if (children.length == 0) return null;

		nextItem = findLastLeaf(children[children.length-1]);
		if (nextItem == null) {
			return children[children.length-1];
		}

        return nextItem;
    }

    /**
     * Returns the next selectable item in the tree after the reference
     * item, looking at its children first, then at its following siblings
     * and those of its ancestors.
     * 
     * @param currentItem
     *            The reference item
     * @return The next selectable item in the tree, or null if no
     *         selectable item was found.
     */
    private TreeItem findNextItem(TreeItem currentItem) {
        String currentSearchText = VerilogFindRefViewPage.getCurrentSearchText();
        TreeItem nextItem = findFirstLeaf(currentItem);
        if (nextItem != null) {
            return nextItem;
        }

        TreeItem otherItem = findSibling(currentItem, true);
        if (otherItem != null) {
            if (isSelectable(otherItem)) {
                return otherItem;
            } else {
                return findFirstLeaf(otherItem);
            }
        }

        TreeItem parentItem = currentItem.getParentItem();
        // Without search text the first parent is used before it is checked
        boolean checkParent = currentSearchText != null;
        // If there are no siblings to the parent, then attempt to find the
		// first item from the parent's parent, and so forth.
        while (true) {
        	if (checkParent && parentItem == null) {
        		break;
        	}
            otherItem = findSibling(parentItem, true);
            if (otherItem != null) {
                if (isSelectable(otherItem)) {
                    return otherItem;
                } else {
                    return findFirstLeaf(otherItem);
                }
            }
            parentItem = parentItem.getParentItem();
            checkParent = true;
        }

        return null;
    }

    private TreeItem findFirstLeaf(TreeItem currentItem) {
        TreeItem[] children = expandAndGetChildren(currentItem);
        if (children.length == 0) return null;
        if (isSelectable(children[0])) return children[0];
        else return findFirstLeaf(children[0]);
    }

    private TreeItem[] expandAndGetChildren(TreeItem currentItem) {
        viewer.setExpandedState(currentItem.getData(), true);
        return currentItem.getItems();
    }

    private TreeItem findSibling(TreeItem currentItem, boolean forward) {
        String currentSearchText = VerilogFindRefViewPage.getCurrentSearchText();
        TreeItem[] siblings = getSiblings(currentItem);

        if (siblings.length < 2) return null;

        int currentItemIndex = -1;
        // Without search text the first sibling is compared before the bounds check
        boolean checkBounds = currentSearchText != null;
        int i = 0;
        // Find the current item and its index within the sibling array
        while (true) {
        	if (checkBounds && i >= siblings.length) {
        		break;
        	}
            if (siblings[i] == currentItem) {
                currentItemIndex = i;
                if (currentSearchText != null) {
                	break;
                }
            }
            i++;
            checkBounds = true;
        }

        if (forward && currentItemIndex == siblings.length - 1) return null;
        else if (!forward && currentItemIndex == 0) return null;

        return (forward) ? siblings[currentItemIndex + 1] : siblings[currentItemIndex - 1];
    }

    private TreeItem[] getSiblings(TreeItem item) {
        Tree tree = viewer.getTree();
        TreeItem parentItem = item.getParentItem();

        if (parentItem != null) {
            return parentItem.getItems();
        } else {
            return tree.getItems();
        }
    }

    private boolean isSelectable(TreeItem item) {
        Object data = item.getData();

        if (data == null) return false;
        if (data instanceof VerilogReferenceSearchViewTreeNode == false) return false;

        VerilogSearchNode node = ((VerilogReferenceSearchViewTreeNode)data).getDescription();
        return !node.isFileNode() && !node.isPrimaryUnit();
    }

    /**
     * Gets the first selected item if retrieveFirst is true, otherwise
     * gets the last selected item. The root items are used when nothing
     * is selected.
     * 
     * @return First or last selected item
     */
    private TreeItem getStartItem(boolean retrieveFirst) {
        Tree tree = viewer.getTree();
        TreeItem[] selectedItems = tree.getSelection();

        if (selectedItems.length == 0) {
            selectedItems = tree.getItems();
        }

        TreeItem startItem = null;

        if (selectedItems.length > 0) {
            startItem = (retrieveFirst) ? selectedItems[0] : selectedItems[selectedItems.length - 1];
        }

        return startItem;
    }

    private void selectItem(TreeItem item) {
        Object data = null;

        if (item != null) {
            data = item.getData();
        }

        if (data != null) {
            StructuredSelection sel = new StructuredSelection(data);
            viewer.setSelection(sel, true);
            if (page != null)
                page.handleOpen(new OpenEvent(viewer, sel));
        }
    }

}
