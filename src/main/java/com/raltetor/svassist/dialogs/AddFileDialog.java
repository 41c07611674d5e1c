/*
 * Builds a modal, resizable dialog where the user picks a folder and a Verilog or VHDL file name
 * inside a C project, with entry and validation done by a ResourceNameComposite. createDialogArea
 * lays out the content and calls createFileSelector, which works out the allowed extensions and
 * default from project settings and restores saved selector state. A property listener copies the
 * composite's error into the title area and toggles OK. okPressed writes the state back to the
 * same settings section, and callers then read the chosen path through the getters. Labels and
 * keys come from a static table filled at class load.
 */
package com.raltetor.svassist.dialogs;

import com.raltetor.svassist.core.preferences.EcPrefs;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.checklist.ResourceNameComposite;
import com.raltetor.svassist.vfolder.paths.SourcePathResolver;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;
import com.raltetor.svassist.ui.EcImages;
import com.raltetor.svassist.ui.EcUiPlugin;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AddFileDialog extends TitleAreaDialog {
	private ICProject project;
	private ICElement element;
	private ResourceNameComposite fileSelector;
	/**
	 * Set in createFileSelector and read again by okPressed to decide on its conditional extension
	 * save.
	 */
	private boolean templateProject = false;
	/**
	 * Assigned only in createFileSelector, so okPressed depends on the dialog area having been
	 * created first.
	 */
	private IDialogSettings dialogSettings;

	public AddFileDialog(Shell parentShell, ICProject cproject, ICElement element) {
		super(parentShell);
		this.project = cproject;
		this.element = element;
		setHelpAvailable(true);
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX | SWT.APPLICATION_MODAL);
		setTitleImage(EcImages.getByFileName(NAME));
	}

	private void createFileSelector(Composite parent) {
		Group fileSelectGroup = new Group(parent, SWT.NONE);
		fileSelectGroup.setText(GROUP_TEXT);
		fileSelectGroup.setLayout(new GridLayout());
		fileSelectGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Extensions and the template check come from the EcProject mapped from the underlying
		// workspace project.
		EcProject ecp = EcProjectManager.getProject(project.getProject());
		String[] verilogExt = ecp.getAllowedVerilogExtensions();
		String[] vhdlExt = ecp.getAllowedVHDLExtensions();
		// Verilog entries come first, then VHDL: with 2 and 3 extensions the array has 5 slots,
		// Verilog at indices 0–1 and VHDL at 2–4.
		String[] allowedExt = new String[verilogExt.length + vhdlExt.length];
		System.arraycopy(verilogExt, 0, allowedExt, 0, verilogExt.length);
		System.arraycopy(vhdlExt, 0, allowedExt, verilogExt.length, vhdlExt.length);

		String[] preferenceValues = EcPrefs.getPreferenceValues(EXTENSION_PREFERENCE, project.getProject().getName());
		// Only the first preference value is used, so the returned array must have at least one
		// element.
		String defaultText = preferenceValues[0];
		
		templateProject = EcProjectManager.isTemplateProject(ecp.getName());
		// A template project overrides both the combined list and the preference default with
		// single fixed entries.
		if(templateProject){
			allowedExt = new String[]{TEMPLATE_PROJECT_ALLOWED_EXT};
			defaultText = TEMPLATE_PROJECT_DEFAULT_EXT;
		}
		SourcePathResolver pathResolver = new SourcePathResolver(element, project ,"");
		
		fileSelector = new ResourceNameComposite(fileSelectGroup, SWT.NONE, allowedExt, defaultText, -1, false,pathResolver);
		fileSelector.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Folder, recent folders and extension are loaded from the same section that okPressed
		// saves to, so choices carry over between openings.
		dialogSettings = EcUiPlugin.getDefault().getDialogSettingsByName(EcUiPlugin.SectionNames.ADD_FILE);
		fileSelector.loadFolderSettings(dialogSettings);
		fileSelector.loadRecentFolders(dialogSettings);
		fileSelector.loadExtension(dialogSettings);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(TITLE);
		setMessage(MESSAGE);

		EcEclipseUiUtils.setContextHelp(getShell(), EcHelpContexts.ADD_NEW_FILE_DLG);

		Composite composite = (Composite) super.createDialogArea(parent);
		Composite lowerComposite = new Composite(composite, SWT.NONE);
		GridLayout grid = new GridLayout();
		grid.marginHeight = 10;
		grid.verticalSpacing = 10;
		lowerComposite.setLayout(grid);
		GridData gd = new GridData(GridData.FILL_BOTH);
		lowerComposite.setLayoutData(gd);
		createFileSelector(lowerComposite);
		// The separator is added to parent rather than composite, so it sits after the whole
		// dialog area and before the button bar.
		Label label1 = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		label1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// A null error from the composite means the current input is valid.
		fileSelector.addPropertyChangeListener(PROCESS_VALIDATION, new PropertyChangeListener() {
			// Computed once when the listener is created, not on each event.
			private final String messageReady = decodeListenerString(93, splitListenerChars(""));

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				String error = fileSelector.getError();
				setErrorMessage(error);
				if (error == null) {
					setMessage(messageReady);
					// Together with OK starting disabled, the user cannot confirm until the
					// composite first reports no error.
					getButton(IDialogConstants.OK_ID).setEnabled(true);
				} else {
					getButton(IDialogConstants.OK_ID).setEnabled(false);
				}
			}
		});
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(SHELL_TITLE);
		// Fixed starting size that replaces the computed one; RESIZE and MAX still let the user
		// change it.
		newShell.setSize(550, 350);
	}

	@Override
	protected void okPressed() {
		// Saved before super.okPressed closes the dialog and disposes the composite's widgets.
		fileSelector.saveFolderSettings(dialogSettings);
		fileSelector.saveRecentFolders(dialogSettings);
		fileSelector.saveExtension(dialogSettings);
		if(!templateProject)
			fileSelector.saveExtension(dialogSettings);
		super.okPressed();
	}

	@Override
	public boolean close() {
		return super.close();
	}

	/**
	 * Each getter delegates to fileSelector, which stays null until the dialog area has been
	 * created.
	 */
	public String getFileName() {
		return fileSelector.getFullPath();
	}

	public String getFolderPath() {
		return fileSelector.getFolderPath();
	}

	public Object getSelection() {
		return fileSelector.getFolder();
	}

	/**
	 * The static block below must stay above the constant fields, because Java runs static
	 * initializers in textual order.
	 */
	private static final String[] strings;

	// Two packed tables of length-prefixed chunks; the first chunk of each has a fixed length.
	static {
		// Slots that no chunk fills stay as empty strings rather than null.
		String[] decoded = new String[9];
		java.util.Arrays.fill(decoded, "");
		int count = unpackStrings(decoded, 0, "", 12, 5);
		// The second table starts at the index the first returned, so its entries follow on
		// without a gap.
		unpackStrings(decoded, count, "", 8, 124);
		strings = decoded;
	}

	private static final String PROCESS_VALIDATION = strings[0];
	private static final String MESSAGE = strings[1];
	private static final String TEMPLATE_PROJECT_DEFAULT_EXT = strings[2];
	private static final String NAME = strings[3];
	private static final String TITLE = strings[4];
	private static final String GROUP_TEXT = strings[5];
	private static final String EXTENSION_PREFERENCE = strings[6];
	private static final String SHELL_TITLE = strings[7];
	private static final String TEMPLATE_PROJECT_ALLOWED_EXT = strings[8];

	/**
	 * Decodes chunks of packed into target from index and returns the next free index. Example:
	 * firstLength 2 and a 6-char input take chars 0–1, read the length char at 2 (say 3), take
	 * 3–5, then stop with pos 6 and two entries written.
	 */
	private static int unpackStrings(String[] target, int index, String packed, int firstLength, int key) {
		int length = packed.length();
		int pos = 0;
		int chunkLength = firstLength;
		while (length > 0) {
			target[index++] = decodeString(key, splitChars(packed.substring(pos, pos + chunkLength)));
			pos += chunkLength;
			if (pos >= length) {
				return index;
			}
			// The char following a chunk holds the length of the next one.
			chunkLength = packed.charAt(pos);
			pos++;
		}
		return index;
	}

	private static char[] splitChars(String toSplit) {
		char []theChars = toSplit.toCharArray();
		// Only a one-char chunk gets this extra XOR before decodeString; longer chunks pass
		// through unchanged.
		if(theChars.length==1){
			char temp = theChars[0];
			temp = (char) (temp ^ 119);
			theChars[0] = temp;
		}
		return theChars;
	}
	private static String decodeString(int key, char[] theChars) {
		// Each char is XORed with key combined with a value chosen by its position modulo 7, so
		// the pattern repeats every 7 chars. The array is changed in place and the result is
		// interned.
		int n = 0; int k = theChars.length; int initialVal = key;
		while (k > n) {
			theChars[n] = (char) (theChars[n] ^(initialVal ^ (n % 7 == 0 ? 59 : n % 7 == 1 ? 119 : n % 7 == 2 ? 25 : n % 7 == 3 ? 108 : n % 7 == 4 ? 49 : n % 7 == 5 ? 53 : 119)));
			++n;
		}
		String tempString = new String(theChars).intern();
		return tempString;
	}

	// Decoding used for the validation listener's message.
	private static char[] splitListenerChars(String toSplit) {
		char []theChars = toSplit.toCharArray();
		if(theChars.length==1){
			char temp = theChars[0];
			temp = (char) (temp ^ 21);
			theChars[0] = temp;
		}
		return theChars;
	}
	/**
	 * Same scheme as decodeString but with its own per-position values, and its one-char XOR
	 * differs too, so the two pairs cannot be swapped.
	 */
	private static String decodeListenerString(int key, char[] theChars) {
		int n = 0; int k = theChars.length; int initialVal = key;
		while (k > n) {
			theChars[n] = (char) (theChars[n] ^(initialVal ^ (n % 7 == 0 ? 105 : n % 7 == 1 ? 86 : n % 7 == 2 ? 120 : n % 7 == 3 ? 32 : n % 7 == 4 ? 109 : n % 7 == 5 ? 73 : 21)));
			++n;
		}
		String tempString = new String(theChars).intern();
		return tempString;
	}
}
