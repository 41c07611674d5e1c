/*
 * Handles a command that shows a browser view, taking a view id and an optional secondary id from
 * command parameters whose names are unpacked once when the class loads. With only the primary id,
 * it restores the browser from its description, opens the view if none is found or brings the
 * existing one forward, and titles the view with the description label. With both ids, it resolves
 * the description through the view's secondary id, restores the saved input and, when input comes
 * back, adds the view and loads that input with title, icon and a reveal of the first node. Any
 * other parameter combination does nothing and returns null.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.cmdapi.tree.NodeProperties;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcGUI;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;
import com.raltetor.svassist.ui.cdt.browsers.EcGenericBrowser;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;

public class ShowHideBrowserCmd extends EcBrowserCmd {
	/**
	 * Holds three strings filled by the static initializer: index 0 names the primary view-id
	 * parameter, index 2 names the secondary-id parameter, and index 1 is the prefix of the
	 * message logged when showing a browser fails.
	 */
	private final static String[] browserKeys;

	// unpacks the length-prefixed, encoded parameter keys and message prefix
	static {
		String[] keys = new String[3];
		java.util.Arrays.fill(keys, "");
		int index = 0;
		String packed = "";
		int length = packed.length();
		char chunkLength = ' ';
		int offset = -1;
		// Each chunk is a length character followed by that many encoded characters: offset steps
		// past the length character, the chunk is decoded into the next slot, and the loop stops
		// once offset reaches the end of the packed text.
		while (length > 0) {
			offset++;
			keys[index++] = decode(58, toChars(packed.substring(offset, offset + chunkLength)));
			if ((offset += chunkLength) >= length) {
				break;
			}
			chunkLength = packed.charAt(offset);
		}
		browserKeys = keys;
	}

	/**
	 * Handler for showing a Browser.
	 */

	@Override
	public Object baseExecute(final ExecutionEvent event ,
			final IProgressMonitor monitor) throws ExecutionException {
		// Either parameter may be absent, and which of them are present picks one of the two
		// branches below.
		final String id = event.getParameter(browserKeys[0]);
		final String secondId = event.getParameter(browserKeys[2]);
		IViewPart part;

		if (id != null && secondId == null) {

			final NodeProperties nodeProps = EcBrowserFactory.getBrowsersDescription(id);

			// The secondary id is always null in this branch, and the returned input is not used
			// here.
			EcBrowserFactory.restorebrowser(nodeProps, secondId);

			part = EcEclipseUiUtils.findView(id);

			// A missing view is created; an existing one is brought forward, and a
			// PartInitException is logged instead of thrown so the title is still set below.
			if (part == null) {
				EcGUI.addView(id);
			} else {
				/* Try to show the browser as it is defined on the UI level */
				try {
					EcEclipseUiUtils.showBrowser(id);

				} catch (final PartInitException e) {
					EcLog.exception(browserKeys[1] + id, e);
				}
			}

			// The view is fetched after it was added or shown, and only an EcGenericBrowser gets
			// the description label as its title.
			final IViewPart bProv = EcBrowserFactory.getBrowser(id)
					.getView(true);
			if (bProv instanceof EcGenericBrowser) {
				((EcGenericBrowser) bProv).setNameTitle(nodeProps.getLabel());
			}
			return null;
		}
		if (id != null && secondId != null) {
			// The description is looked up through the Eclipse id derived from the view's
			// secondary id, not through id itself.
			final String view = EcBrowserFactory.getEclipseID(
					EcEclipseUiUtils.getSecondaryId(id));
			final NodeProperties nodeProps = EcBrowserFactory.getBrowsersDescription(view);
			final Object[] input = EcBrowserFactory.restorebrowser(nodeProps, secondId);
			if (input != null) { // If the input is null we can't restore the browser input
				// The view is added before it is looked up; a null lookup result skips setting the
				// input, title, icon and reveal.
				EcGUI.addView(id);
				final EcGenericBrowser browser = (EcGenericBrowser) EcEclipseUiUtils.findView(id);
				if (browser != null) {
					EcBrowserFactory.setBrowserInput(input, browser, secondId);
					browser.setNameTitle(nodeProps.getLabel());
					browser.setIcon(EcBrowserFactory.getBrowserIconName(id));
					/* Reveal the first restored input node */
					if (input.length > 0 && input[0] != null) {
						browser.getViewer().reveal(input[0]);
					}
				}
			}
		}

		return null;
	}

	/**
	 * A one-character string has its character XORed with a fixed mask before decoding, and longer
	 * strings pass through unchanged; the array is newly made, so decode may change it in place.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x78;
		}
		return chars;
	}

	// each character is masked with the seed and a position-dependent key
	private static String decode(int seed, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
			case 0:
				key = 82;
				break;
			case 1:
				key = 42;
				break;
			case 2:
				key = 74;
				break;
			case 3:
				key = 125;
				break;
			case 4:
				key = 86;
				break;
			case 5:
				key = 115;
				break;
			default:
				key = 120;
				break;
			}
			chars[i] = (char) (chars[i] ^ (seed ^ key));
		}
		// Interning returns the shared canonical String, so equal keys are the same instance.
		return new String(chars).intern();
	}

}
