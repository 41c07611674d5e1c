package com.raltetor.svassist.checklist;

import com.raltetor.svassist.cmdapi.BundleStrings;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.core.model.EcVirtualFolder;
import com.raltetor.svassist.core.project.EcVirtualFoldersManager;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.vfolder.paths.SourcePathResolver;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.internal.corext.util.Strings;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A reusable composite for editing a file, folder, or virtual folder name
 * and the folder's intended location.<br/>
 * 
 */
public class ResourceNameComposite extends Composite {

	/** Labels */
	private Label nameLabel;
	private Label typeLabel;
	private Label folderLabel;

	/** Text fields */
	private Text nameText;
	/** The container -- virtual folder or project where the file is placed.*/
	private Object container;
	/** The folder path taken from the folder field. */
	private String folderPath;
	private String fileName;
	/** Combo of valid extensions for the files */
	private Combo extensionCombo;
	private String extension;
	private Combo folderCombo;
	private String folderName;
	/** The label showing a preview of what the full path name is. */
	private CLabel pathLabel;
	/** Browse button */
	private Button browseButton;

	/** The width of the labels */
	private int labelWidth;
	private static final String LAST_NAME_KEY;
	private static final String SETTINGS_PREFIX;
	public static final String EXTENSION_KEY;
	private String[] items;
	private boolean browseEnabled = false;
	/** The current context of folders and files -- used to retrieve context-specific characteristics*/
	private SourcePathResolver model;
	/** The resource type. */
	private EcEclipseUtils.ResourceTypes resourceType = EcEclipseUtils.ResourceTypes.FILE;
	/** True when the model has no project. */
	private boolean readOnly = false;
	private static final String RECENT_FOLDERS_KEY;
	/** The list of recently used paths. */
	private static List<String> recentItems = new ArrayList<String>();
	private String errorMessage = null;
	private PathComboComposite folderField;
	/** For setting errors to the dialog */
	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	/** The current project. */
	private ICProject project;
	private static int[] flags;
	private static final String[] messageTable;
	static {
		String decodedString = "";
		String[] decodedStringArray = new String[25];
		Arrays.fill(decodedStringArray, "");
		boolean last = false;
		int counter = 0;
		int end = "".length();
		char chunkLength = '\r';
		setFlags(null);
		int pos = -1;
		// two length-prefixed blobs are decoded one after the other
		while (end > 0) {
			String line = decodedString.substring(++pos, pos + chunkLength);
			decodedStringArray[counter++] = decodeString(126, toCharKey(line));
			if ((pos += chunkLength) < end) {
				chunkLength = decodedString.charAt(pos);
				continue;
			}
			if (last)
				break;
			last = true;
			decodedString = "";
			end = "".length();
			chunkLength = '6';
			pos = -1;
		}
		messageTable = decodedStringArray;
		EXTENSION_KEY = messageTable[15];
		SETTINGS_PREFIX = messageTable[13];
		RECENT_FOLDERS_KEY = messageTable[2];
		LAST_NAME_KEY = messageTable[24];
	}
	/**
	 * For the construction of the composite with the given parameters.
	 * 
	 * @param parent parent component
	 * @param style style
	 * @param items the file extensions offered in the extension combo
	 * @param extension the initially selected extension
	 * @param labelWidth the label width, or -1 to compute it
	 * @param browseEnabled enable IResource browsing
	 * @param model the folder and project context
	 */
	public ResourceNameComposite(Composite parent, int style, String[] items, String extension, int labelWidth,
			boolean browseEnabled, SourcePathResolver model) {
		super(parent, style);
		this.labelWidth = labelWidth;
		this.browseEnabled = browseEnabled;
		this.container = model.getVirtualFolder();
		if (container == null)
			container = model.getProject();
		this.folderPath = "";
		this.extension = extension;
		this.model = model;
		if (model.getProject() == null) { 
			readOnly = true;
		}
		buildLayout(model.getProject(), container, items, extension);
		addListeners();
		project = model.getProject(); 
	}
	
	private void addListeners() {
		extensionCombo.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				validate();
			}
		});
		folderField.addModifyListener(new ModifyListener() {
		
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
		folderField.addPathListener(messageTable[20], new PropertyChangeListener () {

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				validate();
			}
		});
		browseButton.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
						if (((BrowseButton) browseButton).getValue() != null)
						updateFromButton((BrowseButton) browseButton);
			}
		});
		folderCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateFolderFromCombo();
			}
			
		});
		nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
	}
	private void buildLayout(ICProject project, Object container, String[] items, String extension) {
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;

		setLayout(layout);
		nameLabel = new Label(this, SWT.NONE);
		GridData labelData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		labelData.widthHint = labelWidth;
		nameLabel.setLayoutData(labelData);
		nameLabel.setText(BundleStrings.getMessage(messageTable[6]));
		EcEclipseUiUtils.setWidgetName(nameLabel, messageTable[21]); 
		nameText = new Text(this, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1,1));
		EcEclipseUiUtils.setWidgetName(nameText, messageTable[19]);
		extensionCombo = new Combo(this, SWT.READ_ONLY);
		if (items != null) {
			extensionCombo.setItems(items);
			extensionCombo.select(indexOfExtension(extension));
		}
		GridData extData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1,1);
		extData.widthHint = 40;
		extensionCombo.setLayoutData(extData);
		// add the option to specify no extension if it's not already included
		if (indexOfExtension(messageTable[12]) == -1) {
			extensionCombo.add(messageTable[12]);
		}
		EcEclipseUiUtils.setWidgetName(extensionCombo, messageTable[9]);
		if (labelWidth == -1)
			labelWidth = EcEclipseUiUtils.computeLabelWidthFromString(this.getShell(), messageTable[7]);
		String prefix = "";
		if (project != null) {
			prefix = project.getProject().getName();
		}
		this.items = model.getIncludePaths();
		folderField = new PathComboComposite(this,  this.items, prefix, labelWidth, false);
		folderField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		typeLabel = new Label(this, SWT.NONE);
		typeLabel.setText(BundleStrings.getMessage(messageTable[11]));
		EcEclipseUiUtils.setWidgetName(typeLabel, messageTable[5]);
		pathLabel = new CLabel(this, SWT.NONE);
		pathLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		pathLabel.setText("");
		folderLabel = new Label(this, SWT.NONE);
		folderLabel.setText(BundleStrings.getMessage(messageTable[23]));
		EcEclipseUiUtils.setWidgetName(folderLabel, messageTable[10]);	
		
		folderCombo = new Combo(this, SWT.READ_ONLY);
		folderCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		String[] paths = model.getVfPathNames();
		folderCombo.setItems(paths);
		if (paths != null && paths.length != 0)
			folderName = paths[0];
		if (readOnly)  {
			browseButton = new Button(this, SWT.PUSH);
			browseButton.setText(messageTable[8]);
		} else {
			browseButton = PathWidgetFactory.create(this, container, project, browseEnabled);
			folderCombo.select(0);
		}
		EcEclipseUiUtils.setWidgetName(pathLabel, messageTable[16]);
		EcEclipseUiUtils.setWidgetName(folderCombo, messageTable[1]);
		EcEclipseUiUtils.setWidgetName(browseButton, messageTable[18]);
		GridData buttonData = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
		buttonData.widthHint = 70;
		browseButton.setLayoutData(buttonData);
		if (readOnly) {
			browseButton.setEnabled(false);
			folderLabel.setEnabled(false);
			folderCombo.setEnabled(false);
		}
		
	}
	
	private void updateFromButton(BrowseButton button) {
		container = button.getValue();
		selectFolder(container);
	}

	/**
	 * For selecting the intended folder.
	 * 
	 * @param folder model object
	 */
	public void selectFolder(Object folder) {
		String fullPath = null;
		if (folder instanceof EcVirtualFolder)
			fullPath = EcEclipseUiUtils.createVFPathName(EcVirtualFoldersManager.getFullPathtoFolder(folder));
		else if (folder instanceof IProject)
			fullPath = ((IProject) folder).getName();
		if (fullPath != null) {
			this.folderName = fullPath;
			if (folderCombo.indexOf(fullPath) == -1)
				folderCombo.add(fullPath);
			folderCombo.select(folderCombo.indexOf(fullPath));
		}

	}


	/** Validates the content of this composite */
	private void validate() {
		fileName = nameText.getText();
		if (fileName.indexOf('.') > -1) {
			int index = indexOfExtension(messageTable[12]);
			extensionCombo.select(index);
			extensionCombo.setEnabled(false);
		} else {
			if (nameText.getEnabled()) 
				extensionCombo.setEnabled(true);
		}
		extension = getExtension();
		// Update file path based on user choices
		folderPath = folderField.getValue();
		pathLabel.setText(EcEclipseUiUtils.evaluateFullFilePath(fileName, this.extension, getFolderPath()));



		if (nameText.getEnabled() && fileName.trim().equals("")) {
			setError(messageTable[14]);
		}
		else if (nameText.getEnabled() && !EcEclipseUtils.validateName(fileName, resourceType).trim().equals("")) {
			setError(EcEclipseUtils.validateName(fileName, resourceType));
		}
		
		else if (folderPath.trim().isEmpty()) {
			setError(messageTable[22]);
		}
		else {
			setError(null);
		}
	}
	private void updateFolderFromCombo() {
		folderName  =folderCombo.getItem(folderCombo.getSelectionIndex());
	}
	
	/**
	 * Retrieves the intended file extension.
	 * 
	 * @return the extension
	 */
	public String getExtension() {
		if (!extensionCombo.getText().equals(messageTable[12]))
			return extensionCombo.getText();
		return "";
	}
	private int indexOfExtension(String ext) {
		

		for (int i =  0 ; i< extensionCombo.getItemCount(); i++) {
			
			if (extensionCombo.getItem(i).toString().equals(ext) || extensionCombo.getItem(i).toString().equals(""+ ext))
				return i;
			
		}
		return -1;
	}
	/**
	 * Retrieves the intended folder model object.
	 * 
	 * @return the folder
	 */
	public Object getFolder() {
		
		if (folderName == null || folderName.length() == 0)
			return container;
		String [] folderSplit = folderName.split("");
		if (folderSplit == null || folderSplit.length == 0)
			return container;
		container =EcVirtualFoldersManager.getVirtualFolder(folderSplit[0], folderSplit);
		return container;	
		
	}
	/**
	 * Retrieves the folder path.
	 * 
	 * @return the folder path
	 */
	public String getFolderPath() {
		return this.folderPath;
	}
	/**
	 * 
	 * @return the file name given by the user.
	 */
	public String getFileName() {
		return nameText.getText();
	}
	/**
	 * 
	 * @return true if the file name is not null
	 */
	public boolean hasFileName() {
		if (getFileName() != null)
			return true;
		return false;
	}
	/**
	 * 
	 * @return the message set via the <code>setError</code> method
	 */
	public String getError() {
		return errorMessage;
	}
	/** 
	 * For firing error notifications to the Page.
	 * 
	 * @param error the error to set
	 */
	private void setError(String error) {
		String old = this.errorMessage;
		this.errorMessage = error;
		changeSupport.firePropertyChange(messageTable[17], old, this.errorMessage);
	}
	/**
	 * For registering for specific events.
	 * 
	 * @param property the event
	 * @param listener the listener
	 */
	public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(property, listener);
	}
	/**
	 * Sets the filename.
	 * 
	 * @param fileName the file name.
	 */
	public void setFileName(String fileName) {
		nameText.setText(fileName);
	}
	/**
	 * For setting the resource type of the file.
	 * 
	 * @param type
	 */
	public void setResourceType(EcEclipseUtils.ResourceTypes type) {
		this.resourceType = type;
	}
	/**
	 * Sets the full file name. The composite splits it into the
	 * file name and the extension.
	 * 
	 * @param fullName the full name.
	 */
	public void setFullName(String fullName) {
		if (fullName.lastIndexOf('.') == -1) {
			setFileName(fullName);
			selectExtension(messageTable[12]);
			return;
		}
		String extension = fullName.substring(fullName.lastIndexOf('.'));
		String file = fullName.substring(0, fullName.lastIndexOf('.'));
		setFileName(file);
		selectExtension(extension);
	}
	
	/** @param ext file extension */
	private void selectExtension(String ext){
		int index;
		if ((index = indexOfExtension(ext)) == -1) {
			extensionCombo.add(ext);
			extensionCombo.select(extensionCombo.getItemCount() - 1);
		} else
			extensionCombo.select(index);
	}
	/**
	 * Sets the path to the folder.
	 * 
	 * @param path the path to the folder/file.
	 */
	public void setFolderPath(String path) {
		this.folderField.setPathText(path);
	}
	/**
	 * For adding a listener for name field.
	 * 
	 * @param listener the listener
	 */
	public void addModifyListener(ModifyListener listener) {
		nameText.addModifyListener(listener);
	}
	/**
	 * For adding key listener to the name field
	 * 
	 * @param listener the key listener
	 */
	public void addKeyListener(KeyListener listener) {
		nameText.addKeyListener(listener);
	}
	/**
	 * For adding listener to the folder field.
	 * 
	 * @param listener the change listener
	 */
	public void addFolderModifyListener(ModifyListener listener) {
		folderField.addModifyListener(listener);
	}
	/**
	 * 
	 * @return the file name with its extension
	 */
	public String getFullPath() {
		return fileName + extension;
	}
	/**
	 * 
	 * @return the width of the folder label
	 */
	public int getFolderLabelWidth() {
		return folderLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x;
	}
	/**
	 * 
	 * @return the width of the extension combo
	 */
	public int getExtensionWidth() {
		return extensionCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x;
	}
	/** 
	 * For saving the currently selected folders as a list.
	 * 
	 * @param settings the settings
	 */
	public void saveFolderSettings(IDialogSettings settings) {
		folderField.saveHistory(settings, true);
		
	}
	/**
	 * For loading any saved folders from the previous dialog session.
	 * 
	 * @param settings the settings
	 */
	public void loadFolderSettings(IDialogSettings settings) {
		folderField.loadHistory(settings);
	}
	/**
	 * For saving the last selected extension.
	 * @param pluginSettings
	 */
	public void saveExtension(IDialogSettings pluginSettings) {
		String text = extensionCombo.getText();
		if (!text.equals(messageTable[4]))
			pluginSettings.put(messageTable[3], text);
	}
	/**
	 * For loading the previously used extension.
	 * @param pluginSettings
	 */
	public void loadExtension(IDialogSettings pluginSettings) {
		String settings = pluginSettings.get(LAST_NAME_KEY);
		if (settings != null && !settings.trim().equals(""))
			extensionCombo.select(indexOfExtension(settings));
		extension = extensionCombo.getText();
	}
	/**For saving the currently selected folders as a list. */
	public void saveRecentFolders(IDialogSettings pluginSettings) {
		String[] recentFolders = pluginSettings.getArray(RECENT_FOLDERS_KEY);
		String folder = Strings.concatenate(EcVirtualFoldersManager.getFullPathtoFolder(getFolder()), "");
		List<String> items = new ArrayList<String>();
		items.add(folder);
		if (recentFolders != null) {
			for (String string : recentFolders) {
				if (!items.contains(string))
					items.add(string);
				if (items.size() > 5)
					break;
			}
		}
		if (items.size() <= 0) return;
		recentFolders = items.toArray((new String[0]));
		pluginSettings.put(RECENT_FOLDERS_KEY, recentFolders);
	}
	public void loadRecentFolders(IDialogSettings pluginSettings) {
		String[] recentFolders = pluginSettings.getArray(messageTable[0]);
		if (recentFolders != null && recentFolders.length != 0) {
			String[] paths = model.getVfPathNames();
			for (String string : recentFolders){
				if (paths == null || paths.length == 0)
					folderCombo.add(string);
				else if (!Arrays.asList(paths).contains(string))
					folderCombo.add(string);
				
			}
		}
	}
	
	public String getFolderText() {
		return folderCombo.getText();
	}
	
	
	/** 
	 * The enablement of this composite.
	 * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		nameText.setEnabled(enabled);
		extensionCombo.setEnabled(enabled);
	
		pathLabel.setEnabled(enabled);
		setFolderEnabled(enabled);
		folderField.setEnabled(enabled);
		typeLabel.setEnabled(enabled);
		nameLabel.setEnabled(enabled);
	}
	public void setNameEnabled(boolean enabled) {
		
		nameText.setEnabled(enabled);
		extensionCombo.setEnabled(enabled);
		typeLabel.setEnabled(enabled);
		nameLabel.setEnabled(enabled);
		
	}
	public void setFolderEnabled(boolean enabled) {
		
		browseButton.setEnabled(enabled);
		folderLabel.setEnabled(enabled);
		folderCombo.setEnabled(enabled);
	}
	
	public static void setFlags(int [] flags) {
		ResourceNameComposite.flags=flags;
	}

	public static int[] getFlags() {
		return flags;
	}

	private static char[] toCharKey(String c) {
		 char[] ch = c.toCharArray();
		  if(ch.length==1) {
			   ch[0] ^= 6;
		  }
		  return ch;		
	}

	private static String decodeString(int key,char[] c){
		int toubleKey=3+3;
      for(int i=0;i<c.length;i++){
       switch(i%7){
        case 0:
         c[i]=(char)(c[i]^(key^51));
         break;
        case 1:
         c[i]=(char)(c[i]^(key^57));
         break;
        case 2:
         c[i]=(char)(c[i]^(key^96));
         break;
        case 3:
         c[i]=(char)(c[i]^(key^78));
         break;
        case 4:
         c[i]=(char)(c[i]^(key^49));
         break;
        case 5:
         c[i]=(char)(c[i]^(key^53));
         break;
        default:
         c[i]=(char)(c[i]^(key^toubleKey));
         break;
		
		
      }
     }
        return new String(c).intern();
	}
}
