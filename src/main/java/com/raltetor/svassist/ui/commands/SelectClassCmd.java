/*
 * Lets the user pick a class from a filtered selection dialog and then reveals it in a browser
 * view. When the class loads, the static block fills lookupStrings. Its entries supply the
 * dialog's extra argument, the key for the node properties and the browser id to search for.
 * baseExecute opens the dialog and opens the chosen element's native tree node if it has one. It
 * then expands the found browser's viewer down to the element and finally selects and focuses it
 * there.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.cmdapi.tree.NodeProperties;
import com.raltetor.svassist.internal.ui.dialogs.ElementSelectionDialog;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;
import com.raltetor.svassist.ui.browsers.EcBrowsersUtils;
import com.raltetor.svassist.ui.cdt.browsers.IColumnAwareBrowser;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;

public class SelectClassCmd extends EcBrowserCmd {
	/**
	 * Three entries filled once by the static block: index 0 goes to the dialog, 1 to
	 * getBrowsersDescription and 2 to findBrowser.
	 */
	private static final String[] lookupStrings;
	
	// decodes the length-prefixed parts of the encoded string table
	static {
		String[] decoded = new String[3];
		java.util.Arrays.fill(decoded, "");
		int index = 0;
		String encoded = "";
		int length = encoded.length();
		char partLength = '\n';
		int pos = -1;
		// Each part after the first is preceded by one char holding its length, and the first
		// part's length is the initial partLength; the pre-increment of pos skips that length char
		// before each substring. Entries the loop never reaches keep the value Arrays.fill gave
		// them.
		while (length > 0) {
			pos++;
			decoded[index++] = decode(1, toChars(encoded.substring(pos, pos + partLength)));
			if ((pos += partLength) >= length) {
				break;
			}
			partLength = encoded.charAt(pos);
		}
		lookupStrings = decoded;
	}

	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor)
			throws ExecutionException {
		FilteredItemsSelectionDialog dialog;
		dialog = new ElementSelectionDialog(EcEclipseUiUtils.getActiveShell(), EcElementType.CLASS, lookupStrings[0]);
		dialog.setInitialPattern("");
		
		if (dialog.open() == Window.OK) { 
			Object result = dialog.getFirstResult();
			if(result instanceof IEcElement){
				long ref = ((IEcElement)result).getRefTreeNode();
					// A zero reference means the element has no native tree node, so opening is
					// skipped but the browser is still searched and focused.
					if (ref != 0) {
						EcModelNative.getInstance().openTreeNodeRef(ref, true);
					}
				
				IColumnAwareBrowser findBrowser = EcEclipseUiUtils.findBrowser(lookupStrings[2]);
				NodeProperties nodeProps = EcBrowserFactory.getBrowsersDescription(lookupStrings[1]);
				try {
					if (findBrowser != null) {
						
							// The stored expanded flag of the node properties picks the boolean
							// passed to expandToElement; the two branches differ only in that
							// flag, and nodeProps is only read when a browser was found.
							if (nodeProps.isExpanded()) {
								EcBrowsersUtils.expandToElement((IEcElement) result, true,
										findBrowser.getViewer());
							} else {
								EcBrowsersUtils.expandToElement((IEcElement) result, false,
										findBrowser.getViewer());
							};
						
						// select and focus
						EcBrowsersUtils.setFocusedElement((IEcElement) result,
								findBrowser.getViewer());
					}
				} catch (ExecutionException e) {
					throw (e);
				}
			}
		}
		return null;
	}

	/**
	 * Only a single-char input is XORed with this fixed mask before decode; longer inputs pass
	 * through unchanged.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x1f;
		}
		return chars;
	}

	private static String decode(int seed, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
			case 0:
				key = 40;
				break;
			case 1:
				key = 22;
				break;
			case 2:
				key = 77;
				break;
			case 3:
				key = 11;
				break;
			case 4:
				key = 58;
				break;
			case 5:
				key = 97;
				break;
			default:
				key = 31;
				break;
			}
			// Each char is XORed with seed XOR a key chosen by its index mod 7, so the seven keys
			// repeat every seven chars; for example index 8 uses the case 1 key, and 22 XOR 1
			// gives 23. Interning lets equal results share one instance.
			chars[i] = (char) (chars[i] ^ (seed ^ key));
		}
		return new String(chars).intern();
	}
}
