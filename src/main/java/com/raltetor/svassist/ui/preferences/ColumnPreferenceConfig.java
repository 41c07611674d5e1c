/*
 * Links a column id to its ColumnLabelProviderPreference and keeps the column's visibility, order
 * index and width in the EcUiPreferences store. Visibility is stored under the bare column id, and
 * the other values under the id plus a suffix from the static table. For base columns the setters
 * guard their writes: only index 0 and shown=true are written, and when a current scope is set the
 * write stops after the base branch. The constructor assigns both fields before calling setShown
 * and then setIndex, because both read them.
 */
package com.raltetor.svassist.ui.preferences;

public class ColumnPreferenceConfig {

	private ColumnLabelProviderPreference labelProvider;
	private String columnId;

	public int getIndex() {
		return EcUiPreferences.getStore().getInt(columnId + suffixes[2]);
	}

	public void setIndex(int index) {
		String scope = EcUiPreferences.getCurrentScope();
		// With a null scope, a base column's index 0 is written under both suffix keys, the one at
		// slot 0 and the one at slot 2.
		if (labelProvider.isBaseColumn()) {
			if (index != 0)
				return;
			EcUiPreferences.getStore().setValue(columnId + suffixes[0],
					index);
			if (scope != null)
				return;
		}
		EcUiPreferences.getStore().setValue(columnId + suffixes[2],
				index);
	}

	public boolean isShown() {
		return EcUiPreferences.getStore().getBoolean(columnId);
	}

	public void setShown(boolean isShown) {
		String scope = EcUiPreferences.getCurrentScope();
		// A base column cannot be hidden through this method: a false value is dropped without any
		// write.
		if (labelProvider.isBaseColumn()) {
			if (isShown == false)
				return;
			EcUiPreferences.getStore().setValue(columnId, isShown);
			if (scope != null)
				return;
		}
		EcUiPreferences.getStore().setValue(columnId, isShown);
	}

	public ColumnLabelProviderPreference getLabelProvider() {
		return labelProvider;
	}

	public int getColumnWidth() {
		int width = EcUiPreferences.getStore().getInt(columnId + suffixes[1]);
		// If no width is stored, fall back to the base column width
		if (width == 0) {
			width = labelProvider.getBaseColumnWidth();
		}
		return width;
	}

	/**
	 * Keeps the store and the label provider's in-memory width in step by updating both.
	 */
	public void setColumnWidth(int width) {
		EcUiPreferences.getStore().setValue(columnId + suffixes[3],
				width);
		labelProvider.setColumnWidth(width);
	}

	public ColumnPreferenceConfig(int index, ColumnLabelProviderPreference labelProvider,
			boolean shown, String columnId) {
		this.labelProvider = labelProvider;
		this.columnId = columnId;
		// setShown and setIndex read labelProvider and the current scope, so these calls must come
		// after the field assignments above.
		setShown(shown);
		setIndex(index);
	}
	
	/**
	 * Four key suffixes. Slot 0 holds a base column's index, slot 1 is read for width, slot 2
	 * holds the index, and slot 3 is written for width.
	 */
	private final static String[] suffixes;
	static {
		/*
		 * Obfuscated suffixes of preference store names
		 */
		String[] rs = new String[4];
		java.util.Arrays.fill(rs, "");
		int index = 0;
		String consts = "";
		int constsLength = consts.length();
		char chunkLength = 6;
		int pos = -1;
		int swapKey = 127;
		boolean secondBatch = false;
		while (constsLength > 0) {
			pos++;
			char[] arr = consts.substring(pos, pos + chunkLength).toCharArray();
			if (arr.length == 1)
				arr[0] = (char) ((arr[0]) ^ 113);
			for (int i = 0; i < arr.length; i++) {
				int key;
				switch (i % 7) {
				case 0:
					key = 115;
					break;
				case 1:
					key = 98;
					break;
				case 2:
					key = 91;
					break;
				case 3:
					key = 6;
					break;
				case 4:
					key = 42;
					break;
				case 5:
					key = 109;
					break;
				default:
					key = 113;
					break;
				}
				arr[i] = (char) ((arr[i]) ^ (swapKey ^ key));
			}
			rs[index++] = new String(arr).intern();
			// Each further chunk is preceded by a char holding its length
			if ((pos += chunkLength) < constsLength) {
				chunkLength = consts.charAt(pos);
				continue;
			}
			// index is not reset here, so the second source string fills the slots after those
			// taken by the first.
			if (secondBatch) {
				break;
			}
			// The second batch of strings uses another key
			secondBatch = true;
			consts = "";
			constsLength = consts.length();
			chunkLength = 6;
			pos = -1;
			swapKey = 87;
		}
		suffixes = rs;
	}

}
