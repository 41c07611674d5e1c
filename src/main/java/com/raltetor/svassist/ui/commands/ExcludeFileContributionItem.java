package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.dll.EcDesignCheckerNative;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.util.HashMap;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

public class ExcludeFileContributionItem extends ContributionItem{
	public ExcludeFileContributionItem() {
	}

	public ExcludeFileContributionItem(String id) {
		super(id);
	}
	@Override
	public void fill(Menu menu, int index) {
		IStructuredSelection selection =  EcEclipseUiUtils.getSelection();
		setVisible(true);
		if(selection.size() == 1) {
			Object firstElement = selection.getFirstElement();
			if(firstElement instanceof ITranslationUnit) {
				ITranslationUnit tUnit = (ITranslationUnit) firstElement;
				String buildName = tUnit.getCProject().getElementName();
				String filePath = tUnit.getResource().getLocation().toOSString();
				String label = null;
				 HashMap<String, String> parameters = new HashMap<>();
				if(EcDesignCheckerNative.getInstance().fileIsExcluded(filePath,buildName)) {
					label = labels[3];
					parameters.put(labels[2], labels[0]);
				}else 
				{
					label = labels[1];
					parameters.put(labels[4], labels[5]);
				}	
				addCommandItem(menu,index,label,parameters);
				
			}
		}
	}
	private void addCommandItem(Menu menu, int index, String label,
			HashMap<String, String> parameters) {
		 CommandContributionItemParameter _exclusion = new
				 			CommandContributionItemParameter(PlatformUI.getWorkbench(),
				 			null,labels[6],parameters,null,null,null,
				 			label,"","", CommandContributionItem.STYLE_PUSH,"",true);
		 		CommandContributionItem 
		 				itemToAdd = new CommandContributionItem(_exclusion);
		 		itemToAdd.fill(menu,index);	
		
		
	}
	
	static private final String labels[];

	// Labels are stored encoded in two length-prefixed tables, each with its own key
	static {
		String[] gas = new String[7];
		java.util.Arrays.fill(gas, "");
		int pulse = 0;
		String string = "";
		int n = string.length();
		int position = -1;
		int n2 = '\u0004';
		while (n > 0) {
			position++;
			gas[pulse++] = decode(93, toChars(string.substring(position, position + n2)));
			if ((position += n2) >= n)
				break;
			n2 = string.charAt(position);
		}
		string = "";
		n = string.length();
		position = -1;
		n2 = '\u0005';
		while (n > 0) {
			position++;
			gas[pulse++] = decode(62, toChars(string.substring(position, position + n2)));
			if ((position += n2) >= n)
				break;
			n2 = string.charAt(position);
		}
		labels = gas;
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x3e;
		}
		return chars;
	}

	private static String decode(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 88;
					break;
				case 1:
					mask = 4;
					break;
				case 2:
					mask = 17;
					break;
				case 3:
					mask = 90;
					break;
				case 4:
					mask = 47;
					break;
				case 5:
					mask = 78;
					break;
				default:
					mask = 62;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

}
