/*
 * An abstract Eclipse preference page that edits a tool template text and a two-column key/value
 * table, leaving parsing and storage to subclasses. The constructor runs the saved preference
 * string through parseEntries and groups the flat result into two-element rows, mirrored in
 * flatEntries. createContents builds the template box and the table and seeds the table with those
 * rows. Listeners then keep editedTemplate and flatEntries in step with the widgets. performApply,
 * which performOk calls first, passes both to saveTemplate and storeEntries.
 */
package com.raltetor.svassist.ui.projectsettings.buildsettings;

import com.raltetor.svassist.common.ui.table.CustomEntriesProvider;
import com.raltetor.svassist.common.ui.table.CustomTableComposite;
import com.raltetor.svassist.common.ui.table.IEntryListViewer;
import com.raltetor.svassist.common.ui.table.TableEntry;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Abstract preference page showing a tool template and a table of key-value entries.
 * 
 */

public abstract class ToolPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Keys and values alternate: key0, value0, key1, value1 and so on. The constructor seeds the
	 * list, the table listener rebuilds it, and performApply reads it.
	 */
	private List<String> flatEntries = new ArrayList<String>();

	/**
	 * Flat key/value array from parseEntries; only the constructor reads it.
	 */
	private String [] entryPairs;
	/**
	 * Initial table rows, each a two-element list of key then value, added to the table in
	 * createContents.
	 */
	private List<List<Object>> rows = new ArrayList<List<Object>>();
	private String projectId;
	private String configId;
	/**
	 * Assigned only by the template text's modify listener, so it keeps its initial value until
	 * the user types.
	 */
	private String editedTemplate;
	
	
	/**
	 * Creates the page for tool preferences.
	 * 
	 * @param projectId the project
	 * @param configId the build configuration
	 * @param prefValue the current preference value
	 * @param title the page title
	 */
	public ToolPreferencePage(String projectId, String configId, String prefValue, String title) {
		super(title);
		this.projectId = projectId;
		this.configId = configId;
		// This runs inside the base constructor, so a subclass override executes before the
		// subclass's own field initializers and should use only its argument.
		this.entryPairs = parseEntries(prefValue);

		// The bound length - 1 drops an unpaired last element. For example, {"a","1","b"} yields
		// the single row [a, 1], and "b" is ignored.
		for (int i = 0; i < entryPairs.length - 1; ) {
			List<Object> row = new ArrayList<Object>();
			row.add(entryPairs[i]);
			flatEntries.add(entryPairs[i]);
			row.add(entryPairs[i + 1]);
			flatEntries.add(entryPairs[i + 1]);
			rows.add(row);
			i += 2;
		}
	}
	
	/**
	 * Gets the initial template value.
	 * 
	 * @return the string for tool template
	 */
	protected abstract String getDefaultTemplate();


	/**
	 * Parses the specific string and returns it as key-value pairs.
	 * 
	 * @param savedEntries the input string
	 * @return the input parsed into flat array structured
	 */
	protected abstract String[] parseEntries(String savedEntries);
	
	/**
	 * Callback method that runs when user saved the changes in this page.
	 * 
	 * @param template the template string
	 */
	protected abstract void saveTemplate(String template);
	
	/**
	 * Stores entries
	 * 
	 * @param entries the entries
	 */
	protected abstract void storeEntries(String[] entries);


	/** 
	 * {@inheritDoc}
	 */
	@Override
	protected Control createContents(Composite parent) {
		EcEclipseUiUtils.setContextHelp(parent, EcHelpContexts.PROJ_SET_BUILD_SET_DLG);
		GridLayout layout = null;
		GridData gridData = null;
		
		// main container
		Composite cpMain = new Composite(parent, SWT.NONE);
		layout = new GridLayout(1, false);
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		cpMain.setLayout(layout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		cpMain.setLayoutData(gridData);
	
		// Template Group
		final Label templateLabel = new Label(cpMain, SWT.NONE);
		templateLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1));
		templateLabel.setText(labelTexts[1]);
		
		final Text templateText = new Text(cpMain, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		 gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		 gridData.widthHint = 250;
		 gridData.heightHint = 50;
		templateText.setLayoutData(gridData);		
		// The text is set before the listener is attached, so loading the default does not write
		// editedTemplate.
		templateText.setText(getDefaultTemplate());
		templateText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent arg0) {
                editedTemplate = templateText.getText();
            }
		});
		
		// Two string columns, key then value. setDefaultEntry supplies the cell values that a
		// newly added row starts with.
		CustomEntriesProvider provider = new CustomEntriesProvider();
		provider.addTableColumn(labelTexts[3], CustomTableComposite.EditorTypes.STRING, 200, true);
		provider.addTableColumn(labelTexts[0], CustomTableComposite.EditorTypes.STRING, 250, true);
		List<Object> defaultRowEntries = new ArrayList<Object>();
		defaultRowEntries.add(labelTexts[4]);
		defaultRowEntries.add(labelTexts[2]);
		provider.setDefaultEntry(defaultRowEntries);
		final CustomTableComposite tableComposite = new CustomTableComposite(cpMain, SWT.NONE, provider, true, false, false,
				false, false);
		tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// Rows are added before the modify listener exists, so seeding does not trigger a rebuild;
		// flatEntries already matches rows from the constructor.
		for (List<Object> row : rows) {
			tableComposite.addRow(row);
		}
		
		tableComposite.addTableEntryListModifyListener(new IEntryListViewer() {
			
			// Rebuilds flatEntries from the whole table rather than patching the changed entry.
			// Cells are trimmed, and a row is kept if either cell is non-empty. For example, ("  x
			// ", "") becomes "x", "", while ("  ", "") is dropped.
			private void refreshEntries() {
				flatEntries.clear();
				
				Vector<TableEntry> tableEntries = tableComposite.getEntryList().getEntries();
				for (TableEntry curEntry : tableEntries) {
					String key = curEntry.getCellValue(0).toString().trim();
					String value = curEntry.getCellValue(1).toString().trim();
						if(!key.isEmpty() || !value.isEmpty()) {
							flatEntries.add(key);
							flatEntries.add(value);
						}
				}
			}

			// Every table callback ignores its arguments and does the same full rebuild, so order
			// and content always follow the table.
			@Override
			public void updateEntry(TableEntry entry, int columnIndex) {
				refreshEntries();
			}

			@Override
			public void removeEntry(TableEntry entry) {
				refreshEntries();
			}

			@Override
			public void moveEntryUp(TableEntry entry, int newEntryIndex) {
				refreshEntries();
			}

			@Override
			public void moveEntryDown(TableEntry entry, int newEntryIndex) {
				refreshEntries();
			}

			@Override
			public void addEntry(TableEntry entry) {
				refreshEntries();
			}
		});
		
		return parent;
	}

	
	@Override
	protected void applyDialogFont(Composite composite) {
		super.applyDialogFont(composite);
		// The Restore Defaults button may not exist, hence the null check; when it exists it is
		// disabled because the page offers no default restore.
		Button defaultButton = getDefaultsButton();
		if (defaultButton != null)
			defaultButton.setEnabled(false);
	}
	
	
	/**
	 * Copies flatEntries into an array and saves the template before the entries.
	 */
	public void performApply() {
		String [] entries = new String[flatEntries.size()];
		for (int i = 0; i < flatEntries.size(); i++) {
			entries[i] = flatEntries.get(i);
		}
		
		saveTemplate(editedTemplate);
		storeEntries(entries);
	}
	
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public boolean performOk() {
		// Entries are stored before the base class finishes closing the page.
		performApply();
		return super.performOk();
	}
	

	/** 
	 * {@inheritDoc}
	 */
	public void init(IWorkbench workbench) {
	}

	protected String getKeyColumn() {
		return projectId;
	}

	protected String getValueColumn() {
		return configId;
	}

	protected String getProjectId() {
		return getKeyColumn();
	}

	protected String getConfigId() {
		return getValueColumn();
	}
	//----------------------------------------------------------------------------
	private final static String[] labelTexts;
	/**
	 * Static, so the value is shared by every page instance and by any caller of setFlag.
	 */
	private static int flag =28;
	
	public static void setFlag(int flag) {
		ToolPreferencePage.flag = flag;
	}

	public static int getFlag() {
		return flag;
	}

	/**
	 * Returns 36 only when the flag is 0; any other flag value gives 0.
	 */
	public static int getFlagOffset() {
		if (getFlag() == 0)
			return 36;
		else
			return 0;
	}

	/**
	 * Returns the characters of str, applying an extra XOR to the single character only when the
	 * segment has length 1.
	 */
	private static char[] toPaddedChars(final String str) {
		char chars[] = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 16 + 27;
		}
		return chars;
	}

	/**
	 * XORs each character in place with key combined with the _Key entry at i modulo its length,
	 * then returns the interned string.
	 */
	private static String buildString(final int key, final char[] data) {
		for (int i = 0, len = data.length; i < len; i++) {
			data[i] ^= key ^ _Key[i % _Key.length];
		}
		return new String(data).intern();
	}

	//----------------------------------------------------------------------------
	// Key for decoding the constant strings
	private static final int _Key[] = { 75, 119, 120, 32, 52, 125, 16 + 27 };

	//----------------------------------------------------------------------------
	// Constant String Section - Class Initializer
	// Each packed string holds length-prefixed segments; the first segment length is given separately.
	static {
		// The array is pre-filled so that any slot the loops do not produce still holds a non-null
		// string for createContents to read.
		final String _TempIds[] = new String[5];
		java.util.Arrays.fill(_TempIds, "");
		int id = 0;

		String packed = "";
		int length = packed.length();
		char segmentLength = 5;
		// pos starts at -1 so that the increment at the top of each pass steps over the length
		// character read at the end of the previous pass. Once pos passes the end, the loop stops.
		int pos = -1;
		while (length > 0) {
			pos++;
			_TempIds[id++] = buildString(7, toPaddedChars(packed.substring(pos, pos + segmentLength)));
			if ((pos += segmentLength) >= length)
				break;
			segmentLength = packed.charAt(pos);
		}

		packed = "";
		length = packed.length();
		segmentLength = '\r';
		pos = -1;
		while (length > 0) {
			pos++;
			_TempIds[id++] = buildString(70, toPaddedChars(packed.substring(pos, pos + segmentLength)));
			if ((pos += segmentLength) >= length)
				break;
			segmentLength = packed.charAt(pos);
		}
		labelTexts = _TempIds;
	}
}
