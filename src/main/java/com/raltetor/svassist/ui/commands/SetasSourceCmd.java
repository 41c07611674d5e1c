/*
 * Forces a parse type for a source file selected in a browser tree. baseExecute maps the selected
 * tree node reference to a model element and acts only on a translation unit. It passes the
 * element's project name, its file path and the command parameter named by lookupStrings[1] to the
 * native project layer. It then refreshes every open browser so they reflect the change. ParseType
 * exposes lookupStrings[0] to other classes.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.jni.EcProjectNativeImpl;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class SetasSourceCmd extends EcBrowserCmd {
	/**
	 * Assigned in the static block right after lookupStrings, so it always equals entry 0.
	 */
	public static final String ParseType;

	private static final String[] lookupStrings;

	// decodes the length-prefixed parts of the encoded string table
	static {
		String[] decoded = new String[2];
		java.util.Arrays.fill(decoded, "");
		int i = 0;
		String encoded = "";
		int length = encoded.length();
		char partLength = '\t';
		int pos = -1;
		while (length > 0) {
			pos++;
			decoded[i++] = decode(32, toChars(encoded.substring(pos, pos + partLength)));
			if ((pos += partLength) >= length) {
				break;
			}
			partLength = encoded.charAt(pos);
		}
		lookupStrings = decoded;
		ParseType = lookupStrings[0];
	}

	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor)
			throws ExecutionException {
		long ref = getSelectedNodeRef(event);
		if (ref != 0) {
			Object element = EcModelNative.getInstance().getEcEelementFromTreeNodeRef(
					ref);
			// Any other element kind, or a null result, fails instanceof and leaves the command
			// doing nothing.
			if (element instanceof ITranslationUnit) {
				String projectName = ((ICElement) element).getCProject()
						.getElementName();
				String fullFilePath = EcCoreUtilities
						.getFilePath((ICElement) element);

				// ExecutionEvent.getParameter returns null when the event has no such parameter,
				// and that null is passed on unchanged.
				String parseType = event.getParameter(lookupStrings[1]);
				
				EcProjectNativeImpl.getInstance().setForceParseType(projectName,
						fullFilePath, parseType);

				EcBrowserFactory.refreshAllOpenedBrowsers();
			}
		}
		return null;
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x4c;
		}
		return chars;
	}

	private static String decode(int seed, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
			case 0:
				key = 82;
				break;
			case 1:
				key = 39;
				break;
			case 2:
				key = 31;
				break;
			case 3:
				key = 21;
				break;
			case 4:
				key = 88;
				break;
			case 5:
				key = 63;
				break;
			default:
				key = 76;
				break;
			}
			// With seed 32 the index 0 key becomes 82 XOR 32 = 114; the seven keys cycle by index
			// mod 7.
			chars[i] = (char) (chars[i] ^ (seed ^ key));
		}
		return new String(chars).intern();
	}
}
