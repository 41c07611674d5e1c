/*
 * Toggles a native browser setting with the shared first-run and flip pattern. It sends 1 or 0
 * under settingKey for the active strategy id, then refreshes the active browser. A non-null
 * ShowVirtualMembersCmd cache forces 0 on every run after the first, and the first run without a
 * cache resends the initial 1 without flipping.
 */
package com.raltetor.svassist.ui.commands.browserToolBar;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class ShowStaticMembersCmd extends EcBrowserCmd {
	/**
	 * Static state, so the toggle is shared across all views.
	 */
	public static boolean firstTime = true;
	public static boolean enabled = true;
	public static int  intEnabled = 1;

	public Object baseExecute(ExecutionEvent event, IProgressMonitor pm) throws ExecutionException {
		EcEclipseUiUtils[] shortCutUtil = ShowVirtualMembersCmd.getCachedUtils();
		String strategyId = EcEclipseUiUtils.getActiveViewStrategyId();
		// The first run keeps the current setting, later runs toggle it
		if ((firstTime) && (shortCutUtil == null)) {
			firstTime = false;
		} else {
			firstTime = false;
			enabled = !enabled;
			// Both conditions must hold to send 1; otherwise 0 is sent.
			if ((enabled) && (shortCutUtil == null)) {
				intEnabled = 1;
			} else {
				intEnabled = 0;
			}
		}
		// The setting goes to the native model as a single-row key/value table.
		EcModelNative.getInstance().setBrowserGeneralSettings(strategyId, 
				new String[][] { { settingKey, String.valueOf(intEnabled) } });
		
		// Refreshes after the update so the change becomes visible.
		EcEclipseUiUtils.refreshActiveBrowser();
		return null;
	}

	/**
	 * Decoded once at class initialisation.
	 */
	private static final String settingKey = decodeString(94, toXorChars(""));

	/**
	 * Only a one-character string is XORed with 91 first.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length==1)
			chars[0] = (char)(chars[0]^91);
		return chars;
	}
	
	/**
	 * XORs each character with key 94 and a mask from the index % 7 cycle, then interns the
	 * result.
	 */
	private static String decodeString(int key, char[] chars) {
		int length = chars.length;
		int index = 0;
		while (length > index) {
			int mask = index % 7;
			switch (mask) {
			case 0:
				mask=99; break;
			case 1:
				mask=65; break;
			case 2:
				mask=107;
				break;
			case 3:
				mask=81; break;
			case 4:
				mask=112; break;
			case 5:
				mask=127;
				break;
			default:
				mask=91;
			}
			chars[index++] = (char) (chars[index-1] ^ key ^ mask);
		}
		return new String(chars).intern();
	}	
}
