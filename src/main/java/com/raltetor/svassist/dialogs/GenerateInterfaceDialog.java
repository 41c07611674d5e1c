/*
 * Collects, for one C/C++ project, a Verilog source selection (folder, file name and extension),
 * an output path for a generated interface and an 'Include subfolders' flag. The constructor
 * records the project, the selection and the default output path. createDialogArea builds the
 * widgets, loads saved folder, extension and path history from the plugin's dialog settings, and
 * installs listeners that keep interfacePath and the OK button up to date. okPressed writes those
 * settings back and stores a non-empty path as a preference before the dialog closes. The getters
 * are read after open returns, and every label and key comes from the static messages table.
 */
package com.raltetor.svassist.dialogs;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.svassist.core.preferences.EcPrefs;
import com.raltetor.svassist.core.project.EcCodeGenerators;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.vfolder.paths.SourcePathResolver;
import com.raltetor.svassist.checklist.PathComboComposite;
import com.raltetor.svassist.checklist.ResourceNameComposite;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;
import com.raltetor.svassist.ui.EcUiPlugin;
import com.raltetor.svassist.ui.FileTypes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The Generate Interface Dialog.
 */
public class GenerateInterfaceDialog extends TitleAreaDialog {

	/** The project for which the interface is being generated. */
	private ICProject project;
	/** The selected resource. */
	private Object selection;
	/** Flag set if 'Include subfolders' is checked. */
	private boolean checked = true;
	/** The checkbox for 'Include subfolders'. */
	private Button checkBox;
	/** Resource selector. */
	private ResourceNameComposite extensionSelector;
	/** The settings from dialog. */
	private IDialogSettings generateSettings;
	/** The settings of output path */
	private IDialogSettings locationSettings;
	/** The path for generated interface */
	private PathComboComposite outputPathField;

	/** The selected interface path. */
	private String interfacePath;

	/** The default path for generated interfaces. */
	private String defaultPath;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            the parent shell
	 * @param project
	 *            the project for which the interface is being generated
	 * @param selection
	 *            the selected object
	 */
	public GenerateInterfaceDialog(Shell parent, ICProject project,
			Object selection) {
		super(parent);
		this.project = project;
		this.selection = selection;
		setHelpAvailable(true);
		setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.MAX | SWT.RESIZE);
		// Fetched once here and reused as the fallback entry of the output path combo.
		defaultPath = EcCodeGenerators.getDefaultGeneratedInterfacePath();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The title area already exists when createDialogArea runs, so its title and message can
		// be set before the area below is built.
		setTitle(messages[13]);
		setMessage(messages[6]);
		EcEclipseUiUtils.setContextHelp(getShell(), EcHelpContexts.GENERATE_INTERFACE_DLG);

		Composite dialogArea = (Composite) super.createDialogArea(parent);
		// Main composite
		Composite composite = new Composite(dialogArea, SWT.NONE);
		// Two columns: the file group below spans both, and the checkbox takes one cell.
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;

		boolean finished = (ExtendClassDialog.getSharedState() != null);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// File selection group
		Group group = new Group(composite, SWT.NONE);
		group.setText(messages[7]);
		GridLayout groupLayout = new GridLayout(3, false);
		groupLayout.verticalSpacing = 10;
		groupLayout.horizontalSpacing = 10;
		group.setLayout(groupLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2,
				1);
		group.setLayoutData(gridData);

		// Add resource selector
		String[] verilogExtensions = EcProjectManager.getProject(project
				.getProject()).getAllowedVerilogExtensions();
		SourcePathResolver resolver = new SourcePathResolver(selection, project, "");
		// values[0] is read with no length check, so this lookup must return at least one element
		// or the dialog fails with an index error.
		String[] values = EcPrefs.getPreferenceValues(messages[10],
				project.getProject().getName());
		extensionSelector = new ResourceNameComposite(group, SWT.NONE,
				verilogExtensions, values[0], -1, false, resolver);
		extensionSelector.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 3, 1));

		// Shows the selector's current error in the title area and enables OK only while getError
		// returns null; a null error also clears the error line.
		extensionSelector.addPropertyChangeListener(messages[12], new PropertyChangeListener() {

			private static final String validMessage = decodeString(109, decodeChars(""));

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				boolean finished = (ExtendClassDialog.getSharedState() != null);
				String msg = extensionSelector.getError();
				setErrorMessage(msg);
				if (msg == null) {
					setMessage(validMessage);
					getButton(IDialogConstants.OK_ID).setEnabled(true);
					if (!finished) {
						return;
					}
				}
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			}

			// Changes only a one-character input, XOR-ing that character with 83; longer or empty
			// input comes back as an unchanged char array.
			private static char[] decodeChars(String chars) {
				char[] array = chars.toCharArray();
				if (array.length == 1) {
					array[0] ^= 83;
				}

				return array;
			}

			// Rewrites the array in place: each character is XOR-ed with a mask picked by its
			// index modulo 7 (index 9 gives 9 % 7 = 2, mask 61) and then with key, and the result
			// is interned.
			private static String decodeString(int key, char[] chars) {
				for (int i = 0, e = chars.length; i < e; i++) {
					char ch = chars[i];
					switch (i % 7) {
					case 0:
						ch ^= 60;
						break;
					case 1:
						ch ^= 112;
						break;
					case 2:
						ch ^= 61;
						break;
					case 3:
						ch ^= 26;
						break;
					case 4:
						ch ^= 8;
						break;
					case 5:
						ch ^= 8;
						break;
					default:
						ch ^= 83;
						break;
					}

					chars[i] = (char) (ch ^ key);
				}

				return new String(chars).intern();
			}
		});
		// Unlike the lookup above, this result is checked for length and emptiness before use.
		final String[] values2 = EcPrefs.getPreferenceValues(messages[8],
				messages[4]);
		setPath: {
			// A stored value that exists and is not empty is listed ahead of the default path; an
			// empty array or an empty first value leaves only the default.
			if (values2.length > 0 && !values2[0].isEmpty()) { // check for length
				this.outputPathField = new PathComboComposite(group,
						new String[] { values2[0], defaultPath }, "", -1,
						false);
				if (!finished) {
					break setPath;
				}
			}
			this.outputPathField = new PathComboComposite(group,
					new String[] { defaultPath }, "", -1, false);
		}
		// Spans all three columns of the file group, below the resource selector.
		this.outputPathField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 3, 1));
		this.outputPathField.setEnabled(true);
		// An empty file-type array is passed together with setAllowFiles(true).
		this.outputPathField.setFileTypes(new FileTypes[] {});
		this.outputPathField.setAllowFiles(true);
		this.outputPathField.setLabelText(messages[9]);

		// 'Include subfolders' checkbox
		checkBox = new Button(composite, SWT.CHECK);

		// Keeps checked in step with the box and turns the selector's folder part on or off to
		// match.
		checkBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				checked = checkBox.getSelection();
				extensionSelector.setFolderEnabled(checked);
			}
		});

		checkBox.setText(messages[5]);
		// SWT's setSelection fires no selection event, so this sets the box's initial state
		// without calling setFolderEnabled.
		checkBox.setSelection(checked);
		EcEclipseUiUtils.setWidgetName(checkBox, messages[2]);

		// Separator line
		Label label = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1,
				1));

		// Init dlg settings
		generateSettings = EcUiPlugin.getDefault().getDialogSettingsByName(
				EcUiPlugin.SectionNames.GENERATE_INTERFACE);

		// Load folder/extension settings
		extensionSelector.loadFolderSettings(generateSettings);
		// Folder, recent-folder and extension settings are loaded only after the selector exists;
		// okPressed saves them to the same section.
		extensionSelector.loadRecentFolders(generateSettings);
		extensionSelector.loadExtension(generateSettings);

		// Save and load the output path
		locationSettings = EcUiPlugin.getDefault().getDialogSettingsByName(
				EcUiPlugin.SectionNames.GENERATE_INTERFACE_LOCATION);

		// The combo's current entries are written to the location section first, and then that
		// section's history is read back into the combo.
		outputPathField.saveHistory(locationSettings, false);
		outputPathField.loadHistory(locationSettings);

		// Typed edits and changes from the path listener below both refresh interfacePath with the
		// trimmed text.
		outputPathField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				interfacePath = outputPathField.getPathText().trim();
			}
		});

		outputPathField.addPathListener(messages[0],
				new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent e) {
						interfacePath = outputPathField.getPathText().trim();
					}
				});
		// Set here so interfacePath is never null; okPressed calls trim on it even when the user
		// changes nothing.
		interfacePath = outputPathField.getPathText().trim();
		return dialogArea;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		// OK starts disabled until the selector's listener reports no error; this must follow
		// createButton, because getButton has nothing to return before the button exists.
		getButton(IDialogConstants.OK_ID).setEnabled(false);

	}

	@Override
	/** Configure the shell. */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(messages[1]);
		// The shell gets a fixed size of 550 by 410 pixels.
		newShell.setSize(550, 410);
	}

	@Override
	/** Pressed OK: save values. */
	protected void okPressed() {
		// All saves run before super.okPressed, which sets the OK return code and closes the
		// dialog, disposing the widgets these calls read.
		extensionSelector.saveFolderSettings(generateSettings);
		extensionSelector.saveRecentFolders(generateSettings);
		extensionSelector.saveExtension(generateSettings);

		outputPathField.saveHistory(locationSettings, false);

		// Save preference only if the path is not empty
		if (!interfacePath.trim().isEmpty()) {
			EcPreferencesStoreMgr.getInstance().setPreferenceValue(
					messages[11], interfacePath, messages[3]);
		}

		super.okPressed();
	}

	/**
	 * Get the 'Include subfolders' check box value.
	 * 
	 * @return true if checked, false if not.
	 */
	public boolean isChecked() {
		// True until the user clears the box; it reflects the last selection event.
		return checked;
	}

	/**
	 * Get the name of the new file, with its extension.
	 * 
	 * @return the file name
	 */
	public String getFileName() {
		// Delegates to the selector, so the value reflects the selector's state at the time of the
		// call.
		return extensionSelector.getFullPath();
	}

	/**
	 * Get the folder of the new file.
	 * 
	 * @return the folder path
	 */
	public String getFolderPath() {
		return extensionSelector.getFolderPath();
	}

	/**
	 * Get the selected resource.
	 * 
	 * @return a resource
	 */
	public Object getSelectedResource() {
		return extensionSelector.getFolder();
	}

	/**
	 * Get the path for the generated interface.
	 * 
	 * @return the path
	 */
	public String getInterfacePath() {
		return interfacePath;
	}

	/**
	 * Fourteen strings, filled in the static block and indexed directly for titles, labels,
	 * setting names and preference keys.
	 */
	private static final String[] messages;

	private static char[] decodeChars(String chars) {
		char[] array = chars.toCharArray();
		if (array.length == 1) {
			array[0] ^= 71;
		}

		return array;
	}

	/**
	 * Same scheme as the listener's helper, with its own masks: each character is XOR-ed by index
	 * modulo 7, then with key, and the result is interned.
	 */
	private static String decodeString(int key, char[] chars) {
		for (int i = 0, e = chars.length; i < e; i++) {
			char ch = chars[i];
			switch (i % 7) {
			case 0:
				ch ^= 44;
				break;
			case 1:
				ch ^= 17;
				break;
			case 2:
				ch ^= 10;
				break;
			case 3:
				ch ^= 36;
				break;
			case 4:
				ch ^= 9;
				break;
			case 5:
				ch ^= 116;
				break;
			default:
				ch ^= 71;
				break;
			}

			chars[i] = (char) (ch ^ key);
		}

		return new String(chars).intern();
	}

	static {
		// Every slot starts as an empty string, so each index is non-null even if fewer blocks are
		// decoded than the array holds.
		String[] strings = new String[14];
		java.util.Arrays.fill(strings, "");
		int count = 0;
		String chars = "";
		int length = chars.length();
		int limit = 14;
		int start = -1;

		// Walks the encoded text block by block: the first block is 14 characters decoded with key
		// 121, and each later block's length is the character right after the previous block. When
		// the first text runs out, the walk switches to a second text with limit 12 and key 54.
		// Nothing is decoded while length is 0.
		loop: while (length > 0) {
			int key = 121;
			start++;
			String value = chars.substring(start, start + limit);
			int offset = -1;
			while (true) {
				String decoded = decodeString(key, decodeChars(value));
				switch (offset) {
				case 0:
					strings[count++] = decoded;

					if ((start += limit) < length) {
						limit = chars.charAt(start);
						break;
					}
					break loop;
				default:
					strings[count++] = decoded;

					if ((start += limit) < length) {
						limit = chars.charAt(start);
						continue loop;
					}
					// continue with the second encoded block
					chars = "";
					length = chars.length();
					limit = 12;
					start = -1;
					break;
				}

				key = 54;
				start++;
				value = chars.substring(start, start + limit);
				offset = 0;
			}
		}

		// Assigned once at class load; the dialog only reads the array by index afterwards.
		messages = strings;
	}
}
