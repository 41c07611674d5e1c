/*
 * A modal dialog lets the user edit a list of search paths in a one-column string table. The
 * constructor copies the given array into a mutable list, and createDialogArea fills the table
 * from that list. The New button asks for a location and appends it to both the list and the
 * table. getPaths then discards the list and rebuilds it from the table rows, turning each trimmed
 * cell into a portable path string. Dialog texts come from the static labels array, which is
 * unpacked when the class loads.
 */
package com.raltetor.svassist.dialogs;

import com.raltetor.svassist.common.ui.table.CustomEntriesProvider;
import com.raltetor.svassist.common.ui.table.CustomTableComposite;
import com.raltetor.svassist.common.ui.table.TableEntry;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.ui.EcAsk;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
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
 * Dialog to edit the list of search paths. <br>
 * The table has a single String column.
 */
public class SearchPathListDialog extends TitleAreaDialog {
	private CustomTableComposite table;
	/**
	 * Working list of paths: seeded by the constructor, appended to by the New button and replaced
	 * by getPaths.
	 */
	private List<String> paths;

	public SearchPathListDialog(Shell parentShell, String[] paths) {
		super(parentShell);
		// Copied into an ArrayList because Arrays.asList returns a fixed-size list that addPath
		// could not grow.
		this.paths = new ArrayList<String>(Arrays.asList(paths));
		setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.MAX | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
		setTitle(labels[1]);
		setHelpAvailable(true);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Window caption and a starting size of 450 by 550.
		newShell.setText(labels[4]);
		newShell.setSize(450, 550);
	}

	@Override
	/**
	 * Contains new button and table for search paths
	 */
	protected Control createDialogArea(Composite parent) {
		setTitle(labels[0]);
		setMessage(labels[3]);
		// Links the help button enabled in the constructor to this dialog's help context.
		EcEclipseUiUtils.setContextHelp(getShell(), EcHelpContexts.INC_SEARCH_PATH_LIST_DLG);

		Composite container = (Composite) super.createDialogArea(parent);
		Composite panel = new Composite(container, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 10;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.verticalSpacing = 10;
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		CustomEntriesProvider provider = new CustomEntriesProvider();

		provider.setNewButtonListener(new SelectionAdapter() {
			// Prompt texts for the location request: strings[1] is passed first and strings[0]
			// second.
			private static final String[] strings;
			static {
				String[] temp = new String[2];
				Arrays.fill(temp, "");
				int next = 0;
				String st = "";
				int length = st.length();
				int chunkLength = 26;
				int pos = -1;
				// each chunk after the first is preceded by its length
				while (length > 0) {
					pos++;
					// Each chunk is unpacked with key 127. The pos++ moves from -1 to 0 on the
					// first pass, and on later passes it steps over the length char read at the
					// end of the previous pass.
					temp[next++] = decodeButtonString(127, toButtonXorChars(st.substring(pos, pos + chunkLength)));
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

				String searchPath = EcAsk.askLocationPath(strings[1], strings[0], "");
				if (EcEclipseUtils.isValidNonWhiteString(searchPath)) {
					// The path goes into the working list and the table alike, which keeps them in
					// step until getPaths rebuilds the list.
					addPath(searchPath);
					List<String> row = new ArrayList<String>();
					row.add(searchPath);
					table.addRow(row);
				}
			}

			private static String decodeButtonString(final int key, char[] chars) {
				// Each char is XORed with the key combined with one of seven constants chosen by
				// its index modulo 7; the array is changed in place and the result interned.
				for (int i = 0, length = chars.length; length > i; i++) {
					char c = chars[i];
					switch (i % 7) {
						case 0 : c ^= (char) (key ^ 0x33); break;
						case 1 : c ^= (char) (key ^ 0x57); break;
						case 2 : c ^= (char) (key ^ 0x55); break;
						case 3 : c ^= (char) (key ^ 0x5d); break;
						case 4 : c ^= (char) (key ^ 0x4a); break;
						case 5 : c ^= (char) (key ^ 0x47); break;
						default : c ^= (char) (key ^ 0x58);
					}
					chars[i] = c;
				}
				return new String(chars).intern();
			}

			private static char[] toButtonXorChars(String st) {
				char[] chars = st.toCharArray();
				// A one-char chunk gets one extra XOR with 0x58 before decoding.
				if (chars.length == 1) {
					chars[0] ^= (char) 0x58;
				}
				return chars;
			}
		});
		// Single editable string column, 340 wide, holding one path per row.
		provider.addTableColumn(labels[2], CustomTableComposite.EditorTypes.STRING,
				340, false);
		table = new CustomTableComposite(panel, SWT.NONE, provider, true,
				true, false, true, false);
		table.hidelines();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		Label labelComp = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		labelComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1));
		// Filled only after the table exists, since populateTable writes straight into it.
		populateTable();
		return parent;
	}
	
	private void addPath(String path) {
		this.paths.add(path);
	}

	/**
	 * Adds the paths to the table
	 */
	private void populateTable() {
		table.clearAllEntries();
		for (String path : paths) {
			// Null or blank list entries are skipped rather than shown as empty rows.
			if (EcEclipseUtils.isValidNonWhiteString(path)) {
				List<String> row = new ArrayList<String>();
				row.add(path);
				// A row the table refuses is logged as labels[5] followed by the path, and is left
				// out of the table.
				if(!table.addRow(row)) {
					EcLog.error(labels[5] + path);
				}
			}
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		// create OK and Cancel buttons by default
		createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Get the table contents
	 * 
	 * @return the paths of the table in portable form
	 */
	public String[] getPaths() {

		// The old list is dropped, so the result reflects only the rows still in the table,
		// including any removed or edited there.
		paths = new ArrayList<String>();

			List<TableEntry> entryList = table.getEntryList().getEntries();
			for (TableEntry entry : entryList) {
				String value = (String) entry.getCellValue(0);
				// Each cell is trimmed and turned into an IPath, then written in its portable
				// string form.
				IPath relativePath = EcEclipseUtils.getPath(value.trim());
				paths.add(relativePath.toPortableString());
			}
		return paths.toArray(new String[0]);
	}
	/**
	 * Dialog texts: index 0 is the title, 1 the constructor title, 2 the column header, 3 the
	 * message, 4 the window caption and 5 the log prefix for rejected rows.
	 */
	private static final String[] labels;
	static {
		String[] temp = new String[6];
		Arrays.fill(temp, "");
		int next = 0;
		String st = "";
		int length = st.length();
		int chunkLength = 29;
		int pos = -1;
		int key = 80;
		// Two packed strings are unpacked in turn into the same array: the first with key 80 and
		// chunk length 29, the second with key 55 and chunk length 19.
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
			chunkLength = 19;
			pos = -1;
			key = 55;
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
					case 0 : c ^= (char) (key ^ 0x3a); break;
					case 1 : c ^= (char) (key ^ 0x1e); break;
					case 2 : c ^= (char) (key ^ 0x6c); break;
					case 3 : c ^= (char) (key ^ 0x0e); break;
					case 4 : c ^= (char) (key ^ 0x79); break;
					case 5 : c ^= (char) (key ^ 0x3e); break;
					default : c ^= (char) (key ^ 0x18);
				}
				chars[i] = c;
			}
			return new String(chars).intern();
		}

		private static char[] toXorChars(String st) {
			char[] chars = st.toCharArray();
			// A one-char chunk gets one extra XOR with 0x18 before decoding.
			if (chars.length == 1) {
				chars[0] ^= (char) 0x18;
			}
			return chars;
		}
}
