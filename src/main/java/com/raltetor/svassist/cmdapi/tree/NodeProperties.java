/*
 * Holds the display properties of one browser node and exposes them through BrowserDescription:
 * the strategy id is path, the display name is label, the browser id is elementName and the filter
 * id is genericId. The first constructor stores id as both genericId and path and also sets leaf,
 * checked, level and readOnly. The second maps id through EcBrowserFactory.getGenericId, takes
 * path separately, and leaves leaf, checked and readOnly false and level 0. A static sharedKey is
 * set to a literal at class load when it is null.
 */
package com.raltetor.svassist.cmdapi.tree;

import com.raltetor.svassist.internal.engine.browsers.BrowserDescription;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;

public class NodeProperties implements BrowserDescription {
	private String elementName;
	private String label;
	private boolean enabled;
	private boolean visible;
	private boolean selected;
	private boolean expanded;
	private boolean editable;
	private String tooltip;
	private String icon;
	private boolean leaf;
	private String genericId;
	private boolean checked;
	private boolean readOnly;
	private int level;
	private String path;
	/**
	 * This block runs before the declaration below; because that field has no initializer, the
	 * value set here is kept, but adding an initializer there would overwrite it.
	 */
	static 
	{	if(getSharedKey() == null) setSharedKey("");
	}
	private static String sharedKey;
	


	public NodeProperties(String namespace, String id, String name, boolean enable, boolean visible, boolean select,
			boolean expand, boolean isLeaf, boolean isEditable, boolean isChecked, int level, boolean isReadOnly) {
		// namespace is stored as elementName and is later returned as the browser id.
		this.elementName = namespace;
		this.genericId = id;
		// The same id serves as generic id and path, so getStrategyId and getFilterId both start
		// out as id.
		this.path = id;
		this.label = name;
		this.enabled = enable;
		this.visible = visible;
		this.selected = select;
		this.expanded = expand;
		this.leaf = isLeaf;
		this.editable = isEditable;
		this.checked = isChecked;
		this.level= level;
		this.readOnly = isReadOnly;
	}

	public NodeProperties(String elementName, String label, String id, String path, boolean enable, boolean visible,
			boolean select, boolean expand, boolean editable) {
		this.elementName = elementName;
		this.label = label;
		// Only this constructor maps the raw id to a generic id; the path stays as given.
		this.genericId = EcBrowserFactory.getGenericId(id);
		this.path = path;
		this.enabled = enable;
		this.visible = visible;
		this.selected = select;
		this.expanded = expand;
		this.editable = editable;
	}

	/**
	 * The icon and tooltip are never set by either constructor and stay null until their setters
	 * run.
	 */
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public int getLevel() {
		return level;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getElementName() {
		return elementName;
	}

	public String getLabel() {
		return label;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isVisible() {
		return visible;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setGenericId(String id) {
		this.genericId = id;
	}

	public String getGenericId() {
		return genericId;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public String getTooltip() {
		return tooltip;
	}

	public boolean isEditable() {
		return editable;
	}

	public String getStrategyId() {
		return path;
	}

	public String getDisplayName() {
		return label;
	}

	public String getBrowserId() {
		return elementName;
	}

	/**
	 * True exactly when genericId is non-null, so setGenericId(null) turns filtering off.
	 */
	public boolean supportsFilters() {
		return genericId != null;
	}

	public String getFilterId() {
		return genericId;
	}
	public static void setSharedKey(String sharedKey) {
		NodeProperties.sharedKey = sharedKey;
	}
	public static String getSharedKey() {
		return sharedKey;
	}
}
