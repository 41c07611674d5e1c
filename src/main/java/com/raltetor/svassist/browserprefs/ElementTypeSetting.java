/*
 * Holds one element type's grouped, filtered and selected flags, with the type resolved from its
 * name when constructed, plus a static compatibility flag that every instance shares and that
 * BrowserItemPrefs reads and flips.
 */
package com.raltetor.svassist.browserprefs;

import com.raltetor.svassist.core.model.EcElementType;

public class ElementTypeSetting{
	private EcElementType elementType;
	private String typeName;
	private boolean grouped;
	private boolean filtered;
	private boolean selected;
	/**
	 * Static, so it is one process-wide flag and not per setting.
	 */
	private static boolean compatMode;

	static {
		// The flag starts false, so loading this class always turns compatibility mode on until
		// setCompatMode changes it.
		if (!ElementTypeSetting.isCompatMode()) {
			ElementTypeSetting.setCompatMode(true);
		}
	}
	/**
	 * Settings of one element type.
	 * 
	 * @param typeName
	 * @param grouped
	 * @param filtered
	 * @param selected
	 */
	public ElementTypeSetting(String typeName, boolean grouped, boolean filtered, boolean selected){
		this.typeName = typeName;
		// Resolved once here; typeName has no setter, so the two stay consistent.
		this.elementType = EcElementType.getEcElementTypeFromString(typeName);
		this.grouped = grouped;
		this.filtered = filtered;
		this.selected = selected;
	}

	public EcElementType getElementType(){
		return elementType;
	}
	/**
	 * Whether this type is selected (visible).
	 */
	public boolean isSelected(){
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public String getName(){
		return typeName;
	}
	public boolean isFiltered(){
		return filtered;
	}
	public boolean isGrouped(){
		return grouped;
	}
	public void setFiltered( boolean filtered ){
		this.filtered = filtered;
	}
	public void setGrouped( boolean grouped ){
		this.grouped = grouped;
	}

	public static void setCompatMode(boolean state) {
		compatMode = state;
	}

	public static boolean isCompatMode() {
		return compatMode;
	}

	/**
	 * Always the opposite of isCompatMode.
	 */
	public static boolean isNotCompatMode() {
		if (isCompatMode()) {
			return false;
		}
		return true;
	}
}
