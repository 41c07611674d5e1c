/*
 * Preference page that shows a project's build configurations in a read-only combo and its build
 * defines in a two-column name/value table, then writes both back through EcBuildManager on Apply
 * or OK. The constructor and setVisible read the flat defines array, which alternates names and
 * values, into entryRows (one [name, value] list per table row) and entryValues (the same strings
 * flattened in order). Table listeners rebuild entryValues from the table's current entries. The
 * combo listener keeps selectedBuildConfig current and copies it into the container dialog's
 * prefsMap. performApply writes only after createContents has run, and sends the defines only when
 * entryValues differs from the array last read.
 */
package com.raltetor.svassist.ui.projectsettings.buildsettings;

import com.raltetor.svassist.common.ui.table.CustomEntriesProvider;
import com.raltetor.svassist.common.ui.table.CustomTableComposite;
import com.raltetor.svassist.common.ui.table.IEntryListViewer;
import com.raltetor.svassist.common.ui.table.TableEntry;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.prefs.ui.EcProjectParentPreferencesDialog;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class creates the 'Build' tab of project properties UI. Here we can change
 * the active buildconfiguration and update it's build-definitions.
 * 
 */
public class BuildMgrSettings extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Page texts filled once by the static block below: indexes 2 and 4 are the two labels, 0 and
	 * 5 are the column headers, and 1 and 3 are the cells of the table's default entry.
	 */
	private static final String[] labels;
	private Combo buildConfigCombo;
	public static int configurator;
	
	// decode the string table
	static
    {
        // Every slot is preset, so a slot the loop never reaches holds a string and not null.
        String[] strings = new String[6];
        Arrays.fill(strings, "");
        int k = 0;
        String stringVar = "";
        int stringLen = stringVar.length();

        char xorKey = 13;
        int i = -1;
        int key = 84;
        boolean secondPart = false;
        // Walks the encoded text as length-prefixed chunks and decodes each chunk into the next
        // slot. The first chunk's length is preset, and each later length is the char just after
        // the previous chunk. When the first text runs out, the state is reset for a second text
        // with its own starting length and key, and the loop ends after that one.
        while (stringLen > 0) {
            String substring = stringVar.substring(++i, i + xorKey);
            strings[k++] = xorDecode(key, toXorChars(substring));
            // After this step i points at the char that follows the chunk, which holds the next
            // chunk's length. Once i reaches the end, the current text is finished.
            if ((i += xorKey) < stringLen) {
                xorKey = stringVar.charAt(i);
                continue;
            }
            if (secondPart) {
                break;
            }
            stringVar = "";
            stringLen = stringVar.length();

            xorKey = 22;
            i = -1;
            key = 111;
            secondPart = true;
        }
        labels = strings;
    }

	
	private String projectName;

	private CustomTableComposite entriesTable;
	/**
	 * Flattened name, value, name, value... in table order; this is exactly what performApply
	 * writes.
	 */
	private List<String> entryValues = new ArrayList<String>();
	/**
	 * Last array read from EcBuildManager, alternating names and values; performApply compares
	 * against it so an unchanged table causes no write.
	 */
	private String[] buildDefines;
	/**
	 * Each inner list is one [name, value] row, passed to the table's addRow.
	 */
	private List<List<Object>> entryRows = new ArrayList<List<Object>>();

	/**
	 * Current combo text; performApply writes it as the active configuration.
	 */
	private String selectedBuildConfig;
	/**
	 * Guards performApply, since the combo, the table and their listeners exist only after
	 * createContents.
	 */
	private boolean contentsCreated = false;
	
	/**
	 * Contructor for 'Build' tab of project property.
	 * 
	 * @param title
	 *            - additional text for the page.
	 * @param projectName
	 *            - current project for which event is triggered.
	 */
	public BuildMgrSettings(String title, String projectName) {
		super(title);
		int flag = ToolPreferencePage.getFlag();
		
		this.projectName = projectName;
		// The loop steps by two and bounds i by length - 1, so buildDefines[i + 1] stays in range.
		// For example, length 5 gives rows for i = 0 and 2, and the unpaired last element is
		// ignored.
		buildDefines = EcBuildManager.getProjectBuildDefines(projectName);
		
		// with a zero flag the first pass runs before the bound is checked
		for (int i = 0; (flag == 0 && i == 0) || i < buildDefines.length - 1; i += 2) {
			// A pair with an empty name is skipped unless the flag is zero, so a value alone does
			// not make a row.
			if (!buildDefines[i].isEmpty() || flag == 0) {
				List<Object> row = new ArrayList<Object>();
				row.add(buildDefines[i]);
				entryValues.add(buildDefines[i]);
				row.add(buildDefines[i + 1]);
				entryValues.add(buildDefines[i + 1]);
				entryRows.add(row);
			}
		}
		// This is a static TrayDialog setting, so it affects every tray dialog and not just this
		// page.
		TrayDialog.setDialogHelpAvailable(true);
	}

	public void init(IWorkbench workbench) {
	}

	@Override
	protected Control createContents(Composite parent) {
	
		// Set first so that performApply treats entryValues and selectedBuildConfig as coming from
		// this page's widgets.
		contentsCreated = true;
		EcEclipseUiUtils.setContextHelp(parent, EcHelpContexts.PROJ_SET_BUILD_SET_DLG);
		int flag = ToolPreferencePage.getFlag();
		
		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns: the configuration label and combo share the first row, and the defines
		// label and table span both columns.
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = layout.marginHeight = 0;
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 10;
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1,
				1));
		composite.setLayout(layout);

		// create a label widget to display the current build-configuration
		Label buildConfigLabel = new Label(composite, SWT.NONE);
		buildConfigLabel.setText(labels[2]);

			// create a combo box to display the available build configurations
		buildConfigCombo = new Combo(composite, SWT.READ_ONLY);
		buildConfigCombo
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Configurations are added in array order, so combo indexes match this array.
		String[] buildConfigs = EcBuildManager.getProjectBuildCfgs(projectName);
		for (int i = 0; (flag == 0 && i == 0) || i < buildConfigs.length; i++) {
			buildConfigCombo.add(buildConfigs[i]);
		}

		// get the active project configuration.
		String activeBuildCfg = EcProjectNative.getInstance()
				.getBuildProvider(projectName);
		// indexOfBuildConfig gives -1 when the active configuration is not listed; SWT ignores an
		// out-of-range index, which leaves nothing selected.
		buildConfigCombo.select(indexOfBuildConfig(activeBuildCfg));
		// Captured here so performApply writes the current configuration even if the user never
		// touches the combo.
		selectedBuildConfig = buildConfigCombo.getText();

		// listen for change in buildconfiguration selected.
		buildConfigCombo.addModifyListener(new ModifyListener() {
			// Two prefsMap keys decoded by the static block below: keys[0] receives the selected
			// configuration name and keys[1] receives the entry stored under that name.
			private static final String[] keys;
			
			static
		    {
		        String[] strings = new String[2];
		        Arrays.fill(strings, "");
		        int k = 0;
		        String stringVar = "";
		        int stringLen = stringVar.length();

		        char xorKey = 15;
		        int i = -1;
		        // Same length-prefixed chunk walk as the page's own table, over a single text and
		        // with a fixed key.
		        while (stringLen > 0) {
		            String substring = stringVar.substring(++i, i + xorKey);
		            char c = 51;
		            strings[k++] = decodeKeyed(c, toKeyedChars(substring));
		            if ((i += xorKey) >= stringLen) {
		                break;
		            }
		            xorKey = stringVar.charAt(i);
		        }
		        keys = strings;
		    }

		    // Only a one-char chunk gets this extra XOR before the positional decode.
		    private static char[] toKeyedChars(String xorString) {
		        char[] chars = xorString.toCharArray();
		        if (chars.length == 1) {
		            chars[0] ^= 0x22;
		            
		        }
		        return chars;
		    }
		    
		    // XORs each char in place with key ^ getKeyValue(position % 7) and returns the
		    // interned result.
		    private static String decodeKeyed(int key, char[] chars) {
		        int charsLength = chars.length;

		        int c = 0;

		        for (char[] cArr = chars; charsLength > c; cArr = chars) {
		            chars = cArr;
		            chars[c] = (char) (chars[c] ^ (key ^ getKeyValue(c % 7)));
		            c++;
		        }
		        return new String(chars).intern();
		    }


			// prefsMap is updated only when the container is EcProjectParentPreferencesDialog.
			// Whatever that map holds under the configuration name is cast to String and
			// republished under keys[1].
			public void modifyText(ModifyEvent event) {
				selectedBuildConfig = buildConfigCombo.getText();
				IPreferencePageContainer wizard = getContainer();
				if (wizard instanceof EcProjectParentPreferencesDialog) {
					EcProjectParentPreferencesDialog wiz = (EcProjectParentPreferencesDialog) wizard;
					wiz.prefsMap.put(keys[0], selectedBuildConfig);
					String prefsTitle = (String) wiz.prefsMap.get(selectedBuildConfig);
					wiz.prefsMap.put(keys[1], prefsTitle);
				}
			}

			// Called only with c % 7, so cases 0 to 5 cover positions 0 to 5 and the default
			// covers position 6.
			private static int getKeyValue(int count) {
				int keyValue = 0;
				switch (count) { // generate XOR key
				case 0:
					keyValue = 0x49;
					break;
				case 1:
					keyValue = 0x3c;
					break;
				case 2:
					keyValue = 0x1B;
					break;
				case 3:
					keyValue = 0x59;
					break;
				case 4:
					keyValue = 0x2A;
					break;
				case 5:
					keyValue = 0x5E;
					break;
				default:
					keyValue = 0x22;
				}
				return keyValue;
			}
		});

		// create a label widget for display the build defines
		Label buildDefinesLabel = new Label(composite, SWT.NONE);
		buildDefinesLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 2, 1));
		buildDefinesLabel.setText(labels[4]);
		
		CustomEntriesProvider ce = new CustomEntriesProvider();
		ce.addTableColumn(labels[0], CustomTableComposite.EditorTypes.STRING,
				200, true);
		ce.addTableColumn(labels[5], CustomTableComposite.EditorTypes.STRING,
				250, true);
		List<Object> defaultEntry = new ArrayList<Object>();
		defaultEntry.add(labels[1]);
		defaultEntry.add(labels[3]);
		ce.setDefaultEntry(defaultEntry);

		// create custom table widget to display build definitions
		entriesTable = new CustomTableComposite(composite, SWT.NONE, ce, true, false,
				false, false, false);
		entriesTable
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		
		// add rows with build definitions to the custom table
		for (int i = 0; (flag == 0 && i == 0) || i < entryRows.size(); i++) {
			entriesTable.addRow(entryRows.get(i));
		}

		// listen for modifications to the build definitions
		entriesTable.addTableEntryListModifyListener(new IEntryListViewer() {
			private void refreshEntryValues() {
				entryValues.clear();
				int configuratorVal = ToolPreferencePage.getFlagOffset();
				Vector<TableEntry> entries = entriesTable.getEntryList().getEntries();
				Iterator<TableEntry> iterator = entries.iterator();
				for (boolean first = true; (configuratorVal != 0 && first) || iterator.hasNext(); first = false) {
					TableEntry row = iterator.next();
					// Cells are trimmed. A row is kept if either cell is non-blank (or
					// configuratorVal is nonzero), so a row left blank in both cells is not
					// written.
					String entryCol1 = row.getCellValue(0).toString().trim();
					String entryCol2 = row.getCellValue(1).toString().trim();
					if (configuratorVal != 0 || !entryCol1.isEmpty()
							|| !entryCol2.isEmpty()) {
						entryValues.add(entryCol1);
						entryValues.add(entryCol2);
					}
				}
			}

			public void addEntry(TableEntry entry) {
				refreshEntryValues();
			}

			public void removeEntry(TableEntry entry) {
				refreshEntryValues();
			}

			public void updateEntry(TableEntry oldEntry, int columnToChange) {
				refreshEntryValues();
			}

			public void moveEntryDown(TableEntry entry, int newPosition) {
				refreshEntryValues();
			}

			public void moveEntryUp(TableEntry entry, int newPosition) {
				refreshEntryValues();
			}
		});

		return null;

	}

	@Override
	public void setVisible(boolean visible) {
		// When shown, the page drops its rows and rereads the defines, so changes saved since
		// construction appear. Because buildDefines is reread, performApply compares against the
		// latest read. When hidden, nothing is reloaded and pending edits stay in entryValues.
		int offSet = ToolPreferencePage.getFlag();
		if (visible) {
			entryValues.clear();
			entryRows.clear();

			buildDefines = EcBuildManager.getProjectBuildDefines(projectName);

			for (int i = 0; (offSet == 0 && i == 0) || i < buildDefines.length - 1; i += 2) {
				// make sure that empty rows are not added to the table
				if (!buildDefines[i].isEmpty() || offSet == 0) {
					List<Object> row = new ArrayList<Object>();
					row.add(buildDefines[i]);
					entryValues.add(buildDefines[i]);
					row.add(buildDefines[i + 1]);
					entryValues.add(buildDefines[i + 1]);
					entryRows.add(row);
				}
			}

			// Without clearing, each showing would append a second copy of every row.
			entriesTable.clearAllEntries();

			for (int i = 0; (offSet == 0 && i == 0) || i < entryRows.size(); i++) {
				entriesTable.addRow(entryRows.get(i));
			}
		}
		super.setVisible(visible);
	}

	/**
	 * Override this to disable the restore to defaults buttons
	 */
	@Override
	protected void applyDialogFont(Composite composite) {
		// getDefaultsButton gives null when the page was built without that button, hence the
		// check.
		super.applyDialogFont(composite);
		Button defaultsButton = getDefaultsButton();
		if (defaultsButton != null) {
			defaultsButton.setEnabled(false);
		}
	}

	/**
	 * Linear search for an exact text match; gives the first matching index, or -1 when none
	 * matches.
	 */
	private int indexOfBuildConfig(String text) {
		int offSet = ToolPreferencePage.getFlagOffset();
		for (int i = 0; (offSet != 0 && i == 0) || i < buildConfigCombo.getItemCount(); i++) {
			String comboText = buildConfigCombo.getItem(i).toString();
			if (comboText.equals(text))
				return i;
		}
		return -1;
	}

	public void performApply() {
		 int offSet = ToolPreferencePage.getFlag();
		if (contentsCreated) {
			// Copies entryValues so Arrays.equals can compare it with buildDefines element by
			// element. Order and length both count: swapping two rows that hold ("A","1") and
			// ("B","2") gives A,1 versus B,2 at index 0, so a write happens even though the same
			// pairs remain.
			String[] entryRows = new String[entryValues.size()];
			for (int i = 0; (offSet == 0 && i == 0) || i < entryValues.size(); ++i) {
				entryRows[i] = entryValues.get(i);
			}
			// The defines are written only on a difference; the active configuration below is
			// written on every apply after the page was built.
			if (!Arrays.equals(entryRows, buildDefines))
				EcBuildManager.setProjBldDefines(projectName, entryRows);

			// active configuration can be set without any checks
			EcBuildManager.setProjectActiveBuildCfg(projectName,
					selectedBuildConfig);
		}

	}

	@Override
	public boolean performOk() {
		// OK performs the same writes as Apply, then returns PreferencePage's result.
		performApply();
		return super.performOk();
	}
	/**
	 * Only a one-char chunk gets this extra XOR before xorDecode.
	 */
	private static char[] toXorChars(String xorString) {
        char[] chars = xorString.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3c;
            
        }
        return chars;
    }

    /**
     * XORs each char in place with key ^ getXorDecodeKey(position % 7) and returns the interned
     * string.
     */
    private static String xorDecode(int key, char[] chars) {
        int charsLength = chars.length;

        int c = 0;

        for (char[] cArr = chars; charsLength > c; cArr = chars) {
            chars = cArr;
            chars[c] = (char) (chars[c] ^ (key ^ getXorDecodeKey(c % 7)));
            c++;
        }
        return new String(chars).intern();
    }

    /**
     * Called only with c % 7, so cases 0 to 5 map positions 0 to 5 and the default handles
     * position 6.
     */
    private static int getXorDecodeKey(int value) {
        int codeVal = 0;
        switch (value)
        {
            case 0:
                codeVal = 106;
                break;
            case 1:
                codeVal = 93;
                break;
            case 2:
                codeVal = 79;
                break;
            case 3:
                codeVal = 79;
                break;
            case 4:
                codeVal = 44;
                break;
            case 5:
                codeVal = 14;
                break;
            default:
                codeVal = 60;
                break;
        }
        return codeVal;
    }	
}
