/*
 * Receives the changes made to a table's entry list: additions, removals, an edit in one column,
 * and moves up or down with the resulting position.
 */
package com.raltetor.svassist.common.ui.table;

/**
 * Listens to the changes of the entries of a table.
 */
public interface IEntryListViewer {

	void addEntry(TableEntry entry);

	void removeEntry(TableEntry entry);

	/**
	 * @param column the column whose value changed
	 */
	void updateEntry(TableEntry entry, int column);

	/**
	 * @param newPosition the position of the entry after the move
	 */
	void moveEntryUp(TableEntry entry, int newPosition);

	void moveEntryDown(TableEntry entry, int newPosition);
}
