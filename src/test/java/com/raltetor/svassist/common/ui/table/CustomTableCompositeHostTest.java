/*
 * Builds real tables on one shell of the current display, each with an entry listener that records
 * every event as a line of text in heard, and checks rows, combo cells and events against that
 * record. All tables are made through table, so they share the shell, which is disposed after each
 * test.
 */
package com.raltetor.svassist.common.ui.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The editable table: which rows it takes, combo cells, and what its listeners hear. */
class CustomTableCompositeHostTest {

	/**
	 * JUnit's default lifecycle makes a new instance, and so a new shell, for each test.
	 */
	private final Shell shell = new Shell(Display.getCurrent());
	/**
	 * The listener's record in event order: the event kind, the row's first cell, and the column
	 * or position when the event has one.
	 */
	private final List<String> heard = new ArrayList<String>();

	@AfterEach
	void close() {
		shell.dispose();
	}

	private CustomTableComposite table(boolean uniqueRows) {
		CustomEntriesProvider provider = new CustomEntriesProvider();
		// Two columns, so a row needs exactly two values; the second column is a combo.
		provider.addTableColumn("Name", CustomTableComposite.EditorTypes.STRING, 100, false);
		provider.addTableColumn("Mode", CustomTableComposite.EditorTypes.COMBO, 100, true);
		CustomTableComposite table = new CustomTableComposite(shell, SWT.NONE, provider, true, true, true, uniqueRows, false);
		table.addTableEntryListModifyListener(new IEntryListViewer() {
			public void addEntry(TableEntry entry) {
				heard.add("add " + entry.getCellValue(0));
			}

			public void removeEntry(TableEntry entry) {
				heard.add("remove " + entry.getCellValue(0));
			}

			public void updateEntry(TableEntry entry, int column) {
				heard.add("update " + entry.getCellValue(0) + " " + column);
			}

			public void moveEntryUp(TableEntry entry, int position) {
				heard.add("up " + entry.getCellValue(0) + " " + position);
			}

			public void moveEntryDown(TableEntry entry, int position) {
				heard.add("down " + entry.getCellValue(0) + " " + position);
			}
		});
		return table;
	}

	@Test
	void rowsOfTheWrongSizeOrRepeatedInAUniqueTableAreRefused() {
		CustomTableComposite unique = table(true);
		assertTrue(unique.addRow(Arrays.asList("work", "include")));
		// The unique table refuses the same values a second time, and refuses a row of one value
		// for two columns, so it ends with one row.
		assertFalse(unique.addRow(Arrays.asList("work", "include")));
		assertFalse(unique.addRow(Arrays.asList("ip")));
		// A table that is not unique takes the row.
		assertTrue(table(false).addRow(Arrays.asList("work", "include")));
		assertEquals(1, unique.getRowCount());
	}

	@Test
	void aComboCellShowsTheChoiceAnIndexPicksAndTellsTheListeners() {
		CustomTableComposite table = table(false);
		List<String> modes = Arrays.asList("include", "exclude", "map");
		// The second value is the list of choices; the cell shows the first, include, until an
		// index is set.
		table.addRow(Arrays.asList("work", modes));
		final List<Object> modified = new ArrayList<Object>();
		table.addTableModifyListener(event -> modified.add(event.row + ":" + event.column + "=" + event.newValue));

		assertEquals("include", table.getCellValue(0, 1));
		// Index 2 picks map from include, exclude, map; the modify listener hears row 0, column 1,
		// value map, and the entry listener hears an update of column 1 for the row named work.
		table.setCellValue(0, 1, 2);

		assertEquals("map", table.getCellValue(0, 1));
		assertEquals(Arrays.asList("0:1=map"), modified);
		assertEquals("update work 1", heard.get(heard.size() - 1));
	}

	@Test
	void clearingTheTableRemovesEachEntryAndTellsTheListeners() {
		CustomTableComposite table = table(false);
		table.addRow(Arrays.asList("work", "include"));
		table.addRow(Arrays.asList("ip", "include"));
		table.selectAll();
		assertEquals(2, table.getSelection().size());

		// Clearing sends the entry listener one remove per row, in row order, after the two adds
		// made by addRow.
		table.clearAllEntries();

		assertEquals(0, table.getRowCount());
		assertEquals(Arrays.asList("add work", "add ip", "remove work", "remove ip"), heard);
	}
}
