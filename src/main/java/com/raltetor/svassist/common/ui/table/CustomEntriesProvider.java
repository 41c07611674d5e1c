/*
 * Holds a table's column definitions, display options and entries, and serves the entries as a
 * JFace structured content provider. Entries change only through addEntry, removeEntry and
 * moveEntry. Each of these changes the vector first and then calls every registered
 * IEntryListViewer, so viewers see the list already updated; entryChanged only notifies.
 * getNewEntryValues derives the values of a new row from the default entry or from the column
 * types.
 */
package com.raltetor.svassist.common.ui.table;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.events.SelectionListener;

/**
 * The columns and the entries of a {@link CustomTableComposite}; tells its listeners of each
 * change of the entries.
 */
public class CustomEntriesProvider implements IStructuredContentProvider {

	/** A column of the table. */
	static class Column {
		final String name;
		final CustomTableComposite.EditorTypes type;
		final int width;
		final boolean editable;

		Column(String name, CustomTableComposite.EditorTypes type, int width, boolean editable) {
			this.name = name;
			this.type = type;
			this.width = width;
			this.editable = editable;
		}
	}

	private final List<Column> columns = new ArrayList<Column>();
	/**
	 * Holds column indices; hiding one index twice stores it once.
	 */
	private final Set<Integer> hiddenColumns = new HashSet<Integer>();
	private final Vector<TableEntry> entries = new Vector<TableEntry>();
	private final List<IEntryListViewer> listeners = new ArrayList<IEntryListViewer>();
	/**
	 * Kept by reference and copied each time a row is made, so every new row gets its own list.
	 */
	private List<Object> defaultEntry = null;
	private boolean createEmptyRow = true;
	private boolean showHiddenColumns = false;
	private boolean autoSort = true;
	private SelectionListener newButtonListener = null;

	/**
	 * Adds a column.
	 * 
	 * @param width the width in pixels
	 * @param editable whether the user may edit the cells of the column
	 */
	public void addTableColumn(String name, CustomTableComposite.EditorTypes type, int width, boolean editable) {
		columns.add(new Column(name, type, width, editable));
	}

	/**
	 * Sets the values of the entry that the New button adds.
	 */
	public void setDefaultEntry(List<Object> entry) {
		defaultEntry = entry;
	}

	/**
	 * Sets whether the New button adds an entry (the default entry, or else an empty one).
	 */
	public void setCreateEmptyRow(boolean create) {
		createEmptyRow = create;
	}

	/**
	 * Hides a column, unless the hidden columns are shown.
	 */
	public void hideColumn(int column) {
		hiddenColumns.add(column);
	}

	public void showHiddenColumns(boolean show) {
		showHiddenColumns = show;
	}

	/**
	 * Keeps the entries in their order: a click on a column header no longer sorts them.
	 */
	public void disableAutoSort() {
		autoSort = false;
	}

	/**
	 * Sets what the New button does, in place of adding an entry.
	 */
	public void setNewButtonListener(SelectionListener listener) {
		newButtonListener = listener;
	}

	public Vector<TableEntry> getEntries() {
		return entries;
	}

	/**
	 * Tells the listeners that a value of the entry changed.
	 */
	public void entryChanged(TableEntry entry, int column) {
		// Iterates over a copy, so a listener may add listeners during the call without a
		// ConcurrentModificationException.
		for (IEntryListViewer listener : new ArrayList<IEntryListViewer>(listeners)) {
			listener.updateEntry(entry, column);
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// Ignores the viewer's input; the array is a snapshot, so later changes reach the viewer
		// only through the listener calls.
		return entries.toArray();
	}

	List<Column> getColumns() {
		return columns;
	}

	boolean isColumnShown(int column) {
		// Showing hidden columns overrides every hideColumn call.
		return showHiddenColumns || !hiddenColumns.contains(column);
	}

	boolean isAutoSort() {
		return autoSort;
	}

	SelectionListener getNewButtonListener() {
		return newButtonListener;
	}

	/**
	 * @return the values of a new entry, null when the New button adds none
	 */
	List<Object> getNewEntryValues() {
		if (!createEmptyRow) {
			return null;
		}
		if (defaultEntry != null) {
			return new ArrayList<Object>(defaultEntry);
		}
		List<Object> values = new ArrayList<Object>();
		for (Column column : columns) {
			// One value per column: columns of text, BOOLEAN and text give "", Boolean.FALSE and
			// "".
			values.add(column.type == CustomTableComposite.EditorTypes.BOOLEAN ? (Object) Boolean.FALSE : "");
		}
		return values;
	}

	void addChangeListener(IEntryListViewer listener) {
		listeners.add(listener);
	}

	void addEntry(TableEntry entry) {
		entries.add(entry);
		for (IEntryListViewer listener : new ArrayList<IEntryListViewer>(listeners)) {
			listener.addEntry(entry);
		}
	}

	void removeEntry(TableEntry entry) {
		// Removes the first equal entry; the listeners are told even when none matched.
		entries.remove(entry);
		for (IEntryListViewer listener : new ArrayList<IEntryListViewer>(listeners)) {
			listener.removeEntry(entry);
		}
	}

	/**
	 * Moves the entry by one place.
	 * 
	 * @param up whether toward the start
	 */
	void moveEntry(TableEntry entry, boolean up) {
		// With entries [A, B, C], moving C up gives position 1 and the vector becomes [A, C, B].
		// Moving A up or C down changes nothing and sends no events.
		int position = entries.indexOf(entry) + (up ? -1 : 1);
		if (position < 0 || position >= entries.size()) {
			return;
		}
		entries.remove(entry);
		entries.add(position, entry);
		// Listeners receive the entry's new index.
		for (IEntryListViewer listener : new ArrayList<IEntryListViewer>(listeners)) {
			if (up) {
				listener.moveEntryUp(entry, position);
			} else {
				listener.moveEntryDown(entry, position);
			}
		}
	}
}
