/*
 * Shows the entries of a CustomEntriesProvider in a JFace table viewer that uses the same provider
 * as its content provider, with an optional filter text above it and an optional column of buttons
 * beside it. addRow builds each row as a TableEntry and stores it in the provider, and the viewer
 * is refreshed after every change to that list. In-place edits go through CellEditingSupport,
 * which converts each cell to its editor's form and back. They end in setCellValue, which stores
 * the value, redraws the row, tells the TableChangeListeners and then tells the provider. Row
 * numbers in the public methods always index the provider's entry list, not the order the viewer
 * shows after sorting or filtering.
 */
package com.raltetor.svassist.common.ui.table;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

/**
 * A table of entries whose cells are edited in place (text, check box or combo), with optional
 * buttons to add, remove and move entries and an optional filter text.
 */
public class CustomTableComposite extends Composite {

	/** How the cells of a column are edited. */
	public enum EditorTypes {
		STRING, BOOLEAN, COMBO
	}

	/** Listens to the changes of the cells' values. */
	public interface TableChangeListener {
		void cellModified(CellModificationEvent event);
	}

	/** A change of the value of a cell. */
	public static class CellModificationEvent {
		public final int row;
		public final int column;
		public final Object newValue;

		public CellModificationEvent(int row, int column, Object newValue) {
			this.row = row;
			this.column = column;
			this.newValue = newValue;
		}
	}

	/**
	 * The entries live in the provider and the viewer only shows them, so every method that
	 * changes them refreshes or updates the viewer afterwards.
	 */
	private final CustomEntriesProvider provider;
	private final TableViewer viewer;
	private final boolean uniqueRows;
	private final boolean singleClickEdit;
	/**
	 * Every cell change is passed to these listeners, in the order they were added.
	 */
	private final List<TableChangeListener> modifyListeners = new ArrayList<TableChangeListener>();
	/**
	 * Stays null when no filter is wanted; the viewer filter that calls matchesFilter is installed
	 * only when this is not null.
	 */
	private Text filterText = null;

	/**
	 * @param showEditButtons whether the New and Remove buttons are shown
	 * @param showMoveButtons whether the Up and Down buttons are shown
	 * @param showFilter whether a filter text above the table hides the entries that do not hold
	 *            its text
	 * @param uniqueRows whether a row equal to an entry of the table is refused
	 * @param singleClickEdit whether a single click starts editing a cell (else a double click;
	 *            a check box cell always toggles on a single click)
	 */
	public CustomTableComposite(Composite parent, int style, CustomEntriesProvider provider, boolean showEditButtons,
			boolean showMoveButtons, boolean showFilter, boolean uniqueRows, boolean singleClickEdit) {
		super(parent, style);
		this.provider = provider;
		this.uniqueRows = uniqueRows;
		this.singleClickEdit = singleClickEdit;
		boolean hasButtons = showEditButtons || showMoveButtons;
		// The grid has two columns when any button is shown: the table takes the first and the
		// button panel the second.
		GridLayout layout = new GridLayout(hasButtons ? 2 : 1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);

		if (showFilter) {
			filterText = new Text(this, SWT.SEARCH | SWT.ICON_CANCEL);
			// The filter spans every grid column, so it sits on its own row above both the table
			// and the buttons.
			filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, layout.numColumns, 1));
		}

		viewer = new TableViewer(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		viewer.setContentProvider(provider);
		// Columns and editor activation are set up before setInput, so the first showing of the
		// entries already uses them.
		createColumns();
		createEditorActivation();
		if (filterText != null) {
			// Each change of the filter text refreshes the viewer, which runs the filter below
			// again on every entry.
			filterText.addModifyListener(e -> viewer.refresh());
			viewer.addFilter(new ViewerFilter() {
				@Override
				public boolean select(Viewer v, Object parentElement, Object element) {
					return matchesFilter((TableEntry) element);
				}
			});
		}
		// The provider itself is the input; as content provider it hands the viewer the entries.
		viewer.setInput(provider);

		if (hasButtons) {
			Composite buttons = new Composite(this, SWT.NONE);
			buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
			// Buttons stack in one column in the order they are created.
			buttons.setLayout(new GridLayout(1, true));
			if (showEditButtons) {
				createButton(buttons, "New", this::newEntry);
				createButton(buttons, "Remove", this::removeSelectedEntries);
			}
			if (showMoveButtons) {
				createButton(buttons, "Up", () -> moveSelectedEntry(true));
				createButton(buttons, "Down", () -> moveSelectedEntry(false));
			}
		}
	}

	/**
	 * Adds an entry.
	 * 
	 * @param values a value per column; in a combo column, a list of the values the cell offers
	 * @return false when the row was refused: it has another number of values than the table has
	 *         columns, or the table takes unique rows and holds an equal one
	 */
	public boolean addRow(List<?> values) {
		// The count is checked first because TableEntry takes the type of each value from the
		// column at the same index; with 3 columns, a list of 2 values returns false and adds
		// nothing.
		if (values.size() != provider.getColumns().size()) {
			return false;
		}
		TableEntry entry = new TableEntry(values, getColumnTypes());
		// Uniqueness compares the stored values one by one against every entry, so two rows whose
		// combo cells offer different lists but start on the same value count as equal.
		if (uniqueRows) {
			for (TableEntry existing : provider.getEntries()) {
				if (existing.hasSameValues(entry)) {
					return false;
				}
			}
		}
		provider.addEntry(entry);
		// A full refresh, not a single add, so the current sort and filter also apply to the new
		// row.
		viewer.refresh();
		return true;
	}

	/**
	 * Removes every entry.
	 */
	public void clearAllEntries() {
		// The entries are copied first, so removals cannot change the list being walked if
		// getEntries returns the provider's own list.
		for (TableEntry entry : new ArrayList<TableEntry>(provider.getEntries())) {
			provider.removeEntry(entry);
		}
		viewer.refresh();
	}

	public CustomEntriesProvider getEntryList() {
		return provider;
	}

	public int getRowCount() {
		return provider.getEntries().size();
	}

	public Object getCellValue(int row, int column) {
		// The row indexes the provider's list, not the sorted or filtered order on screen.
		return provider.getEntries().get(row).getCellValue(column);
	}

	/**
	 * Sets the value of a cell as the user would: the listeners hear of it.
	 * 
	 * @param value the value; in a combo cell, an Integer chooses the offered value at that index
	 */
	public void setCellValue(int row, int column, Object value) {
		TableEntry entry = provider.getEntries().get(row);
		// In a combo cell an Integer is replaced by the offered value at that index before it is
		// stored.
		entry.setCellValue(value, column);
		// The row is relabelled before the listeners run, so they already see the new text on
		// screen.
		viewer.update(entry, null);
		// Listeners hear of the change even when the value is unchanged; only in-place edits skip
		// unchanged values.
		cellChanged(entry, row, column);
	}

	public boolean getCellEnabled(int row, int column) {
		return provider.getEntries().get(row).isCellEnabled(column);
	}

	/**
	 * Sets whether a cell may be edited; a disabled cell is shown grayed.
	 */
	public void setCellEnabled(int row, int column, boolean enabled) {
		TableEntry entry = provider.getEntries().get(row);
		entry.setCellEnabled(column, enabled);
		// The update repaints the row so getForeground turns it gray or back; canEdit reads the
		// same flag, so a disabled cell also refuses editing.
		viewer.update(entry, null);
	}

	public void addTableModifyListener(TableChangeListener listener) {
		modifyListeners.add(listener);
	}

	public void addTableEntryListModifyListener(IEntryListViewer listener) {
		// The listener is kept by the provider, not by this composite.
		provider.addChangeListener(listener);
	}

	/**
	 * Empties the filter text, so that every entry shows.
	 */
	public void clearFilter() {
		if (filterText != null) {
			// Setting the text fires the modify listener, which refreshes the viewer so that every
			// entry shows again.
			filterText.setText("");
		}
	}

	/**
	 * @return the selected entries
	 */
	public IStructuredSelection getSelection() {
		return viewer.getStructuredSelection();
	}

	public void selectAll() {
		viewer.getTable().selectAll();
	}

	/**
	 * Shows the entries again, after their values changed.
	 */
	public void update() {
		// A refresh runs the filter and the sort again, so an entry may move or hide after its
		// values change.
		viewer.refresh();
	}

	public void hidelines() {
		viewer.getTable().setLinesVisible(false);
	}

	private List<EditorTypes> getColumnTypes() {
		List<EditorTypes> types = new ArrayList<EditorTypes>();
		// The types follow column order, so TableEntry can find the type of each value by its
		// index.
		for (CustomEntriesProvider.Column column : provider.getColumns()) {
			types.add(column.type);
		}
		return types;
	}

	private void createColumns() {
		List<CustomEntriesProvider.Column> columns = provider.getColumns();
		for (int i = 0; i < columns.size(); i++) {
			final int index = i;
			final CustomEntriesProvider.Column column = columns.get(i);
			TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
			viewerColumn.getColumn().setText(column.name);
			boolean shown = provider.isColumnShown(i);
			// A hidden column gets width 0 and cannot be resized, so the user cannot drag it open;
			// it still exists and keeps its index.
			viewerColumn.getColumn().setWidth(shown ? column.width : 0);
			viewerColumn.getColumn().setResizable(shown);
			viewerColumn.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					Object value = ((TableEntry) element).getCellValue(index);
					// A check box cell shows one of two symbols: the first only when the value is
					// Boolean.TRUE, the second for any other value, null included.
					if (column.type == EditorTypes.BOOLEAN) {
						return Boolean.TRUE.equals(value) ? "\u2611" : "\u2610";
					}
					return value == null ? "" : value.toString();
				}

				@Override
				public Color getForeground(Object element) {
					// Null keeps the table's normal color; only disabled cells turn gray.
					return ((TableEntry) element).isCellEnabled(index) ? null
							: getDisplay().getSystemColor(SWT.COLOR_GRAY);
				}
			});
			// Columns that are not editable get no editing support and so never open an editor.
			if (column.editable) {
				viewerColumn.setEditingSupport(new CellEditingSupport(index, column.type));
			}
			// Header clicks sort only when the provider asks for auto sort.
			if (provider.isAutoSort()) {
				viewerColumn.getColumn().addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						sortBy(index);
					}
				});
			}
		}
	}

	private void sortBy(final int column) {
		viewer.getTable().setSortColumn(viewer.getTable().getColumn(column));
		// The sort is always ascending, so clicking the same header again gives the same order.
		viewer.getTable().setSortDirection(SWT.UP);
		viewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer v, Object first, Object second) {
				// Compares the string forms ignoring case, so numbers sort as text: "10" comes
				// before "9", and a null cell sorts as "null".
				return String.valueOf(((TableEntry) first).getCellValue(column))
						.compareToIgnoreCase(String.valueOf(((TableEntry) second).getCellValue(column)));
			}
		});
	}

	private void createEditorActivation() {
		ColumnViewerEditorActivationStrategy activation = new ColumnViewerEditorActivationStrategy(viewer) {
			@Override
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				if (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION) {
					int column = ((ViewerCell) event.getSource()).getColumnIndex();
					// A single click edits only when single-click editing is on or the column
					// holds check boxes, so a check box toggles at once while other cells need a
					// double click.
					return singleClickEdit || provider.getColumns().get(column).type == EditorTypes.BOOLEAN;
				}
				// Double clicks, Tab traversal and programmatic starts always open the editor.
				return event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
						|| event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
						|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC;
			}
		};
		// Tab moves to the next editable cell and wraps to the neighbouring row at the end of a
		// row.
		TableViewerEditor.create(viewer, activation, ColumnViewerEditor.TABBING_HORIZONTAL
				| ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR | ColumnViewerEditor.KEYBOARD_ACTIVATION);
	}

	private boolean matchesFilter(TableEntry entry) {
		// The filter text is trimmed and lower-cased, so " CLK " matches a cell holding "sys_clk".
		String filter = filterText.getText().trim().toLowerCase();
		if (filter.isEmpty()) {
			return true;
		}
		// Every column counts, hidden ones too, and each cell is matched on its string form.
		for (int column = 0; column < provider.getColumns().size(); column++) {
			if (String.valueOf(entry.getCellValue(column)).toLowerCase().contains(filter)) {
				return true;
			}
		}
		return false;
	}

	private void createButton(Composite parent, String label, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				action.run();
			}
		});
	}

	private void newEntry() {
		// A provider listener for the New button takes over fully: it gets a selection event whose
		// widget is this composite, and no row is added here.
		if (provider.getNewButtonListener() != null) {
			Event event = new Event();
			event.widget = this;
			event.display = getDisplay();
			provider.getNewButtonListener().widgetSelected(new SelectionEvent(event));
			return;
		}
		// Otherwise the provider's default values go through addRow, so a wrong count or a
		// duplicate is refused without any message, and null adds nothing.
		List<Object> values = provider.getNewEntryValues();
		if (values != null) {
			addRow(values);
		}
	}

	private void removeSelectedEntries() {
		// Every selected entry is removed, then one refresh redraws the table.
		for (Object entry : getSelection().toList()) {
			provider.removeEntry((TableEntry) entry);
		}
		viewer.refresh();
	}

	private void moveSelectedEntry(boolean up) {
		// Only the first selected entry moves; with nothing selected the button does nothing.
		Object entry = getSelection().getFirstElement();
		if (entry != null) {
			provider.moveEntry((TableEntry) entry, up);
			viewer.refresh();
		}
	}

	private void cellChanged(TableEntry entry, int row, int column) {
		// The event carries the stored value after conversion, so a combo cell chosen by index
		// reports the offered string.
		CellModificationEvent event = new CellModificationEvent(row, column, entry.getCellValue(column));
		// A copy is walked, so a listener may add listeners while it is being told.
		for (TableChangeListener listener : new ArrayList<TableChangeListener>(modifyListeners)) {
			listener.cellModified(event);
		}
		// The provider hears of the change last, after every table listener.
		provider.entryChanged(entry, column);
	}

	/** Edits the cells of a column in place. */
	private class CellEditingSupport extends EditingSupport {
		/**
		 * An index into the provider's columns and into each entry's values; there is one instance
		 * per editable column, made in createColumns.
		 */
		private final int column;
		private final EditorTypes type;

		CellEditingSupport(int column, EditorTypes type) {
			super(viewer);
			this.column = column;
			this.type = type;
		}

		@Override
		protected boolean canEdit(Object element) {
			// Disabled cells cannot be edited, whatever the column allows.
			return ((TableEntry) element).isCellEnabled(column);
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			// A new editor is made for each edit.
			List<String> choices = ((TableEntry) element).getChoices(column);
			if (type == EditorTypes.BOOLEAN) {
				return new CheckboxCellEditor(viewer.getTable());
			}
			// A combo column whose entry has no offered list, because its value was not given as a
			// list, falls back to a text editor.
			if (type == EditorTypes.COMBO && choices != null) {
				return new ComboBoxCellEditor(viewer.getTable(), choices.toArray(new String[0]), SWT.READ_ONLY);
			}
			return new TextCellEditor(viewer.getTable());
		}

		@Override
		protected Object getValue(Object element) {
			TableEntry entry = (TableEntry) element;
			Object value = entry.getCellValue(column);
			List<String> choices = entry.getChoices(column);
			if (type == EditorTypes.BOOLEAN) {
				return Boolean.TRUE.equals(value);
			}
			if (type == EditorTypes.COMBO && choices != null) {
				// The editor gets the index of the current value among the offered ones; a value
				// that is not offered gives -1, shown as the first choice, 0.
				return Math.max(0, choices.indexOf(value));
			}
			return value == null ? "" : value.toString();
		}

		@Override
		protected void setValue(Object element, Object value) {
			TableEntry entry = (TableEntry) element;
			// The edit is dropped when the editor gives null, when the value equals what getValue
			// gives now, or when a combo gives a negative index; for example, choosing index 2 in
			// a cell already at index 2 changes nothing and tells no one.
			if (value == null || value.equals(getValue(element)) || (value instanceof Integer && (Integer) value < 0)) {
				return;
			}
			// The row is looked up in the provider's list, so setCellValue gets the right index
			// whatever the viewer's sort or filter.
			setCellValue(provider.getEntries().indexOf(entry), column, value);
		}
	}
}
