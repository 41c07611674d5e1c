/*
 * Shows a preference's list value as table rows, with Add and Remove buttons beside the table.
 * Loading splits the stored string into rows with deserializeItems, and storing joins the rows
 * with serializeItems and writes the result, so the two must be inverses for values to survive a
 * round trip. The table and the buttons exist only after doFillIntoGrid has run.
 */
package com.raltetor.prefs.ui;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * A field that holds a list of items, one a row of a table, with buttons to add an item (that the
 * subclass asks the user for) and to remove the selected ones. The subclass writes the items into
 * the one string of the preference, and reads them back.
 */
public abstract class EcTableEditor extends FieldEditor {

	private Table table;
	private Composite buttonBox;
	private Button addButton;
	private Button removeButton;

	/**
	 * @return the item that the user chose to add, null when none
	 */
	protected abstract String browseForFile();

	/**
	 * Returning null leaves the stored value unchanged.
	 */
	protected abstract String serializeItems(TableItem[] items);

	/**
	 * Receives the stored string, or the default when defaults are restored; each returned string
	 * becomes one row.
	 */
	protected abstract String[] deserializeItems(String preferenceValue);

	public Button getAddButton() {
		return addButton;
	}

	/**
	 * Keeps the same split as doFillIntoGrid when the page's column count changes.
	 */
	@Override
	protected void adjustForNumColumns(int numColumns) {
		((GridData) getLabelControl().getLayoutData()).horizontalSpan = numColumns;
		((GridData) table.getLayoutData()).horizontalSpan = numColumns - 1;
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		Control label = getLabelControl(parent);
		GridData labelData = new GridData();
		labelData.horizontalSpan = numColumns;
		label.setLayoutData(labelData);

		table = new Table(parent, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		table.setFont(parent.getFont());
		GridData tableData = new GridData(GridData.FILL_BOTH);
		// The last column is left for the button box, so with two columns the table takes one.
		tableData.horizontalSpan = numColumns - 1;
		// Leaves room for six rows before the table scrolls.
		tableData.heightHint = table.getItemHeight() * 6;
		table.setLayoutData(tableData);
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Remove is enabled only while rows are selected.
				removeButton.setEnabled(table.getSelectionCount() > 0);
			}
		});

		buttonBox = new Composite(parent, SWT.NULL);
		buttonBox.setLayout(new GridLayout(1, true));
		buttonBox.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		addButton = createButton(buttonBox, "Add...");
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String item = browseForFile();
				if (item != null) {
					// Added rows go at the end with no check for duplicates, and a null from
					// browseForFile adds nothing.
					new TableItem(table, SWT.NONE).setText(item);
				}
			}
		});
		removeButton = createButton(buttonBox, "Remove");
		removeButton.setEnabled(false);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removing the rows clears the selection, so Remove is disabled again.
				table.remove(table.getSelectionIndices());
				removeButton.setEnabled(false);
			}
		});
	}

	@Override
	protected void doLoad() {
		setItems(getPreferenceStore().getString(getPreferenceName()));
	}

	@Override
	protected void doLoadDefault() {
		setItems(getPreferenceStore().getDefaultString(getPreferenceName()));
	}

	@Override
	protected void doStore() {
		String value = serializeItems(table.getItems());
		// When serializeItems returns null, the store keeps its earlier value.
		if (value != null) {
			getPreferenceStore().setValue(getPreferenceName(), value);
		}
	}

	@Override
	public int getNumberOfControls() {
		// The two controls are the table and the button box; the label spans a row of its own.
		return 2;
	}

	@Override
	public void setEnabled(boolean enabled, Composite parent) {
		super.setEnabled(enabled, parent);
		table.setEnabled(enabled);
		addButton.setEnabled(enabled);
		// Re-enabling keeps Remove off while nothing is selected.
		removeButton.setEnabled(enabled && table.getSelectionCount() > 0);
	}

	private void setItems(String preferenceValue) {
		// Loading before the controls exist does nothing.
		if (table == null) {
			return;
		}
		table.removeAll();
		for (String item : deserializeItems(preferenceValue)) {
			new TableItem(table, SWT.NONE).setText(item);
		}
	}

	private Button createButton(Composite parent, String text) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return button;
	}
}
