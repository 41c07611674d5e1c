package com.raltetor.svassist.browser.tree;

import com.raltetor.svassist.model.tree.Section;
import com.raltetor.svassist.model.tree.TreeNode;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.cdt.browsers.IColumnAwareBrowser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ModelSearch
{
	/**
	 * Class that implements comparator between tree nodes
	 *
	 */
	static class NodeComparator implements Comparator<TreeNode>
	{
		/**
		 * Markers looked up in the labels of the single children of equal nodes
		 */
		private static final String[] markers;
		
		static
		{
			String[] strings = new String[2];
			java.util.Arrays.fill(strings, "");
			int count = 0;
			String packed = "";
			int length = "".length();
			char partLength = '\u000b';
			int index = -1;
			while (length > 0)
			{
				index++;
				String decoded = decrypt(12, toChars(packed.substring(index, index + partLength)));
				strings[count++] = decoded;
				if ((index += partLength) >= length)
				{
					break;
				}
				partLength = packed.charAt(index);
			}
			markers = strings;
		}
		//--------------------------------------------------------------------------------------
		
		final ModelSearch outer;
		
		/**
		 * NodeComparator constructor - used to initialize his outer field
		 * 
		 * @param modelSearch - {@code ModelSearch} the outer file of the class
		 */
		NodeComparator(ModelSearch modelSearch)
		{
			outer = modelSearch;
		}
		//--------------------------------------------------------------------------------------
		
		/**
		 * Compares its two tree nodes. Returns a negative integer, zero, or a positive integer
		 * as the first argument is less than, equal to, or greater than the second.
		 * 
		 * @param node1 -  {@code TreeNode} first node to be compared
		 * @param node2 -  {@code TreeNode} second node to be compared
		 * @return {@code int}
		 */
		@Override
		public int compare(TreeNode node1, TreeNode node2)
		{
			int result = node1.getLabel().trim().compareTo(node2.getLabel().trim()); //Compares two strings lexicographically
			if (result == 0 && node1.getChildren().size() == 1 && node2.getChildren().size() == 1)
			{
				if (node1.getChildren().get(0).getLabel().contains(markers[0]) && node2.getChildren().get(0).getLabel().contains(markers[1]))
				{
					result = node1.getChildren().get(0).getLabel().trim().compareTo(node2.getChildren().get(0).getLabel().trim());
				}
			}
			return result;
		}
		
		private static char[] toChars(String text)
		{
			char[] chars = text.toCharArray();
			if (chars.length == 1)
			{
				chars[0] ^= 0xd;
			}
			return chars;
		}
		
		private static String decrypt(int key, char[] chars)
		{
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 27;
					break;
				case 1:
					mask = 22;
					break;
				case 2:
					mask = 75;
					break;
				case 3:
					mask = 36;
					break;
				case 4:
					mask = 73;
					break;
				case 5:
					mask = 32;
					break;
				default:
					mask = 13;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			return new String(chars).intern();
		}
	}
	
	/**
	 * Class that implements a tree item comparator.
	 */
	static class TreeItemComparator implements Comparator<TreeItem>
	{
		final ModelSearch outer;
		
		/**
		 * TreeItemComparator constructor - used to initialize his outer field.
		 * 
		 * @param modelSearch - {@code ModelSearch}
		 */
		TreeItemComparator(ModelSearch modelSearch)
		{
			outer = modelSearch;
		}
		
		/**
		 * Compares its two tree nodes. Returns a negative integer, zero, or a positive integer
		 * as the first argument is less than, equal to, or greater than the second.
		 * 
		 * @param item1 -  {@code TreeItem} first node to be compared
		 * @param item2 -  {@code TreeItem} second node to be compared
		 * @return {@code int}
		 */
		@Override
		public int compare(TreeItem item1, TreeItem item2)
		{
			outer.browser.getViewer().refresh(item1, true);//update tree element
			boolean item1Status = ModelSearch.isEnabled();
			outer.browser.getViewer().refresh(item2, true);//update tree element
			int result = TreeItemHelper.itemText(item1, outer.columnCount, outer.tree).trim().compareTo(TreeItemHelper.itemText(item2, outer.columnCount, outer.tree).trim()); //Compares two strings lexicographically
			if (result == 0 && item1.getData() instanceof IEcElement && item2.getData() instanceof IEcElement && item1.getItemCount() == 1 && item2.getItemCount() == 1 && ((IEcElement)item1.getData()).getType() == EcElementType.CONNECT_PORT && ((IEcElement)item2.getData()).getType() == EcElementType.CONNECT_PORT) //in case the nodes are ports
			{
				Event event = new Event();
				event.item = item1;
				event.data = item1.getData();
				event.widget = outer.browser.getTree();
				outer.browser.getTree().notifyListeners(SWT.Expand, event);//expand item to create first level of children
				event.item = item2;
				event.data = item2.getData();
				event.widget = outer.browser.getTree();
				outer.browser.getTree().notifyListeners(SWT.Expand, event);//expand item to create first level of children
				EcEclipseUiUtils.processGuiEvents();	
				return TreeItemHelper.itemText(item1.getItem(0), outer.columnCount, outer.tree).trim().compareTo(TreeItemHelper.itemText(item2.getItem(0), outer.columnCount, outer.tree).trim()); //compare first level children text
			}
			if (!item1Status)
			{
				int count;
				//increments the shared counter of EcEclipseUiUtils
				count = EcEclipseUiUtils.getCounter() + 1;
				EcEclipseUiUtils.setCounter(count);
			}
			return result;
		}
	}
	//-----------------------------------------------------------------------------------------------------------

	/** The model searched for, its browser given by its name */
	private final Section model;

	/** The browser whose tree is searched */
	IColumnAwareBrowser browser;

	/** The tree of the browser and its number of columns */
	Tree tree;
	int columnCount;

	/** True to compare only the children of the node searched for */
	private boolean childrenOnly;

	public ModelSearch(Section model)
	{
		this.model = model;
	}

	public void setChildrenOnly(boolean childrenOnly)
	{
		this.childrenOnly = childrenOnly;
	}

	/**
	 * @return {@code true}: the search compares the items that are shown
	 */
	public static boolean isEnabled()
	{
		return true;
	}

	/**
	 * @return {@code false}: the item texts are compared as shown, without their level marks
	 */
	public static boolean calcLevels()
	{
		return false;
	}

	/**
	 * Looks for the model in the tree of its browser: the node whose label is the search argument (the whole model
	 * when it is empty), or only its children, must stand in the tree at the same place, each node as an item of the
	 * same text, icon, bold state and highlight, with the same children in the order of the comparators.
	 *
	 * @param searchArgs - {@code String} the label of the node searched for
	 * @return {@code boolean} true if the model is found in the tree
	 */
	public boolean run(String searchArgs)
	{
		browser = TreeItemHelper.findBrowserFor(model);
		if (browser == null)
		{
			return false;
		}
		tree = browser.getTree();
		columnCount = tree.getColumnCount();
		List<TreeNode> nodes = model.getNodes();
		TreeItem[] items = tree.getItems();
		if (searchArgs != null && !searchArgs.trim().isEmpty())
		{
			return find(searchArgs.trim(), nodes, items);
		}
		return matches(nodes, items);
	}

	private boolean find(String label, List<TreeNode> nodes, TreeItem[] items)
	{
		for (TreeNode node : nodes)
		{
			for (TreeItem item : items)
			{
				if (!TreeItemHelper.compareName(node, item, columnCount, tree).equals(DiffKind.NONE))
				{
					continue;
				}
				if (node.getLabel().equals(label))
				{
					return childrenOnly ? matches(node.getChildren(), expand(item)) : matches(Collections.singletonList(node), new TreeItem[] { item });
				}
				if (find(label, node.getChildren(), expand(item)))
				{
					return true;
				}
			}
		}
		return false;
	}

	private boolean matches(List<TreeNode> nodes, TreeItem[] items)
	{
		if (nodes.size() != items.length)
		{
			return false;
		}
		List<TreeNode> sortedNodes = new ArrayList<TreeNode>(nodes);
		Collections.sort(sortedNodes, new NodeComparator(this));
		List<TreeItem> sortedItems = new ArrayList<TreeItem>(Arrays.asList(items));
		Collections.sort(sortedItems, new TreeItemComparator(this));
		for (int i = 0; i < sortedNodes.size(); i++)
		{
			TreeNode node = sortedNodes.get(i);
			TreeItem item = sortedItems.get(i);
			if (!TreeItemHelper.collectDifferences(node, item, columnCount, tree).isEmpty())
			{
				return false;
			}
			if ((!node.getChildren().isEmpty() || item.getItemCount() > 0) && !matches(node.getChildren(), expand(item)))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Expands the item so that its children are created.
	 */
	private TreeItem[] expand(TreeItem item)
	{
		if (!item.getExpanded())
		{
			Event event = new Event();
			event.item = item;
			tree.notifyListeners(SWT.Expand, event);
			item.setExpanded(true);
			EcEclipseUiUtils.processGuiEvents();
		}
		return item.getItems();
	}
}
