package com.raltetor.svassist.fileimport;

import com.raltetor.svassist.common.ui.table.CustomEntriesProvider;
import com.raltetor.svassist.common.ui.table.CustomTableComposite;
import com.raltetor.svassist.common.ui.table.TableEntry;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.project.EcVirtualFoldersManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;
import com.raltetor.svassist.ui.ResourceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This class serves as a page for the import project wizard that allows the
 * user to set attributes for different design libraries
 */
public class LibraryMappingPage extends WizardPage {

	private static final String ADD_ACTION;
	private static final String	MAP_ACTION;
	private static final String	ADD_MARKER;
	
	// Library that gets its own option list in the table
	private static final String	DEFAULT_LIBRARY;
		
	// Displays individual libraries, allows the user to set certain attributes for them
	CustomTableComposite libraryTable;
	// Library names loaded from the ini file
	private String[]  libraries;
	
	// User selections
	private List<String>					includedLibraries;
	private List<String>					excludedLibraries;

	// Buttons that allow the user to change their library settings to make their selections easier
	private Button addButton;
	private Button removeButton;
	private Button editButton;
	private Button clearAllButton;
	private Button selectAllButton;
	private Composite buttonBar;	// Composite that contains the clear all and select all buttons

	private static final String[] strings;

	public LibraryMappingPage() {
		super(strings[11]);
		setTitle(strings[9]);
		setDescription(strings[2]);
		
		this.includedLibraries = new ArrayList<String>();
		this.excludedLibraries = new ArrayList<String>();
	}

	@Override
	protected boolean isCurrentPage() {
		return super.isCurrentPage();
	}
	
	static {
		String[] strArr = new String[23];
		java.util.Arrays.fill(strArr, "");
		int i = 0;
		String str = "";
		int len = str.length();
		char chunkLength = '\u0004';
		int offset = -1;
		outer:
		while (len > 0) {
			int xorKey = 105;
			offset++;
			String data = str.substring(offset, offset + chunkLength);
			int pass = -1;
			while (true) {
				String decoded = decodeString(xorKey, toKeyChars(data));
				switch (pass) {
				case 0:
					strArr[i++] = decoded;
					if ((offset += chunkLength) < len) {
						chunkLength = str.charAt(offset);
						break;
					}
					break outer;
				default:
					strArr[i++] = decoded;
					if ((offset += chunkLength) < len) {
						chunkLength = str.charAt(offset);
						continue outer;
					}
					
					str = "";
					len = str.length();
					chunkLength = '\f';
					offset = -1;
					break;
				}
				xorKey = 5;
				offset++;
				data = str.substring(offset, offset + chunkLength);
				pass = 0;
			}
		}
		strings = strArr;
		
		ADD_ACTION = strings[16];
		MAP_ACTION = strings[8];
		ADD_MARKER = strings[15];
		DEFAULT_LIBRARY = strings[1];
	}

	@Override
	public void createControl(Composite parent) {

		// Create a composite to hold the controls
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		GridLayout gridLayout = new GridLayout(6, false);
		container.setLayout(gridLayout);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		
		// Create a new table provider to hold the library settings table
		CustomEntriesProvider provider = new CustomEntriesProvider();
		provider.addTableColumn(strings[18], CustomTableComposite.EditorTypes.STRING, 200, false);
		provider.addTableColumn(strings[7], CustomTableComposite.EditorTypes.COMBO, 200, true);

		// Create a button that performs an action on the Selected items
		addButton = new Button(container, SWT.NONE);
		addButton.setImage(ResourceManager.getPluginImage(strings[6], strings[22]));
		addButton.setToolTipText(ADD_MARKER);
		addButton.addSelectionListener(new SelectionAdapter() {
			private static final String	command	= decodeString(74, toKeyChars(""));
			
			public void widgetSelected(SelectionEvent e) {
				applyValue(command);
			}

			private static char[] toKeyChars(String str) {
				char[] keys = str.toCharArray();
				if (keys.length == 1) {
					keys[0] ^= 0x21;
				}
				return keys;
			}

			private static String decodeString(int xor, char[] data) {
				int len = data.length;
				int j = 0;
				while (len > j) {
					int key;
					switch (j % 7) {
					case 0: key = 99; break;
					case 1: key = 105; break;
					case 2: key = 72; break;
					case 3: key = 102; break;
					case 4: key = 14; break;
					case 5: key = 101; break;
					default: key = 33; break;
					}
					data[j] ^= xor ^ key;
					j++;
				}
				return new String(data).intern();
			}
		});
		
		// Applies its option to the Selected items
		removeButton = new Button(container, SWT.NONE);
		removeButton.setImage(ResourceManager.getPluginImage(strings[3], strings[17]));
		removeButton.setToolTipText(MAP_ACTION);
		removeButton.addSelectionListener(new SelectionAdapter() {
			private static final String	command	= decodeString(93, toKeyChars(""));

			public void widgetSelected(SelectionEvent e) {
				applyValue(command);
			}

			private static char[] toKeyChars(String str) {
				char[] keys = str.toCharArray();
				if (keys.length == 1) {
					keys[0] ^= 0x25;
				}
				return keys;
			}

			private static String decodeString(int xor, char[] data) {
				int len = data.length;
				int j = 0;
				while (len > j) {
					int key;
					switch (j % 7) {
					case 0: key = 21; break;
					case 1: key = 32; break;
					case 2: key = 24; break;
					case 3: key = 121; break;
					case 4: key = 103; break;
					case 5: key = 30; break;
					default: key = 37; break;
					}
					data[j] ^= xor ^ key;
					j++;
				}
				return new String(data).intern();
			}
		});
		
		// Create the edit button and applies the edit tooltip
		editButton = new Button(container, SWT.NONE);
		editButton.setImage(ResourceManager.getPluginImage(strings[3], strings[5]));
		editButton.setToolTipText(strings[16]);
		editButton.addSelectionListener(new SelectionAdapter() {
			private static final String	command	= decodeString(84, toKeyChars(""));
			
			public void widgetSelected(SelectionEvent e) {
				applyValue(command);
			}

			private static char[] toKeyChars(String str) {
				char[] keys = str.toCharArray();
				if (keys.length == 1) {
					keys[0] ^= 0x62;
				}
				return keys;
			}

			private static String decodeString(int xor, char[] data) {
				int len = data.length;
				int j = 0;
				while (len > j) {
					int key;
					switch (j % 7) {
					case 0: key = 99; break;
					case 1: key = 36; break;
					case 2: key = 35; break;
					case 3: key = 87; break;
					case 4: key = 125; break;
					case 5: key = 61; break;
					default: key = 98; break;
					}
					data[j] ^= xor ^ key;
					j++;
				}
				return new String(data).intern();
			}
		});

		// Placeholders
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		// Create a new table manager that displays the names of the different design libraries associated with the project
		libraryTable = new CustomTableComposite(container, SWT.NONE, provider, false, false, true, false, false);
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, true, 6, 1);
		gridData.widthHint = 350;
		gridData.heightHint = 200;
		libraryTable.setLayoutData(gridData);
		
		// Placeholders
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		// Add/Create a button bar that allows the user to select or clear their selections of all libraries
		buttonBar = new Composite(container, SWT.NONE);
		buttonBar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		buttonBar.setLayout(new RowLayout(SWT.HORIZONTAL));
		
		// Selects all the libraries in the table
		selectAllButton = new Button(buttonBar, SWT.NONE);
		selectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				libraryTable.selectAll();
			}
		});
		selectAllButton.setText(strings[14]);
	
		// Clears out all the Selected libraries and discards all changes made by the user
		clearAllButton = new Button(buttonBar, SWT.NONE);
		clearAllButton.setText(strings[13]);
		clearAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				reloadLibraries();
			}
		});

		// Add the table listener
		libraryTable.addTableModifyListener(new CustomTableComposite.TableChangeListener() {
			public void cellModified(CustomTableComposite.CellModificationEvent event) {
				if (event.column == 1)
					applyChange(event.row, event.newValue);
			}
		});
		
		EcEclipseUiUtils.setContextHelp(container,
				EcHelpContexts.IMP_QSTA_IMP_INI_FILE);
	}
	
	
	/**
	 * Applies a change to the libraries selected in the table
	 * 
	 * @param value
	 *            A string identifying the option passed from the button click
	 */
	private void applyValue(String value) {		
		int mode = ImportFlags.modeFlag();
		// Get the selected items in the table
		IStructuredSelection selection = libraryTable.getSelection();
		if (selection == null) return;
		Iterator entries = selection.iterator();
		
		// The flag decides whether the first element is taken without a check
		boolean checkNext = mode != 0;
		while (!checkNext || entries.hasNext()) {
			checkNext = true;
			final TableEntry tableEntry = (TableEntry) entries.next();
			
			if (tableEntry == null) {
				// Skip empty selections
				continue;
			}
			
			// Get the name of the design library
			String libraryName = (String) tableEntry.getCellValue(0);
			
			if (libraryName.equals(strings[0]) &&
					value.equals(strings[12])) {
				// This library cannot take this option: show a warning and apply the add marker instead
				tableEntry.setCellValue(strings[10], 1);
				
				MessageDialog.openWarning(getShell(),
						strings[19], strings[4]);
				
				applyChange(indexOfLibrary(libraryName), ADD_MARKER);
				tableEntry.setCellValue(ADD_MARKER, 1);
				
				if (mode == 0) {
					applyChange(indexOfLibrary(libraryName), value);
					tableEntry.setCellValue(value, 1);
				}
			}
			else {
				// Apply the library setting change
				applyChange(indexOfLibrary(libraryName), value);
				
				// Modify/update the entry in the table
				tableEntry.setCellValue(value, 1);
			}
			libraryTable.getEntryList().entryChanged(tableEntry, 1);
		}
		libraryTable.update();
	}
	
	/**
	 * Updates the library mapping settings according to the List based on user selection
	 * @param row
	 *            The row in the table
	 * @param newValue
	 *            The new value of the column, which is the Selected library
	 */
	private void applyChange(int row, Object newValue) {
		// Get the name of the design library
		String libraryName = getLibraries()[row];
		int state = ImportFlags.stateFlag();
		
		// Adjust/update the library setting based on the option the user has selected 
		if (newValue.equals(MAP_ACTION)) {
			// Add the library to the excludedLibraries list
			if (!excludedLibraries.contains(libraryName)) {
				excludedLibraries.add(libraryName);				
			}
			
			if (includedLibraries.contains(libraryName)) {
				includedLibraries.remove(libraryName);
				if (state == 0) {
					((ImportProjectWizard) getWizard()).setSourceDirs(excludedLibraries.toArray(new String[0]));
					((ImportProjectWizard) getWizard()).setSourceFiles(includedLibraries.toArray(new String[0]));
					
					return;
				}
			}
			else {
				// Pass the current lists to the wizard
				((ImportProjectWizard) getWizard()).setSourceDirs(excludedLibraries.toArray(new String[0]));
				((ImportProjectWizard) getWizard()).setSourceFiles(includedLibraries.toArray(new String[0]));
				
				return;
			}
		}
		if (newValue.equals(ADD_MARKER)) {
			// Adjust the included libraries list
			if (!includedLibraries.contains(libraryName)) {
				includedLibraries.add(libraryName);
			}
			
			if (excludedLibraries.contains(libraryName)) {
				// Remove the library from the excludedLibraries list
				excludedLibraries.remove(libraryName);
				if (state == 0) {
					((ImportProjectWizard) getWizard()).setSourceDirs(excludedLibraries.toArray(new String[0]));
					((ImportProjectWizard) getWizard()).setSourceFiles(includedLibraries.toArray(new String[0]));
					
					return;
				}
			}
			else {
				// Pass the current lists to the wizard
				((ImportProjectWizard) getWizard()).setSourceDirs(excludedLibraries.toArray(new String[0]));
				((ImportProjectWizard) getWizard()).setSourceFiles(includedLibraries.toArray(new String[0]));		
				
				return;
			}		
		}
		
		// Update/delete from each list respectively 
		if (includedLibraries.contains(libraryName))
			includedLibraries.remove(libraryName);
		if (excludedLibraries.contains(libraryName))
			excludedLibraries.remove(libraryName);
		
		// Pass the current lists to the wizard
		((ImportProjectWizard) getWizard()).setSourceDirs(excludedLibraries.toArray(new String[0]));
		((ImportProjectWizard) getWizard()).setSourceFiles(includedLibraries.toArray(new String[0]));	
		
	}

	/**
	 * Clears the user selections and fills the table with the libraries from the ini file
	 */
	private void reloadLibraries() {
		libraryTable.clearFilter();
		int state = ImportFlags.stateFlag();
		
		libraryTable.clearAllEntries();
		includedLibraries.clear();
		excludedLibraries.clear();
		
		// Create a List of options to pass into the table for each row
		List<Object> options = new ArrayList<Object>();
		options.add(ADD_MARKER);
		options.add(MAP_ACTION);
		options.add(strings[21]);
		
		// Add each library found into the table as a row
		String[] libs = getLibraries();
		int index = 0;
		// The flag decides whether the first bound check runs
		boolean checkBounds = state == 0;
		while (!checkBounds || index < libs.length) {
			checkBounds = true;
			String lib = libs[index];
			List<Object> tableLibrary = new ArrayList<Object>();
			tableLibrary.add(lib); // Add a name column entry
			
			// The default library gets its own two options
			if (lib.equals(DEFAULT_LIBRARY)) {
				List<String> allOptions = new ArrayList<String>();
				allOptions.add(ADD_MARKER);
				allOptions.add(ADD_ACTION);
				tableLibrary.add(allOptions);
				
				if (state != 0) {
					tableLibrary.add(options);
				}
			}
			else {
				// Other libraries get the common options
				tableLibrary.add(options);
			}
			
			// Default all values to include
			includedLibraries.add(lib);
			
			// Add to the table
			if (!libraryTable.addRow(tableLibrary)) {
				EcLog.error(strings[20] + lib);
			}
			index++;
		}
		
		// Pass the current lists to the wizard
		((ImportProjectWizard) getWizard()).setSourceDirs(excludedLibraries.toArray(new String[0]));
		((ImportProjectWizard) getWizard()).setSourceFiles(includedLibraries.toArray(new String[0]));	
		
	}
	
	/**
	 * Reloads the libraries into the table
	 */
	public void refresh() {
		reloadLibraries();
	}

	String[] getLibraries() {
		int mode = ImportFlags.modeFlag();
		if (libraries == null || libraries.length == 0) {
			String wizDirectory = ((ImportProjectWizard) getWizard()).getOutputPath();
			
			if (ImportProjectWizard.questaImportDisabled || !ImportProjectWizard.questaValid) {
				// Load the libraries from the ModelSim ini file
				libraries = EcCoreUtilities.getMSimIniLibraries(wizDirectory);
			}
			else {
				Object target = ((ImportProjectWizard) getWizard()).getTarget();
				EcProject project=EcProjectManager.getProject(((ICElement)target).getCProject().getProject());
				String srcFolderPath[] = EcVirtualFoldersManager.getFullPathtoFolder(target);
				
				boolean isAutoDetect = ((ImportProjectWizard) getWizard()).isAutoDetect();
				boolean isReplaceExisting = ((ImportProjectWizard) getWizard()).isReplaceExisting();
				
				if(wizDirectory != null && project.getName()!=null){
					libraries = EcCoreUtilities.getQuestaIniLibraries(wizDirectory,project.getName(),isAutoDetect,isReplaceExisting,srcFolderPath);				
					
					if (mode == 0)
						libraries = EcCoreUtilities.getMSimIniLibraries(wizDirectory);
				}
			}
		}
		return libraries;
	}
	
	/**
	 * Gets the index of the passed in library name
	 * 
	 * @param libraryName
	 *            The name of the library
	 * @return The index of the library if found, -1 otherwise
	 */
	int indexOfLibrary(String libraryName) {
		int state = ImportFlags.stateFlag();
		int i = 0;
		// The flag decides whether the first bound check runs
		boolean checkBounds = state == 0;
		while (!checkBounds || i < libraries.length) {
			checkBounds = true;
			String libName = libraries[i];
			if (libraryName.equals(libName)) {
				return i;
			}
			i++;
		}
		return -1;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
		// Set focus on the first operation (add)
		if (visible) 
			addButton.forceFocus();
	}
	
	private static char[] toKeyChars(String str) {
		char[] keys = str.toCharArray();
		if (keys.length == 1) {
			keys[0] ^= 0x1a;
		}
		return keys;
	}
	
	private static String decodeString(int xor, char[] data) {
		int len = data.length;
		int j = 0;
		while (len > j) {
			int key;
			switch (j % 7) {
			case 0: key = 42; break;
			case 1: key = 60; break;
			case 2: key = 97; break;
			case 3: key = 54; break;
			case 4: key = 83; break;
			case 5: key = 30; break;
			default: key = 26; break;
			}
			data[j] ^= xor ^ key;
			j++;
		}
		return new String(data).intern();
	}

}
