/*
 * Builds the dynamic "new browser" menu from the basic view nodes that EcBrowserFactory reports,
 * followed by a separator and one fixed item. Labels for that fixed item are decoded once in the
 * static block from a packed string of length-prefixed parts.
 */
package com.raltetor.svassist.ui.browsers;

import com.raltetor.svassist.cmdapi.tree.NodeProperties;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.actions.CompoundContributionItem;

public class CreateNewBrowserMenuManager extends CompoundContributionItem {
	private static final String[] labels;
	static {
		// The string constants are stored encoded in one packed block
		String[] decoded = new String[2];
		// Prefilling with empty strings means slots that no part fills read as "" rather than
		// null.
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int length = packed.length();
		int partLength = 14;
		int start = -1;
		while (length > 0) {
			start++;
			// The first part's length is the initial partLength; after each part the next
			// character holds the next part's length and is skipped. With partLength 14: start
			// goes -1→0, substring(0,14), start becomes 14, charAt(14) gives the next length n,
			// then start 15 reads substring(15,15+n).
			decoded[count++] = decode(30, toChars(packed.substring(start, start + partLength)));
			start += partLength;
			if (start >= length) break;
			partLength = packed.charAt(start);
		}
		labels = decoded;
	}
	
	public CreateNewBrowserMenuManager() {
	}
	
	public CreateNewBrowserMenuManager(String id) {
		super(id);
	}
	
	@Override
	protected IContributionItem[] getContributionItems() {
		
		java.util.List<NodeProperties> basicViews = EcBrowserFactory.getBasicViewsIds();
		java.util.List<IContributionItem> items = new ArrayList<IContributionItem>();
		EcEclipseUiUtils[] utilities = EcBrowserFactory.getUtilities();
		// When getUtilities returns null, the first pass calls next without checking hasNext;
		// skipCheck is cleared at once so every later pass checks normally.
		boolean skipCheck = utilities == null;
		Iterator<NodeProperties> iterator = basicViews.iterator();
		while (skipCheck || iterator.hasNext()) {
			skipCheck = false;
			NodeProperties np = iterator.next();
			// Nodes that are hidden or unchecked get no menu item.
			if (!np.isVisible() || !np.isChecked()) continue;
			int level;
			// A node whose level is no greater than the current item count is inserted at index
			// level-1, so level 1 with two items goes to the front. With non-null utilities that
			// insert is all; with null utilities the node is also appended at the end.
			if (items.size() >= (level = np.getLevel())) {
				items.add(level - 1, EcBrowsersUtils.createItem(EcBrowserFactory.getGenericId(np.getPath()), np.getLabel()));
				if (utilities != null) continue;
			}
			items.add(EcBrowsersUtils.createItem(EcBrowserFactory.getGenericId(np.getPath()), np.getLabel()));
		}
		// The fixed trailing item comes after every node item, with id labels[1] and label
		// labels[0].
		items.add(new Separator());
		items.add(EcBrowsersUtils.createItem(labels[1], labels[0]));
		return items.toArray(new IContributionItem[0]);
	}

	/**
	 * A single-character string gets an extra XOR with a fixed value before decoding.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 8;
		}
		return chars;
	}

	// Decodes an encoded string constant with the given key
	private static String decode(int key, char[] chars) {
		// Character i is XORed with key ^ masks[i % 7]; the seven masks cycle across longer
		// strings.
		int[] masks = { 36, 14, 97, 47, 63, 73, 8 };
		for (int i = 0; i < chars.length; i++) {
			chars[i] ^= key ^ masks[i % 7];
		}
		return new String(chars).intern();
	}
}
