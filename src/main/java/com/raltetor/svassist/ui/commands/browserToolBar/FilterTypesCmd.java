/*
 * Applies a browser filter command. It stores a filter rule, plus an optional second argument,
 * under the active view's preference id and collects regular expressions from both into one list.
 * If the active view's browser description supports filters, that list is pushed as the filter for
 * the description's filter id. Finally, when ShowVirtualMembersCmd's cached utils are non-null, it
 * reads the UI state flag and writes the same value back. Event parameter names come from
 * lookupStrings, decoded at class load.
 */
package com.raltetor.svassist.ui.commands.browserToolBar;

import com.raltetor.svassist.internal.engine.browsers.BrowserDescription;
import com.raltetor.svassist.internal.browser.filter.BrowserFilterUtils;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class FilterTypesCmd  extends EcBrowserCmd {

	public Object baseExecute(ExecutionEvent event, IProgressMonitor pm) throws ExecutionException {
		
		String snapshotId = event.getParameter(lookupStrings[2]);
		String filterRule = event.getParameter(lookupStrings[0]);
		String argument = event.getParameter(lookupStrings[1]);
		// Checked only for null before the final state-flag step.
		EcEclipseUiUtils[] shortCutUtil = ShowVirtualMembersCmd.getCachedUtils();
					
		List<String> al_regExps = new ArrayList<String>();
		// From here on, the active view's preference id is the id used for storing filters and
		// collecting expressions.
		snapshotId = EcEclipseUiUtils.getActiveViewPrefrenceId();
	
		String  viewId= EcEclipseUiUtils.getActiveViewId();
		
		// The rule's expressions are added first, so any expressions from the argument follow them
		// in list order.
		BrowserFilterUtils.collectRegExps(filterRule, al_regExps, snapshotId);
		
		BrowserDescription browserDescription = EcBrowserFactory.getBrowsersDescription(viewId);
		try {
			// The rule is always stored; the argument is stored and collected only when it
			// contains non-whitespace text.
			BrowserFilterUtils.storeFilter(snapshotId, filterRule);
		if (EcEclipseUtils.isValidNonWhiteString(argument)) {
			BrowserFilterUtils.storeFilter(snapshotId, argument);
			BrowserFilterUtils.collectRegExps(argument, al_regExps, snapshotId);
		}
		}catch (ExecutionException e) {
			// identityException returns the same object, so the original exception is rethrown
			// unchanged.
			throw identityException(e);
		}
		
		try {
			// Without a description for the view, or when filters are unsupported, nothing is
			// applied, although the filters were already stored.
			if ((browserDescription != null) && browserDescription.supportsFilters()) {
				
				{
					// toArray(new String[0]) yields a String[] sized to the collected list.
					BrowserFilterUtils.setFilterRegExps(browserDescription.getFilterId(), al_regExps.toArray(new String[0]));
				}
			}
		} catch (ExecutionException e) {
			throw identityException(e);
		}
		
		
			// A null cache returns before the state flag is touched.
			if (shortCutUtil == null)
				return null;
			boolean isSnapshotID = EcEclipseUiUtils.isStateFlag();
			// Writes back the value just read.
			EcEclipseUiUtils.setStateFlag(isSnapshotID);							
		return null;
		
	}
	
	/**
	 * Returns the given exception unchanged.
	 */
	private static ExecutionException identityException(ExecutionException e) {
		return e;
	}

	/**
	 * Encoded string table, decoded when the class loads.
	 */
	private static final String lookupStrings[];
	static {
		// Same chunk scheme as in the wizard, with a first chunk length of 5 and key 5.
		String encoded = "";
		String decoded[] = new String[3];
		java.util.Arrays.fill(decoded, "");
		int pos = -1;
		int count = 0;
		int chunkLength = 5;
		while (encoded.length() > 0) {
			pos++;
			decoded[count++] = decodeString(5,toXorChars(encoded.substring(pos, pos+chunkLength)));
			if ((pos += chunkLength) >= encoded.length())
				break;
			chunkLength = encoded.charAt(pos);
		}
		lookupStrings = decoded;
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		// Only one-character strings get this extra XOR with 1.
		if (chars.length==1)
			chars[0] = (char)(chars[0]^1);
		return chars;
	}

	/**
	 * XORs each character with key 5 and a mask from the index % 7 cycle, then interns the result.
	 */
	private static String decodeString(int key, char[] chars) {
		int length = chars.length;
		int index = 0;
		while (length > index) {
			int mask = index % 7;
			switch (mask) {
			case 0:
				mask=2; break;
			case 1:
				mask=112; break;
			case 2:
				mask=38;
				break;
			case 3:
				mask=23; break;
			case 4:
				mask=39; break;
			case 5:
				mask=75;
				break;
			default:
				mask=1;
			}
			chars[index++] = (char) (chars[index-1] ^ key ^ mask);
		}
		return new String(chars).intern();
	}	
}
