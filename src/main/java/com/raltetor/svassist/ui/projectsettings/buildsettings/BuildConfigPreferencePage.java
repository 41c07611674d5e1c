/*
 * Shows one build configuration of a C/C++ project as a preference page: read-only tool and
 * visualizer locations plus an editable table of name/value variables. The constructor loads the
 * configuration's variables from EcBuildManager as alternating name/value strings, keeping them
 * both as table rows and as a flat list. Table edits rebuild the flat list, and performApply
 * writes that list back, so the flat list is the state shared between the table listener and
 * saving. When the page is shown inside EcProjectParentPreferencesDialog, setVisible refreshes the
 * two locations from the parent dialog's preference map. All visible labels and map keys come from
 * the messages table built in the static initializer.
 */
package com.raltetor.svassist.ui.projectsettings.buildsettings;

import com.raltetor.svassist.common.ui.table.CustomEntriesProvider;
import com.raltetor.svassist.common.ui.table.CustomTableComposite;
import com.raltetor.svassist.common.ui.table.IEntryListViewer;
import com.raltetor.svassist.common.ui.table.TableEntry;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.prefs.ui.EcPreferenceLinkArea;
import com.raltetor.svassist.prefs.ui.EcProjectParentPreferencesDialog;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;
import com.raltetor.svassist.ui.EcUiPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

public class BuildConfigPreferencePage extends PreferencePage implements IWorkbenchPreferencePage 
{		
	private ICProject project = null;
	/**
	 * Rows handed to the table in createContents; each row is a two-element list of name then
	 * value.
	 */
	private List<List<Object>> variableRows = null;
	/**
	 * Alternating name, value, name, value strings; this is what performApply saves, and the table
	 * listener keeps it current after edits.
	 */
	private List<String> flatVariables = new ArrayList<String>();
	private String configName = null;
	
	// Build configuration data
	private String projectName = null;
	private String visualizerLocation = null;
	private String toolLocation = null;
	private String[] bldCfgVariables = null;

	// Controls
	private Text toolLocationText = null;
	private Text visualizerLocationText = null;		

	@Override
	public void init(IWorkbench workbench)
	{
	}
	
	public BuildConfigPreferencePage(String configName, ICProject cProject)
	{
		super(configName);
		
		project = cProject;

		variableRows = new ArrayList<List<Object>>();
		
		projectName = cProject.getProject().getName();
		this.configName = configName;
		
		setPreferenceStore(EcUiPlugin.getDefault().getPreferenceStore());
		bldCfgVariables = EcBuildManager.getProjBldCfgVariables(
			cProject.getProject().getName(), configName);					
												
		// The returned array is read as pairs, and the bound length - 1 drops an unpaired trailing
		// element. For example, ["A","1","B","2","C"] gives rows [A,1] and [B,2], and "C" is
		// ignored.
		for (int i = 0; i < bldCfgVariables.length - 1; i += 2) {
			List<Object> variable = new ArrayList<Object>();
			variable.add(bldCfgVariables[i]);
			flatVariables.add(bldCfgVariables[i]);
			
			variable.add(bldCfgVariables[i + 1]);
			flatVariables.add(bldCfgVariables[i + 1]);
			
			variableRows.add(variable);
		}				
		
		toolLocation = EcBuildManager.getProjBldCfgToolLocation(cProject.getProject().getName(), configName);
		visualizerLocation = EcBuildManager.getProjBldCfgVisualizerLocation(cProject.getProject().getName(), configName);		
	}

	@Override
	protected Control createContents(Composite parent)
	{
		EcEclipseUiUtils.setContextHelp(parent, EcHelpContexts.PROJ_SET_BUILD_SET_DLG); 				
		
		Composite mainComp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		layout.marginHeight = 0;
		layout.marginWidth = 0;		
		mainComp.setLayout(layout);		
		mainComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));				

		Label toolLabel = new Label(mainComp, SWT.NONE);
		toolLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		toolLabel.setText(messages[6]);

		// The location fields are disabled and are never read back, so only the variables are
		// saved by this page.
		toolLocationText = new Text(mainComp, SWT.BORDER | SWT.WRAP);
		GridData toolLocationData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);		
		toolLocationText.setLayoutData(toolLocationData);		
		// Text.setText rejects null, so resolvePath turns a missing location into an empty string
		// first.
		toolLocationText.setText(resolvePath(toolLocation));
		toolLocationText.setEnabled(false);

		Label visualizerLabel = new Label(mainComp, SWT.NONE);
		visualizerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		visualizerLabel.setText(messages[3]);

		visualizerLocationText = new Text(mainComp, SWT.BORDER | SWT.WRAP);
		GridData visulaizerLocationData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		visualizerLocationText.setLayoutData(visulaizerLocationData);
		visualizerLocationText.setText(resolvePath(visualizerLocation));		
		visualizerLocationText.setEnabled(false);

		Composite linkComposite = new Composite(mainComp, SWT.NONE);
		linkComposite.setLayout(new GridLayout(3, false));
		linkComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 3, 1));

		Label fillLabel = new Label(linkComposite, SWT.NONE);
		fillLabel.setText(messages[2]);

		EcPreferenceLinkArea preferenceLinkArea = new EcPreferenceLinkArea(
			linkComposite, SWT.NONE, messages[12], 
			messages[7], (IWorkbenchPreferenceContainer) getContainer(), null);
		
		fillLabel = new Label(linkComposite, SWT.NONE);
		fillLabel.setText(messages[9]);

		CustomEntriesProvider provider = new CustomEntriesProvider();
		provider.addTableColumn(messages[0], CustomTableComposite.EditorTypes.STRING, 200, true);
		provider.addTableColumn(messages[8], CustomTableComposite.EditorTypes.STRING, 250, true);

		List<Object> variable = new ArrayList<Object>();
		variable.add(messages[4]);
		variable.add(messages[11]);
		provider.setDefaultEntry(variable);

		// Initial rows are added after the listener-free construction, so flatVariables keeps its
		// constructor contents until the first edit.
		final CustomTableComposite tableComposite =	new CustomTableComposite(mainComp, 
			SWT.NONE, provider, true, false, false, false, false);

		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		tableComposite.setLayoutData(tableData);
									
		for (int i = 0; i < variableRows.size(); i++) {
			tableComposite.addRow(variableRows.get(i));
		}
		
		// Every kind of table change (edit, add, remove, move up or down) rebuilds the whole flat
		// list from the table's current order, so moves are reflected in the saved order.
		tableComposite.addTableEntryListModifyListener(new IEntryListViewer()
		{
			@Override
			public void updateEntry(TableEntry entry, int row)
			{
				syncFlatVariables();
			}
			
			@Override
			public void removeEntry(TableEntry entry)
			{
				syncFlatVariables();
			}
			
			@Override
			public void moveEntryUp(TableEntry entry, int moveByAmount)
			{
				syncFlatVariables();
			}
			
			@Override
			public void moveEntryDown(TableEntry entry, int moveByAmount)
			{
				syncFlatVariables();
			}
			
			@Override
			public void addEntry(TableEntry entry)
			{
				syncFlatVariables();
			}
			
			// Rebuilds the flat name/value list from the table, skipping empty rows
			private void syncFlatVariables() {
				flatVariables.clear();
				for (Object item : tableComposite.getEntryList().getEntries()) {
					TableEntry entry = (TableEntry) item;
					String name = entry.getCellValue(0).toString().trim();
					String value = entry.getCellValue(1).toString().trim();
					// A row is skipped only when both cells are blank after trimming. A row with
					// name " " and value "x" is still saved as "" and "x".
					if (name.isEmpty() && value.isEmpty()) {
						continue;
					}				
					flatVariables.add(name);
					flatVariables.add(value);
				}
			}			
		});
		
		// When EcEclipseUiUtils reports a non-zero flag, the counter kept by ToolPreferencePage is
		// raised by one each time this page builds its contents.
		if (EcEclipseUiUtils.getFlag() != 0) {
			int k = ToolPreferencePage.getFlag();
			k++;
			ToolPreferencePage.setFlag(k);
		}
				
		return parent;
	}

	@Override
	protected void applyDialogFont(Composite composite)
	{
		super.applyDialogFont(composite);
		Button defaultsButton = getDefaultsButton();
		// The defaults button may not exist, so it is checked before it is disabled; this page
		// offers no restore-defaults behavior.
		if(defaultsButton != null) {
			defaultsButton.setEnabled(false);
		}
	}

	/**
	 * Returns "" for null. A path containing '$' is hardened into an absolute path for this
	 * project, falling back to the original text if that returns null. A path without '$', such as
	 * "/usr/bin", is returned unchanged.
	 */
	private String resolvePath(final String pathString)
	{
		String outputPath = "";
		
		if(pathString == null)
		{
			return outputPath;
		}

		final int variableOffset = pathString.indexOf('$');
		if(variableOffset != -1)
		{
			final String hardenedPath = EcCoreUtilities.hardenAndMakeAbsolutePath(pathString, "", projectName);
			
			if(hardenedPath != null) {
				outputPath = hardenedPath;
			} else {
				outputPath = pathString;
			}
		}
		else {
			outputPath = pathString;
		}
		
		return outputPath;
	}

	/**
	 * Runs only after createContents, because it writes into the location text fields. On showing,
	 * the parent dialog's values overwrite the fields, and a null value leaves the current field
	 * as it was.
	 */
	@Override
	public void setVisible(boolean visible) {
		if(visible) {
			// The configuration named as the project's build provider (matched ignoring case)
			// reads its locations under one pair of map keys, and every other configuration reads
			// them under another pair.
			if (configName.equalsIgnoreCase(
				EcProjectNative.getInstance().getBuildProvider(projectName))) 
			{			
				IPreferencePageContainer container = getContainer();
				// Outside the parent dialog there is no preference map to read, so the page is
				// shown as it is.
				if(!(container instanceof EcProjectParentPreferencesDialog)) {
					super.setVisible(visible);
					return;
				}

				EcProjectParentPreferencesDialog parentDialog = (EcProjectParentPreferencesDialog) container;
				String parentToolLocation = (String)parentDialog.prefsMap.get(messages[13]);

				if (parentToolLocation != null) {
					toolLocation = resolvePath(parentToolLocation);
					toolLocationText.setText(toolLocation);
				}

				String parentVisualizerLocation = (String)parentDialog.prefsMap.get(messages[10]);

				if(parentVisualizerLocation == null) {
					super.setVisible(visible);
					return;
				}

				visualizerLocation = resolvePath(parentVisualizerLocation);
				visualizerLocationText.setText(visualizerLocation);			
				super.setVisible(visible);
				return;						
			}
			
			IPreferencePageContainer container = getContainer();
			if(!(container instanceof EcProjectParentPreferencesDialog)) {
				super.setVisible(visible);
				return;
			}			
		
			EcProjectParentPreferencesDialog parentDialog = (EcProjectParentPreferencesDialog) container;
			String parentToolLocation = (String)parentDialog.prefsMap.get(messages[1]);

			if (parentToolLocation != null) {
				toolLocation = resolvePath(parentToolLocation);
				toolLocationText.setText(toolLocation);
			}

			String parentVisualizerLocation = (String)parentDialog.prefsMap.get(messages[5]);

			if (parentVisualizerLocation != null) {
				visualizerLocation = resolvePath(parentVisualizerLocation);
				visualizerLocationText.setText(visualizerLocation);
			}
		}

		super.setVisible(visible);		
	}


	@Override
	public void performApply() {
		// Copies the flat list into an array in order, so the native side receives the same
		// alternating name/value layout the constructor read.
		String[] variables = new String[flatVariables.size()];
		for (int i = 0; i < flatVariables.size(); i++) {
			variables[i] = flatVariables.get(i);
		}
		EcBuildManager.setProjBldCfgVariables(projectName, configName, variables);			
	}

	@Override
	public boolean performOk()
	{		
		// OK first saves the variables the same way Apply does, then lets the base page finish.
		performApply();    

		return super.performOk();
	}
	
	private static final String[] messages;
	// Decodes the message table from two encoded blocks
	static {
		String[] decoded = new String[14];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\r';
		int pos = -1;
		outer:
		while (encodedLength > 0) {
			int key = 19;
			pos++;
			String chunk = encoded.substring(pos, pos + chunkLength);
			int pass = -1;
			while (true) {
				String value = decodeString(key, stringToCharArray(chunk));
				switch (pass) {
					case 0:
						decoded[count++] = value;
						if ((pos += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(pos);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(pos);
							continue outer;
						}
						encoded = "";
						encodedLength = "".length();
						chunkLength = ')';
						pos = -1;
						break;
				}
				key = 105;
				pos++;
				chunk = encoded.substring(pos, pos + chunkLength);
				pass = 0;
			}
		}
		messages = decoded;
	}
    
	private static char[] stringToCharArray(String str) {
		char[] arr = str.toCharArray();
		// Only single-character chunks get this extra XOR with 18 before decoding.
		if (arr.length == 1) {
			arr[0] ^= 18;
		}
		return arr;
	}
	
	/**
	 * Each character is XORed with key combined with a constant that repeats every 7 positions.
	 * The result is interned, so equal messages share one String instance.
	 */
	private static String decodeString(int key, char[] arr) {
		for (int i = 0, len = arr.length; i < len; i++) {
			int k;
			switch (i % 7) {
				case 0: k = 108; break;
				case 1: k = 2; break;
				case 2: k = 112; break;
				case 3: k = 49; break;
				case 4: k = 73; break;
				case 5: k = 77; break;
				default: k = 18;
			}
			k = key ^ k;
			arr[i] = (char) (arr[i] ^ k);
		}		
		return new String(arr).intern();
	} 
	
}
