/*
 * Builds a wizard page where a new project picks how its files are brought in: from a named
 * fileset, with an import-all option, or from a location. The page also sets a default build
 * configuration and a tool binary directory. Most control changes write a preference for the
 * project whose name the owning NewEcProjectWizard reports, and a settings dialog can load stored
 * values back into the controls. Once the page has been shown, importFileset applies the choices
 * to the created project: it records the fileset, may add its files one by one, registers the
 * build library, then sets the build configuration and binary directory. Visible text and
 * preference keys come from static string tables built when the class initializes.
 */
package com.raltetor.svassist.fileimport;

import com.raltetor.prefs.core.PluginConstants;
import com.raltetor.svassist.checklist.PathComboComposite;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.preferences.EcPrefs;
import com.raltetor.svassist.core.preferences.EcPrefsStrings;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.core.utils.EcProjectSetup;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;
import com.raltetor.svassist.ui.cdt.NewEcProjectWizard;
import com.raltetor.svassist.ui.projectsettings.EcProjectSettingsDialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class FilesetImportPage extends WizardPage {
    /**
     * Eclipse project that importFileset works on. setProject must have been called before
     * importFileset runs with pageShown true, because the project is passed to
     * EcProjectManager.getProject and refreshed.
     */
    private IProject project;
    private PathComboComposite pathChooser;
    private Combo filesetCombo;
    private Combo buildConfigCombo;
    private Button importAllButton;
    private Button useFilesetButton;
    private Button useLocationButton;
    private Button loadSettingsButton;
    /**
     * Owning wizard. createControl and every listener cast it to NewEcProjectWizard to get the
     * current project name, so the page needs that wizard type as its owner.
     */
    private Wizard wizard;
    private Label filesetLabel;
    /**
     * Set only by setVisible(true). While it is false, importFileset does nothing, so finishing
     * the wizard without ever showing this page leaves the project untouched by these settings.
     */
    private boolean pageShown = false;
    /**
     * Kept as a field so setVisible can give it focus.
     */
    private Group importGroup;

    /**
     * The page name, title and description are taken from the strings table, which the static
     * initializer fills before any constructor runs.
     */
    public FilesetImportPage(Wizard wizard) {
        super(strings[6]);
        this.wizard = wizard;
        setTitle(strings[0]);
        setDescription(strings[14]);
    }

    public void createControl(Composite parent) {
        Composite root;
        // The root uses a single-column grid with 15 pixels between the import group, the defaults
        // group and the load button.
        setControl(root = new Composite(parent, 0));
        GridLayout gl = new GridLayout(1, false);
        gl.verticalSpacing = 0xf;
        root.setLayout(gl);
        importGroup = new Group(root, 0);
        GridLayout groupLayout = new GridLayout(1, false);
        groupLayout.verticalSpacing = 0xa;
        // depth is read once here and decides which step comes first in the loops that fill the
        // two combos.
        int depth = TclObject.getCallDepth();
        groupLayout.horizontalSpacing = 0xa;
        importGroup.setLayout(groupLayout);
        importGroup.setLayoutData(new GridData(4, 0x1000000, true, false, 1, 1));
        importGroup.setText(strings[21]);
        EcEclipseUiUtils.setWidgetName(importGroup, strings[9]);
        Composite filesetChooserComp = new Composite(importGroup, 0);
        GridLayout filesetChooserLayout = new GridLayout(1, false);
        filesetChooserLayout.marginWidth = 0;
        filesetChooserLayout.marginHeight = 0;
        filesetChooserLayout.verticalSpacing = 0;
        filesetChooserComp.setLayout(filesetChooserLayout);
        filesetChooserComp.setLayoutData(new GridData(4, 0x1000000, true, false, 1, 1));
        new Label(filesetChooserComp, 0).setText(strings[22]);
        new Label(filesetChooserComp, 0).setText(strings[17]);
        // Style 16 is SWT.RADIO. This button and the location button share importGroup as their
        // parent, so selecting one clears the other. This one starts selected, which makes fileset
        // mode the default.
        useFilesetButton = new Button(importGroup, 16);
        useFilesetButton.setSelection(true);
        useFilesetButton.setText(strings[16]);
        EcEclipseUiUtils.setWidgetName(useFilesetButton, strings[7]);
        // Writes a preference for the project name as soon as the page is built, before the user
        // touches any control.
        String projName = ((NewEcProjectWizard) wizard).getProjectName();
        EcPrefs.setPreferenceValue(strings[5], strings[11], projName);
        Composite importFilesetComp = new Composite(importGroup, 0);
        importFilesetComp.setLayoutData(new GridData(4, 0x1000000, true, false, 1, 1));
        // Four columns: a 6-pixel spacer indents the row under the radio button, followed by the
        // label, the combo that takes the spare width, and the import-all checkbox.
        GridLayout importFilesetLayout = new GridLayout(4, false);
        importFilesetLayout.horizontalSpacing = 10;
        importFilesetLayout.marginWidth = 0;
        importFilesetLayout.verticalSpacing = 10;
        importFilesetLayout.marginHeight = 0;
        importFilesetComp.setLayout(importFilesetLayout);
        Label sp = new Label(importFilesetComp, 0);
        GridData spd = new GridData();
        spd.widthHint = 6;
        sp.setLayoutData(spd);
        filesetLabel = new Label(importFilesetComp, 0);
        filesetLabel.setLayoutData(new GridData(131072, 0x1000000, false, false, 1, 1));
        filesetLabel.setText(strings[10]);
        // Style 8 makes the combo read-only, so only the names supplied by EcProjectSetup can be
        // chosen.
        filesetCombo = new Combo(importFilesetComp, 8);
        filesetCombo.setLayoutData(new GridData(4, 0x1000000, true, false, 1, 1));
        String[] filesetNames;
        int length = (filesetNames = EcProjectSetup.getDefinedFilesetNamesToImport()).length;
        int i = 0;
        boolean z;
        if (depth == 0) {
            int counter = EcEclipseUiUtils.getCounter();
            counter++;
            EcEclipseUiUtils.setCounter(counter);
            z = false;
        } else {
            z = true;
        }
        // z == true means the bound is checked before the next element is added
        while (true) {
            if (z) {
                if (i >= length)
                    break;
                z = false;
                continue;
            }
            filesetCombo.add(filesetNames[i]);
            i++;
            z = true;
        }
        // Every user selection is stored at once through saveFilesetSelection.
        filesetCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                saveFilesetSelection();
            }

        });
        // Restores the last fileset from the user-level preference; a stored name that is no
        // longer listed maps to index 0 through findFilesetIndex. saveFilesetSelection runs after
        // select because it reads the selection index, so the restored choice is also written for
        // the new project.
        String[] values = EcPrefs.getPreferenceValues(strings[24], PluginConstants.getUserPrefName());
        if (values.length > 0) {
            filesetCombo.select(findFilesetIndex(values[0]));
            saveFilesetSelection();
        }
        // Style 32 is SWT.CHECK.
        importAllButton = new Button(importFilesetComp, 32);
        importAllButton.setText(strings[1]);
        importAllButton.addSelectionListener(new SelectionAdapter() {
            // Preference key for the checkbox state, computed once by this listener class's own
            // decodeString when the class initializes.
            private static final String prefKey = 
                    decodeString(31, toXorChars(""));

            // Stores "true" or "false" to match the checkbox for the current project name.
            public void widgetSelected(SelectionEvent e) {
                String projName = ((NewEcProjectWizard) wizard).getProjectName();
                EcPrefs.setPreferenceValue(prefKey, 
                        String.valueOf(importAllButton.getSelection()), 
                        projName);
            }

            // Returns the characters of s. A one-character string also has that character XORed
            // with 0x43. toCharArray returns a fresh array, so decodeString can change it in
            // place.
            private static char[] toXorChars(String s) {
                char[] ca = s.toCharArray();
                if (ca.length == 1) {
                    ca[0] ^= 0x43;
                }
                return ca;
            }

            // Each character at index is XORed with key ^ mask, and mask cycles through seven
            // constants by index % 7, so index 7 reuses the mask of index 0. value aliases ca, so
            // the input array is overwritten. The result is interned, giving one shared instance
            // per distinct text.
            private static String decodeString(int key, char[] ca) {
                int i = ca.length;
                char[] value = ca;
                while (i > 0) {
                    int index = ca.length - i--;
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 117;
                            break;
                        case 1:
                            mask = 58;
                            break;
                        case 2:
                            mask = 48;
                            break;
                        case 3:
                            mask = 84;
                            break;
                        case 4:
                            mask = 107;
                            break;
                        case 5:
                            mask = 117;
                            break;
                        default:
                            mask = 67;
                            break;
                    }
                    value[index] = (char) (value[index] ^ (key ^ mask));
                }
                return new String(value).intern();
            }

        });
        // Set after the listener is attached. SWT sends no selection event for setSelection, so
        // this default is not written to preferences until the user toggles the box.
        importAllButton.setSelection(true);
        useLocationButton = new Button(importGroup, 16);
        useLocationButton.setText(strings[19]);
        EcEclipseUiUtils.setWidgetName(useLocationButton, strings[25]);
        // Two columns: the build-configuration label spans both, the directory label sits beside
        // the combo, and the path chooser spans both again.
        Group defaultsGroup = new Group(root, 0);
        GridLayout defaultsGroupLayout = new GridLayout(2, false);
        defaultsGroupLayout.horizontalSpacing = 10;
        defaultsGroupLayout.verticalSpacing = 10;
        defaultsGroup.setLayout(defaultsGroupLayout);
        defaultsGroup.setLayoutData(new GridData(4, 0x1000000, true, false, 1, 1));
        defaultsGroup.setText(strings[26]);
        Label buildCfgLabel = new Label(defaultsGroup, 0);
        GridData buildCfgLabelGridData = new GridData(16384, 0x1000000, false, false, 2, 1);
        buildCfgLabel.setLayoutData(buildCfgLabelGridData);
        buildCfgLabel.setText(strings[2]);
        Label buildCfgDirLabel = new Label(defaultsGroup, 0);
        buildCfgDirLabel.setText(strings[23]);
        buildConfigCombo = new Combo(defaultsGroup, 8);
        GridData buildConfigComboGridData = new GridData(16384, 0x1000000, true, false, 1, 1);
        buildConfigCombo.setLayoutData(buildConfigComboGridData);
        String[] elements;
        // Fills the build-configuration combo with the same alternating check-or-add loop used for
        // the fileset combo, with depth choosing the first step.
        int buildConfigComboLength = (elements = TclEnvironment.getPathArgs()).length;
        int j = 0;
        z = (depth != 0);
        while (true) {
            if (z) {
                if (j >= buildConfigComboLength)
                    break;
                z = false;
                continue;
            }
            buildConfigCombo.add(elements[j]);
            j++;
            z = true;
        }
        buildConfigCombo.addSelectionListener(new SelectionAdapter() {
            // itemKeys[0] is compared with the chosen item, and itemKeys[1] names the preference
            // that is written.
            private static final String[] itemKeys;

            // Decodes the packed key table.
            static {
                String[] decoded = new String[2];
                java.util.Arrays.fill(decoded, "");
                int count = 0;
                String packed = "";
                int packedLength = "".length();
                char partLength = '\b';
                int pos = -1;
                // Walks a packed table of length-prefixed parts. The first length is 8, and each
                // later length is the character just after the previous part; pos++ skips that
                // length character. With pos at -1 the first part is substring(0, 8), then pos
                // becomes 8, the next length is read at index 8 and the next part starts at 9.
                // Slots that are never reached keep the value from Arrays.fill and so are never
                // null.
                while (packedLength > 0) {
                    pos++;
                    String value = decodeString(52, toXorChars(packed.substring(pos, pos + partLength)));
                    decoded[count++] = value;
                    if ((pos += partLength) >= packedLength) {
                        break;
                    }
                    partLength = packed.charAt(pos);
                }
                itemKeys = decoded;
            }

            // Writes the inverse of a case-insensitive match: choosing an item equal to
            // itemKeys[0] ignoring case stores "false", and any other item stores "true".
            public void widgetSelected(SelectionEvent e) {
                String projName = ((NewEcProjectWizard) wizard).getProjectName();
                String selection = buildConfigCombo.getItem(buildConfigCombo.getSelectionIndex());
                EcPrefs.setPreferenceValue(
                        itemKeys[1], 
                        String.valueOf(!selection.equalsIgnoreCase(itemKeys[0])), 
                        projName);
            }

            // Same helper as above, but a single character is XORed with 0x63.
            private static char[] toXorChars(String s) {
                char[] ca = s.toCharArray();
                if (ca.length == 1) {
                    ca[0] ^= 0x63;
                }
                return ca;
            }

            // Same per-index XOR as the other decodeString helpers, using this class's own seven
            // masks.
            private static String decodeString(int key, char[] ca) {
                int i = ca.length;
                char[] value = ca;
                while (i > 0) {
                    int index = ca.length - i--;
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 24;
                            break;
                        case 1:
                            mask = 118;
                            break;
                        case 2:
                            mask = 12;
                            break;
                        case 3:
                            mask = 70;
                            break;
                        case 4:
                            mask = 124;
                            break;
                        case 5:
                            mask = 5;
                            break;
                        default:
                            mask = 99;
                            break;
                    }
                    value[index] = (char) (value[index] ^ (key ^ mask));
                }
                return new String(value).intern();
            }

        });
        // Sets the initial text from TclEnvironment. No selection event fires, so nothing is
        // stored until the user picks an item.
        buildConfigCombo.setText(TclEnvironment.getDefaultValue());
        String[] binArray = {EcProjectSetup.getDefaultQuestaBinDir()};
        // The chooser lists the default binary directory as its only entry and receives the
        // preferred width of the directory label.
        pathChooser = new PathComboComposite(defaultsGroup, 
                binArray, 
                "", 
                buildCfgDirLabel.computeSize(-1, -1).x, false);
        pathChooser.setLayoutData(new GridData(4, 0x1000000, false, false, 2, 1));
        // Each change of the strings[8] path property is saved for the current project as the
        // toString of the new value.
        pathChooser.addPathListener(strings[8], new PropertyChangeListener() {
            // Key for the stored binary path, computed once when this listener class initializes.
            private static final String prefKey = decodeString(
                    36, 
                    toXorChars(""));

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String projectName = ((NewEcProjectWizard) wizard).getProjectName();
                EcPrefs.setPreferenceValue(prefKey, evt.getNewValue().toString(), projectName);
            }

            // Same helper again, with 0x2f as the single-character constant.
            private static char[] toXorChars(String s) {
                char[] ca = s.toCharArray();
                if (ca.length == 1) {
                    ca[0] ^= 0x2f;
                }
                return ca;
            }

            // Same per-index XOR scheme with a third set of seven masks.
            private static String decodeString(int key, char[] ca) {
                int i = ca.length;
                char[] value = ca;
                while (i > 0) {
                    int index = ca.length - i--;
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 12;
                            break;
                        case 1:
                            mask = 110;
                            break;
                        case 2:
                            mask = 59;
                            break;
                        case 3:
                            mask = 127;
                            break;
                        case 4:
                            mask = 8;
                            break;
                        case 5:
                            mask = 27;
                            break;
                        default:
                            mask = 47;
                            break;
                    }
                    value[index] = (char) (value[index] ^ (key ^ mask));
                }
                return new String(value).intern();
            }

        });
        loadSettingsButton = new Button(root, 8);
        loadSettingsButton.setText(strings[4]);
        GridData data = new GridData(131072, 0x1000000, false, false, 1, 1);
        loadSettingsButton.setLayoutData(data);
        loadSettingsButton.addSelectionListener(new SelectionAdapter() {
            // The handler reads four keys back after the dialog: index 0 is the fileset name, 3
            // the import-all flag, 2 the fileset-or-location mode, and 1 the binary path.
            private static final String[] prefKeys;

            // Decodes the two packed key tables.
            static {
                String[] decoded = new String[4];
                java.util.Arrays.fill(decoded, "");
                int count = 0;
                String packed = "";
                int packedLength = "".length();
                char partLength = '\n';
                int pos = -1;
                // Reads two packed tables in turn. The first uses key 82 and starts with length
                // 10. When it runs out, the default branch switches packed to the second table,
                // sets the first length to 22 and resets pos. The inner loop then uses key 50 with
                // stage 0 and leaves the outer loop once the second table is used up.
                outer: while (packedLength > 0) {
                    int key = 82;
                    pos++;
                    String part = packed.substring(pos, pos + partLength);
                    int stage = -1;
                    while (true) {
                        String value = decodeString(key, toXorChars(part));
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += partLength) < packedLength) {
                                    partLength = packed.charAt(pos);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += partLength) < packedLength) {
                                    partLength = packed.charAt(pos);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                partLength = '\u0016';
                                pos = -1;
                                break;
                        }
                        key = 50;
                        pos++;
                        part = packed.substring(pos, pos + partLength);
                        stage = 0;
                    }
                }
                prefKeys = decoded;
            }

            // Sets IN_NEW_PROJECT_WIZARD before opening the project settings dialog and clears it
            // in finally, so the flag is reset whether open returns or throws. After open returns,
            // each stored value that exists is pushed into its control; a missing value leaves
            // that control as it was.
            public void widgetSelected(SelectionEvent e) {
                try {
                    String projectName = ((NewEcProjectWizard) wizard).getProjectName();
                    ICProject project = EcProjectManager.getCProject(projectName);
                    EcPrefsStrings.IN_NEW_PROJECT_WIZARD = true;
                    EcProjectSettingsDialog.getDialog(project).open();
                    String[] values = EcPrefs.getPreferenceValues(prefKeys[0], projectName);
                    if (values.length > 0) {
                        filesetCombo.select(findFilesetIndex(values[0]));
                    }
                    values = EcPrefs.getPreferenceValues(prefKeys[3], projectName);
                    if (values.length > 0) {
                        importAllButton.setSelection(Boolean.parseBoolean(values[0]));
                    }
                    values = EcPrefs.getPreferenceValues(prefKeys[2], projectName);
                    if (values.length > 0) {
                        useFilesetButton.setSelection(Boolean.parseBoolean(values[0]));
                        // The two radios are set to opposite states, and setControlsEnabled
                        // rewrites the mode preference with the same value. A stored "false"
                        // selects the location radio, disables the fileset controls and writes
                        // "false" again.
                        useLocationButton.setSelection(!Boolean.parseBoolean(values[0]));
                        setControlsEnabled(Boolean.parseBoolean(values[0]));
                    }
                    values = EcPrefs.getPreferenceValues(prefKeys[1], projectName);
                    if (values.length > 0) {
                        pathChooser.setPathText(values[0]);
                    }
                } catch (Exception ex) {
                    // Any exception ends the handler without touching the remaining controls;
                    // finally still clears the flag.
                    return;
                } finally {
                    EcPrefsStrings.IN_NEW_PROJECT_WIZARD = false;
                }
            }

            // Single-character strings are XORed with 0x13; longer ones come back unchanged as a
            // fresh array.
            private static char[] toXorChars(String s) {
                char[] ca = s.toCharArray();
                if (ca.length == 1) {
                    ca[0] ^= 0x13;
                }
                return ca;
            }

            // Same per-index XOR with this listener's masks; the input array is overwritten and
            // the interned result returned.
            private static String decodeString(int key, char[] ca) {
                int i = ca.length;
                char[] value = ca;
                while (i > 0) {
                    int index = ca.length - i--;
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 115;
                            break;
                        case 1:
                            mask = 24;
                            break;
                        case 2:
                            mask = 95;
                            break;
                        case 3:
                            mask = 45;
                            break;
                        case 4:
                            mask = 17;
                            break;
                        case 5:
                            mask = 38;
                            break;
                        default:
                            mask = 19;
                            break;
                    }
                    value[index] = (char) (value[index] ^ (key ^ mask));
                }
                return new String(value).intern();
            }

        });
        // Both radio handlers act only when their own button becomes selected. SWT also notifies
        // the button being deselected, so this check applies each mode change once.
        useFilesetButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (useFilesetButton.getSelection()) {
                    setControlsEnabled(true);
                }
            }

        });
        useLocationButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (useLocationButton.getSelection()) {
                    setControlsEnabled(false);
                }
            }

        });
        EcEclipseUiUtils.setContextHelp(
                root, 
                EcHelpContexts.NW_PROJ_SET);
    }

    /**
     * Enables or disables the fileset label, combo and checkbox together, and records the flag
     * under strings[18] for the current project. The two radio buttons stay enabled either way.
     */
    private void setControlsEnabled(boolean enabled) {
        filesetLabel.setEnabled(enabled);
        filesetCombo.setEnabled(enabled);
        importAllButton.setEnabled(enabled);
        String projName = ((NewEcProjectWizard) wizard).getProjectName();
        EcPrefs.setPreferenceValue(
                strings[18], 
                String.valueOf(enabled), 
                projName);
    }

    @Override
    public void setVisible(boolean visible) {
        // The superclass handles the visibility change first; only a show, not a hide, marks the
        // page as seen and moves focus to the import group.
        super.setVisible(visible);
        if (visible) {
            pageShown = true;
            importGroup.forceFocus();
        }
    }

    /**
     * Returns the index of the first item exactly equal to name, comparing case-sensitively, or 0
     * when none matches. With items "core" and "ext", "ext" gives 1 and "misc" gives 0. The z flag
     * alternates between the bound check and the comparison, starting from depth as in
     * createControl.
     */
    private int findFilesetIndex(String name) {
        int depth = TclObject.getCallDepth();
        int i = 0;
        boolean z = (depth != 0);
        while (true) {
            if (z) {
                if (i >= filesetCombo.getItemCount()) {
                    return 0;
                }
                z = false;
                continue;
            }
            if (filesetCombo.getItem(i).equals(name)) {
                return i;
            }
            i++;
            z = true;
        }
    }

    public void setProject(IProject project) {
        this.project = project;
    }

    public IProject getProject() {
        return project;
    }

    /**
     * Needs setProject first. Progress is split from 100 units: a 10-unit child, an 80-unit child
     * for adding files, and a final 10-unit child. With five files and import-all off, the 80-unit
     * child gets 5 units of work and advances one per file added.
     */
    public void importFileset(IProgressMonitor monitor) {
        int depth = TclObject.getDefaultCode();
        if (pageShown) {
            SubMonitor progressMonitor = SubMonitor.convert(monitor, 100);
            EcProject emProject = EcProjectManager.getProject(project);
            String libName = "";
            String libDir = "";
            // The fileset steps run unless the location radio is selected.
            if (!useLocationButton.getSelection()) {
                monitor = progressMonitor.newChild(10);
                // The location comes from EcProjectSetup for the chosen fileset, but a stored
                // preference under strings[3] replaces it.
                String filesetLocation = EcProjectSetup.getFilesetImportLocation(filesetCombo.getText());
                String[] values = EcPrefs.getPreferenceValues(strings[3], emProject.getName());
                if (values.length > 0) {
                    filesetLocation = values[0];
                }
                EcProjectSetup.setImportFilesetInProject(emProject.getName(), 
                        filesetCombo.getText(), 
                        filesetLocation, 
                        importAllButton.getSelection());
                SubMonitor progressMonitor2 = progressMonitor.newChild(80);
                addFiles: {
                    // Files are added one at a time only when import-all is off. With import-all
                    // on, control goes straight to the refresh.
                    if (!importAllButton.getSelection()) {
                        List files = EcEclipseUtils.getFiles(filesetLocation, null);
                        progressMonitor2.setWorkRemaining(files.size());
                        Iterator it = files.iterator();
                        boolean z = (depth == 0);
                        while (true) {
                            if (z) {
                                if (!it.hasNext()) {
                                    // only the alternate path refreshes after adding files
                                    if (depth != 0) {
                                        break;
                                    }
                                    break addFiles;
                                }
                                z = false;
                            } else {
                                emProject.addNewFileInEclipseProject(((File) it.next()).getAbsolutePath());
                                progressMonitor2.worked(1);
                                z = true;
                            }
                        }
                    }
                    try {
                        // Depth 2 is IResource.DEPTH_INFINITE, so the whole project tree is synced
                        // with the file system. A CoreException is logged and the import
                        // continues.
                        getProject().refreshLocal(2, null);
                    } catch (CoreException ce2) {
                        EcLog.exception(strings[15], ce2);
                    }
                }
                // importAll and libDir keep their initial values when their preferences are
                // missing.
                boolean importAll = false;
                String[] values2 = EcPrefs.getPreferenceValues(strings[20], emProject.getName());
                if (values2.length > 0) {
                    importAll = Boolean.parseBoolean(values2[0]);
                }
                String[] values3 = EcPrefs.getPreferenceValues(strings[13], emProject.getName());
                if (values3.length > 0) {
                    libDir = values3[0];
                }
                // Registers the fileset with the build library through the native project
                // instance, passing the project name, fileset name, library name, import-all flag
                // and library directory.
                EcProjectNative.getInstance().setAddFilesetToBuildLibrary(
                        emProject.getName(), 
                        filesetCombo.getText(), 
                        libName, 
                        importAll, 
                        libDir);
                progressMonitor2.done();
            }
            progressMonitor = progressMonitor.newChild(10);
            // This step and the binary-directory step run in both modes. They take the selected
            // build configuration and the chooser's current path text.
            EcBuildManager.setProjectActiveBuildCfg(emProject.getName(), 
                    buildConfigCombo.getItem(buildConfigCombo.getSelectionIndex()));
            EcProjectSetup.setQuestaBinDir(emProject.getName(), pathChooser.getPathText());
        }
    }

    @Override
    public IWizardPage getNextPage() {
        return super.getNextPage();
    }

    private void saveFilesetSelection() {
        String projName = ((NewEcProjectWizard) wizard).getProjectName();
        String fileset = filesetCombo.getItem(filesetCombo.getSelectionIndex());
        // Stores the selected fileset name under strings[12] for the current project. It reads the
        // item at the selection index, so it should run only once a selection exists.
        EcPrefs.setPreferenceValue(strings[12], 
                fileset, 
                projName);
    }

    /**
     * Text and keys used across the page, looked up by position in 27 slots.
     */
    private static final String[] strings;

    // Decodes the two packed string tables.
    static {
        String[] decoded = new String[27];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char partLength = '\b';
        int pos = -1;
        // Same two-table walk as in the load-settings listener: the first table uses key 98 and
        // starts with length 8, and the second uses key 3 and starts with length 22. Each length
        // character is skipped by pos++ before the part that follows it.
        outer: while (packedLength > 0) {
            int key = 98;
            pos++;
            String part = packed.substring(pos, pos + partLength);
            int stage = -1;
            while (true) {
                String value = decodeString(key, toXorChars(part));
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += partLength) < packedLength) {
                            partLength = packed.charAt(pos);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += partLength) < packedLength) {
                            partLength = packed.charAt(pos);
                            continue outer;
                        }
                        packed = "";
                        packedLength = ""
                                .length();
                        partLength = '\u0016';
                        pos = -1;
                        break;
                }
                key = 3;
                pos++;
                part = packed.substring(pos, pos + partLength);
                stage = 0;
            }
        }
        strings = decoded;
    }

    /**
     * Returns the characters of s, with a single character XORed with 108. toCharArray gives a
     * fresh array, so decodeString's in-place changes do not touch s.
     */
    private static char[] toXorChars(String s) {
        char[] ca = s.toCharArray();
        if (ca.length == 1) {
            ca[0] ^= 108;
        }
        return ca;
    }

    /**
     * Each character is XORed with key ^ mask, where mask is chosen by index % 7, so index 9 uses
     * the mask of index 2. The array is changed in place and the interned String is returned.
     */
    private static String decodeString(int key, char[] ca) {
        int i = ca.length;
        char[] value = ca;
        while (i > 0) {
            int index = ca.length - i--;
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 74;
                    break;
                case 1:
                    mask = 47;
                    break;
                case 2:
                    mask = 37;
                    break;
                case 3:
                    mask = 127;
                    break;
                case 4:
                    mask = 37;
                    break;
                case 5:
                    mask = 6;
                    break;
                default:
                    mask = 108;
                    break;
            }
            value[index] = (char) (value[index] ^ (key ^ mask));
        }
        return new String(value).intern();
    }

}
