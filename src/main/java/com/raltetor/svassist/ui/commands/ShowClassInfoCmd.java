/*
 * Shows an info page for the selected tree node in a workbench web browser. baseExecute asks the
 * native model for the page path and prefixes it with lookupStrings[0]. It passes the result
 * through replaceSpaces, which substitutes lookupStrings[1] for spaces, and opens it as a URL.
 * Errors from creating the browser or parsing the URL are logged, not thrown, so the command still
 * returns normally.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.ui.EcBrowserCmd;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;

public class ShowClassInfoCmd extends EcBrowserCmd {
private static final String[] lookupStrings;
	
	// decodes the length-prefixed parts of the encoded string table
	static {
		String[] decoded = new String[2];
		java.util.Arrays.fill(decoded, "");
		int index = 0;
		String encoded = "";
		int length = encoded.length();
		char partLength = '\b';
		int pos = -1;
		while (length > 0) {
			pos++;
			decoded[index++] = decode(66, toChars(encoded.substring(pos, pos + partLength)));
			if ((pos += partLength) >= length) {
				break;
			}
			partLength = encoded.charAt(pos);
		}
		lookupStrings = decoded;
	}
	
	@Override
	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor)
			throws ExecutionException {
			
		long ref = getSelectedNodeRef(event);
		if(ref != 0){
			String path = EcModelNative.getInstance().getInfoPage(ref);
		    try {
		      // The node reference's decimal text is used as the browser id, tying the opened
		      // browser to this node.
		      IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().createBrowser(String.valueOf(ref));
			  String url = new StringBuilder(lookupStrings[0]).append(path).toString();
			  url = replaceSpaces(url.toCharArray());
			  browser.openURL(new URL(url));
		    } catch (PartInitException e) {
		    	EcLog.exception(e);
		    } catch (MalformedURLException e) {
		    	EcLog.exception(e);
			}
		}
		
		return null;
	}

	/**
	 * Copies the URL in one pass, writing lookupStrings[1] where a space occurs and copying every
	 * other char as is; for "a b" the output is 'a', entry 1 and then 'b'.
	 */
	private static String replaceSpaces(char[] url) {
		StringBuffer sb = new StringBuffer(url.length);
		int[] lockKeys = EcProjectBaseCmd.getLockKeys();
		
		for (char c : url) {			
			if(c == ' '){
				sb.append(lookupStrings[1]);
				if(lockKeys != null){
					sb.append(c);
				}
			} else {
				sb.append(c);
			}
		};
		
		
		return sb.toString();	
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a lone char is masked here before decode; longer parts are returned as they
			// are.
			chars[0] ^= 0xb;
		}
		return chars;
	}

	private static String decode(int seed, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
			case 0:
				key = 54;
				break;
			case 1:
				key = 1;
				break;
			case 2:
				key = 86;
				break;
			case 3:
				key = 78;
				break;
			case 4:
				key = 47;
				break;
			case 5:
				key = 96;
				break;
			default:
				key = 11;
				break;
			}
			// Seed 66 combines with each cyclic key; for index 0 that is 54 XOR 66 = 116.
			chars[i] = (char) (chars[i] ^ (seed ^ key));
		}
		return new String(chars).intern();
	}
	
}
