/*
 * Extends the navigator's refactor action provider so that its context menu drops two contributed
 * actions. A static initializer builds the two action ids once, when the class loads.
 * fillContextMenu lets the superclass add its entries and then removes both ids from the menu.
 */
package com.raltetor.svassist.ui.commands;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.internal.navigator.resources.actions.RefactorActionProvider;

public class RefactoringMenuActionProvider extends RefactorActionProvider
{

	/**
	 * Holds exactly two ids, and fillContextMenu indexes both, so the array must keep that size.
	 */
	private static final String[] hiddenActionIds;

	static {
		// the packed text holds the encoded ids, each one preceded by its length
		String[] ids = new String[2];
		// Slots the loop does not fill stay as strings rather than null, so menu.remove always
		// receives a string.
		java.util.Arrays.fill(ids, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '#';
		int pos = -1;
		while (packedLength > 0) {
			pos++;
			// Each chunk runs from pos for partLength characters, and the character right after it
			// gives the next chunk's length.
			ids[count++] = decodeString('[', toScrambledChars(packed.substring(pos, pos + partLength)));
			if ((pos += partLength) >= packedLength) {
				break;
			}
			partLength = packed.charAt(pos);
		}
		hiddenActionIds = ids;
	}

	@Override
	public void fillContextMenu (IMenuManager menu)
	{
		super.fillContextMenu (menu);
		menu.remove (hiddenActionIds[1]);
		menu.remove (hiddenActionIds[0]);
	}

	/**
	 * Only a one-character string is altered; longer ones are returned as plain character arrays.
	 */
	private static char[] toScrambledChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0]  = (char)(cs[0] ^ 0x4a);
		}
		return cs;
	}

	/**
	 * Each character is XORed first with the key l and then with one of seven values, chosen by
	 * its index modulo 7; the result is interned.
	 */
	private static String decodeString(char l, char [] cs) {
		for (int i = 0, n = cs.length; i < n; i++) {
			cs[i] = (char) (l^cs[i]);
			switch(i%7) {
			case 0: cs[i] = (char) (cs[i]^ 0x2e); break;
			case 1: cs[i] = (char) (cs[i]^ 0x6); break;
			case 2: cs[i] = (char) (cs[i]^ 0x37); break;
			case 3: cs[i] = (char) (cs[i]^ 0x53); break;
			case 4: cs[i] = (char) (cs[i]^ 0x37); break;
			case 5: cs[i] = (char) (cs[i]^ 0x25); break;
			default: cs[i] = (char) (cs[i]^ 0x4a); break;
			}
		}
		return String.valueOf(cs).intern();
	}
}
