package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.dll.EcModelNative;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class GoToEnclosingPackageCmd extends EcBaseNavigateableCmd {

	static final private String[] parameterKeys;

	// The packed string holds length-prefixed chunks, each decoded separately.
	static {
		String[] decoded = new String[2];
		java.util.Arrays.fill(decoded, "");
		int index = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u000b';
		int pos = -1;
		while (packedLength > 0) {
			pos++;
			decoded[index++] = buildString(8, toXorChars(packed.substring(pos, pos + chunkLength)));
			if ((pos += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		parameterKeys = decoded;
	}

	@Override
	public Object doExecute(ExecutionEvent event, IProgressMonitor monitor)
			throws ExecutionException {
		// Extract parameters from command
		String nodeFilePath = event.getParameter(parameterKeys[1]);
		String nodeFirstLine = event.getParameter(parameterKeys[0]);

		// Call the command
		EcModelNative.getInstance().goToEnclosingPackage(nodeFilePath,
				nodeFirstLine);

		return null;
	}
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x45;
		}
		return chars;
	}

	private static String buildString(int initialValue, char[] bytes) {
		for (int i = 0, mask = initialValue; i < bytes.length; mask = initialValue, ++i) {
			switch (i % 7) {
			case 0:
				mask ^= 0x2a;
				break;
			case 1:
				mask ^= 0x3;
				break;
			case 2:
				mask ^= 0x28;
				break;
			case 3:
				mask ^= 0x68;
				break;
			case 4:
				mask ^= 0x2;
				break;
			case 5:
				mask ^= 0x4b;
				break;
			default:
				mask ^= 0x45;
			}
			bytes[i] = (char) (bytes[i] ^ mask);
		}
		return new String(bytes).intern();
	}
}
