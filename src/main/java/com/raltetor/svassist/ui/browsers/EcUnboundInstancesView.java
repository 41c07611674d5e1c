/*
 * Shows a second marker view with one toolbar push button, set up the same way but with its own
 * decoded constants. The static block decodes two packed blocks of length-prefixed parts into a
 * seven-slot array, using keys 124 and 26 and first-part lengths 10 and 14. That array supplies
 * the view id from slot 6, the public report marker generator from slot 4, and the button's
 * command, parameter, icon URL and tooltip.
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

public class EcUnboundInstancesView extends MarkerSupportView {

	public static final String EC_REPORT_MARKER_GENERATOR;
	private static final String[] labels;
	static {
		// The string constants are stored encoded in two packed blocks
		String[] decoded = new String[7];
		// Unfilled slots stay as empty strings rather than null.
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int length = packed.length();
		int partLength = 10;
		int start = -1;
		while (length > 0) {
			start++;
			// After each part, the next character gives the following part's length; start then
			// moves past that character before the next substring.
			decoded[count++] = decode(124, toChars(packed.substring(start, start + partLength)));
			start += partLength;
			if (start >= length) break;
			partLength = packed.charAt(start);
		}
		// count carries on from the first block, so the second block's parts land in the later
		// slots.
		packed = "";
		length = packed.length();
		partLength = 14;
		start = -1;
		while (length > 0) {
			start++;
			decoded[count++] = decode(26, toChars(packed.substring(start, start + partLength)));
			start += partLength;
			if (start >= length) break;
			partLength = packed.charAt(start);
		}
		labels = decoded;
		EC_REPORT_MARKER_GENERATOR = labels[4];
	}

	public EcUnboundInstancesView() {
		// The view's id is taken from slot 6 of the decoded array.
		super(labels[6]);
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		// Called after the marker view builds its controls, because fillActionBars reads the
		// toolbar from the view site.
		fillActionBars();
	}

	public void fillActionBars() {
		try {
			IActionBars actionBars = getViewSite().getActionBars();
			IToolBarManager toolBarManager = actionBars.getToolBarManager();
			Map<String, String> parameters = new HashMap<String, String>();
			// The command gets one parameter, labels[0] mapped to labels[2], and the command id
			// comes from labels[1].
			parameters.put(labels[0], labels[2]);
			// If this URL is malformed, the exception skips the rest of the method: no button is
			// added and the message is logged at debug level.
			ImageDescriptor imd = ImageDescriptor.createFromURL(new URL(labels[3]));
			// Same argument layout as EcProblemsView's button: no item id, no disabled or hover
			// icon, empty label, mnemonic and help context, tooltip labels[5], push style, and
			// visible-when-enabled set to true.
			CommandContributionItemParameter ccip = new CommandContributionItemParameter(PlatformUI.getWorkbench(), null,
					labels[1], parameters, imd, null, null, "", "", labels[5],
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
			chars[0] ^= 0x52;
		}
		return chars;
	}

	// Decodes an encoded string constant with the given key
	private static String decode(int key, char[] chars) {
		// Character i is XORed with key ^ masks[i % 7], so the masks repeat every seven
		// characters.
		int[] masks = { 127, 82, 46, 33, 103, 30, 82 };
		for (int i = 0; i < chars.length; i++) {
			chars[i] ^= key ^ masks[i % 7];
		}
		return new String(chars).intern();
	}

}
