/*
 * Re-runs a build through a toolbar command item built on the fly. It reads the previous build
 * target name from the ToolbarMgr singleton. It then has EcMenuManager create a build contribution
 * item from a command id and a key taken from commandStrings. Finally it executes that item's
 * command with the SWT event that triggered this handler. The strings are decoded once in the
 * static block from packed, length-prefixed parts.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.ToolbarMgr;
import com.raltetor.svassist.ui.browsers.EcMenuManager;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.menus.CommandContributionItem;

public class DefaultBuildToolbarItemCmd extends EcBrowserCmd {

	private static final String[] commandStrings;

	static {
		// the packed data holds length-prefixed encoded parts
		String[] strings = new String[2];
		java.util.Arrays.fill(strings, "");
		int index = 0;
		String packed = "";
		int length = packed.length();
		char partLength = '.';
		int pos = -1;
		// The initial partLength '.' (46) gives the first part's length. Each later length is read
		// from the char just after the previous part, and pos++ skips that char before the next
		// substring.
		while (length > 0) {
			pos++;
			strings[index++] = decode(26,
					toKeyChars(packed.substring(pos, pos + partLength)));
			if ((pos += partLength) >= length) {
				break;
			}
			partLength = packed.charAt(pos);
		}
		commandStrings = strings;
	}

	@Override
	protected Object baseExecute(ExecutionEvent event,
			final IProgressMonitor monitor) throws ExecutionException {
		ToolbarMgr toolbarMgr = ToolbarMgr.getInstance();
		String prevBuildTargetName = toolbarMgr.getPrevBuildTargetName();
		String commandId = commandStrings[0];
		String key = commandStrings[1];
		CommandContributionItem commandContributionItem = EcMenuManager
				.createBuildItem(commandId, prevBuildTargetName, key);
		// The trigger is cast to an SWT Event and passed on as the trigger of the command, with a
		// null application context.
		Event t = (Event) event.getTrigger();
		try {
			// executeWithChecks throws when the command is not defined, not enabled or not
			// handled. Anything thrown ends in this catch, and the method returns null either way.
			commandContributionItem.getCommand().executeWithChecks(t, null);
		} catch (Throwable ex) {
		}
		return null;
	}

	private static char[] toKeyChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x27;
		}
		return chars;
	}

	/**
	 * Same XOR scheme as the static block expects: for example, at position 0 with key 26 the char
	 * is XORed with 26 ^ 103 = 125.
	 */
	private static String decode(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 103;
				break;
			case 1:
				mask = 11;
				break;
			case 2:
				mask = 107;
				break;
			case 3:
				mask = 114;
				break;
			case 4:
				mask = 55;
				break;
			case 5:
				mask = 125;
				break;
			default:
				mask = 39;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

}
