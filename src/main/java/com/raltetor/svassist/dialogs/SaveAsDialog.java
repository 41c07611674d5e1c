/*
 * Shows a modal dialog that picks a folder, file name and extension for saving a source object,
 * built around a ResourceNameComposite. Without a project, allowed extensions come from a user
 * preference plus the manager's VHDL extensions. With a project, they are the project's Verilog
 * then VHDL extensions. The preselected extension comes from path or from a stored preference.
 * Folder, recent-folder and extension settings are restored from the SAVE_AS settings section. The
 * selector's property events copy its error into the title area and toggle OK. okPressed confirms
 * overwrites and saves the settings back before closing.
 */
package com.raltetor.svassist.dialogs;

import com.raltetor.prefs.core.PluginConstants;
import com.raltetor.svassist.core.preferences.EcPrefs;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.vfolder.paths.SourcePathResolver;
import com.raltetor.svassist.checklist.ResourceNameComposite;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;
import com.raltetor.svassist.ui.EcImages;
import com.raltetor.svassist.ui.EcUiPlugin;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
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
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;

/**
 * Save As dialog
 */
public class SaveAsDialog extends TitleAreaDialog {
	private static final String promptMessage;
	/**
	 * Both constants are read from strings only after the static table is complete.
	 */
	private static final String dialogTitle;
	/**
	 * A null project switches the dialog into no-project mode.
	 */
	private ICProject project;
	private Object source;
	private ResourceNameComposite fileSelector;
	private String initialName;
	/**
	 * Starts true, is forced false without a project, and otherwise follows the checkbox.
	 */
	protected boolean includeNewFile = true;
	/**
	 * Split into a file name and, when the marker is found, an extension tail.
	 */
	private String path;
	private boolean noProject = false;
	/**
	 * Loaded in createDialogArea and reused by okPressed, so okPressed depends on the dialog area
	 * having been built.
	 */
	private IDialogSettings dialogSettings;

	/**
	 * Set when path carries an extension; the stored extension is then neither loaded nor saved.
	 */
	private boolean extensionProvided;
	private static final String[] strings;
	static {
		// decodes the packed string table: two blocks, each entry prefixed by its length
		String[] s = new String[13];
		// Pre-filling keeps all 13 slots non-null.
		java.util.Arrays.fill(s, "");
		int n = 0;
		String s1 = "";
		int length = s1.length();
		char c = '\007';
		int key = 67;
		boolean lastBlock = false;
		int i = -1;
		while (length > 0) {
			i++;
			s[n++] = decrypt(key, prepareKeyChars(s1.substring(i, i + c)));
			if ((i += c) < length) {
				c = s1.charAt(i);
				continue;
			}
			if (lastBlock)
				break;
			s1 = "";
			length = s1.length();
			c = '\035';
			i = -1;
			key = 17;
			lastBlock = true;
		}
		strings = s;
		dialogTitle = strings[5];
		promptMessage = strings[3];
	}

	/**
	 * Constructor
	 */
	public SaveAsDialog(Shell parentShell, ICProject project, Object source, String initialName, String path) {
		super(parentShell);
		this.project = project;
		if (project == null)
			this.noProject = true;
		this.source = source;
		this.initialName = initialName;
		this.path = path;
		setHelpAvailable(true);
		int style = SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER | SWT.RESIZE | SWT.CLOSE | SWT.MAX;
		setShellStyle(style);
		// createDialogArea later replaces this image with s[2].
		setTitleImage(EcImages.getByFileName(strings[10]));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		String[] s = strings;
		setTitleImage(EcImages.getByFileName(s[2]));
		setTitle(s[9]);
		// when shared state is present, some of the branches below run one after the other
		EcEclipseUiUtils[] dlgs = ExtendClassDialog.getSharedState();
		setMessage(s[1]);

		EcEclipseUiUtils.setContextHelp(getShell(), EcHelpContexts.SAVE_AS_DLG);

		Composite contents = (Composite) super.createDialogArea(parent);

		Composite dialogArea = new Composite(contents, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.verticalSpacing = 10;

		dialogArea.setLayout(layout);

		dialogArea.setLayoutData(new GridData(GridData.FILL_BOTH));

		Group group = new Group(dialogArea, SWT.NONE);
		group.setText(s[11]);
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		String lastSelected = null;

		String[] extArr = {};
		// Preference values stored under s[12] for the user come first, followed by the manager's
		// VHDL extensions.
		if (noProject == true) {
			String preferenceArr[];
			preferenceArr = EcPrefs.getPreferenceValues(s[12], PluginConstants.getUserPrefName());
			String[] vhdlExt = EcProjectManager.getAllowedVHDLExtensions();
			extArr = new String[preferenceArr.length + vhdlExt.length];
			System.arraycopy(preferenceArr, 0, extArr, 0, preferenceArr.length);
			System.arraycopy(vhdlExt, 0, extArr, preferenceArr.length, vhdlExt.length);
		}
		// project.getProject() needs a non-null project. Verilog extensions precede VHDL ones in
		// the selector.
		if (noProject == false || dlgs != null) {
			EcProject ecProject = EcProjectManager.getProject(project.getProject());
			String[] vlogExt = ecProject.getAllowedVerilogExtensions();
			String[] vhdlExt = ecProject.getAllowedVHDLExtensions();
			extArr = new String[vlogExt.length + vhdlExt.length];
			System.arraycopy(vlogExt, 0, extArr, 0, vlogExt.length);
			System.arraycopy(vhdlExt, 0, extArr, vlogExt.length, vhdlExt.length);
		}

		// Defaults to the full length, so without an extension the whole path becomes the file
		// name.
		int lastIndex = path.length();
		boolean hasExtension = path.contains("");
		if (hasExtension) {
			lastIndex = path.lastIndexOf("");
			lastSelected = path.substring(lastIndex);
			extensionProvided = true;
		}
		// Without an extension in path, the first stored value is used: the user's strings[6]
		// preference with no project, or the project's strings[7] otherwise. At least one stored
		// value is expected.
		if (!hasExtension || dlgs != null) {
			String[] explorerPath;
			if (noProject == true) {
				explorerPath = EcPrefs.getPreferenceValues(strings[6], PluginConstants.getUserPrefName());
				if (dlgs != null)
					explorerPath = EcPrefs.getPreferenceValues(strings[7], project.getProject().getName());
			} else {
				explorerPath = EcPrefs.getPreferenceValues(strings[7], project.getProject().getName());
			}

			lastSelected = explorerPath[0];
		}

		String fileName = path.substring(0, lastIndex);
		int index = -1;

		int i = 0;
		if (dlgs != null) {
			// the first entry is compared before any bounds check
			if (extArr[0].equals(lastSelected))
				index = 0;
			i = 1;
		}
		// index ends at the last matching position.
		for (; i < extArr.length; i++) {
			if (extArr[i].equals(lastSelected))
				index = i;
		}

		// An extension outside the allowed list becomes the selector's only choice.
		if (index == -1) {
			extArr = new String[] { lastSelected };
		}

		SourcePathResolver resolver = new SourcePathResolver(source, project, initialName);
		fileSelector = new ResourceNameComposite(group, SWT.NONE, extArr, lastSelected, -1, false, resolver);
		fileSelector.setFileName(fileName);
		fileSelector.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Without a project, no checkbox is created and the folder part of the selector is
		// disabled.
		if (noProject == true) {
			includeNewFile = false;
			fileSelector.setFolderEnabled(false);
		}
		if (noProject == false || dlgs != null) {

			Button btnAddNewFile = new Button(dialogArea, SWT.CHECK);
			btnAddNewFile.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					includeNewFile = btnAddNewFile.getSelection();
					fileSelector.setFolderEnabled(includeNewFile);
				}
			});
			// Starts checked, matching the initial includeNewFile value. Unchecking also disables
			// the folder part.
			btnAddNewFile.setSelection(true);
			btnAddNewFile.setText(s[4]);
		}

		fileSelector.addPropertyChangeListener(s[8], new PropertyChangeListener() {

			// Shadows the outer static promptMessage and is decoded with this listener's own
			// decrypt.
			private final String promptMessage = decrypt(107, prepareKeyChars(""));

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				EcEclipseUiUtils[] dlgs = ExtendClassDialog.getSharedState();
				// A null error means the entry is valid, so the prompt is restored and OK enabled.
				// Any other value leaves OK disabled.
				String errorMessage = fileSelector.getError();
				setErrorMessage(errorMessage);
				if (errorMessage == null) {
					setMessage(promptMessage);
					getButton(IDialogConstants.OK_ID).setEnabled(true);
					if (dlgs == null)
						return;
				}
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			}

			private char[] prepareKeyChars(final String keys) {
				final char[] keyChars = keys.toCharArray();
				if (keyChars.length == 1) {
					keyChars[0] ^= 0x30;
				}
				return keyChars;
			}

			private String decrypt(int seed, char encodedChars[]) {
				for (int i = 0; i < encodedChars.length; i++) {
					int mask;
					switch (i % 7) {
					case 0:
						mask = 45;
						break;
					case 1:
						mask = 48;
						break;
					case 2:
						mask = 72;
						break;
					case 3:
						mask = 53;
						break;
					case 4:
						mask = 41;
						break;
					case 5:
						mask = 31;
						break;
					default:
						mask = 48;
						break;
					}
					encodedChars[i] = (char) (encodedChars[i] ^ (seed ^ mask));
				}
				return new String(encodedChars).intern();
			}
		});
		new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));

		// Recent folders are loaded only when a project exists, and are saved under the same
		// condition in okPressed.
		dialogSettings = EcUiPlugin.getDefault().getDialogSettingsByName(EcUiPlugin.SectionNames.SAVE_AS);
		fileSelector.loadFolderSettings(dialogSettings);
		if (this.noProject == false) {
			fileSelector.loadRecentFolders(dialogSettings);
		}

		if (!extensionProvided)
			fileSelector.loadExtension(dialogSettings);
		return contents;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(strings[0]);
		// The fixed 500×380 size replaces the size the layout would compute.
		newShell.setSize(500, 380);
	}

	@Override
	protected void okPressed() {
		EcEclipseUiUtils[] dlgs = ExtendClassDialog.getSharedState();
		// Joins getFolderPath and getFileName with File.separator.
		String resultPath = this.getFolderPath() + File.separator + this.getFileName();
		File file = new File(resultPath);
		if (file.exists()) {
			Shell shell = getShell();
			String message = NLS.bind(IDEWorkbenchMessages.SaveAsDialog_overwriteQuestion, resultPath);
			String[] buttons = { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL };
			// SHEET attaches the question to the parent shell where the platform supports it.
			// Index 0, Yes, is the default answer.
			MessageDialog dialog = new MessageDialog(shell, IDEWorkbenchMessages.Question, null, message,
					MessageDialog.QUESTION, buttons, 0) {
				@Override
				protected int getShellStyle() {
					return super.getShellStyle() | SWT.SHEET;
				}
			};
			int answer = dialog.open();
			// Yes goes on to save. No returns with the dialog still open so another name can be
			// chosen. Cancel, or any other answer, cancels the whole dialog.
			switch (answer) {
			case 0: // yes
				if (dlgs != null)
					return;
				break;
			case 1: // no
				return;
			case 2: // cancel
			default:
				this.cancelPressed();
				return;
			}
		}

		// Settings are written only after the overwrite check passes.
		fileSelector.saveFolderSettings(dialogSettings);
		if (this.noProject == false) {
			fileSelector.saveRecentFolders(dialogSettings);
		}

		if (!extensionProvided)
			fileSelector.saveExtension(dialogSettings);
		// Sets the OK return code and closes the dialog.
		super.okPressed();
	}

	@Override
	public boolean close() {
		return super.close();
	}

	public String getFileName() {
		return fileSelector.getFullPath();
	}

	public String getFolderPath() {
		return fileSelector.getFolderPath();
	}

	/**
	 * Returns the selector's folder object; its type depends on ResourceNameComposite.
	 */
	public Object getSelection() {
		return fileSelector.getFolder();
	}

	/**
	 * Reflects the checkbox with a project, and is always false without one.
	 */
	public boolean isCreateFileSelected() {
		return includeNewFile;
	}

	/**
	 * Single-character entries get an extra XOR before decrypt.
	 */
	private static char[] prepareKeyChars(final String keys) {
		final char[] keyChars = keys.toCharArray();
		if (keyChars.length == 1) {
			keyChars[0] ^= 0x76;
		}
		return keyChars;
	}

	/**
	 * XORs each character in place with key ^ mask, cycling through seven masks by position. The
	 * result is interned.
	 */
	private static String decrypt(int key, char chars[]) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 93;
				break;
			case 1:
				mask = 94;
				break;
			case 2:
				mask = 42;
				break;
			case 3:
				mask = 70;
				break;
			case 4:
				mask = 122;
				break;
			case 5:
				mask = 38;
				break;
			default:
				mask = 118;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
