package com.raltetor.svassist.browser.tree;

import com.raltetor.svassist.model.tree.Section;
import com.raltetor.svassist.model.tree.TreeNode;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.core.cdt.VerilogLanguage;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.dll.EcUtilsNative;
import com.raltetor.svassist.core.model.EcVirtualFolder;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.labelProviders.EcIconDecorator;
import com.raltetor.svassist.ui.browsers.labelProviders.EcPropertiesLabelProvider;
import com.raltetor.svassist.ui.cdt.browsers.IColumnAwareBrowser;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.core.model.CProject;
import org.eclipse.cdt.internal.ui.cview.EcView;
import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Helper class for tree items
 *
 */
public class TreeItemHelper
{
	/**
	 * Encripted string literals
	 */
	private static final String[] labelTable;
	
	static
	{
		String[] strings = new String[18];
		java.util.Arrays.fill(strings, "");
		int count = 0;
		String packed = "";
		int length = "".length();
		char partLength = '\u0006';
		int index = -1;
		outer: while (length > 0)
		{
			int key = 94;
			index++;
			String part = packed.substring(index, index + partLength);
			int stage = -1;
			while (true)
			{
				String decoded = decrypt(key, toChars(part));
				switch (stage)
				{
				case 0:
					strings[count++] = decoded;
					if ((index += partLength) < length)
					{
						partLength = packed.charAt(index);
						break;
					}
					break outer;
				default:
					strings[count++] = decoded;
					if ((index += partLength) < length)
					{
						partLength = packed.charAt(index);
						continue outer;
					}
					//second packed block
					packed = "";
					length = "".length();
					partLength = '\u0003';
					index = -1;
					break;
				}
				key = 35;
				index++;
				part = packed.substring(index, index + partLength);
				stage = 0;
			}
		}
		labelTable = strings;
	}
	//----------------------------------------------------------------------------------
	
	/**
	 * Get the Node's information from the tree item.
	 * 
	 * @param item - {@code TreeItem} the source
	 * @param parent - {@code TreeNode} is the parent node of the node that will be created and can be {@code} null 
	 * then the new node will have a parent for the tree item according to the parent of the tree item.
	 * @param colomnsCount - number of columns
	 * @param tree - {@code Tree} - the tree should be given for getting the column and items order
	 * @return {@code TreeNode} return the created node according to the tree item
	 */
	public static TreeNode createNode(TreeItem item, TreeNode parent, int colomnsCount, Tree tree)
	{
		if (item == null || item.isDisposed())
		{
			return null;
		}
		TreeNode result = null;
		if (parent == null)
		{
			parent = createNode(item.getParentItem(), null, colomnsCount, tree);
		}
		result = new TreeNode(itemText(item, colomnsCount, tree), parent);
		result.setLocked(isBold(item)); //locked = bold
		result.setVisible(isHighlighted(item)); //visible = nodes higlighted (yellow)
		result.setValue(iconName(item));
		return result;
	}
	
	/**
	 * Build a full path of tree item until the root
	 * 
	 * @param nodeInfo - {@code TreeNode}
	 * @return {@code String} the path of the tree item 
	 */
	public static String buildPath(TreeNode nodeInfo)
	{
		boolean enabled = ModelSearch.isEnabled();
		String result = "";
		TreeNode tmp = nodeInfo;
		if (enabled && tmp == null)
		{
			return result;
		}
		do
		{
			if (result.isEmpty()) //only the first node
			{
				result = tmp.toString().replaceAll(labelTable[0], "");
			}
			else
			{
				result = tmp.getLabel() + labelTable[1] + result;
				if (!enabled)
				{
					result = tmp.toString().replaceAll(labelTable[0], "");
				}
			}
			tmp = tmp.getParent();
		}
		while (tmp != null);
		return result;
	}
	
	/**
	 * Get the icon name of the tree item according to its data
	 * 
	 * @param item - {@code TreeItem} The source
	 * @return {@code String} The icon name, an empty string if the tree item is disposed or its data is not known,
	 * or null if no icon file name is found
	 */
	public static String iconName(TreeItem item)
	{
		boolean enabled = ModelSearch.isEnabled();
		if(item.isDisposed())
		{
			return "";
		}
		Object data = item.getData();
		String result = "";
		if (data instanceof EcVirtualFolder)
		{
			EcVirtualFolder folder = (EcVirtualFolder)data;
			if(folder.hasErrors()){
				result = labelTable[8];
				return result;
			}
		}
		if (data instanceof IEcElement)
		{
			if (EcCoreUtilities.canBeTop(((IEcElement)data).getType()))
			{
				String iconName = ((IEcElement)data).getIconFileName().replaceAll(labelTable[7], "");
				if (EcIconDecorator.isProperty((IEcElement)data, labelTable[2]))
				{
					return labelTable[11] + iconName;
				}
				if (EcIconDecorator.isProperty((IEcElement)data, labelTable[10]))
				{
					return labelTable[12] + iconName;
				} 
			}
			result = ((IEcElement)data).getIconFileName().replaceAll(labelTable[13], "");
		} 
		else if (data instanceof CProject)
		{
			result = labelTable[5]; //project icon
		} 
		else if (data instanceof ITranslationUnit)
		{
			ITranslationUnit unit = (ITranslationUnit)data;
			if(EcCoreUtilities.hasErrors(data)){
				result = labelTable[17];
			}
			else
			{
				switch(EcModelNative.getInstance().containsToporDefaultTop(VerilogLanguage.getTranslationUnitRefrence(unit)))
				{
				case 1:
					result = result + labelTable[6]; //top mark
					if (enabled)
					{
						break;
					}
					//falls through to the next mark
				case 2:
					result = result + labelTable[15];
					break;
				}
				String iconFileName = EcPropertiesLabelProvider.getIconFileName(data);
				if (iconFileName == null)
				{
					return null;
				}
				result = result + iconFileName.replaceAll(labelTable[13], "");
			}
		} 
		else if (data instanceof IFile)
		{
			String iconFileName = EcPropertiesLabelProvider.getIconFileName(data);
			if (iconFileName == null)
			{
				return null;
			}
			result = iconFileName.replaceAll(labelTable[13], "");
		}
		return result;
	}
	
	/**
	 * Check if the font of the tree item is bold
	 * 
	 * @param item - {@code TreeItem} the source
	 * @return boolean - true if the tree item is not disposed and is bold, otherwise false
	 */
	public static boolean isBold(TreeItem item)
	{
		if(item.isDisposed())
		{
			return false;
		}
		if((item.getFont().getFontData()[0].getStyle() & SWT.BOLD) != 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Build the text of the tree item as a string, with all the columns.
	 * 
	 * @param item - {@code TreeItem} the source
	 * @param colomnsCount - number of the tree columns
	 * @param tree - {@code Tree}
	 * @return {@code String} the text of the tree item or empty string in case that the tree item is disposed 
	 */
	public static String itemText(TreeItem item, int colomnsCount, Tree tree)
	{
		boolean levels = ModelSearch.calcLevels();
		if(item.isDisposed())
		{
			return "";
		}
		String result = "";
		String[] columnsText = new String[colomnsCount];
		int[] colomnsOrder = tree.getColumnOrder();
		TreeColumn[] columns = tree.getColumns();
		//with the levels flag the first entry is taken without checking the bound
		for(int columnIndex = 0; (levels && columnIndex == 0) || columnIndex < colomnsCount; columnIndex++)
		{
			int index = colomnsOrder[columnIndex];
			if(columns[index].getWidth() != 0) //a column reduced to width 0 is skipped
			{
				columnsText[columnIndex] = item.getText(index);
			}
		}
		for(int textIndex = 0; (levels && textIndex == 0) || textIndex < columnsText.length; textIndex++)
		{
			String columnText = columnsText[textIndex];
			if(EcEclipseUtils.isValidNonWhiteString(columnText))
			{
				if(levels)
				{
					columnText = columnText.substring(1);
				}
				while(columnText.startsWith(" ")) //delete the spaces from the begin of the text
				{
					columnText = columnText.substring(1);
				}
				result = result + columnText.trim() + " ";
			}
		}
				
		return result.replaceAll(labelTable[4], " ").trim();
	}
	
	/**
	 * Get the title of the tree item and check if it is equals accordingly to the text of the given tree node
	 * 
	 * @param nodeInfo - {@code TreeNode} The source
	 * @param item - {@code TreeItem}  The tree item
	 * @param colomnsCount - number of the tree columns
	 * @param tree - {@code Tree}
	 * @return {@code DiffKind} Different or NONE
	 */
	public static DiffKind compareName(TreeNode nodeInfo, TreeItem item, int colomnsCount, Tree tree)
	{
		if (!nodeInfo.getLabel().replaceAll(labelTable[16], " ").equals(itemText(item, colomnsCount, tree).trim()))
		{
			return DiffKind.DIFFERENT_NAME;
		}
		return DiffKind.NONE;
	}
	
	/**
	 * Get the icon of the tree item  and check if it is equals accordingly to the value of the given tree node
	 * 
	 * @param nodeInfo - {@code TreeNode} The source
	 * @param item - {@code TreeItem} The tree item
	 * @return {@code DiffKind} Different or NONE
	 */
	public static DiffKind compareIcon(TreeNode nodeInfo, TreeItem item)
	{
		if (!Objects.equals(iconName(item), nodeInfo.getValue())){
			return DiffKind.DIFFERENT_ICON;
		}
		return DiffKind.NONE;
	}
	
	/**
	 * Collect all differences between the compared nodes.
	 * 
	 * @param nodeInfo - {@code TreeNode} The source
	 * @param item - {@code TreeItem} The tree item
	 * @param colomnsCount - number of the tree columns
	 * @param tree - {@code Tree}
	 * @return {@code List<DiffKind>} A list of discrepancies
	 */
	public static List<DiffKind> collectDifferences(TreeNode nodeInfo, TreeItem item, int colomnsCount, Tree tree)
	{
		DiffKind diff;
		List<DiffKind> result = new ArrayList<DiffKind>();
		//a different name is reported alone, without the other checks
		diff = compareName(nodeInfo, item, colomnsCount, tree);
		if (diff != DiffKind.NONE)
		{
			result.add(diff);
			return result;
		}
		
		diff = compareIcon(nodeInfo, item);
		if (diff != DiffKind.NONE){
			result.add(diff);
		}
		
		diff = checkBoldState(nodeInfo, item);
		if (diff != DiffKind.NONE){
			result.add(diff);
		}
		
		diff = compareHighlight(nodeInfo, item);
		if (diff != DiffKind.NONE){
			result.add(diff);
		}
		return result;
	}

	/**
	 * Get the highlight color of the tree item and check if it is equals accordingly to the visible flag of the given tree node
	 * 
	 * @param node - {@code TreeNode} The source
	 * @param item - {@code TreeItem} The tree item
	 * @return {@code DiffKind} Different or NONE
	 */
	public static DiffKind compareHighlight(TreeNode node, TreeItem item)
	{
		if (node.isVisible() != isHighlighted(item)){
			return DiffKind.DIFFERENT_HIGHLIGHT;
		}
		return DiffKind.NONE;
	}

	/**
	 * Reads the bold state of the tree item and the lock flag (bold) of the given tree node; a difference is not reported
	 * 
	 * @param node - {@code TreeNode} The source
	 * @param item - {@code TreeItem} The tree item
	 * @return {@code DiffKind} always NONE
	 */
	public static DiffKind checkBoldState(TreeNode node, TreeItem item)
	{
		if(item.isDisposed())
		{
			return DiffKind.NONE; //no differences
		}
		isBold(item); 
		node.isLocked();
		return DiffKind.NONE;
	}
	
	/**
	 * Find the browser that matches the name of the given section
	 * 
	 * @param section - {@code Section} the source
	 * @return {@code IColumnAwareBrowser} the browser that is found according to the given section
	 */
	public static IColumnAwareBrowser findBrowserFor(Section section)
	{
		return findBrowser(section.getName());
	}
	
	/**
	 * Get the browser that matches the given name
	 * 
	 * @param name - {@code String} name of the browser 
	 * @return {@code IColumnAwareBrowser} the browser that is found according to the given name or null
	 */
	public static IColumnAwareBrowser findBrowser(String name)
	{
		IColumnAwareBrowser result = null;
		result = EcView.findView(name);
		if(result == null){
			result = EcView.findViewByDisplayName(EcUtilsNative.getInstance().getBrowserDisplayName(name));
		}
		if(result == null && name.equals(labelTable[14])){
			result = EcEclipseUiUtils.getActiveContentPage();
		}
		if (result == null){
			result = EcView.findViewByDisplayName(name); 
		}
		return result;
	}
	
	/**
	 * Get the preference id of the browser with the given name
	 * 
	 * @param name - {@code String} name of the browser
	 * @return {@code String} preference id of the browser
	 */
	public static String browserPreferenceId(String name)
	{
		if (name.equals(labelTable[9])){
			return labelTable[3];
		}
		return EcEclipseUiUtils.getBrowserPrefrenceID(name);
	}
	
	/**
	 * Returns if the tree item is highlighted or not
	 * @param item - {@code TreeItem} The source
	 * @return {@code boolean} return true if tree items is not disposed and it is highlighted
	 */
	public static boolean isHighlighted(TreeItem item)
	{
		if(item.isDisposed()){
			return false;
		}
		return item.getBackground().equals(Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW));
	}
	
	private static char[] toChars(String text)
	{
		char[] chars = text.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x7f;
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
				mask = 88;
				break;
			case 1:
				mask = 15;
				break;
			case 2:
				mask = 111;
				break;
			case 3:
				mask = 5;
				break;
			case 4:
				mask = 120;
				break;
			case 5:
				mask = 77;
				break;
			default:
				mask = 127;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
