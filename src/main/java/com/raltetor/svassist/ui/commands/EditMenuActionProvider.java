/*
 * Extends the navigator's standard edit action provider so that three entries, looked up by the
 * ids in menuLabels, are removed from the context menu right after the parent has filled it.
 */
package com.raltetor.svassist.ui.commands;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.internal.navigator.resources.actions.EditActionProvider;

public class EditMenuActionProvider extends EditActionProvider {
	
	@Override
	public void fillContextMenu(IMenuManager menu) {
		// The parent must fill the menu first, or there would be nothing to remove.
		super.fillContextMenu(menu);
		
		menu.remove(menuLabels[2]);
		menu.remove(menuLabels[0]);
		menu.remove(menuLabels[1]);
	}
	
	/**
	 * Three menu item ids, decoded when the class loads and used only by fillContextMenu.
	 */
	static private final String menuLabels[];

	// Menu ids are stored encoded as length-prefixed segments and decoded once at class load
	static {
		String[] market = new String[3];
		java.util.Arrays.fill(market, "");
		int cm = 0;
		String string = "";
		int n = string.length();
		int position = -1;
		// Length of the first segment; each later length is taken from the prefix character that
		// follows the previous segment.
		int n2 = '\u001a';
		while (n > 0) {
			position++;
			market[cm++] = decode(71, toChars(string.substring(position, position + n2)));
			if ((position += n2) >= n)
				break;
			n2 = string.charAt(position);
		}
		menuLabels = market;
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x11;
		}
		return chars;
	}

	private static String decode(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 73;
					break;
				case 1:
					mask = 53;
					break;
				case 2:
					mask = 118;
					break;
				case 3:
					mask = 48;
					break;
				case 4:
					mask = 102;
					break;
				case 5:
					mask = 21;
					break;
				default:
					mask = 17;
					break;
			}
			// XORs each character with the key combined with a mask that repeats every seven
			// positions.
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
