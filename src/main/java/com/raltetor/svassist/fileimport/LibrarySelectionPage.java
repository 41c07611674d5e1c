package com.raltetor.svassist.fileimport;

import com.raltetor.svassist.checklist.BrowseButton;
import com.raltetor.svassist.checklist.PathWidgetFactory;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;
import com.raltetor.svassist.ui.FileTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 *  Wizard page for selecting a library and an optional output path
 *
 */
public class LibrarySelectionPage extends WizardPage {

    private List<String>   libraries = new ArrayList<String>();

    private Composite      container;
    private Combo          libraryCombo;

    private String         selectedPath;
    private ICProject      project;

    private Label          pathLabel;
    private Combo          pathCombo;
    private BrowseButton   browser;


    public LibrarySelectionPage() {
        super(messages[3]);

        setTitle(messages[6]);
        setDescription(messages[2]);
    }

    public void createControl(Composite parent) {
        Composite root = new Composite(parent, SWT.NULL);

        setControl(root);
        root.setLayout(new FillLayout(SWT.HORIZONTAL));

        final int SPACING = 10;
        Group group = new Group(root, SWT.NONE);
        group.setText(messages[1]);

        GridLayout gridLayout = new GridLayout(2, false);
        group.setLayout(gridLayout);
        gridLayout.horizontalSpacing = SPACING;
        gridLayout.verticalSpacing = SPACING;

        Label label = new Label(group, SWT.NONE);
        label.setText(messages[7]);

        libraryCombo = new Combo(group, SWT.NONE);
        libraryCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                widgetDefaultSelected(e);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                int index = libraryCombo.getSelectionIndex();
                String libPath = index < 0 ? libraryCombo.getText() : libraries.get(index);
                ((ImportProjectWizard)getWizard()).setDesignPath(libPath);
            }
        });

        libraryCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        libraryCombo.select(0);

        Button checkBox = new Button(group, SWT.CHECK);
        checkBox.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        checkBox.setText(messages[4]);

        container = new Composite(group, SWT.NONE);

        gridLayout = new GridLayout(5, false);
        gridLayout.horizontalSpacing = SPACING;
        gridLayout.verticalSpacing = SPACING;
        container.setLayout(gridLayout);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

        pathLabel = new Label(container, SWT.NONE);
        pathLabel.setText(messages[5]);

        pathCombo = new Combo(container, SWT.NONE);
        pathCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));

        browser = PathWidgetFactory.create(container, new FileTypes[] {});
        browser.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        browser.setText(messages[0]);

        browser.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                String path = browser.getPath();

                if (path != null) {
                    selectedPath = path ;
                    pathCombo.add(selectedPath);
                    pathCombo.select(pathCombo.getItemCount() - 1);
                    ((ImportProjectWizard)getWizard()).setOutputPath(selectedPath);
                    getWizard().getContainer().updateButtons();
                }
            }
        });

        pathCombo.setEnabled(false);
        browser.setEnabled(false);
        pathLabel.setEnabled(false);

        checkBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (((Button)e.getSource()).getSelection()) {
                    container.setEnabled(true);
                    pathCombo.setEnabled(true);
                    browser.setEnabled(true);
                    pathLabel.setEnabled(true);
                    return;
                }

                container.setEnabled(false);
                pathCombo.setEnabled(false);
                browser.setEnabled(false);
                pathLabel.setEnabled(false);
                selectedPath = null;
                ((ImportProjectWizard)getWizard()).setOutputPath(selectedPath);
            }
        });



        EcEclipseUiUtils.setContextHelp(root, EcHelpContexts.IMP_QSTA_IMP_INFO_FILE);
    }

    public boolean isSkippable() {
        return false;
    }

    public boolean canFlipToNextPage() {
        return false;
    }

    /**
     *  Builds list of libraries specified in the msim.ini file and existing in the specified project
     */
    private void loadLibraries() {
        libraries.clear();

        // Read in any existing libraries specified in the specified msim.ini file
        String iniPath = ((ImportProjectWizard)getWizard()).getSimPath();
        if (iniPath != null) {

            File iniFile = new File(iniPath);
            if (iniFile.isFile()) {
                String[] iniLibraries = EcCoreUtilities.getMSimIniLibraries(iniFile.getPath());
                libraries.addAll(Arrays.asList(iniLibraries));
            }
        }

        project = ((ImportProjectWizard)getWizard()).getCProject();
        String[] projectLibs = EcProjectManager.getProject(project.getProject()).getAllLibraryNamesForProject();

        // Insert the project's libraries before the last library read from the ini file
        int index = 0;
        if (!libraries.isEmpty())
            index = libraries.size() - 1;
        libraries.addAll(index, Arrays.asList(projectLibs));
    }


    /**
     *  Force refresh of the selection page
     */
    public void refresh() {
        loadLibraries();
        populateCombo();
    }

    /**
     *  Populates the libraries combo box with loaded names
     */
    private void populateCombo() {

        if (libraryCombo != null) {
            libraryCombo.removeAll();
            for (@SuppressWarnings("rawtypes") Iterator iterator = libraries.iterator(); iterator.hasNext();) {
                String library = (String) iterator.next();

                libraryCombo.add(library);
            }

            libraryCombo.select(0);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        if (visible)
            libraryCombo.forceFocus();
    }

    private static final String[] messages;

    // Decodes two packed strings with different keys; each chunk after the first is prefixed by its length
    static {
        String[] decoded = new String[8];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int length = packed.length();
        char chunk = '\b';
        int pos = -1;
        while (length > 0) {
            pos++;
            decoded[count++] = decrypt(32, toXorChars(packed.substring(pos, pos + chunk)));
            if ((pos += chunk) >= length) {
                break;
            }
            chunk = packed.charAt(pos);
        }
        packed = "";
        length = packed.length();
        chunk = '\u000f';
        pos = -1;
        while (length > 0) {
            pos++;
            decoded[count++] = decrypt(92, toXorChars(packed.substring(pos, pos + chunk)));
            if ((pos += chunk) >= length) {
                break;
            }
            chunk = packed.charAt(pos);
        }
        messages = decoded;
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] ^= 0x30;
        return c;
    }

    private static String decrypt( int key, char[] bs) {
        for (int i = 0, ix= bs.length; i < ix ;) {
            bs[i] ^= key ^ (
                (i % 7 == 0) ? 0x4c :
                (i % 7 == 1) ? 0x74 :
                (i % 7 == 2) ? 0x0c :
                (i % 7 == 3) ? 0x73 :
                (i % 7 == 4) ? 0x26 :
                (i % 7 == 5) ? 0x55 : 0x30);
            i++;
        }
        return (new String(bs)).intern();
    }
}
