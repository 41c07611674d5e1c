package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.EcBrowserCmd;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * @brief Class for Invoke Tcl Operation command implementation
 * This command is responsible to invoke a given TCL command and allow execution inside
 * the Tcl engine<br>
 *
 */
public class InvokeTclOpCmd extends EcBrowserCmd {

	private static final String secondKey;

	private static final String thirdKey;

	private static final String[] keys;

	static {
		String string = "";
		String[] intern = new String[3];
		java.util.Arrays.fill(intern, "");
		int len = 10, pos = -1, length = string.length();
		int _pos = 0;
		while (length > 0) {
			intern[_pos++] = decodeString(
					66,
					toXorCharArray(string
							.substring(++pos, pos + len)));
			if ((pos += len) >= length)
				break;
			len = string.charAt(pos);
		}
		keys = intern;
		thirdKey = keys[2];
		secondKey = keys[1];
	}

	/**
	 * Execute method, invoke the Tcl procedure
	 */
		public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor)
			throws ExecutionException {

		String parameter = event.getParameter(keys[0]);
		// invoke the evaluate method
		EcCoreUtilities.evaluate(parameter);

		return null;
	}

	// helpers decoding the obfuscated string constants
	private static char[] toXorCharArray(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x5e;
		}
		return chars;
	}

	private static String decodeString(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 117;
				break;
			case 1:
				mask = 113;
				break;
			case 2:
				mask = 81;
				break;
			case 3:
				mask = 78;
				break;
			case 4:
				mask = 35;
				break;
			case 5:
				mask = 21;
				break;
			default:
				mask = 94;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

}
