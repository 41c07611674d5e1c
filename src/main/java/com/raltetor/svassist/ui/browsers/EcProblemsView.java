/*
 * Shows a marker view whose id comes from decoded constants and adds one push button to its
 * toolbar. The static block decodes two packed blocks of length-prefixed parts into one seven-slot
 * array, with a different key and first-part length per block. That array supplies the view id,
 * the public marker generator constant, and the command, parameter, icon URL and tooltip of the
 * button.
 */
package com.raltetor.svassist.ui.browsers;

import com.raltetor.svassist.common.util.EcLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.views.markers.MarkerSupportView;

@SuppressWarnings("restriction")
public class EcProblemsView extends MarkerSupportView {

	public static final String EC_MARKER_GENERATOR;
	private static final String[] labels;
	static {
		// The string constants are stored encoded in two packed blocks
		String[] decoded = new String[7];
		// Prefilled with empty strings so any slot left unfilled reads as "" instead of null.
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int length = packed.length();
		int partLength = 47;
		int start = -1;
		while (length > 0) {
			start++;
			// The first part is 47 characters; each later part's length is the character just
			// before it, and start skips that length character on the next pass.
			decoded[count++] = decode(2, toChars(packed.substring(start, start + partLength)));
			start += partLength;
			if (start >= length) break;
			partLength = packed.charAt(start);
		}
		// count is not reset, so parts of this second block fill the slots after those of the
		// first.
		packed = "";
		length = packed.length();
		partLength = 10;
		start = -1;
		while (length > 0) {
			start++;
			decoded[count++] = decode(69, toChars(packed.substring(start, start + partLength)));
			start += partLength;
			if (start >= length) break;
			partLength = packed.charAt(start);
		}
		labels = decoded;
		// Exposed publicly so other code can refer to this marker generator value.
		EC_MARKER_GENERATOR = labels[1];
	}

	public EcProblemsView() {
		super(labels[0]);
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		IActionBars actionBars = getViewSite().getActionBars();
		IToolBarManager toolBarManager = actionBars.getToolBarManager();
		// Runs after the marker view has built its own controls, so the button is added to the
		// view site's existing toolbar.
		fillActionBars(toolBarManager);
	}

	public void fillActionBars(IToolBarManager toolBarManager) {
		try {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put(labels[5], labels[3]);
			// A malformed icon URL aborts the whole method, so no button is added and only a debug
			// message is logged.
			ImageDescriptor imd = ImageDescriptor.createFromURL(new URL(labels[2]));
			// Arguments in order: workbench as service locator, no item id, command labels[4], one
			// parameter labels[5]=labels[3], the icon, no disabled or hover icon, empty label and
			// mnemonic, tooltip labels[6], push style, empty help context, and
			// visible-when-enabled set to true.
			CommandContributionItemParameter ccip = new CommandContributionItemParameter(PlatformUI.getWorkbench(), null,
					labels[4], parameters, imd, null, null, "", "", labels[6],
					CommandContributionItem.STYLE_PUSH, "", true);
			toolBarManager.add(new CommandContributionItem(ccip));
		} catch (MalformedURLException e) {
			EcLog.debug(e.getMessage());
		}
	}

	/**
	 * A single-character string gets an extra XOR with a fixed value before decoding.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x75;
		}
		return chars;
	}

	// Decodes an encoded string constant with the given key
	private static String decode(int key, char[] chars) {
		// Character i is XORed with key ^ masks[i % 7], and the result is interned.
		int[] masks = { 1, 43, 67, 122, 72, 91, 117 };
		for (int i = 0; i < chars.length; i++) {
			chars[i] ^= key ^ masks[i % 7];
		}
		return new String(chars).intern();
	}
}
