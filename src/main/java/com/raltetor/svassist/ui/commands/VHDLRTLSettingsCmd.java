package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.projectsettings.EcProjectSettingsDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class VHDLRTLSettingsCmd extends AbstractHandler {

	private static final String pageId;
	private static final String[] strings;
	static {
		String[] decoded = new String[3];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u000b';
		int position = -1;
		while (encodedLength > 0) {
			position++;
			decoded[count++] = decode(69, toChars(encoded.substring(position, position + chunkLength)));
			if ((position += chunkLength) >= encodedLength) break;
			chunkLength = encoded.charAt(position);
		}
		strings = decoded;
	};
	static{
		pageId=strings[2];
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		EcProjectSettingsDialog.getDialog(EcProjectManager.getCProject(event.getParameter(strings[0]))).openThisPageOnly(strings[1]);
		return null;
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x5a;
		}
		return chars;
	}

	private static String decode(int key, char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
			case 0: mask = 48; break;
			case 1: mask = 50; break;
			case 2: mask = 13; break;
			case 3: mask = 121; break;
			case 4: mask = 49; break;
			case 5: mask = 17; break;
			default: mask = 90; break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

}
