package com.raltetor.svassist.ui.preferences;

import com.raltetor.prefs.ui.EcPreferencesPage;
import com.raltetor.svassist.browserprefs.BrowserItemPrefs;
import com.raltetor.svassist.browserprefs.ElementTypeSetting;
import com.raltetor.svassist.common.ui.table.CustomEntriesProvider;
import com.raltetor.svassist.common.ui.table.CustomTableComposite;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Page to select filters and groups for TreeViews
 *
 */
public class ViewPreferencePage extends EcPreferencesPage {

	private CustomTableComposite table;
	private Button editAllButton, selectAllButton;
	private String viewId;
	private ElementTypeSetting[] elements;
	private List<List<Object>> rows = new ArrayList<List<Object>>();

	/* Strings */
	private final static String[] labels = decodeStrings("", "");

	/**
	 * Constructor. Get element type settings from persistence store for the view.
	 */
	public ViewPreferencePage(String viewId) {
		super( GRID);
		this.viewId = viewId;
		elements = BrowserItemPrefs.getSettings(viewId).getElements().toArray(new ElementTypeSetting[0]);
	}

	/**
	 * Build UI
	 */
	@Override
	protected Control createContents(Composite parent) {

		EcEclipseUiUtils.setContextHelp(parent, EcHelpContexts.PREFS_BROWSER_DLG);
		String scope = EcUiPreferences.getCurrentScope();
		CustomEntriesProvider tableProvider = new CustomEntriesProvider();

		tableProvider.addTableColumn(labels[6], CustomTableComposite.EditorTypes.STRING, 150, false);
		tableProvider.addTableColumn(labels[5], CustomTableComposite.EditorTypes.BOOLEAN, 50, true);
		tableProvider.addTableColumn(labels[2], CustomTableComposite.EditorTypes.BOOLEAN, 50, true);

		table = new CustomTableComposite(parent, SWT.NONE, tableProvider, false, false, true, false, false);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		data.heightHint = 300;
		table.setLayoutData(data);
		populateTable();

		// Disable the grouping cell where the filter cell is unchecked
		for (int i = 0; (i == 0 && scope == null) || i < table.getRowCount(); i++) {
			if (!(Boolean) table.getCellValue(i, 1)) {
				table.setCellEnabled(i, 2, false);
			}
		}

		selectAllButton = new Button(parent, SWT.CHECK);
		selectAllButton.setText(labels[7]);

		selectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String scope = EcUiPreferences.getCurrentScope();
				if (selectAllButton.getSelection()) {
					for (int i = 0; (i == 0 && scope == null) || i < table.getRowCount(); i++) {
						table.setCellValue(i, 1, true);
						table.setCellEnabled(i, 2, true);
						elements[i].setFiltered(true);
					}
					if (scope != null) {
						return;
					}
				}
				for (int i = 0; (i == 0 && scope == null) || i < table.getRowCount(); i++) {
					table.setCellValue(i, 1, false);
					elements[i].setFiltered(false);
				}
			}
		});

		editAllButton = new Button(parent, SWT.CHECK);
		editAllButton.setText(labels[1]);
		editAllButton.setSelection(false);
		editAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String scope = EcUiPreferences.getCurrentScope();
				if (editAllButton.getSelection()) {
					for (int i = 0; (i == 0 && scope == null) || i < table.getRowCount(); i++) {
						if (table.getCellEnabled(i, 2)) {
							table.setCellValue(i, 2, true);
							elements[i].setGrouped(true);
						}
					}
					if (scope != null) {
						updateButtonStates();
						return;
					}
				}
				for (int i = 0; (i == 0 && scope == null) || i < table.getRowCount(); i++) {
					if (table.getCellEnabled(i, 2)) {
						table.setCellValue(i, 2, false);
						elements[i].setGrouped(false);
					}
				}

				updateButtonStates();

			}
		});

		EcEclipseUiUtils.setWidgetName(selectAllButton, labels[0]);
		EcEclipseUiUtils.setWidgetName(editAllButton, labels[4]);

		table.addTableModifyListener(new CustomTableComposite.TableChangeListener() {

			@Override
			public void cellModified(CustomTableComposite.CellModificationEvent event) {

				// Enable or disable the grouping cell when the filter cell changes
				if (event.column == 1) {
					table.setCellEnabled(event.row, event.column + 1, (Boolean) event.newValue);
					rows.get(event.row).set(1, event.newValue);
					updateButtonStates();
				}

				if (event.column == 2) {
					rows.get(event.row).set(2, event.newValue);
					updateButtonStates();
				}
			}
		});

		updateButtonStates();
		
		Control control = super.createContents(parent);

		if (EcEclipseUiUtils.getUiState() == 0) {
			EcUiPreferences.setCurrentScope("");
		}

		return control;
	}

	/**
	 * Loop over table to see if either all rows for column 1 are unchecked, or
	 * checked. Loop over table 2nd time to see if either all row for column 2 are
	 * unchecked, or checked.
	 */
	private void updateButtonStates() {
		boolean selectAll = true;
		boolean selectNone = true;

		String scope = EcUiPreferences.getCurrentScope();

		for (int i = 0; (i == 0 && scope == null) || i < table.getRowCount(); i++) {
			if (!(Boolean) table.getCellValue(i, 1)) {
				selectAll = false;
				if (scope == null) {
					selectNone = false;
				}
			}
			else {
				selectNone = false;
			}
		}

		// After the previous loop, if selectAll and selectNone are both false, it means the
		// first column has some rows checked and some unchecked
		if (!selectAll && !selectNone) {
			selectAllButton.setSelection(true);
			selectAllButton.setGrayed(true);
		}
		else if (selectAll) {
			selectAllButton.setSelection(true);
			selectAllButton.setGrayed(false);
		}
		else if (selectNone) {
			selectAllButton.setSelection(false);
			selectAllButton.setGrayed(false);
		}

		// ****** Repeat for second column *************
		selectAll = true;
		selectNone = true;

		for (int i = 0; (i == 0 && scope == null) || i < table.getRowCount(); i++) {
			if (!(Boolean) table.getCellValue(i, 2)) {
				selectAll = false;
				if (scope == null) {
					selectNone = false;
				}
			}
			else {
				selectNone = false;
			}
		}

		if (!selectAll && !selectNone) {
			editAllButton.setSelection(true);
			editAllButton.setGrayed(true);
		}
		else if (selectAll) {
			editAllButton.setSelection(true);
			editAllButton.setGrayed(false);
		}
		else if (selectNone) {
			editAllButton.setSelection(false);
			editAllButton.setGrayed(false);
		}
	}

	private void populateTable() {

		String scope = EcUiPreferences.getCurrentScope();

		for (int i = 0; (i == 0 && scope == null) || i < elements.length; i++) {
			ElementTypeSetting elementStat = elements[i];

			String elementName = elementStat.getName();
			boolean filtered = elementStat.isFiltered();
			boolean grouped = elementStat.isGrouped();
			
			List<Object> rowValues = new ArrayList<Object>();
			rowValues.add(toDisplayName(elementName, elementStat.getElementType()));
			rowValues.add(filtered);
			rowValues.add(grouped);

			if (!table.addRow(rowValues)) {
				EcLog.error(new StringBuilder(labels[3]).append(elementName).toString());
				if (scope == null) {
					rows.add(rowValues);
				}
			}
			else {
				rows.add(rowValues);
			}
		}
	}

	private String toDisplayName( String name, EcElementType elementType)
	{
		if ( elementType != null)
		{
			String DisplayName = EcModelNative.getInstance().getTreeNodeTypeName( elementType.getCDTType());
			if ( DisplayName != null && ! DisplayName.isEmpty())
				return DisplayName;
		}
		
		name = name.replace( "", " ");
		name = name.toLowerCase();
		char[] chars = name.toCharArray();
		String first = String.valueOf( chars[0]);
		first = first.toUpperCase();
		name = name.replaceFirst( String.valueOf( chars[0]), first);
		return name;
	}

	/**
	 * Implement to perform "Restore Defaults".
	 */
	@Override
	protected void performDefaults() {
		elements = BrowserItemPrefs.buildSettings(viewId, true).getElements().toArray(new ElementTypeSetting[0]);
		table.clearAllEntries();
		rows.clear();
		populateTable();
	}

	/**
	 * Save elements in table into elements array.
	 */
	@Override
	public boolean performOk() {

		String scope = EcUiPreferences.getCurrentScope();

		for (int i = 0; (i == 0 && scope == null) || i < elements.length; i++) {
			elements[i].setFiltered((Boolean) rows.get(i).get(1));
			elements[i].setGrouped((Boolean) rows.get(i).get(2));
		}

		// Write ElementTypeSettings to persistence store.
		BrowserItemPrefs.saveSettings(viewId, elements, true);

		return true;
	}

	@Override
	protected void createFieldEditors() {
	}
	
	@Override
	protected void performApply() {
		super.performApply();
	}

	private static char[] toCharBuffer(String enc) {
		char array[] = enc.toCharArray();
		if (array.length == 1)
			array[0] ^= 0x47; 
		return array;
	}

	private static String decodeString(int enc0, char[] encArray) {
		int enc1 = encArray.length;
				
		for (int enc2 = 0; enc1 > enc2; enc2++) {
			encArray[enc2] = (char) (encArray[enc2] ^ (enc0 ^ ( enc2 % 7 == 0 ?17:enc2 % 7 == 1 ?29:enc2 % 7 == 2 ?52:enc2 % 7 == 3 ?32:enc2 % 7 == 4 ?97:enc2 % 7 == 5 ?3: 71)));
		}
		return new String(encArray).intern();
	}

	/**
	 * Splits the two encoded blocks into length-prefixed parts and decodes each
	 * part, using a different key for each block.
	 */
	private static String[] decodeStrings(String enc, String nextEnc) {
		String[] decodedStrings = new String[8];
		java.util.Arrays.fill(decodedStrings, "");
		int count = 0;
		int encLength = enc.length();
		char partLength = '\u000f';
		int pos = -1;
		outer: while (encLength > 0) {
			int key = 40;
			pos++;
			String part = enc.substring(pos, pos + partLength);
			int stage = -1;
			while (true) {
				String decoded = decodeString(key, toCharBuffer(part));
				switch (stage) {
				case 0:
					decodedStrings[count++] = decoded;
					if ((pos += partLength) < encLength) {
						partLength = enc.charAt(pos);
						break;
					}
					break outer;
				default:
					decodedStrings[count++] = decoded;
					if ((pos += partLength) < encLength) {
						partLength = enc.charAt(pos);
						continue outer;
					}
					// continue with the second block
					enc = nextEnc;
					encLength = nextEnc.length();
					partLength = '\u000b';
					pos = -1;
					break;
				}
				key = 102;
				pos++;
				part = enc.substring(pos, pos + partLength);
				stage = 0;
			}
		}
		return decodedStrings;
	}
}
