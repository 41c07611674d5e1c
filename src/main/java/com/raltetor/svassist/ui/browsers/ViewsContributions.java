package com.raltetor.svassist.ui.browsers;

import com.raltetor.svassist.cmdapi.tree.NodeProperties;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcImages;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

public class ViewsContributions extends CompoundContributionItem {

	private static final String viewStrings[];

	static
	{
		String[] result = new String[9];
		java.util.Arrays.fill(result, "");
		int index = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0007';
		int pos = -1;
		int key = 69;
		boolean lastPart = false;
		while (encodedLength > 0) {
			pos++;
			result[index++] = decode(key, toChars(encoded.substring(pos, pos + chunkLength)));
			if ((pos += chunkLength) < encodedLength) {
				// the next chunk length is stored in front of the chunk
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (lastPart)
				break;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0015';
			pos = -1;
			key = 103;
			lastPart = true;
		}
		viewStrings = result;
	}
	
	public ViewsContributions() {
		super();
	}

	public ViewsContributions(String s) {
		super(s);
	}

	@Override
	protected IContributionItem[] getContributionItems() {
		EcEclipseUiUtils[] utilities = EcBrowserFactory.getUtilities();
		List basicViewsIds = EcBrowserFactory.getBasicViewsIds();
		List<IContributionItem> list = new ArrayList<IContributionItem>();

		Iterator iterator = basicViewsIds.iterator();
		// without utilities the first element is taken without checking hasNext()
		boolean checkNext = utilities != null;
		while (!checkNext || iterator.hasNext()) {
			checkNext = true;
			NodeProperties node = (NodeProperties) iterator.next();
			if (node.isReadOnly() && utilities != null || node.getLabel() == null)
				continue;
			if (node.getLabel().contains(viewStrings[8]))
				node.setLabel(viewStrings[0]);
			String label = node.getLabel();
			if (!(label.equals(viewStrings[7])) && !(label.equals(viewStrings[2]))&&!label.equals(viewStrings[6]))
				list.add(createBrowserItem(node.getElementName(),node.getLabel(),null));
		}

		List basicViewsList = EcBrowserFactory.getBasicViews();
		basicViewsList.addAll(EcBrowserFactory.getCreatedNonGenericCustomBrowsers());
		if (basicViewsList.size() > 0)
			list.add(new Separator());// Add separator line between basic browsers and custom browsers
		Iterator iterator1 = basicViewsList.iterator();
		boolean checkNext1 = utilities != null;
		while (!checkNext1 || iterator1.hasNext()) {
			checkNext1 = true;
			NodeProperties node = (NodeProperties) iterator1.next();
			if (node.getLabel() != null) {
				String iconKey = null;
				if(EcEclipseUtils.isValidNonWhiteString(node.getIcon()))
					iconKey = node.getIcon();
				list.add(createBrowserItem(node.getElementName(),
						node.getLabel(), iconKey));
			}
		}

		return list.toArray(new IContributionItem[0]);
	}

	private CommandContributionItem createBrowserItem(String elementName,
			String label, String iconKey) {
		HashMap map = new HashMap();
		map.put(viewStrings[1], elementName);
		if (iconKey!=null) {
			map.put(viewStrings[4], iconKey);
		}
		String iconName = EcBrowserFactory.getBrowserIconName(elementName);
		NodeProperties description = EcBrowserFactory
				.getBrowsersDescription(elementName);
		if (iconName == null && description != null
				&& description.getTooltip() != null) {
			iconName = description.getTooltip();
		}
		ImageDescriptor image = iconName != null ? EcImages
				.getCachedDescriptor(iconName) : ImageDescriptor
				.getMissingImageDescriptor();
		CommandContributionItemParameter parameter = new CommandContributionItemParameter(
				PlatformUI.getWorkbench(), null, viewStrings[5], map, image,
				null, null, label, "", "", CommandContributionItem.STYLE_PUSH, "", true);
		CommandContributionItem item = new CommandContributionItem(parameter);
		return item;
	}

	private void setItemVisible(String name, CommandContributionItem item) {
		NodeProperties description = EcBrowserFactory
				.getBrowsersDescription(name);
		if (description != null) {
			try {
				Method method = CommandContributionItem.class.getDeclaredMethod(viewStrings[3],
						new Class[] { Boolean.TYPE });
				method.setAccessible(true);

				method.invoke(item,
						new Object[] { Boolean.valueOf(description.isSelected()) });
				method.setAccessible(false);
			} catch (Exception e) {
				EcLog.error(e.getMessage());
			}
		}

	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x7c;
		}
		return chars;
	}

	private static String decode(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 70;
				break;
			case 1:
				mask = 38;
				break;
			case 2:
				mask = 42;
				break;
			case 3:
				mask = 39;
				break;
			case 4:
				mask = 72;
				break;
			case 5:
				mask = 65;
				break;
			default:
				mask = 124;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
