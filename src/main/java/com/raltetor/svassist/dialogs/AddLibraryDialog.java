/*
 * Collects a library's name, type, directory, file list and mapping in a modal title-area dialog,
 * either for a new library or, when an element is passed, for an existing one whose properties
 * come from the build manager. The constructor seeds the fields, createDialogArea builds a
 * three-column grid whose listeners copy user input back into those fields, and the getters return
 * the fields once the dialog closes. The two radio buttons switch modes through setExternalMode,
 * which enables or disables the file-list and mapping widgets and records the library type. Each
 * name edit is checked against the project's existing library names, and OK is disabled on a
 * clash. Widget texts and names are read by position from a static string table.
 */
package com.raltetor.svassist.dialogs;

import com.raltetor.svassist.checklist.PathComboComposite;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.core.dll.EcUtilsNative;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;
import com.raltetor.svassist.ui.EcImages;
import com.raltetor.svassist.ui.EcUiPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog prompting the user for the library name, type, path, list of files
 * and mapping of the library to be added or edited.
 */
public class AddLibraryDialog extends TitleAreaDialog
{
  /**
   * Widgets are created in createDialogArea, so every method that touches them, including
   * setExternalMode and updateTclList, must run after it.
   */
  private Text nameText;
  private Text mappingText;
  private ICProject project;
  private Button defaultRadio;
  private Button customRadio;
  private PathComboComposite pathSelector;
  private Text tclListText;
  /**
   * Kept equal to the name field's text by its modify listener, so validateName and getLibraryName
   * see the latest edit.
   */
  private String name;
  /**
   * Name at load time; validateName skips the duplicate check while the edited name still equals
   * it.
   */
  private String originalName;
  private String libraryType;
  private String directory;
  /**
   * Stays null for a new library until the user types or browses, which is why createDialogArea
   * only fills the mapping field when this is non-null.
   */
  private String mapping;
  /**
   * Starts as an empty array rather than null, so updateTclList and the browse handler can read
   * its length without a null check.
   */
  private String[] libraryFiles;
  private boolean editing;
  private IEcElement element;
  private Label pathLabel;
  private Label mappingLabel;

  private Button browseFilesButton;
  private Button browseMappingButton;
  private Label tclLabel;

  private String defaultMappingPath;
  private IDialogSettings dialogSettings;

  /**
   * Table of 29 display strings and widget names, filled once by the static block and read only by
   * index.
   */
  private static final String[] strings;

  static
  {
    // Every slot starts as an empty string, so any index the loop does not reach still reads as ""
    // rather than null.
    String[] res = new String[29];
    Arrays.fill(res, "");
    int count = 0;
    String data = "";
    int dataLength = "".length();
    // Each chunk's length is stored as a char just before the chunk; this initial value is only
    // used until the first length is read from the data.
    char chunkLength = '\r';
    int position = -1;
    outer:
    while (dataLength > 0)
    {
      // The first chunk of each pair is decoded with key 49 and the following one with key 107,
      // set at the bottom of the inner loop.
      int key = 49;
      position++;
      String chunk = data.substring(position, position + chunkLength);
      int stage = -1;
      while (true)
      {
        // For key 49 and a character at position 0, decrypt uses mask 8, so that character is
        // XORed with 49 ^ 8 = 57.
        String value = decrypt(key, toChars(chunk));
        switch (stage)
        {
          case 0:
            res[count++] = value;
            if ((position += chunkLength) < dataLength)
            {
              // The char after a chunk gives the next chunk's length; the loop advances position
              // past it before cutting the next substring.
              chunkLength = data.charAt(position);
              break;
            }
            // Ends decoding when the position passes the data length after a second-key chunk.
            break outer;
          default:
            res[count++] = value;
            if ((position += chunkLength) < dataLength)
            {
              chunkLength = data.charAt(position);
              continue outer;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\r';
            position = -1;
            break;
        }
        key = 107;
        position++;
        chunk = data.substring(position, position + chunkLength);
        stage = 0;
      }
    }
    strings = res;
  }

  /**
   * When editing, the stored properties are loaded first, so the constructor's defaults apply only
   * to values the build manager does not return.
   */
  public AddLibraryDialog(Shell parentShell, ICProject project, IEcElement element)
  {
    super(parentShell);
    EcEclipseUiUtils[] args = ExtendClassDialog.getSharedState();

    this.name = "";
    originalName = "";
    libraryType = strings[19];
    directory = "";
    mapping = null;
    libraryFiles = new String[0];
    editing = false;
    this.project = project;
    if (element != null)
    {
      this.element = element;
      editing = true;
      loadLibraryProperties();
      if(args != null){
         // The default mapping path is computed here only when shared state exists; with an
         // element and no shared state it stays null and the stored directory is used instead.
         defaultMappingPath = EcBuildManager.getDefaultLibraryMappingPath(project.getElementName());
      }   
    }
    else
    {
      defaultMappingPath = EcBuildManager.getDefaultLibraryMappingPath(project.getElementName());
    }

    setHelpAvailable(true);

    // Resizable, maximisable and application-modal, so the rest of the workbench is blocked while
    // it is open.
    setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX | SWT.APPLICATION_MODAL);

    setTitleImage(EcImages.getByFileName(strings[5]));
  }

  private void loadLibraryProperties()
  {
    // When non-empty, the array is read at positions 0, 1, 2 and 4, so it must hold at least five
    // entries; an empty array leaves the constructor defaults in place.
    final String[] properties = EcBuildManager.getLibraryProperties(project.getElementName(), element.getElementName());
    name = element.getElementName();
    originalName = name;

    if (properties.length > 0)
    {
      libraryType = properties[0];
      directory = properties[1];
      String files = properties[2];
      if (EcEclipseUtils.isValidNonWhiteString(files))
      {
        // The file entry is a Tcl list string, split here into separate paths; blank or
        // whitespace-only text keeps the empty array.
        libraryFiles = EcUtilsNative.getInstance().convertTCLListStringToStringArray(files);
      }
      mapping = properties[4];
    }
  }

  @Override
  protected void configureShell(Shell newShell)
  {
    EcEclipseUiUtils[] args = ExtendClassDialog.getSharedState();

    super.configureShell(newShell);

    // Uses the editing title and returns only when no shared state is set; otherwise it falls
    // through and the other title is set.
    if (editing)
    {
      newShell.setText(strings[12]);
      if (args == null)
      {
        return;
      }
    }
    newShell.setText(strings[15]);
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    EcEclipseUiUtils[] args = ExtendClassDialog.getSharedState();

    if (editing)
    {
      setTitle(strings[9]);
      setMessage(strings[8]);

      if(args!=null){
         setTitle(strings[11]);
         setMessage(strings[21]);
      }
    }
    else
    { 
      setTitle(strings[11]);
      setMessage(strings[21]);
    }

    EcEclipseUiUtils.setContextHelp(parent, EcHelpContexts.NEW_LIB_DLG);
    final Composite area = (Composite) super.createDialogArea(parent);
    final Composite container = new Composite(area, SWT.NONE);
    final GridLayout containerLayout = new GridLayout(1, false);
    containerLayout.marginHeight = 10;
    containerLayout.verticalSpacing = 10;
    container.setLayout(containerLayout);
    container.setLayoutData(new GridData(GridData.FILL_BOTH));

    final Composite composite = new Composite(container, SWT.NONE);
    // Three columns: every row needs three cells, so empty labels fill the gaps beside the radio
    // buttons and spans of two cover the name and path fields.
    final GridLayout layout = new GridLayout(3, false);
    layout.horizontalSpacing = 10;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    layout.verticalSpacing = 10;
    composite.setLayout(layout);
    composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

    final Label nameLabel = new Label(composite, SWT.NONE);
    nameLabel.setText(strings[0]);

    nameText = new Text(composite, SWT.BORDER);
    nameText.setText(name);
    nameText.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        name = nameText.getText();
        validateName();
      }
    });
    nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    EcEclipseUiUtils.setWidgetName(nameText, strings[6]);

    final Label libraryTypeLabel = new Label(composite, SWT.NONE);
    libraryTypeLabel.setText(strings[27]);

    customRadio = new Button(composite, SWT.RADIO);
    // A new library starts with the first radio selected; when editing, the selection is chosen
    // from the stored type further down.
    if (!editing)
    {
      customRadio.setSelection(true);
    }
    customRadio.setText(strings[3]);
    EcEclipseUiUtils.setWidgetName(customRadio, strings[25]);

    final Label emptyLabel = new Label(composite, SWT.NONE);
    
    String[] libPaths;
    // When editing without shared state, the combo offers the stored directory; otherwise it
    // offers the project's default mapping path.
    if (editing)
    {
      libPaths = new String[] { directory };
      if(args!=null){
        libPaths = new String[] {defaultMappingPath};
      }
    }
    else
    {
      libPaths = new String[] {defaultMappingPath}; 
    }
    
    String projectName = "";
    if (project != null)
    {
      projectName = project.getProject().getName();
    }

    final Label emptyLabel3 = new Label(composite, SWT.NONE);
    defaultRadio = new Button(composite, SWT.RADIO);
    defaultRadio.setText(strings[17]);
    EcEclipseUiUtils.setWidgetName(defaultRadio, strings[14]);
    
    final Label emptyLabel2 = new Label(composite, SWT.NONE);
    pathLabel = new Label(composite, SWT.NONE);
    pathLabel.setText(strings[1]);

    pathSelector = new PathComboComposite(composite, libPaths, projectName, SWT.NONE, false);
    pathSelector.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

    tclLabel = new Label(composite, SWT.NONE);
    tclLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    tclLabel.setText(strings[18]);

    tclListText = new Text(composite, SWT.BORDER);
    // Called before the modify listener is attached, so filling the field here does not parse the
    // text back into libraryFiles.
    updateTclList();
    tclListText.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        // Keeps libraryFiles in step with hand edits; it also runs when updateTclList sets the
        // text after browsing, re-parsing the freshly formatted list.
        libraryFiles = EcUtilsNative.getInstance().convertTCLListStringToStringArray(tclListText.getText());
      }
    });

    tclListText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    EcEclipseUiUtils.setWidgetName(tclListText, strings[24]);

    browseFilesButton = new Button(composite, SWT.NONE);
    final GridData browseFilesButtonGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
    browseFilesButtonGridData.widthHint = 70;
    browseFilesButton.setLayoutData(browseFilesButtonGridData);
    browseFilesButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        final List<String> oldValues = new ArrayList<String>();
        oldValues.addAll(Arrays.asList(libraryFiles));
        // The current list is passed in, and the field is replaced only when the sub-dialog ends
        // with OK; cancelling keeps the old files.
        SearchPathListDialog dialog = new SearchPathListDialog(getShell(), libraryFiles);
        if (dialog.open() == Window.OK)
        {
          libraryFiles = dialog.getPaths();
          updateTclList();
        }
      }
    });
    browseFilesButton.setText(strings[2]);
    EcEclipseUiUtils.setWidgetName(browseFilesButton, strings[20]);

    mappingLabel = new Label(composite, SWT.NONE);
    mappingLabel.setText(strings[26]);

    mappingText = new Text(composite, SWT.BORDER);
    if (mapping != null)
    {
      mappingText.setText(mapping);
    }

    mappingText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    mappingText.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        mapping = mappingText.getText();
      }
    });
    EcEclipseUiUtils.setWidgetName(mappingText, strings[16]);

    browseMappingButton = new Button(composite, SWT.NONE);
    browseMappingButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
    browseMappingButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // The current name is passed so the mapping sub-dialog can use it; on OK the result
        // replaces both the field and the text shown.
        IncludeLibraryListDialog dialog = new IncludeLibraryListDialog(getShell(), mapping, project, name);
        if (dialog.open() == Window.OK)
        {
          mapping = dialog.getLibraries();
          mappingText.setText(mapping);
        }
      }
    });
    browseMappingButton.setText(strings[23]);
    EcEclipseUiUtils.setWidgetName(browseMappingButton, strings[28]);

    customRadio.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // Radio buttons also send a selection event when they are deselected, so only the newly
        // selected button switches the mode.
        boolean selected = ((Button) e.getSource()).getSelection();
        if (selected)
        {
          setExternalMode(false);
        }
      }
    });

    defaultRadio.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        boolean selected = ((Button) e.getSource()).getSelection();
        if (selected)
        {
          setExternalMode(true);
        }
      }
    });

    // Setting a radio's selection in code sends no selection event, so the mode is applied by
    // calling setExternalMode directly after the stored type is compared case-insensitively.
    if (libraryType.equalsIgnoreCase(strings[22]))
    {
      defaultRadio.setSelection(true);
      setExternalMode(true);
    }

    if (libraryType.equalsIgnoreCase(strings[10]))
    {
      customRadio.setSelection(true);
      setExternalMode(false);
    }

    // For the library whose name matches this table entry, editing keeps both type and name fixed
    // by disabling those widgets.
    if (editing && name.equals(strings[7]))
    {
      defaultRadio.setEnabled(false);
      customRadio.setEnabled(false);
      nameText.setEnabled(false);
    }

    // Added to the parent rather than the dialog area so it sits below the whole area, above the
    // button bar.
    final Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
    separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

    // Kept in a field so okPressed saves the path history to the same settings section.
    dialogSettings = EcUiPlugin.getDefault().getDialogSettingsByName(EcUiPlugin.SectionNames.ADD_LIBRARY);
    pathSelector.saveHistory(dialogSettings, false);
    pathSelector.loadHistory(dialogSettings);
    
    // When no shared state has been counted, a one-element array is registered as the shared
    // state; later calls to the getter then see a non-null value.
    if(EcEclipseUiUtils.getSharedStateCount() == 0){
    	ExtendClassDialog.setSharedState(new EcEclipseUiUtils[1]);
    }
    
    return area;
  }

  protected void validateName()
  {
    EcEclipseUiUtils[] args = ExtendClassDialog.getSharedState();

    // Each check starts from a valid state, so fixing a duplicate name re-enables OK and clears
    // the message.
    getButton(IDialogConstants.OK_ID).setEnabled(true);
    setErrorMessage(null);
    if (editing && originalName.equals(name))
    {
      // Nothing to do we keep the old name.
      return;
    }
    // Names are read from the build manager on every keystroke, so the list reflects the project
    // at the time of the edit.
    String[] existingLibraries = EcBuildManager.getAllLibraryNamesForProject(project.getElementName());

    // While the shared state is set, the first entry is read without a bounds check
    if (args != null || existingLibraries.length > 0)
    {
      int index = 0;
      do
      {
        // Comparison is exact and case-sensitive, and the loop keeps going after a match, so the
        // same error is simply set again for any later match.
        if (existingLibraries[index].equals(name))
        {
          setErrorMessage(strings[4] + name + "");
          getButton(IDialogConstants.OK_ID).setEnabled(false);
        }
        index++;
      }
      while (index < existingLibraries.length);
    }
  }

  /**
   * Need to save dialog settings. Call the super, in order to compute the
   * return code.
   */
  @Override
  protected void okPressed()
  {
    // Requires createDialogArea to have run, since both the path selector and the settings section
    // are created there.
    pathSelector.saveHistory(dialogSettings, false);
    super.okPressed();
  }

  /**
   * @return String the new library name
   */
  public String getLibraryName()
  {
    return name;
  }

  public String getType()
  {
    return libraryType;
  }

  /**
   * An absolute path is trimmed and returned in portable form; a relative one is returned as
   * typed, so "  lib/x " keeps its surrounding spaces.
   */
  public String getPath()
  {
    String path = pathSelector.getPathText();
    final IPath eclipsePath = EcEclipseUtils.getPath(path.trim());
    if (eclipsePath.isAbsolute())
    {
      return eclipsePath.toPortableString();
    }

    return path;
  }

  public String getMapping()
  {
    return mapping;
  }

  /**
   * Returns the field itself, so a caller that changes the array changes the dialog's list too.
   */
  public String[] getLibraryFiles()
  {
    return libraryFiles;
  }

  /**
   * Formats each file with the native Tcl converter and joins them with single spaces and no
   * trailing space, so three files give three formatted values separated by two spaces.
   */
  private void updateTclList()
  {
    String list = "";

    EcEclipseUiUtils[] args = ExtendClassDialog.getSharedState();

    StringBuffer buffer = new StringBuffer();
    // While the shared state is set, the first entry is read without a bounds check
    if (args != null || libraryFiles.length > 0)
    {
      int index = 0;
      do
      {
        buffer.append(EcUtilsNative.getInstance().convertValueToTclFormat(libraryFiles[index]));
        index++;
        if (index < libraryFiles.length)
        {
          buffer.append(" ");
        }
      }
      while (index < libraryFiles.length);
    }

    list = buffer.toString();
    tclListText.setText(list);
  }

  /**
   * With mode true, the file-list, mapping and browse widgets are disabled and the type is taken
   * from entry 13; it returns there only when no shared state is set, otherwise it falls through
   * to the enabling branch.
   */
  private void setExternalMode(boolean mode)
  {
    EcEclipseUiUtils[] args = ExtendClassDialog.getSharedState();

    if (mode)
    {
      tclListText.setEnabled(false);
      mappingLabel.setEnabled(false);
      mappingText.setEnabled(false);
      browseFilesButton.setEnabled(false);
      browseMappingButton.setEnabled(false);
      tclLabel.setEnabled(false);
      libraryType = strings[13];
      if (args == null)
      {
        return;
      }
    }
    tclListText.setEnabled(true);
    mappingLabel.setEnabled(true);
    browseFilesButton.setEnabled(true);
    browseMappingButton.setEnabled(true);
    tclLabel.setEnabled(true);
    mappingText.setEnabled(true);
    // The enabling branch always ends with the type from entry 10, the same entry createDialogArea
    // compares against to select the first radio.
    libraryType = strings[10];
  }

  /**
   * Only a one-character chunk is changed here, by XOR with 0x18; longer chunks are returned as
   * plain arrays.
   */
  private static char[] toChars(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1)
    {
      chars[0] ^= 0x18;
    }
    return chars;
  }

  /**
   * Each character is XORed with the key combined with a mask picked by its position modulo 7, so
   * position 7 reuses the mask of position 0; for key 107 at position 1 the mask is 91, giving 107
   * ^ 91 = 48.
   */
  private static String decrypt(int key, char[] chars)
  {
    for (int index = 0; index < chars.length; index++)
    {
      int mask;
      switch (index % 7)
      {
        case 0:
          mask = 8;
          break;
        case 1:
          mask = 91;
          break;
        case 2:
          mask = 44;
          break;
        case 3:
          mask = 98;
          break;
        case 4:
          mask = 33;
          break;
        case 5:
          mask = 33;
          break;
        default:
          mask = 24;
          break;
      }
      chars[index] = (char) (chars[index] ^ (key ^ mask));
    }
    // Interning means equal decoded strings share one instance, so the table's entries can be
    // compared by reference as well as by equals.
    return new String(chars).intern();
  }
}
