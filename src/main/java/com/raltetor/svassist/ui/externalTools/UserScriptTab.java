/*
 * Launch configuration tab with a checkbox and three text fields in a three-column grid.
 * initializeFrom copies the stored attributes into the widgets, performApply writes them back
 * trimmed, and setDefaults gives a new configuration the checkbox off with the default location
 * and format. Every edit calls updateLaunchConfigurationDialog, so the dialog reads the tab again.
 * The location and format fields follow the checkbox, while the script field is always enabled.
 */
package com.raltetor.svassist.ui.externalTools;

import com.raltetor.svassist.common.util.EcLog;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Tab of an external tool's launch configuration: the file list of the
 * selected files written before the tool runs, and the Tcl script run after it.
 */
public class UserScriptTab extends AbstractLaunchConfigurationTab {

	private Button generateButton;
	private Text locationText;
	private Text formatText;
	private Text scriptText;

	public void createControl(Composite parent) {
		Composite root = new Composite(parent, SWT.NONE);
		// The three columns hold the label, the text and the browse button, and the checkbox spans
		// all three.
		root.setLayout(new GridLayout(3, false));
		setControl(root);
		generateButton = new Button(root, SWT.CHECK);
		generateButton.setText("Write the file list of the selected files before launching");
		generateButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		generateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Enablement is updated before the dialog refresh, so the dialog sees the new
				// state.
				updateEnablement();
				updateLaunchConfigurationDialog();
			}
		});
		locationText = createField(root, "File list location:", true);
		formatText = createField(root, "File list format:", false);
		scriptText = createField(root, "Post-launch Tcl script:", true);
	}

	private Text createField(Composite root, String label, boolean browse) {
		new Label(root, SWT.NONE).setText(label);
		final Text text = new Text(root, SWT.BORDER);
		// A field without a browse button spans two columns, so every row fills all three.
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, browse ? 1 : 2, 1));
		text.addModifyListener(e -> updateLaunchConfigurationDialog());
		if (browse) {
			Button button = createPushButton(root, "Browse...", null);
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// SWT.SAVE lets the user name a file that does not exist yet. The dialog
					// starts from the field's text, and cancelling, which returns null, leaves the
					// field unchanged.
					FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
					dialog.setFileName(text.getText());
					String path = dialog.open();
					if (path != null)
						text.setText(path);
				}
			});
		}
		return text;
	}

	private void updateEnablement() {
		// Both fields follow the checkbox; this method never disables the script field.
		locationText.setEnabled(generateButton.getSelection());
		formatText.setEnabled(generateButton.getSelection());
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// These defaults match the fallbacks in initializeFrom, so a new configuration and an
		// older one without these attributes look the same.
		configuration.setAttribute(EcLaunchConfigurationAttributes.ATTR_GENERATE_FILE_LIST, false);
		configuration.setAttribute(EcLaunchConfigurationAttributes.ATTR_FILE_LIST_LOCATION,
				EcLaunchConfigurationAttributes.DefaultFileListLocation);
		configuration.setAttribute(EcLaunchConfigurationAttributes.ATTR_FILE_LIST_FORMAT,
				EcLaunchConfigurationAttributes.DefaultFileListFormat);
		configuration.setAttribute(EcLaunchConfigurationAttributes.POST_LAUNCH_CUSTOM_SCRIPT, "");
	}

	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			generateButton.setSelection(configuration.getAttribute(EcLaunchConfigurationAttributes.ATTR_GENERATE_FILE_LIST, false));
			locationText.setText(configuration.getAttribute(EcLaunchConfigurationAttributes.ATTR_FILE_LIST_LOCATION,
					EcLaunchConfigurationAttributes.DefaultFileListLocation));
			formatText.setText(configuration.getAttribute(EcLaunchConfigurationAttributes.ATTR_FILE_LIST_FORMAT,
					EcLaunchConfigurationAttributes.DefaultFileListFormat));
			scriptText.setText(configuration.getAttribute(EcLaunchConfigurationAttributes.POST_LAUNCH_CUSTOM_SCRIPT, ""));
		} catch (CoreException e) {
			EcLog.exception(e);
		}
		// This runs after the checkbox is set, so the fields match the stored value.
		updateEnablement();
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(EcLaunchConfigurationAttributes.ATTR_GENERATE_FILE_LIST, generateButton.getSelection());
		// Values are trimmed, so " out.f " is stored as "out.f", and initializeFrom later shows
		// the trimmed text.
		configuration.setAttribute(EcLaunchConfigurationAttributes.ATTR_FILE_LIST_LOCATION, locationText.getText().trim());
		configuration.setAttribute(EcLaunchConfigurationAttributes.ATTR_FILE_LIST_FORMAT, formatText.getText().trim());
		configuration.setAttribute(EcLaunchConfigurationAttributes.POST_LAUNCH_CUSTOM_SCRIPT, scriptText.getText().trim());
	}

	public String getName() {
		return "User Script";
	}
}
