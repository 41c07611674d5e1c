package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * GoToDefinition command implementation, uses the EcModelNative function to
 * navigate to a definition node.
 */
public class GoToDefinitionCmd extends EcBaseNavigateableCmd {
	
	static final private String defaultStrategyId = buildString(
			108,
			toXorChars(""));

	/**
	 * Execute the command - getting the selected node in the perspective's
	 * active view and calling the EcModelNative.goToDefinition function.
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

			// Get selected node full path within the view.
			String[] selectedNodeFullPath = EcEclipseUiUtils
					.getNodeFullPathinBrowser(viewStrategyId,
							selectedNodeRef, true);

			// Call the command function.
			EcModelNative.getInstance().goToDefinition(viewStrategyId,
					selectedNodeFullPath);
		}

		return null;
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x40;
		}
		return chars;
	}

	private static String buildString(int initialValue, char[] bytes) {
		for (int i = 0, mask = initialValue; i < bytes.length; mask = initialValue, ++i) {
			switch (i % 7) {
			case 0:
				mask ^= 0x17;
				break;
			case 1:
				mask ^= 0x43;
				break;
			case 2:
				mask ^= 0x76;
				break;
			case 3:
				mask ^= 0x56;
				break;
			case 4:
				mask ^= 0x57;
				break;
			case 5:
				mask ^= 0x2d;
				break;
			default:
				mask ^= 0x40;
			}
			bytes[i] = (char) (bytes[i] ^ mask);
		}
		return new String(bytes).intern();
	}
}
