/*
 * A modal dialog lets the user edit a space-separated list of library names, shown as a one-column
 * table of combo cells. The constructor stores the incoming list, the owning C project and the
 * library being edited. createDialogArea builds the table and fills it from that list, and the
 * table's New button offers the project's other libraries to pick from. getLibraries later
 * rebuilds the space-separated string from the table rows, so it relies on the table that
 * createDialogArea created. Dialog texts come from the static labels array, which is unpacked when
 * the class loads.
 */
package com.raltetor.svassist.dialogs;

import com.raltetor.svassist.common.ui.dialogs.AskComboDialog;
import com.raltetor.svassist.common.ui.table.CustomEntriesProvider;
import com.raltetor.svassist.common.ui.table.CustomTableComposite;
import com.raltetor.svassist.common.ui.table.TableEntry;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to edit the list of libraries included by a project. <br>
 * Libraries are chosen from the other libraries of the project.
 */
public class IncludeLibraryListDialog extends TitleAreaDialog {
	/**
	 * Project whose element name is used to look up the candidate libraries for the New button.
	 */
	private ICProject project;
	private CustomTableComposite table;
	/**
	 * Space-separated library names: read by populateTable and overwritten by getLibraries.
	 */
	private String libraries;
	/**
	 * Library being edited, which is left out of the choices offered by the New button.
	 */
	private String currentLibrary;

	public IncludeLibraryListDialog(Shell parentShell, String libraries, ICProject project,String currentLibrary) {
		super(parentShell);
		// Modal and resizable, with maximize and close controls in the title bar.
		setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.MAX | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
		setTitle(labels[1]);
		this.libraries = libraries;
		this.project= project;
		this.currentLibrary = currentLibrary;
		setHelpAvailable(true);
	}

	@Override
	/**
	 * Contains new button and table for libraries
	 */
	protected Control createDialogArea(Composite parent) {
		setTitle(labels[2]);
		setMessage(labels[4]);
		// Links the help button enabled in the constructor to this dialog's help context.
		EcEclipseUiUtils.setContextHelp(getShell(), EcHelpContexts.INC_LIB_LIST_DLG);

		Composite container = (Composite) super.createDialogArea(parent);
		Composite panel = new Composite(container, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		CustomEntriesProvider provider = new CustomEntriesProvider();
		// Single combo column, 340 wide, holding the library name; rows are added through
		// addLibraryRow as one-cell lists to match it.
		provider.addTableColumn(labels[0], CustomTableComposite.EditorTypes.COMBO,
				340, false);
		provider.setNewButtonListener(new SelectionAdapter() {
			// Prompt texts for the library chooser: strings[0] is passed to askCombo first and
			// strings[1] second.
			private static final String[] strings;
			static {
				String[] temp = new String[2];
				// Pre-filling means a slot the loop does not reach is never null.
				java.util.Arrays.fill(temp, "");
				int next = 0;
				String st = "";
				int length = st.length();
				int chunkLength = 15;
				int pos = -1;
				// each chunk after the first is preceded by its length
				while (length > 0) {
					pos++;
					// Each chunk is unpacked with key 41. The pos++ moves from -1 to 0 on the
					// first pass, and on later passes it steps over the length char read at the
					// end of the previous pass.
					temp[next++] = decodeButtonString(41, toButtonXorChars(st.substring(pos, pos + chunkLength)));
					if ((pos += chunkLength) >= length) {
						break;
					}
					// The char right after a chunk gives the next chunk's length as its numeric
					// code.
					chunkLength = st.charAt(pos);
				}
				strings = temp;
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Candidates are every library of the project, looked up by the project's element
				// name, minus the current library.
				String[] libraryNames = EcBuildManager.getAllLibraryNamesForProject(project.getElementName());
				List<String> finalLibraryNames = new ArrayList<String>();
				for (String libraryName : libraryNames) {
					if (!libraryName.equals(currentLibrary)) {
						finalLibraryNames.add(libraryName);
					}
				}
				String libraryName = AskComboDialog.askCombo(getShell(), strings[0], strings[1],
						finalLibraryNames.toArray(new String[0]), false);
				// Only a non-blank answer adds a row; names already in the table are not checked
				// for here.
				if (EcEclipseUtils.isValidNonWhiteString(libraryName)) {
					addLibraryRow(libraryName);
				}
			}

			private static String decodeButtonString(final int key, char[] chars) {
				// Each char is XORed with the key combined with one of seven constants chosen by
				// its index modulo 7, so the pattern repeats every seven chars; the array is
				// changed in place and the result interned.
				for (int i = 0, length = chars.length; length > i; i++) {
					char c = chars[i];
					switch (i % 7) {
						case 0 : c ^= (char) (key ^ 0x75); break;
						case 1 : c ^= (char) (key ^ 0x63); break;
						case 2 : c ^= (char) (key ^ 0x50); break;
						case 3 : c ^= (char) (key ^ 0x0b); break;
						case 4 : c ^= (char) (key ^ 0x19); break;
						case 5 : c ^= (char) (key ^ 0x76); break;
						default : c ^= (char) (key ^ 0x1d);
					}
					chars[i] = c;
				}
				return new String(chars).intern();
			}

			private static char[] toButtonXorChars(String st) {
				char[] chars = st.toCharArray();
				// A one-char chunk gets one extra XOR with 0x1d before decoding; longer chunks are
				// returned unchanged.
				if (chars.length == 1) {
					chars[0] ^= (char) 0x1d;
				}
				return chars;
			}
		});

		table = new CustomTableComposite(panel, SWT.NONE, provider, true,
				true, false, true, false);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		table.hidelines();
		// Separator line added to the parent composite, below the panel.
		Label labelComp = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		labelComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1));
		// Filled only after the table exists, since populateTable writes straight into it.
		populateTable();
		return parent;
	}
	
	private void addLibraryRow(String name) {
		List<String> row = new ArrayList<String>();
		row.add(name);
		table.addRow(row);
	}

	/**
	 * Adds the libraries to the table
	 */
	private void populateTable() {
		table.clearAllEntries();
		// Null or blank input leaves the table empty. Splitting on single spaces turns "a  b" into
		// a, an empty entry and b, while split drops trailing empty strings.
		if (libraries != null && !libraries.trim().equals("")) {
			for (String library : libraries.split(" ")) {
				addLibraryRow(library);
			}
		}
	}

	/**
	 * Get the table contents
	 * 
	 * @return the libraries, each followed by a space
	 */
	public String getLibraries() {
		// Each name is followed by one space, so rows a and b give "a b "; the result is also
		// stored back into the field.
		libraries = "";
		List<TableEntry> entryList = table.getEntryList().getEntries();
		for (TableEntry entry : entryList) {
			String value = (String) entry.getCellValue(0);
			libraries = libraries + value + " ";
		}
		return libraries;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		// create OK and Cancel buttons by default
		createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Window caption and a starting size of 450 by 550.
		newShell.setText(labels[3]);
		newShell.setSize(450, 550);
	}
	/**
	 * Dialog texts: index 0 is the column header, 1 and 2 are titles, 3 is the window caption and
	 * 4 is the message.
	 */
	private static final String[] labels;
	static {
		String[] temp = new String[5];
		java.util.Arrays.fill(temp, "");
		int next = 0;
		String st = "";
		int length = st.length();
		int chunkLength = 16;
		int pos = -1;
		int key = 104;
		// Two packed strings are unpacked in turn into the same array, the first with key 104 and
		// the second with key 54; both start with chunk length 16.
		boolean secondPart = false;
		// two packed strings with different keys; each chunk after the first of a string is preceded by its length
		while (length > 0) {
			pos++;
			temp[next++] = decodeString(key, toXorChars(st.substring(pos, pos + chunkLength)));
			// When the current packed string runs out, the second one is loaded, unless it is
			// already the one in use.
			if ((pos += chunkLength) < length) {
				chunkLength = st.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			st = "";
			length = st.length();
			chunkLength = 16;
			pos = -1;
			key = 54;
			secondPart = true;
		}
		labels = temp;
	}
		private static String decodeString(final int key, char[] chars) {
			// Same per-position XOR scheme as the button strings, but with its own seven
			// constants.
			for (int i = 0, length = chars.length; length > i; i++) {
				char c = chars[i];
				switch (i % 7) {
					case 0 : c ^= (char) (key ^ 0x63); break;
					case 1 : c ^= (char) (key ^ 0x19); break;
					case 2 : c ^= (char) (key ^ 0x1b); break;
					case 3 : c ^= (char) (key ^ 0x20); break;
					case 4 : c ^= (char) (key ^ 0x6a); break;
					case 5 : c ^= (char) (key ^ 0x5b); break;
					default : c ^= (char) (key ^ 0x63);
				}
				chars[i] = c;
			}
			return new String(chars).intern();
		}

		private static char[] toXorChars(String st) {
			char[] chars = st.toCharArray();
			// A one-char chunk gets one extra XOR with 0x63 before decoding.
			if (chars.length == 1) {
				chars[0] ^= (char) 0x63;
			}
			return chars;
		}
}
