/*
 * Asks the native utilities to produce support information, then opens the produced file in an
 * editor. The file's directory comes from the environment variable named by supportConfig[0], as
 * read through EcUtilsNative, and its name is supportConfig[2]. An IOException while resolving the
 * canonical path is logged with supportConfig[1] as a prefix. The three config strings are
 * unpacked and decoded once in the static initializer.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.dll.EcUtilsNative;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Implemented handler and, if enabled, executes the Generate Support command.
 */

public class GenerateSupportCmd extends EcBrowserCmd {

	/**
	 * Holds three decoded strings: an environment variable name, an error-message prefix and a
	 * file name, in that index order.
	 */
	static final private String[] supportConfig;

	// The packed string holds length-prefixed chunks, each decoded separately.
	static {
		String[] decoded = new String[3];
		// Pre-filling keeps every slot non-null even when fewer chunks are unpacked.
		java.util.Arrays.fill(decoded, "");
		int index = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0015';
		int pos = -1;
		// The first chunk's length is the initial chunkLength of 21. Each later chunk's length is
		// the character that follows the previous chunk, and pos++ steps past that length
		// character. So chunk one covers positions 0 to 20, its successor's length sits at 21, and
		// that chunk starts at 22. With a packed length of zero the loop is skipped.
		while (packedLength > 0) {
			pos++;
			decoded[index++] = buildString(98, toXorChars(packed.substring(pos, pos + chunkLength)));
			if ((pos += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		supportConfig = decoded;
	}

	/**
     * Execute the command - launching the Utils generate support function and opens the support file in an editor.
     *
     * @param event Command event.
     * @param monitor Progress monitor
     * @return Always null.
     */
    public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException
    {
    	// Generation runs before the path lookup so that the editor opens the newly produced file.
    	EcUtilsNative.getInstance().generateSupportInfo();
    	String genPath = "";
    	
    	try {
    		genPath = EcUtilsNative.getInstance().getEnvVarValue(supportConfig[0]);
    		File genFile = new File(genPath, supportConfig[2]);
    		// getCanonicalPath is the call that can throw the IOException handled below.
    		String path = genFile.getCanonicalPath();
    	    EcEclipseUiUtils.openFileInEditor(path);
    	} catch (IOException e) {
    		EcLog.error(new StringBuilder(supportConfig[1]).append(e.getMessage()).toString());
    	}

        return null;
    }
	/**
	 * Only a one-character input is altered, by XOR with 0xc.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0xc;
		}
		return chars;
	}

	/**
	 * Each character is XORed with initialValue XORed with a constant chosen by i % 7. The mask is
	 * reset every step, and the result is interned.
	 */
	private static String buildString(int initialValue, char[] bytes) {
		for (int i = 0, mask = initialValue; i < bytes.length; mask = initialValue, ++i) {
			switch (i % 7) {
			case 0:
				mask ^= 0x21;
				break;
			case 1:
				mask ^= 0x2b;
				break;
			case 2:
				mask ^= 0x6a;
				break;
			case 3:
				mask ^= 0x32;
				break;
			case 4:
				mask ^= 0x45;
				break;
			case 5:
				mask ^= 0x15;
				break;
			default:
				mask ^= 0xc;
			}
			bytes[i] = (char) (bytes[i] ^ mask);
		}
		return new String(bytes).intern();
	}
}
