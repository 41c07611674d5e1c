package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Class for 'Go To Prototype' command implementation
 * <br>
 * 
 * Go To Prototype button is used to navigate from selected element to its prototype.
 *
 */
public class GoToPrototypeCmd extends EcBaseNavigateableCmd {

	private final static String fallbackStrategyId = decodeString(18, toXorCharArray(""));

	@Override
	/**
	 * Execute method that retrieves the relevant selection and passes it to EcModelNative 
	 */
	public Object doExecute(ExecutionEvent event, IProgressMonitor monitor)
			throws ExecutionException {

		long treeNodeRef = getSelectedNodeRef(event);

		if (treeNodeRef != 0) {
			String strategyId = EcEclipseUiUtils.getActiveViewStrategyId();
			if (strategyId == null) {
				// fallback to default strategy id
				strategyId = fallbackStrategyId;
			}
			String[] fullPath = EcEclipseUiUtils.getNodeFullPathinBrowser(
					strategyId, treeNodeRef, true);

			EcModelNative.getInstance().goToPrototype(strategyId, fullPath);
		}
		return null;
	}

	// helpers decoding the obfuscated string constants
	private static char[] toXorCharArray(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x7c;
		}
		return chars;
	}

	private static String decodeString(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 32;
				break;
			case 1:
				mask = 40;
				break;
			case 2:
				mask = 6;
				break;
			case 3:
				mask = 14;
				break;
			case 4:
				mask = 18;
				break;
			case 5:
				mask = 86;
				break;
			default:
				mask = 124;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
