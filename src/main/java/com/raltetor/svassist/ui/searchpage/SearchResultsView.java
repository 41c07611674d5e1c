/*
 * Search result page for file searches whose viewer gets a custom context menu. The menu is
 * rebuilt each time it opens: standard search-view entries are gathered into a scratch menu, and
 * only the run between two marker ids is copied over. Element-specific entries for the current
 * selection are then added, and one entry is removed. Menu ids and marker ids come from a string
 * table decoded in the static initializer, using the same scheme as the register-assistant class.
 */
package com.raltetor.svassist.ui.searchpage;

import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;
import com.raltetor.svassist.ui.browsers.EcMenuManager;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.search.internal.ui.text.FileSearchPage;
import org.eclipse.search2.internal.ui.SearchView;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

public class SearchResultsView extends FileSearchPage {

	/**
	 * Menu currently attached to the viewer control; it is replaced every time addContextMenu
	 * runs.
	 */
	Menu contextMenu;
	private static final String[] STRINGS;
	
	public SearchResultsView() {
	}

	/** {@inheritDoc} */
	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		addContextMenu(parent);
	}

	/** {@inheritDoc} */
	@Override
	public void setLayout(int direction) {
		super.setLayout(direction);
		// Attaches the menu again to the viewer control found after the layout change, since a
		// menu belongs to one control.
		addContextMenu(getViewer().getControl().getParent());
	}

	private void addContextMenu(Composite parent) {
		// create a context menu
		MenuManager menuMgr = new MenuManager(STRINGS[0], STRINGS[4]);
		// Empties the menu before each display, so fillContextMenu rebuilds it from the current
		// selection every time.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager m) {
				fillContextMenu(m);

			}
		});
		contextMenu = menuMgr.createContextMenu(parent);

		// attach the context menu
		getViewer().getControl().setMenu(contextMenu);

		getViewer().getControl().addMenuDetectListener(new MenuDetectListener() {
			public void menuDetected(MenuDetectEvent e) {
				// Clearing doit cancels this menu-detect event, which in SWT keeps the control's
				// menu from opening for that event.
				e.doit = false;
			}
		});
	}
	
	
	/** {@inheritDoc} */
	@Override
	public void fillContextMenu(IMenuManager parentMgr) {
		// Scratch manager: both the superclass and the search view fill it, and only some of its
		// items are copied to parentMgr.
		MenuManager menuMgr = new MenuManager();
		SearchView.createContextMenuGroups(menuMgr);
		super.fillContextMenu(menuMgr);
		
		EcEclipseUiUtils[] uiUtils = EcBrowserFactory.getUtilities();
		SearchView searchView = (SearchView) getViewPart();
		searchView.fillContextMenu(menuMgr);
		
		IContributionItem[] items = menuMgr.getItems();
		// Items are skipped until the STRINGS[2] marker turns copying on, and the STRINGS[3]
		// marker turns it off again; for ids [a, S2, b, S3, c] only S2 and b are copied.
		boolean skipEntries = true;
		for (IContributionItem item : items) {
			checks: {
				if (STRINGS[2].equals(item.getId())) {
					skipEntries = false;
					if (uiUtils != null) {
						// With utilities present, leaving the block early skips the closing-marker
						// check for the opening marker itself.
						break checks;
					}
				}
				if (STRINGS[3].equals(item.getId())) {
					skipEntries = true;
				}
			}
			if (!skipEntries) {
				parentMgr.add(item);
			}
		}
		// Adds the element-specific entries for the first selected element once the copied search
		// entries are in place.
		EcMenuManager.getElementContextMenu(EcEclipseUiUtils.getSelection().getFirstElement(), parentMgr, getViewPart(), 1, ""); //$NON-NLS-1$
		// Removes the entry with id STRINGS[1], whichever step added it.
		parentMgr.remove(STRINGS[1]);
	}

	// decodes the packed string table: each chunk is preceded by its length
	private static int decodeStrings(final String packed, int chunkLength, final int key, final String[] out, int count) {
		int pos = 0;
		while (packed.length() > 0) {
			out[count++] = decode(key, mask(packed.substring(pos, pos + chunkLength)));
			pos += chunkLength;
			if (pos >= packed.length()) {
				return count;
			}
			chunkLength = packed.charAt(pos);
			pos++;
		}
		return count;
	}

	/**
	 * One-character chunks get an extra XOR with 0x6f.
	 */
	private static char[] mask(final String s) {
		final char[] r = s.toCharArray();
		if (r.length == 1) {
			r[0] ^= 0x6f;
		}
		return r;
	}

	/**
	 * Per-position salts repeat every seven chars; each char is XORed with key combined with its
	 * salt.
	 */
	private static String decode(final int key, final char[] r) {
		for (int i = 0; i < r.length; i++) {
			final int salt;
			switch (i % 7) {
				case 0:
					salt = 109;
					break;
				case 1:
					salt = 15;
					break;
				case 2:
					salt = 79;
					break;
				case 3:
					salt = 53;
					break;
				case 4:
					salt = 42;
					break;
				case 5:
					salt = 70;
					break;
				default:
					salt = 111;
					break;
			}
			r[i] = (char) (r[i] ^ (key ^ salt));
		}
		return new String(r).intern();
	}

	static {
		final String[] strings = new String[5];
		java.util.Arrays.fill(strings, "");
		final int count = decodeStrings("", 16, 114, strings, 0);
		decodeStrings("", 14, 101, strings, count);
		STRINGS = strings;
	}

}
