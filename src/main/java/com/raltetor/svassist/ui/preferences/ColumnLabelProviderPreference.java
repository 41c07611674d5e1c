/*
 * Holds one column's label-provider settings: an id, a provider class resolved by name, a display
 * name, a base-column flag, and a current and a base width. The constructor loads the class with
 * Class.forName. If the lookup fails, it logs an error built from a message in the static table,
 * leaves the class null and still stores every other value. After construction only the current
 * width can change, through setColumnWidth.
 */
package com.raltetor.svassist.ui.preferences;

import com.raltetor.svassist.columns.ItemLabelProvider;
import com.raltetor.svassist.common.util.EcLog;

public class ColumnLabelProviderPreference {
	private String id;
	private Class<? extends ItemLabelProvider> classLabel;
	private String displayName;
	private boolean baseColumn;
	private int columnWidth;
	/**
	 * Fallback width that ColumnPreferenceConfig.getColumnWidth returns when the store yields
	 * zero.
	 */
	private int baseColumnWidth;
	/**
	 * Two log messages filled by the static block: slot 0 goes before the class name when the
	 * class is not found, and slot 1 follows the name when the cast fails.
	 */
	private final static String[] errorMessages;
	
	static {
		/*
		 * Obfuscated error strings
		 */
		String[] list = new String[2];
		java.util.Arrays.fill(list, "");
		int inx = 0;
		String consts = "";
		int constsLength = consts.length();
		// The first chunk has a fixed length. The length of each later chunk is read from the char
		// just past the end of the chunk before it.
		char chunkLength = 24;
		int pos = -1;
		while (constsLength > 0) {
			pos++;
			char[] buffer = consts.substring(pos, pos + chunkLength).toCharArray();
			if (buffer.length == 1) {
				buffer[0] = (char) ((buffer[0]) ^ 0x13);
			}
			// Each char is XORed with 58 combined with one of seven keys, picked by the char's
			// position mod 7, and the result goes into the next slot.
			for (int count = 0; count < buffer.length; ++count) {
				int num;
				switch (count % 7) {
				case 0:
					num = 48;
					break;
				case 1:
					num = 110;
					break;
				case 2:
					num = 15;
					break;
				case 3:
					num = 48;
					break;
				case 4:
					num = 38;
					break;
				case 5:
					num = 40;
					break;
				default:
					num = 19;
					break;
				}
				buffer[count] = (char) ((buffer[count]) ^ (58 ^ num));
			}
			list[inx++] = new String(buffer).intern();
			// Each further chunk is preceded by a char holding its length
			if ((pos += chunkLength) >= constsLength) {
				break;
			}
			chunkLength = consts.charAt(pos);
		}
		errorMessages = list;
	}

	public int getColumnWidth() {
		return columnWidth;
	}

	public int getBaseColumnWidth() {
		return baseColumnWidth;
	}

	public String getId() {
		return id;
	}

	public Class<? extends ItemLabelProvider> getClassLabel() {
		return classLabel;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Changes only the in-memory value. ColumnPreferenceConfig.setColumnWidth calls this after
	 * writing the width to the store.
	 */
	public void setColumnWidth(int size) {
		columnWidth = size;

	}

	@SuppressWarnings("unchecked")
	ColumnLabelProviderPreference(String id, String classLabel, String displayName, boolean baseColumn, int columnWidth, int baseColumnWidth) {
		try {
			this.classLabel = (Class<? extends ItemLabelProvider>) Class.forName(classLabel);
		} catch (ClassCastException e) {
			EcLog.error(classLabel + errorMessages[1]);
		} catch (ClassNotFoundException c) {
			EcLog.error(errorMessages[0] + classLabel);
		}
		this.id = id;
		this.displayName = displayName;
		this.baseColumn = baseColumn;
		this.columnWidth = columnWidth;
		this.baseColumnWidth = baseColumnWidth;
	}

	public boolean isBaseColumn() {
		return baseColumn;
	}
}
