/*
 * Flips a browser setting for the active view strategy, sends it to the native model as a
 * key/value pair and then refreshes the active browser. The static fields firstTime, enabled and
 * intEnabled keep their values from one invocation to the next. A cached utils array, set through
 * the static setter, changes both the first-call behaviour and the value that is sent.
 */
package com.raltetor.svassist.ui.commands.browserToolBar;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class ShowVirtualMembersCmd extends EcBrowserCmd {
	private static final String virtualMembersKey = decodeString(0X63,toXorChars(""));
	public static boolean firstTime = true;
	public static boolean enabled=true;
	public static int intEnabled=1;
	private static EcEclipseUiUtils[] cachedUtils;

	static {
		setCachedUtils(null);
	}

	public Object baseExecute(ExecutionEvent event, IProgressMonitor commandMonitor) throws ExecutionException {
		String strategyId = EcEclipseUiUtils.getActiveViewStrategyId();
		EcEclipseUiUtils[] strUtils = getCachedUtils();
		boolean toggle = true;
			
			// On the first call with no cached utils, the flag is left as it is and the current
			// intEnabled is only resent.
			if(firstTime)
			{
				firstTime = false;
				// when the command is called at first time, the current value is only sent
				if (strUtils==null){
					toggle = false;
				}
			}
			if (toggle)
			{
			   //Step 1: Toggle value
				enabled=!enabled;
				// With cached utils set, 0 is sent even when enabled is true.
				if (enabled && strUtils==null)
					intEnabled=1;
				else
					intEnabled=0;
			}
			// Step 2: Call the change function
			// call native function for the browser setting
			EcModelNative lEcModelNative = EcModelNative.getInstance();
			String[][] strSettings;
			
			strSettings= (new String[][] {{virtualMembersKey, String.valueOf(intEnabled) }});
			lEcModelNative.setBrowserGeneralSettings(strategyId, strSettings );
			EcEclipseUiUtils.refreshActiveBrowser();
			return null;
	}

	public static void setCachedUtils(EcEclipseUiUtils[] cU) {
		cachedUtils = cU;
	}

	public static EcEclipseUiUtils[] getCachedUtils() {
		return cachedUtils;
	}

	/**
	 * Only one-character input gets the extra XOR; other lengths pass through unchanged.
	 */
	private static char[] toXorChars(String s)
	{
		char[] c = s.toCharArray();
		if (c.length == 1) c[0] ^= 0X7D;
		return c;
	}

	/**
	 * Each char is XORed with ii combined with a key that repeats every seven positions, and the
	 * result is interned.
	 */
	private static String decodeString(int ii, char[] cc)
	{
		int k;
		for (k = 0; k < cc.length; k++) {
			int key;
			switch (k % 7) {
			case 0: key = 81; break;
			case 1: key = 54; break;
			case 2: key = 108; break;
			case 3: key = 76; break;
			case 4: key = 13; break;
			case 5: key = 100; break;
			default: key = 125; break;
			}
			cc[k] ^= (ii ^ key);
		}
		return (new String(cc)).intern();
	}
}
