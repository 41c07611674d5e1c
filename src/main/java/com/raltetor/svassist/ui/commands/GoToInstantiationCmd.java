package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * GoToInstantiation command implementation, uses the EcModelNative function to
 * navigate to an instantiation node.
 */
public class GoToInstantiationCmd extends EcBaseNavigateableCmd {
	
	static final private String defaultStrategyId = buildString(
			64,
			toXorChars(""));

	/**
	 * Execute the command - getting the selected node in the perspective's
	 * active view and calling the EcModelNative.goToInstantiation function.
	 * 
	 * @param event
	 *            Command event.
	 * @param monitor
	 *            Progress monitor
	 * @return Always null.
	 */
	@Override
	public Object doExecute(ExecutionEvent event,
			IProgressMonitor monitor) throws ExecutionException {

		// Get the selected node from the perspective's active view.
		long selectedNodeRef = getSelectedNodeRef(event);
		if (selectedNodeRef != 0) {
			// Get the active view and strategy id.
			String viewStrategyId = EcEclipseUiUtils
					.getActiveViewStrategyId();
			if (viewStrategyId == null) {
				viewStrategyId = defaultStrategyId;
			}

			// Get the selected node full path within the view.
			String[] selectedNodeFullPath = EcEclipseUiUtils
					.getNodeFullPathinBrowser(viewStrategyId,
							selectedNodeRef, true);

			// Call the command function.
			EcModelNative.getInstance().goToInstantiation(viewStrategyId,
					selectedNodeFullPath);
		}

		return null;
	}
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x5c;
		}
		return chars;
	}

	private static String buildString(int initialValue, char[] bytes) {
		for (int i = 0, mask = initialValue; i < bytes.length; mask = initialValue, ++i) {
			switch (i % 7) {
			case 0:
				mask ^= 0x6;
				break;
			case 1:
				mask ^= 0x39;
				break;
			case 2:
				mask ^= 0xa;
				break;
			case 3:
				mask ^= 0x59;
				break;
			case 4:
				mask ^= 0x5b;
				break;
			case 5:
				mask ^= 0x4b;
				break;
			default:
				mask ^= 0x5c;
			}
			bytes[i] = (char) (bytes[i] ^ mask);
		}
		return new String(bytes).intern();
	}
}
