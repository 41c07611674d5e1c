/*
 * Wizard page that picks the import source: either a simulator folder that must contain
 * modelsim.ini, or a single ini file. Every change to a field, radio button or check box runs
 * update, which revalidates the paths and pushes them and the options into the
 * ImportProjectWizard, so the wizard always holds the current choices. The chosen mode also
 * decides the next page: the options page for a folder, the source page for a file. Paths last
 * typed are restored from and saved to the dialog settings.
 */
package com.raltetor.svassist.fileimport;

import com.raltetor.svassist.core.model.EcVirtualFolder;

import java.io.File;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * First page of the import from the simulator: what is imported (the
 * simulator's folder, whose modelsim.ini libraries are mapped on the next
 * page, or an ini file whose library the design is taken from, chosen on the
 * next page), where the files go and how.
 */
public class MainImportPage extends WizardPage {

	/**
	 * Keys under which finish saves the two path texts and createControl reads them back.
	 */
	private static final String INI_PATH_KEY = "MainImportPage.iniPath";
	private static final String INFO_PATH_KEY = "MainImportPage.infoPath";

	private final ICProject project;
	private final EcVirtualFolder folder;
	private Button iniButton;
	private Text iniPath;
	private Text infoPath;
	private Button autoDetectButton;
	private Button replaceButton;

	public MainImportPage(ICProject project, EcVirtualFolder folder) {
		super("MainImportPage");
		this.project = project;
		this.folder = folder;
		setTitle("Import From Simulator");
		setDescription("Choose the simulator file to import the design from.");
	}

	private ImportProjectWizard getImportWizard() {
		return (ImportProjectWizard) getWizard();
	}

	public void createControl(Composite parent) {
		Composite root = new Composite(parent, SWT.NONE);
		root.setLayout(new GridLayout(3, false));
		setControl(root);

		Label target = new Label(root, SWT.NONE);
		// A given virtual folder takes precedence over the project as the import target.
		target.setText("Import into: " + (folder != null ? folder.getElementName() : project.getElementName()));
		target.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		// The wizard's target is set once, when the page is built.
		getImportWizard().setTarget(folder != null ? folder : project);

		IDialogSettings settings = getDialogSettings();
		iniButton = new Button(root, SWT.RADIO);
		iniButton.setText("Simulator folder (holding modelsim.ini):");
		iniButton.setSelection(true);
		// With no dialog settings, the field starts empty.
		iniPath = createPathField(root, settings == null ? null : settings.get(INI_PATH_KEY), true);
		Button infoButton = new Button(root, SWT.RADIO);
		infoButton.setText("Simulator ini file:");
		infoPath = createPathField(root, settings == null ? null : settings.get(INFO_PATH_KEY), false);
		// Only this radio button has a listener: choosing the other radio button deselects this
		// one, and SWT sends this button a selection event for that too, so update runs either
		// way.
		iniButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				update();
			}
		});

		autoDetectButton = new Button(root, SWT.CHECK);
		autoDetectButton.setText("Detect the language of each file");
		autoDetectButton.setSelection(getImportWizard().isAutoDetect());
		autoDetectButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		replaceButton = new Button(root, SWT.CHECK);
		replaceButton.setText("Replace the files the project already holds");
		replaceButton.setSelection(getImportWizard().isReplaceExisting());
		replaceButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		SelectionAdapter optionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				update();
			}
		};
		autoDetectButton.addSelectionListener(optionListener);
		replaceButton.addSelectionListener(optionListener);
		// Runs once at build time so the restored paths are checked and handed to the wizard
		// before the user changes anything.
		update();
	}

	private Text createPathField(Composite root, String initialPath, final boolean folder) {
		final Text path = new Text(root, SWT.BORDER);
		path.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (initialPath != null)
			path.setText(initialPath);
		// Any edit, including one made by Browse, revalidates the page.
		path.addModifyListener(e -> update());
		Button browse = new Button(root, SWT.PUSH);
		browse.setText("Browse...");
		browse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String chosen;
				if (folder) {
					DirectoryDialog dialog = new DirectoryDialog(getShell());
					dialog.setFilterPath(path.getText());
					chosen = dialog.open();
				} else {
					FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
					dialog.setFileName(path.getText());
					chosen = dialog.open();
				}
				// The dialog returns null when cancelled, which keeps the current text.
				if (chosen != null)
					path.setText(chosen);
			}
		});
		return path;
	}

	/**
	 * Hands the choices to the wizard: the simulator folder as the output path,
	 * or the ini file as the simulator path.
	 */
	private void update() {
		boolean ini = iniButton.getSelection();
		iniPath.setEnabled(ini);
		infoPath.setEnabled(!ini);
		ImportProjectWizard wizard = getImportWizard();
		// At most one of the two paths is given to the wizard; the other is null. An invalid path
		// is also passed as null.
		wizard.setOutputPath(ini ? existing(iniPath, true) : null);
		wizard.setSimPath(ini ? null : existing(infoPath, false));
		wizard.setAutoDetect(autoDetectButton.getSelection());
		wizard.setReplaceExisting(replaceButton.getSelection());
		// The error message follows the active mode, and the same check decides whether the page
		// is complete.
		setErrorMessage(canFlipToNextPage() ? null : ini ? "Choose a folder that holds modelsim.ini." : "Choose an existing file.");
		setPageComplete(canFlipToNextPage());
		// On the first call from createControl the container may not show a page yet, so the
		// buttons are refreshed only once it does.
		if (getContainer().getCurrentPage() != null)
			getContainer().updateButtons();
	}

	/**
	 * @return the path of the field when it names a folder holding modelsim.ini, or a file; else null.
	 */
	private static String existing(Text path, boolean folder) {
		// For /sim in folder mode the test is whether /sim/modelsim.ini is a regular file. Empty
		// text is rejected first, because an empty parent would still give a path to test.
		String text = path.getText().trim();
		File file = folder ? new File(text, "modelsim.ini") : new File(text);
		return !text.isEmpty() && file.isFile() ? text : null;
	}

	@Override
	public boolean canFlipToNextPage() {
		// Same test as update, so the Next button and the page's completeness agree.
		return iniButton.getSelection() ? existing(iniPath, true) != null : existing(infoPath, false) != null;
	}

	@Override
	public IWizardPage getNextPage() {
		// Folder mode goes to the options page; ini-file mode goes to the source page.
		return iniButton.getSelection() ? getImportWizard().getOptionsPage() : getImportWizard().getSourcePage();
	}

	/**
	 * Keeps the paths for the next import.
	 */
	public void finish() {
		// Both texts are saved as typed, even when they are invalid or belong to the mode not
		// chosen.
		IDialogSettings settings = getDialogSettings();
		if (settings != null) {
			settings.put(INI_PATH_KEY, iniPath.getText());
			settings.put(INFO_PATH_KEY, infoPath.getText());
		}
	}
}
