/*
 * Opens the project settings dialog limited to a single page, for a project named by a command
 * parameter. Three strings are unpacked once in the static block from a length-prefixed sequence.
 * Slot 1 is the parameter name read from the event, slot 0 is the page id passed to
 * openThisPageOnly, and slot 2 is kept as pageLabel.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.projectsettings.EcProjectSettingsDialog;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class RTLSettingsCmd extends AbstractHandler {

	/**
	 * It holds the same string as slot 2 of settingStrings.
	 */
	static private final String pageLabel;

	/**
	 * Three unpacked strings, indexed as execute and pageLabel read them.
	 */
	static private final String settingStrings[];

	static {
		// the strings are stored packed, each part preceded by its length
		String[] strings = new String[3];
		// Filling with empty strings leaves each slot non-null even when fewer than three parts
		// are unpacked.
		java.util.Arrays.fill(strings, "");
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		// '$' is 36, the length of the first part; each later length is read from the char that
		// follows the previous part.
		char partLength = '$';
		// Starting at -1 lets the increment at the top of the loop step over each length char, so
		// the first part covers indices 0 to 35 and the next length char sits at 36.
		int pos = -1;
		while (packedLength > 0) {
			pos++;
			String decoded = decodeString(40, toCharsForDecode(packed.substring(pos, pos + partLength)));
			strings[count++] = decoded;
			if ((pos += partLength) >= packedLength) {
				break;
			}
			partLength = packed.charAt(pos);
		}
		settingStrings = strings;
		// pageLabel must be assigned after settingStrings, because it reads from that array.
		pageLabel = settingStrings[2];
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// Get parameters form command:
		String projectName = event.getParameter(settingStrings[1]);
		// The parameter value is used as a project name and resolved to its C project through
		// EcProjectManager.
		ICProject cProject = EcProjectManager.getCProject(projectName);

		// Open the properties menu with the given Id.
		EcProjectSettingsDialog psd = EcProjectSettingsDialog.getDialog(cProject);
		// Only the page whose id is held in slot 0 is shown, not the whole settings dialog.
		psd.openThisPageOnly(settingStrings[0]);

		return null;
	}

	/**
	 * Only a one-character input is XORed with 87 here; longer input is returned unchanged.
	 */
	private static char[] toCharsForDecode(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 87;
        }
        return chars;
    }
    /**
     * XORs each char with the key and with one of seven constants chosen by its position modulo 7,
     * changes the array in place and returns the result interned.
     */
    private static String decodeString(int key, char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        int mask = key;
        int index = 0;
        while (index < length) {
            char c = buffer[index];
            switch (index%7) {
            case 0: c ^= mask ^ 102; break;
            case 1: c ^= mask ^ 122; break;
            case 2: c ^= mask ^ 3; break;
            case 3: c ^= mask ^ 29; break;
            case 4: c ^= mask ^ 32; break;
            case 5: c ^= mask ^ 52; break;
            default: c ^= mask ^ 87; break;
            }
            buffer[index] = c;
            index++;
        }
        return new String(buffer).intern();
    }
}
