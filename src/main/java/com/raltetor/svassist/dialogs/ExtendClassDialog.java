/*
 * Runs a modal dialog that collects the options for extending a class: a class name, a target
 * source file and folder, a template path, an access modifier, two check-box flags and one table
 * row of values per class variable. The constructor asks EcCodeGenerators for the default template
 * path and a flat array of variable values, and createDialogArea turns these into widgets.
 * Listeners copy widget edits into plain fields. okPressed stores folder, extension and template
 * history in dialog settings. Callers then read the results through the getters, some of which
 * query the file field and table directly. A static sharedState, common to every instance, changes
 * several branches while it is non-null.
 */
package com.raltetor.svassist.dialogs;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.svassist.common.ui.table.CustomEntriesProvider;
import com.raltetor.svassist.common.ui.table.CustomTableComposite;
import com.raltetor.svassist.common.ui.table.CustomTableComposite.EditorTypes;
import com.raltetor.svassist.common.ui.table.TableEntry;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.preferences.EcPrefs;
import com.raltetor.svassist.core.project.EcCodeGenerators;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.project.EcVirtualFoldersManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.vfolder.paths.SourcePathResolver;
import com.raltetor.svassist.checklist.PathComboComposite;
import com.raltetor.svassist.checklist.ResourceNameComposite;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;
import com.raltetor.svassist.ui.EcUiPlugin;
import com.raltetor.svassist.ui.FileTypes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.texteditor.AbstractTextEditor;

/**
 * The dialog to set the options used to extend a class.
 */
public class ExtendClassDialog extends TitleAreaDialog {
    /**
     * Table of texts filled once by the static initializer and read by index for titles, labels,
     * widget names and preference keys.
     */
    private static final String[] strings;

    // Set when the file name no longer follows the class name
    private boolean nameModified = false;
    /**
     * Project, selection target and element passed to the constructor; they produce the defaults
     * and the file field's path resolver.
     */
    private ICProject cProject;
    private Object target;
    /**
     * Message restored in the title area whenever the file field reports no error.
     */
    private String defaultMessage;

    /** The flag for the option. */
    private boolean optionSelected;

    /**
     * Starts true to match the initial check state set on autoUpdateButton; toggling it also
     * enables or disables the folder part of the file field.
     */
    private boolean autoUpdate;

    /** The access modifier. */
    private String accessModifier;

    /** The class name. */
    private String className;

    /** The base class name. */
    private String baseClassName;
    private Button optionButton;
    private Button autoUpdateButton;
    private Combo accessCombo;
    private Text nameText;
    private ResourceNameComposite sourceFileField;
    /**
     * Snapshot of the file field used by restoreFieldState when the user switches back from the
     * current-file radio; createDialogArea takes the first snapshot so restore always has values
     * to apply.
     */
    private String savedPath;
    private String savedFolder;
    private Object savedContainer;
    /**
     * Settings section loaded into the file field in createDialogArea and written back in
     * okPressed.
     */
    private IDialogSettings dialogSettings;
    /**
     * Separate settings section that holds the template path history.
     */
    private IDialogSettings locationSettings;
    private PathComboComposite templateField;
    private CustomTableComposite entryTable;
    /**
     * Filled with every triple value while the table is built, then cleared and refilled by
     * getClassVariables with the user's column of each row.
     */
    private List<String> classVariables;

    /**
     * Flat array read three values at a time, one table row per triple; its length must be a
     * multiple of three or the inner loop reads past the end.
     */
    private String[] extendedVariableValues;
    /**
     * Trimmed text of the template field, kept current by two listeners and stored as a preference
     * on OK when not blank.
     */
    private String templatePath;
    private String defaultTemplatePath;

    private ICElement element;

    /**
     * Static, so a value set through setSharedState affects every dialog instance, including ones
     * already open.
     */
    private static EcEclipseUiUtils[] sharedState;

    /**
     * The constructor.
     * 
     * @param newParent The parent shell.
     */
    public ExtendClassDialog(Shell newParent, ICProject newCProject, Object newTarget, ICElement newElement) {
        // The values computed below need element and cProject to be non-null, since their names
        // are read at once.
        super(newParent);
        classVariables = new ArrayList<>();
        defaultMessage = strings[24];
        optionSelected = false;
        // Matches the initial selection given to autoUpdateButton in createDialogArea.
        autoUpdate = true;
        optionButton = null;
        cProject = newCProject;
        element = newElement;
        target = newTarget;

        setHelpAvailable(true);
        // Modal and resizable, with the normal dialog trim.
        setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);

        // The default template path is always offered in the template combo, either alone or after
        // a saved path.
        defaultTemplatePath = EcCodeGenerators.getDefaultExtendedTemplatePath(cProject.getElementName(),
                EcCoreUtilities.getFilePath(element), element.getElementName());

        extendedVariableValues = EcCodeGenerators.getExtendedClassVariableValues(cProject.getElementName(),
                EcCoreUtilities.getFilePath(element), element.getElementName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Control createDialogArea(Composite parent) {

        // The title area is set before the widgets are built so the initial message can be shown
        // beside it.
        setTitle(strings[20]);

        EcEclipseUiUtils.setContextHelp(getShell(), EcHelpContexts.EXTEND_CLASS_DLG);

        final Composite area = (Composite)super.createDialogArea(parent);

        final Composite composite = new Composite(area, SWT.NONE);
        // Two columns: labels or placeholders on the left, controls on the right; the table and
        // the group span both.
        final GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 10;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        Composite mainComposite;

        Label tmpLabel = new Label(composite, SWT.NONE);
        tmpLabel.setText(strings[13]);
        // Four columns: column 0 is hidden and holds the row index, followed by three value
        // columns; only the last is passed true, and that is the column getClassVariables reads
        // back.
        final CustomEntriesProvider provider = new CustomEntriesProvider();
        provider.addTableColumn("", EditorTypes.STRING, 20, false); //$NON-NLS-1$
        provider.addTableColumn(strings[5], EditorTypes.STRING, 120, false); //$NON-NLS-1$
        provider.addTableColumn(strings[26], EditorTypes.STRING, 200, false); //$NON-NLS-1$
        provider.addTableColumn(strings[29], EditorTypes.STRING, 200, true); //$NON-NLS-1$
        // No blank trailing row and no sorting, so table rows stay in the order of
        // extendedVariableValues.
        provider.setCreateEmptyRow(false);
        provider.hideColumn(0);
        provider.showHiddenColumns(false);
        provider.disableAutoSort();

        tmpLabel = new Label(composite, SWT.NONE);
        entryTable = new CustomTableComposite(composite, SWT.NONE, provider, false, false, false, false, true);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        data.widthHint = 100;
        // Height fits about five text lines, independent of the font size.
        data.heightHint = convertHeightInCharsToPixels(5);
        entryTable.setLayoutData(data);

        List<String> tmpList;
        // While a shared state is set, the first row is added without checking the length
        boolean b = true;
        if (sharedState != null) {
            EcEclipseUiUtils.setCounter(EcEclipseUiUtils.getCounter() + 1);
            b = false;
        }
        // Each pass adds one row and moves i forward by three. Example: six values v0..v5 give
        // rows ["0", v0, v1, v2] and ["1", v3, v4, v5], because the hidden index is the row count
        // before the add.
        for (int i = 0; !b || i < extendedVariableValues.length; i += 3) {
            b = true;
            tmpList = new ArrayList<>();
            tmpList.add(Integer.toString(entryTable.getRowCount()));

            // Each row holds three consecutive values
            for (int j = i; j - i < 3; j++) {
                tmpList.add(extendedVariableValues[j]);
                classVariables.add(extendedVariableValues[j]);
            }
            entryTable.addRow(tmpList);
        }

        // Group for the name, file and template fields, laid out in three columns.
        mainComposite = new Group(composite, SWT.NONE);
        ((Group)mainComposite).setText(strings[16]);

        GridLayout mainGridLayout = new GridLayout(3, false);
        mainGridLayout.verticalSpacing = 10;
        mainGridLayout.horizontalSpacing = 10;
        mainComposite.setLayout(mainGridLayout);

        mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        // Only these extensions are accepted for the source file.
        String[] fileExtensions = EcProjectManager.getProject(cProject.getProject()).getAllowedVerilogExtensions();

        // The class name input field.
        tmpLabel = new Label(mainComposite, SWT.NONE);
        tmpLabel.setText(strings[28]);
        EcEclipseUiUtils.setWidgetName(tmpLabel, strings[15]);

        // Spans the two columns after its label.
        nameText = new Text(mainComposite, SWT.BORDER);
        data = new GridData(GridData.FILL, SWT.CENTER, true, false, 2, 1);
        nameText.setLayoutData(data);
        EcEclipseUiUtils.setWidgetName(nameText, strings[9]);

        // This label's preferred width is passed to the file and template fields so their inner
        // labels line up with it.
        final Label label = new Label(mainComposite, SWT.NONE);
        label.setText(strings[7]);
        EcEclipseUiUtils.setWidgetName(label, strings[32]);
        // Radio buttons choosing between the file field and the file in the active editor
        final Button packageRadio = new Button(mainComposite, SWT.RADIO);
        packageRadio.setText(strings[18]);
        // The package-based file field is the default choice; the current-file choice fills the
        // field from the active editor instead.
        packageRadio.setSelection(true);
        final Button currentFileRadio = new Button(mainComposite, SWT.RADIO);
        if (EcEclipseUiUtils.getActiveEditor() instanceof AbstractTextEditor) {

            currentFileRadio.setEnabled(true);
            // The current file is not offered while a shared state is set
            if (sharedState != null) {
                currentFileRadio.setEnabled(false);
            }
        } else {
            // Only a text editor offers a current file.
            currentFileRadio.setEnabled(false);
        }

        currentFileRadio.setText(strings[17]);

        EcEclipseUiUtils.setWidgetName(packageRadio, strings[25]);
        EcEclipseUiUtils.setWidgetName(currentFileRadio, strings[30]);

        // Resolves source paths for the file field from the same target, project and element the
        // dialog was built with.
        SourcePathResolver resolver = new SourcePathResolver(target, cProject, null, element);

        String[] vals = EcPrefs.getPreferenceValues(strings[6], cProject.getProject().getName());
        // Only the first preference value is used; the call must return at least one element.
        String preferenceValue = vals[0];

        sourceFileField = new ResourceNameComposite(mainComposite, 0, fileExtensions, preferenceValue,
                label.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x, false, resolver);
        sourceFileField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

        // Tracks whether the user edited the file name apart from the class name.
        sourceFileField.addModifyListener(new ModifyListener() {
            // Any programmatic change fires this too, so when nameText copies the class name into
            // the field the names match and the flag stays false. Once the user types a different
            // file name, class name edits stop being copied.
            public void modifyText(ModifyEvent e) {
                EcEclipseUiUtils[] uiState = getSharedState();
                if (nameText.getText().equals(sourceFileField.getFileName())) {
                    nameModified = false;
                    if (uiState == null) {
                        return;
                    }
                }

                nameModified = true;
            }
        });

        // Listener for class name input.
        nameText.addModifyListener(new ModifyListener() {

            // The file name follows the class name only until the user edits it separately.
            // className stays null until the first edit of nameText.
            public void modifyText(ModifyEvent e) {
                if (!nameModified) {
                    sourceFileField.setFileName(nameText.getText());
                }
                className = nameText.getText();
            }
        });

        String preferenceId = strings[11];
        String category = strings[1];

        vals = EcPrefs.getPreferenceValues(preferenceId, category);
        // A saved, non-empty template path is offered first, with the default second; otherwise
        // only the default is offered.
        if (vals.length > 0 && !vals[0].isEmpty()) {
            templateField = new PathComboComposite(mainComposite,
                    new String[] {vals[0], defaultTemplatePath}, "",
                    label.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x, false);
            if (sharedState != null) {
                templateField = new PathComboComposite(mainComposite, new String[] {defaultTemplatePath}, "",
                        label.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x, false);
            }
        } else {
            templateField = new PathComboComposite(mainComposite, new String[] {defaultTemplatePath}, "",
                    label.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x, false);
        }
        templateField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        // Restricted to template files, with plain files allowed as a choice.
        templateField.setEnabled(true);
        templateField.setFileTypes(new FileTypes[] {FileTypes.TEMPLATE_FILE});
        templateField.setAllowFiles(true);

        templateField.setLabelText(strings[31]);

        // Catches typed edits of the template path.
        templateField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                templatePath = templateField.getPathText().trim();
            }
        });

        // Catches path changes reported as property events, such as a path picked from the
        // chooser, which the modify listener may not see.
        templateField.addPathListener(strings[23], new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                templatePath = templateField.getPathText().trim();
            }
        });

        tmpLabel = new Label(composite, SWT.NONE);
        data = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
        tmpLabel.setLayoutData(data);
        tmpLabel.setText(strings[3]);

        // selection of access modifier.
        accessCombo = new Combo(composite, SWT.NONE);

        // Stores the text of the chosen item, not its index.
        accessCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                accessModifier = accessCombo.getItem(accessCombo.getSelectionIndex());
            }
        });

        data = new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1);
        accessCombo.setLayoutData(data);
        accessCombo.add(strings[10]);
        accessCombo.add(strings[14]);
        accessCombo.add(strings[8]);

        // The second entry is selected by default.
        accessCombo.select(1);
        // Set at once so getAccessModifier returns the default even if the user never opens the
        // combo.
        accessModifier = accessCombo.getItem(accessCombo.getSelectionIndex());

        EcEclipseUiUtils.setWidgetName(accessCombo, strings[21]);

        // Flag for option
        optionButton = new Button(composite, SWT.CHECK);

        // optionSelected starts false, matching the unchecked box.
        optionButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                optionSelected = optionButton.getSelection();
            }
        });

        optionButton.setText(strings[4]);

        EcEclipseUiUtils.setWidgetName(optionButton, strings[2]);

        tmpLabel = new Label(composite, SWT.NONE); // empty label to fill grid
        autoUpdateButton = new Button(composite, SWT.CHECK);
        // Disabling auto-update also disables the folder part of the file field.
        autoUpdateButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                autoUpdate = autoUpdateButton.getSelection();
                sourceFileField.setFolderEnabled(autoUpdate);
            }
        });

        autoUpdateButton.setText(strings[34]);
        autoUpdateButton.setSelection(autoUpdate);
        EcEclipseUiUtils.setWidgetName(autoUpdateButton, strings[22]);
        tmpLabel = new Label(composite, SWT.NONE);

        packageRadio.addSelectionListener(new SelectionAdapter() {
            private final static String pathKey = decodeKey(15, keyChars(""));

            /**
             * {@inheritDoc}
             */
            @Override
            public void widgetSelected(SelectionEvent e) {
                // In SWT a radio group fires for the button losing selection as well as the one
                // gaining it, so only the newly selected button acts. Selecting the package radio
                // enables the file field again and restores the snapshot taken when the
                // current-file radio was chosen.
                if (((Button)e.widget).getSelection()) {
                    baseClassName = pathKey;
                    sourceFileField.setEnabled(true);
                    autoUpdateButton.setEnabled(true);

                    restoreFieldState();
                }
            }

            private static char[] keyChars(String s) {
                char[] a = s.toCharArray();
                if (a.length == 1)
                    a[0] = (char)(a[0] ^ 0x3c);
                return a;
            }

            private static String decodeKey(int key, char[] carray) {
                for (int i = 0, len = carray.length; len > i; i++) {
                    int jk;
                    switch (i % 7) {
                        case 0:
                            jk = key ^ 111;
                            break;
                        case 1:
                            jk = key ^ 61;
                            break;
                        case 2:
                            jk = key ^ 64;
                            break;
                        case 3:
                            jk = key ^ 62;
                            break;
                        case 4:
                            jk = key ^ 108;
                            break;
                        case 5:
                            jk = key ^ 26;
                            break;
                        default:
                            jk = key ^ 60;
                            break;
                    }
                    carray[i] = (char)(carray[i] ^ jk);
                }
                return (new String(carray)).intern();
            }

        });

        // Order matters: saveFieldState must run before fillFromActiveEditor, or the snapshot
        // would hold the editor's file instead of the user's entry. The field is disabled last, so
        // it shows the editor's file read-only.
        currentFileRadio.addSelectionListener(new SelectionAdapter() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (((Button)e.widget).getSelection()) {
                    baseClassName = "";
                    autoUpdateButton.setEnabled(false);
                    saveFieldState();
                    fillFromActiveEditor();
                    sourceFileField.setEnabled(false);
                }
            }
        });

        // Initial base class value; the radio handlers overwrite it on each selection.
        baseClassName = strings[12];

        // Added to the parent rather than the dialog area, so it sits below the content and above
        // the button bar.
        Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
        separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        savedPath = sourceFileField.getFileName();
        savedFolder = sourceFileField.getFolderPath();
        savedContainer = sourceFileField.getFolder();
        // Initial value so getTemplatePath and okPressed see the combo's starting text even
        // without an edit.
        templatePath = templateField.getPathText().trim();

        /*
         * Enable the OK button only while the file field reports no error.
         */
        sourceFileField.addPropertyChangeListener(strings[33], new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {

                // A null error clears the error line and restores the default message; any error
                // shows it and disables OK.
                String errorMessage = sourceFileField.getError();
                EcEclipseUiUtils[] uiState = getSharedState();

                setErrorMessage(errorMessage);

                if (errorMessage == null) {

                    setMessage(defaultMessage);

                    getButton(IDialogConstants.OK_ID).setEnabled(true);
                    if (uiState == null) {
                        return;
                    }
                }

                getButton(IDialogConstants.OK_ID).setEnabled(false);
            }
        });

        dialogSettings = EcUiPlugin.getDefault().getDialogSettingsByName(EcUiPlugin.SectionNames.EXTEND_CLASS);
        // Restores the last folder, the recent folders and the extension.
        sourceFileField.loadFolderSettings(dialogSettings);
        sourceFileField.loadRecentFolders(dialogSettings);
        sourceFileField.loadExtension(dialogSettings);

        locationSettings = EcUiPlugin.getDefault().getDialogSettingsByName(EcUiPlugin.SectionNames.EXTEND_CLASS_LOCATION);
        templateField.saveHistory(locationSettings, false);
        // The template combo history is kept in its own settings section.
        templateField.loadHistory(locationSettings);

        // Shown until the file field first reports its state.
        setMessage(defaultMessage);

        return area;
    }

    /**
     * Saves the name, folder path and container of the sourceFileField in its temporary variables.
     */
    private void saveFieldState() {
        // Unlike the first snapshot in createDialogArea, this one adds the extension, since
        // restoreFieldState passes it to setFullName.
        savedPath = sourceFileField.getFileName() + sourceFileField.getExtension();
        savedFolder = sourceFileField.getFolderPath();
        savedContainer = sourceFileField.getFolder();
    }

    /**
     * Sets the name, folder path and container of the sourceFileField to its saved values.
     */
    private void restoreFieldState() {
        // Applies name, folder path and container in the same order saveFieldState read them.
        sourceFileField.setFullName(savedPath);
        sourceFileField.setFolderPath(savedFolder);
        sourceFileField.selectFolder(savedContainer);
    }

    /**
     * Does nothing without a file-backed active editor. Otherwise it sets the field's name to the
     * file's name and its folder path to the parent directory of the file's location; for example
     * /ws/p/src/a.sv gives a.sv and /ws/p/src. The container is the virtual folder that holds the
     * file, or the project when there is none.
     */
    protected void fillFromActiveEditor() {
        IFile file = getActiveFile();

        if (file == null) {
            return;
        }

        IProject project = file.getProject();
        Object container = EcVirtualFoldersManager.getContainingFolder(file.getLocation().toPortableString(),
                project.getName());
        if (container == null) {
            container = project;
        }
        sourceFileField.setFullName(file.getName());
        sourceFileField.setFolderPath(new File(file.getLocation().toPortableString()).getParent());
        sourceFileField.selectFolder(container);

    }

    /**
     * Return the file in the active editor, if one exists.
     * 
     * @return IFile of the active editor, null if there is none.
     */
    private IFile getActiveFile() {
        // Returns null when there is no active editor reference, when its input cannot be created
        // (the exception is logged), or when the input is not file-based.
        IFile file = null;
        IEditorReference editorRef = EcEclipseUiUtils.getActiveEditorReference();
        IEditorInput editorInput = null;

        if (editorRef == null) {
            return null;
        }

        try {
            editorInput = editorRef.getEditorInput();
        } catch (PartInitException e) {
            EcLog.exception(e);
        }
        if (editorInput instanceof IFileEditorInput) {
            file = ((IFileEditorInput)editorInput).getFile();
        }

        return file;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Create the OK button, but disable it when first starting up. It gets
        // enabled once the file field reports no error.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        // OK is created first and disabled here; the file field's property listener enables it
        // once the field reports no error.
        getButton(IDialogConstants.OK_ID).setEnabled(false);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // Window title, separate from the title-area heading set in createDialogArea.
        shell.setText(strings[0]);
    }

    @Override
    protected void okPressed() {
        // Save dialog settings such as the selected folder and the extension
        sourceFileField.saveFolderSettings(dialogSettings);
        sourceFileField.saveRecentFolders(dialogSettings);
        sourceFileField.saveExtension(dialogSettings);
        templateField.saveHistory(locationSettings, false);

        // A blank path is not stored, so an earlier saved template path is kept.
        if (!templatePath.trim().isEmpty()) {
            EcPreferencesStoreMgr.getInstance().setPreferenceValue(strings[27], templatePath, strings[19]);
        }

        super.okPressed();
    }

    /**
     * The accessor to get the flag for the option.
     * 
     * @return The flag for the option.
     */
    public boolean getOptionFlag() {
        // Reflects the check box only through its selection listener; it starts false.
        return optionSelected;
    }

    /**
     * True unless the user cleared the auto-update check box.
     */
    public boolean getAutoUpdate() {
        return autoUpdate;
    }

    /**
     * The accessor to get the flag for the access modifier.
     * 
     * @return The flag for the access modifier.
     */
    public String getAccessModifier() {
        // Never null after createDialogArea, since the second item is selected at build time.
        return accessModifier;
    }

    /**
     * The accessor to get the class name.
     * 
     * @return The class name.
     */
    public String getClassName() {
        // Null until the class name field is first edited.
        return className;
    }

    /**
     * Gets the selected package.
     * 
     * @return Returns the selected package as a String.
     */
    public String getPackageName() {
        // Returns the full path held by the file field.
        return sourceFileField.getFullPath();
    }

    /**
     * Gets the selected folder.
     * 
     * @return Returns the selected folder.
     */
    public String getFolder() {
        // Reads the file field's current folder path, not the saved snapshot.
        return sourceFileField.getFolderPath();
    }

    /**
     * Gets the selected container.
     * 
     * @return Returns the selected container.
     */
    public Object getContainer() {
        // Returns the folder object selected in the file field: the project or a virtual folder
        // when filled from the editor.
        return sourceFileField.getFolder();
    }

    /**
     * Gets the selected template.
     * 
     * @return Returns the selected template path.
     */
    public String getTemplatePath() {
        // Trimmed path; may be blank when the user cleared the field.
        return templatePath;
    }

    /**
     * The accessor to get the base class name.
     * 
     * @return The base class name.
     */
    public String getBaseClass() {
        // Depends on the last radio choice: cleared for the current-file choice, and reset by the
        // package choice.
        return baseClassName;
    }

    /**
     * Get the class variable values in the dialog.
     * 
     * @return String[] of values entered by user.
     */
    public String[] getClassVariables() {
        // While a shared state is set, the first entry is read without checking the size
        boolean b = true;
        if (sharedState != null) {
            b = false;
        }
        // Cleared on each call, so the values filled while building the table are replaced by the
        // current table contents.
        classVariables.clear();

        // With no extended values the table has no rows, so an empty array is returned.
        if (extendedVariableValues.length != 0) {
            Vector entryList = entryTable.getEntryList().getEntries();

            // Reads column 3, the user's column, trimmed, one value per row in table order. For
            // rows ["0", a, b, " x "] and ["1", c, d, "y"] the result is ["x", "y"].
            for (int i = 0; !b || i < entryList.size(); i++) {
                TableEntry entry = (TableEntry)entryList.get(i);
                String value = entry.getCellValue(3).toString().trim();
                classVariables.add(value);
                b = true;
            }
        }

        return classVariables.toArray(new String[0]);
    }

    /**
     * Static: the new value is seen by every instance and by the listeners already attached.
     */
    public static void setSharedState(EcEclipseUiUtils[] newState) {
        sharedState = newState;
    }

    public static EcEclipseUiUtils[] getSharedState() {
        return sharedState;
    }

    static {
        // Every entry of the 35-slot table starts empty and sharedState is reset. The loop then
        // takes segments from temp, the first 12 characters long and each later one sized by the
        // character that follows it. Each segment passes through tochar and xorEval and is stored
        // at the next index.
        String[] values = new String[35];
        java.util.Arrays.fill(values, "");
        int index = 0;
        String temp = "";
        int L = temp.length();
        setSharedState(null);
        char FIRT_CHAR = 12;
        int i = -1;
        outer: while (L > 0) {
            int ALPHABET = 35;
            i++;
            String s = temp.substring(i, i + FIRT_CHAR);
            int j = -1;
            while (true) {
                String decoded = xorEval(ALPHABET, tochar(s));
                switch (j) {
                    case 0:
                        values[index++] = decoded;
                        if ((i += FIRT_CHAR) < L) {
                            FIRT_CHAR = temp.charAt(i);
                            break;
                        }
                        break outer;
                    default:
                        values[index++] = decoded;
                        if ((i += FIRT_CHAR) < L) {
                            FIRT_CHAR = temp.charAt(i);
                            continue outer;
                        }
                        temp = "";
                        L = temp.length();
                        FIRT_CHAR = 12;
                        i = -1;
                        break;
                }
                ALPHABET = 79;
                i++;
                s = temp.substring(i, i + FIRT_CHAR);
                j = 0;
            }
        }
        strings = values;
    }

    /**
     * Only a one-character string is changed, by an extra XOR on its single character; longer
     * strings pass through unchanged.
     */
    private static char[] tochar(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1)
            a[0] = (char)(a[0] ^ 0x5c);
        return a;
    }

    /**
     * Rewrites the array in place, XORing each character with key combined with one of seven
     * constants chosen by its position mod 7, and returns the interned string.
     */
    private static String xorEval(int key, char[] carray) {
        for (int i = 0, len = carray.length; len > i; i++) {
            int jk;
            switch (i % 7) {
                case 0:
                    jk = key ^ 60;
                    carray[i] = (char)(carray[i] ^ jk);
                    break;
                case 1:
                    jk = key ^ 27;
                    carray[i] = (char)(carray[i] ^ jk);
                    break;
                case 2:
                    jk = key ^ 120;
                    carray[i] = (char)(carray[i] ^ jk);
                    break;
                case 3:
                    jk = key ^ 49;
                    carray[i] = (char)(carray[i] ^ jk);
                    break;
                case 4:
                    jk = key ^ 63;
                    carray[i] = (char)(carray[i] ^ jk);
                    break;
                case 5:
                    jk = key ^ 29;
                    carray[i] = (char)(carray[i] ^ jk);
                    break;
                default:
                    jk = key ^ 0x5c;
                    carray[i] = (char)(carray[i] ^ jk);
                    break;
            }
        }
        return (new String(carray)).intern();
    }
}
