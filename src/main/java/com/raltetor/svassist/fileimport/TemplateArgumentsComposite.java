/*
 * Displays one template for editing. It shows a banner with the template's type, its description,
 * a prefix field and a suffix field that are filled and enabled only for active templates, and a
 * table of attributes with an editable value column. After construction, showTemplate fills the
 * widgets and records attribute/value pairs in tableValues. It also registers a table listener
 * that rebuilds those pairs on every edit. Callers read the results back through getTableValues,
 * getValue and splitPrefix.
 */
package com.raltetor.svassist.fileimport;

import com.raltetor.svassist.common.ui.table.CustomEntriesProvider;
import com.raltetor.svassist.common.ui.table.CustomTableComposite;
import com.raltetor.svassist.common.ui.table.IEntryListViewer;
import com.raltetor.svassist.common.ui.table.TableEntry;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TemplateArgumentsComposite extends Composite {

	private CustomTableComposite entryTable;
	/**
	 * Flat list of alternating entries, key0, value0, key1, value1 and so on. It is filled by
	 * showTemplate and rebuilt by the table listener.
	 */
	private List<String> tableValues = new ArrayList<String>();
	private PageHost host;

	TemplateArgumentsComposite(PageHost host, Composite parent, int style) {
		super(parent, style);
		buildLayout();
		this.host = host;
	}

	private CLabel bannerLabel;
	private Label descriptionLabel;
	private boolean hasDetails = false;

	private void buildLayout() {
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginBottom = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		setLayout(gridLayout);

		Composite bannerComposite = new Composite(this, SWT.NONE);
		bannerComposite.setLayout(new GridLayout());
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		bannerComposite.setLayoutData(gridData);

		bannerLabel = new CLabel(bannerComposite, SWT.NONE);
		bannerLabel.setFont(JFaceResources.getBannerFont());
		bannerLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label horizontalLine = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		horizontalLine.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite descriptionComposite = new Composite(this, SWT.NONE);
		// Two columns: labels on the left and text fields on the right, while the description and
		// the table span both.
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 10;
		descriptionComposite.setLayout(layout);
		descriptionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true, 1, 1));

		descriptionLabel = new Label(descriptionComposite, SWT.NONE);
		descriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 2, 1));

		prefixLabel = new Label(descriptionComposite, SWT.NONE);
		prefixLabel.setText(texts[Txt.FIRST_LABEL]);
		firstText = new Text(descriptionComposite, SWT.BORDER);
		firstText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1));

		suffixLabel = new Label(descriptionComposite, SWT.NONE);
		suffixLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		suffixLabel.setText(texts[Txt.SECOND_LABEL]);

		secondText = new Text(descriptionComposite, SWT.BORDER);
		secondText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));

		// Four columns: a narrow marker (0), the display name (1), the attribute key (2) and the
		// value (3). Only the value column uses a combo editor and passes true as the last flag.
		CustomEntriesProvider tableContentProvider = new CustomEntriesProvider();
		tableContentProvider.addTableColumn("",
				CustomTableComposite.EditorTypes.STRING, 20, false);
		tableContentProvider.addTableColumn(texts[Txt.NAME_COLUMN],
				CustomTableComposite.EditorTypes.STRING, 320, false);
		tableContentProvider.addTableColumn(texts[Txt.KEY_COLUMN],
				CustomTableComposite.EditorTypes.STRING, 120, false);
		tableContentProvider.addTableColumn(texts[Txt.VALUE_COLUMN],
				CustomTableComposite.EditorTypes.COMBO, 150, true);
		// Hides the key column. The key still lives in cell 2 of each row, and collectValues reads
		// it back from there.
		tableContentProvider.hideColumn(2);
		entryTable = new CustomTableComposite(descriptionComposite, SWT.NONE,
				tableContentProvider, false, false, false, false, true);
		GridData gridData2 = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		entryTable.setLayoutData(gridData2);

	}

	private Label suffixLabel;
	private Text secondText;
	private Label prefixLabel;
	private Text firstText;

	public void showTemplate(TclObject template) {

		bannerLabel.setText(template.getType() + texts[Txt.BANNER_POST]);


		descriptionLabel.setText(template.fetchValue());
		
		// For inactive templates the fields are cleared as well as disabled, so text left from a
		// previously shown template cannot remain.
		if (template.isActive()) {

			hasDetails = true;

			String first = "";
			String second = "";
			String[] prefixSuffix = template.fetchChildNames();
			// Both parts are taken only when there are at least two child names. For example,
			// ["ab", "cd"] puts "abcd" in the first field.
			if (prefixSuffix.length > 1) {
				first = prefixSuffix[0];
				second = prefixSuffix[1];
			}
			firstText.setEnabled(true);
			secondText.setEnabled(true);
			prefixLabel.setEnabled(true);
			suffixLabel.setEnabled(true);

			firstText.setText(first + second);
			secondText.setText(template.fetchStringProperty());

		} else {
			firstText.setText("");
			secondText.setText("");

			firstText.setEnabled(false);
			secondText.setEnabled(false);
			prefixLabel.setEnabled(false);
			suffixLabel.setEnabled(false);
		}

		EcEclipseUiUtils.setWidgetName(secondText, texts[Txt.SECOND_TEXT_NAME]);

		// Both the table and the list are reset, so showing another template replaces the rows
		// instead of appending to them.
		entryTable.clearAllEntries();
		tableValues.clear();

		for (String attr : template.fetchAttributes()) {
			List<Object> row = new ArrayList<Object>();
			// The returned array must hold at least five elements: [1] marker flag, [2] display
			// name, [3] current value, [4] choice list.
			String[] details = template.queryProperty(attr);
			if (details[1].equals("")) {
				row.add("");
			} else
				row.add(" ");
			// Falls back to the attribute key when the display name is blank.
			row.add(details[2].trim().isEmpty() ? attr : details[2]);
			row.add(attr);
			// index of the current value among the offered choices
			int selected = 0;
			// With no choice list the value is free text. A value that matches, trimmed and
			// ignoring case, the EMPTY_VALUE_PREFIX text plus the attribute name is shown as
			// blank.
			if (details[4].equals("")) {
				if (details[3].trim().equalsIgnoreCase(
						texts[Txt.EMPTY_VALUE_PREFIX] + attr + "")) {
					row.add("");
				}
				else{
					row.add(details[3]);
				}
			} else {
				// split treats the separator as a regex. For choices a, b, c with current value b,
				// selected is 1. If no choice matches, selected stays 0, so the first choice is
				// shown. If several match, the last one wins.
				String[] values = details[4].split(texts[Txt.VALUE_SEPARATOR]);
				List<String> choices = new ArrayList<String>();
				for (int i = 0; i < values.length; i++) {
					choices.add(values[i]);
					if (values[i].equals(details[3])) {
						selected = i;
					}
				}
				row.add(choices);
			}
			// Stores the raw current value even when the cell is shown blank, so getTableValues
			// returns details[3] until the user edits the row.
			tableValues.add(attr);
			tableValues.add(details[3]);
			entryTable.addRow(row);
			if (!details[4].equals(""))
				entryTable.setCellValue(entryTable.getRowCount() - 1, 3, selected);
		}

		// Every showTemplate call registers another listener. Each one rebuilds the same list from
		// the whole table, so the outcome is the same.
		entryTable.addTableEntryListModifyListener(new IEntryListViewer() {

			@Override
			public void addEntry(TableEntry entry) {
				collectValues();
			}

			@Override
			public void updateEntry(TableEntry entry, int entryColumn) {
				collectValues();

			}

			@Override
			public void removeEntry(TableEntry entry) {
				collectValues();

			}

			@Override
			public void moveEntryUp(TableEntry entry, int dist) {
				collectValues();

			}

			@Override
			public void moveEntryDown(TableEntry entry, int dist) {
				collectValues();

			}

			// Reads every row's hidden key (cell 2) and value (cell 3) as strings, keeping the
			// key/value alternation.
			private void collectValues() {
				tableValues.clear();
				for (TableEntry entry : entryTable.getEntryList().getEntries()) {
					tableValues.add(entry.getCellValue(2).toString());
					tableValues.add(entry.getCellValue(3).toString());
				}
			}
		});

	}

	/**
	 * Returns {name, leftover}, built from the first field at the index given by indexOf. Text
	 * before that index is the name and text from it onward is the leftover. When the index is not
	 * found, the whole text is the name.
	 */
	public String[] splitPrefix() {
		String pref = this.firstText.getText();
		String name = "";
		String leftover = "";

		int location = pref.indexOf("");

		if (location == 0) {
			leftover = pref.substring(location, pref.length());
		} else if (location > 0) {
			name = pref.substring(0, location);
			leftover = pref.substring(location, pref.length());
		} else {
			name = pref;
		}
		return new String[] { name, leftover };
	}

	public String getSecondText() {
		return secondText.getText();
	}

	/**
	 * Returns the same field as getSecondText.
	 */
	public String getValue() {
		return secondText.getText();
	}

	/**
	 * Returns a copy, so changes the caller makes to the array do not reach tableValues.
	 */
	public String[] getTableValues() {
		String[] result = new String[tableValues.size()];
		for (int i = 0; i < tableValues.size(); i++) {
			result[i] = tableValues.get(i);
		}
		return result;
	}


private static final String[] texts;
private static char[] xorChars( String xorString) {
	  char[] xorChars = (xorString).toCharArray();
	  if (xorChars.length==1){
	    xorChars[0] = (char)(xorChars[0] ^ 53);
	  }
	  return xorChars;
	}
/**
 * Same scheme as the other tables: each char is XORed with xorKey ^ mask, with the mask picked by
 * i % 7. With key 9 at i = 5, the mask is 112 and the char is XORed with 121.
 */
private static String decodeString( int xorKey, char[] xorChars) {
	  int len = xorChars.length;
	  for ( int i = 0; i<len; i++) {
	    int mask;
	    switch (i % 7) {
	    case 0:
	      mask = 102;
	      break;
	    case 1:
	      mask = 27;
	      break;
	    case 2:
	      mask = 100;
	      break;
	    case 3:
	      mask = 22;
	      break;
	    case 4:
	      mask = 25;
	      break;
	    case 5:
	      mask = 112;
	      break;
	    default:
	      mask = 53;
	      break;
	    }
	    xorChars[i] = (char) (xorChars[i] ^ (xorKey ^ mask));
	  }
	  return new String(xorChars).intern();
	}
// Decodes two length-prefixed text tables, each with its own key.
static {
	String[] prebakedTexts = new String[9];
	java.util.Arrays.fill(prebakedTexts, "");
	int initIndex = 0;
	String encodedTexts = "";
	int encodedLen = encodedTexts.length();
	// First pass: key 9 and a first chunk of 11 chars.
	int chunkLen = 11;
	int startIndex = -1;
	while (encodedLen > 0) {
		startIndex++;
		prebakedTexts[initIndex++] = decodeString(9, xorChars(encodedTexts.substring(startIndex, startIndex + chunkLen)));
		if ((startIndex += chunkLen) >= encodedLen) {break;}
		chunkLen = encodedTexts.charAt(startIndex);
	}
	// Second pass: key 84 and a first chunk of 15 chars. initIndex carries over, so these texts
	// follow the first table's texts among the nine slots.
	encodedTexts = "";
	encodedLen = encodedTexts.length();
	chunkLen = 15;
	startIndex = -1;
	while (encodedLen > 0) {
		startIndex++;
		prebakedTexts[initIndex++] = decodeString(84, xorChars(encodedTexts.substring(startIndex, startIndex + chunkLen)));
		if ((startIndex += chunkLen) >= encodedLen) {break;}
		chunkLen = encodedTexts.charAt(startIndex);
	}
	texts = prebakedTexts;
}
static final class Txt {
	static final int SECOND_TEXT_NAME = 6;
	static final int NAME_COLUMN = 4;
	static final int EMPTY_VALUE_PREFIX = 5;
	static final int VALUE_SEPARATOR = 3;
	static final int KEY_COLUMN = 1;
	static final int FIRST_LABEL = 2;
	static final int SECOND_LABEL = 7;
	static final int BANNER_POST = 0;
	static final int VALUE_COLUMN = 8;
}

}
