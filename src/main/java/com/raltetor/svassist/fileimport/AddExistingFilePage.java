package com.raltetor.svassist.fileimport;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.jni.EcProjectNativeImpl;
import com.raltetor.svassist.core.model.EcVirtualFolder;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.project.EcVirtualFoldersManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.checklist.PathComboComposite;
import com.raltetor.svassist.vfolder.paths.SourcePathResolver;
import com.raltetor.svassist.ui.EcDirectoryDialog;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;
import com.raltetor.svassist.ui.cdt.NewEcProjectWizard;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.FileSystemElement;
import org.eclipse.ui.internal.wizards.datatransfer.DataTransferMessages;
import org.eclipse.ui.internal.wizards.datatransfer.MinimizedFileSystemElement;
import org.eclipse.ui.internal.wizards.datatransfer.WizardFileSystemResourceImportPage1;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.wizards.datatransfer.FileSystemStructureProvider;

public class AddExistingFilePage extends WizardFileSystemResourceImportPage1 {

	/*
	 * The Wizard this page belongs to
	 */
	private Wizard wizard;

	private static final String lookupKey;

	private static final String lookupKeyAlt;

	/*
	 * The project to import the files into
	 */
	private IProject project;

	/*
	 * The File types combo
	 */
	private Combo typeCombo;

	/*
	 * Whether the page should skip the validation checks
	 */
	private final boolean skipChecks;

	/*
	 * The key used to look up the file types for this page
	 */
	private String fileTypesKey;

	/*
	 * The filetypes to use for this page
	 */
	private Object[] fileTypes;

	/*
	 * The Current selected filetypes
	 */
	private final List<String> typeFilters = new ArrayList<String>();

	private EcVirtualFolder virtualFolder;

	/*
	 * A Map of all files to import The keys is the rooted import location The
	 * values are the elements list
	 */
	private Map<File, List<String>> folderMap;

	/*
	 * Whether or not the user has selected folders communicate with the finish
	 * method
	 */
	private boolean hasCheckedFolders = false;

	/*
	 * The Shared source path selector used for the value in the source path
	 * field
	 */
	private PathComboComposite sourceSelector;

	private boolean selectionResetting = false;

	public AddExistingFilePage(Wizard wiz, IWorkbench workbench,
			IStructuredSelection selection, boolean skip, String typesKey,
			String projectName) {

		super(stringTable[4], workbench, selection);
		this.wizard = wiz;
		this.fileTypesKey = typesKey;
		this.fileTypes = EcProjectNativeImpl.getInstance()
				.getOpenDialogFileTypes(typesKey, projectName);
		this.skipChecks = skip;
		setTitle(stringTable[12]);

		setMessage(stringTable[10]);

		Object element = selection.getFirstElement();
		if (element instanceof EcVirtualFolder) {
			virtualFolder = (EcVirtualFolder) element;
		}
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public void setSourcePath(String path) {
		super.setSourceName(path);
	}

	public IProject getTargetProject() {
		return project;
	}

	public EcVirtualFolder getVirtualFolder() {
		return virtualFolder;
	}

	public Map<File, List<String>> getCheckedFiles() {
		return folderMap;
	}

	@Override
	public void createControl(final Composite parent) {
		initializeDialogUnits(parent);

		// top level group
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
				| GridData.HORIZONTAL_ALIGN_FILL));
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		composite.setFont(parent.getFont());

		// Forces the OK button to never be selected on enter.
		getShell().setDefaultButton(null);

		createSourceGroup(composite);
		createOptionsGroup(composite);
		restoreWidgetValues();
		updateWidgetEnablements();
		setErrorMessage(null); // should not initially have error message
		setControl(composite);
		showErrorHint();

		EcEclipseUiUtils.setContextHelp(composite,
				EcHelpContexts.ADD_EXIST_FILE_DLG);
	}

	private void showErrorHint() {
		if (getErrorMessage() != null) {
			setMessage(stringTable[0]);
		}
	}

	@Override
	protected void enableButtonGroup(boolean enable) {
	}

	@Override
	protected void createSourceGroup(Composite parent) {

		// group of controls for specifying source resources
		createSourceSelector(parent);
		createTypeGroup(parent);
		createFileSelectionGroup(parent);

		sourceNameField.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				updateWidgetEnablements();
			}

			public void focusGained(FocusEvent e) {
				// This ensures pressing enter in the text field selects a file,
				// otherwise this resolves to OK.
				getShell().setDefaultButton(null);
			}
		});
		sourceNameField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// This ensures pressing enter in the text field selects a file,
				// otherwise this resolves to OK.
				getShell().setDefaultButton(null);
				int keyCode = e.keyCode;
				if (keyCode == SWT.CR || keyCode == SWT.KEYPAD_CR) {
					// Make the text field trigger the resetSelection()
					// as will
					// happen on button select
					resetSelection();

				}
			}
		});

		sourceNameField.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Make the text field trigger the resetSelection() as
				// will happen on button select
				resetSelection();
			}
		});

		sourceSelector.addPathListener(stringTable[11],
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent event) {
						setSourceName(sourceSelector.getSelectedPath());
						resetSelection();
					}
				});
	}

	private void createSourceSelector(Composite parent) {
		String projectName = null;
		String[] paths = null;

		String installLocation = EcCoreUtilities.getInstallationLocation();
		paths = new String[] { installLocation };
		if (project != null) {
			projectName = project.getProject().getName();
			ICProject cProject = EcProjectManager.getCProject(projectName);
			SourcePathResolver pathResolver = new SourcePathResolver(
					virtualFolder, cProject, "");
			paths = pathResolver.getIncludePaths();
		}

		sourceSelector = new PathComboComposite(parent, paths, projectName, -1, false);
		sourceSelector.setListening(false);
		sourceSelector.setLabelText(stringTable[5]);
		sourceSelector.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));

		sourceNameField = sourceSelector.getComboControl();
		if (sourceNameField.indexOf(installLocation) < 0) {
			sourceNameField.add(installLocation);
		}
	}

	private String normalizeDirectory(String directory) {
		String dir = directory.trim();
		IPath path = new Path(dir);
		if (path.getDevice() != null && (path.segmentCount() == 0)) {
			path = path.addTrailingSeparator();
		} else {
			path = path.removeTrailingSeparator();
		}

		return path.toOSString();
	}

	@Override
	protected void handleSourceBrowseButtonPressed() {
		String defaultSelection = sourceNameField.getText();
		final EcDirectoryDialog dialog = new EcDirectoryDialog(
				sourceNameField.getShell());
		dialog.setText(DataTransferMessages.FileImport_selectSourceTitle);
		dialog.setMessage(DataTransferMessages.FileImport_selectSource);
		dialog.setFilterPath(normalizeDirectory(defaultSelection));
		String selectedDirectory = dialog.open();
		if (selectedDirectory == null) {
			return;
		}

		setErrorMessage(null);
		setSourceName(selectedDirectory);
		this.selectionGroup.setFocus();
	}

	@Override
	protected boolean importResources(List selectedResources) {
		EcProjectManager.getProject(this.project);

		ImportOperation importOperation = new ImportOperation(this,
				selectedResources);

		try {
			getContainer().run(false, true, importOperation);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			displayErrorDialog(e.getTargetException());
			return false;
		}
		IStatus status = importOperation.getStatus();
		if (!status.isOK()) {
			ErrorDialog.openError(getContainer().getShell(),
					DataTransferMessages.FileImport_importProblems, null, // no special message
					status);
			return false;
		}

		return true;
	}

	@Override
	protected void createOptionsGroup(Composite parent) {
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			if (wizard instanceof NewEcProjectWizard) {
				String projectName = ((NewEcProjectWizard) wizard)
						.getProjectName();
				fileTypes = EcProjectNativeImpl.getInstance()
						.getOpenDialogFileTypes(fileTypesKey, projectName);
			}
			typeCombo.removeAll();
			for (Object fileType : fileTypes) {
				typeCombo.add(((String[]) fileType)[0] + stringTable[14]
						+ ((String[]) fileType)[1] + "");
			}

			typeCombo.setText(((String[]) fileTypes[0])[0]);
			typeCombo.select(0);
		}
		applyTypeFilter();

		// ensure the source field is updated from the selector when the
		// wizard opens
		sourceSelector.updateValueFromText();
		this.setSourcePath(sourceSelector.getValue());

		super.setVisible(visible);
	}

	private void createTypeGroup(Composite parent) {
		// Filter label
		Label label = new Label(parent, SWT.NONE);
		label.setText(stringTable[17]);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING
				| GridData.VERTICAL_ALIGN_FILL));
		label.setSize(label.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		label.setFont(parent.getFont());

		// file type combo
		typeCombo = new Combo(parent, SWT.NONE);
		typeCombo.setLayoutData(new GridLayout());
		typeCombo.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
				| GridData.HORIZONTAL_ALIGN_FILL));
		typeCombo.setSize(typeCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		typeCombo.setFont(parent.getFont());

		for (Object fileType : fileTypes) {
			typeCombo.add(((String[]) fileType)[0] + stringTable[7]
					+ ((String[]) fileType)[1] + "");
		}

		typeCombo.setText(((String[]) fileTypes[0])[0]);

		// Track edits typed into the combo
		typeCombo.addModifyListener(new ModifyListener() {

			private static final String filterKey = decodeFilterKey(72,
					toFilterKeyChars(""));

			public void modifyText(ModifyEvent ev) {
				typeCombo.getText();
				typeFilters.add(filterKey);
			}

			private static char[] toFilterKeyChars(String text) {
				char[] chars = text.toCharArray();
				if (chars.length == 1) {
					chars[0] ^= 0x3f;
				}
				return chars;
			}

			private static String decodeFilterKey(int key, char[] chars) {
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 90;
						break;
					case 1:
						mask = 30;
						break;
					case 2:
						mask = 96;
						break;
					case 3:
						mask = 87;
						break;
					case 4:
						mask = 54;
						break;
					case 5:
						mask = 9;
						break;
					default:
						mask = 63;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				return new String(chars).intern();
			}

		});

		// Re-apply the type filter when a file type is chosen
		typeCombo.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent arg0) {
				applyTypeFilter();
			}

			public void widgetSelected(SelectionEvent arg0) {
				applyTypeFilter();
			}
		});

		typeCombo.select(0);
		// The selection listener is not invoked from the above (even though the
		// value changes),
		// so force it to be invoked here
		Listener[] listeners = typeCombo.getListeners(SWT.Selection);
		for (Listener listener : listeners) {
			((SelectionListener) ((TypedListener) listener).getEventListener())
					.widgetDefaultSelected(null);
		}
	}

	/**
	 * Sets the filter used by the file selector
	 */
	public void applyTypeFilter() {
		if (typeCombo.getSelectionIndex() < 0) {
			String typesStr = typeCombo.getText();
			String typeSeparator = stringTable[6];
			String listSeparator = stringTable[1];
			typesStr = typesStr.replaceAll(typeSeparator, " ");
			typesStr = typesStr.replaceAll(listSeparator, " ");
			selectedTypes = new ArrayList<String>();
			typeFilters.clear();
			for (String type : typesStr.split(" ")) {
				if (!type.startsWith("")) {
					continue;
				} else {
					if (type.equals("")) {
						continue;
					}
					typeFilters.add(type);
					selectedTypes.add("" + type);
				}
			}
		} else {
			String types = ((String[]) fileTypes[typeCombo.getSelectionIndex()])[1];
			StringTokenizer toks = new StringTokenizer(types, " ");
			selectedTypes = new ArrayList<String>();
			typeFilters.clear();
			overwriteAll = false;

			while (toks.hasMoreTokens()) {
				String type = toks.nextToken();
				// Skip blank extensions
				if (!type.equals("")) {
					typeFilters.add(type);
					selectedTypes.add("" + type);
				}
			}
		}

		if (selectionGroup != null) {
			// Fire a selectionChanged event on the control.
			// To, for example, cause the contents of the file selector to go
			// blank
			Table table = getResourceTable();
			if (table != null) {
				fireSelectionChanged(new SelectionChangedEvent(
						new ISelectionProvider() {

							public void removeSelectionChangedListener(
									ISelectionChangedListener listener) {
							}

							public void setSelection(ISelection selection) {
							}

							public void addSelectionChangedListener(
									ISelectionChangedListener listener) {
							}

							public ISelection getSelection() {
								return null;
							}
						}, new IStructuredSelection() {

							public boolean isEmpty() {
								return true;
							}

							@SuppressWarnings("unchecked")
							public List toList() {
								return null;
							}

							public Object[] toArray() {
								return null;
							}

							public int size() {
								return 0;
							}

							@SuppressWarnings("unchecked")
							public Iterator iterator() {
								return null;
							}

							public Object getFirstElement() {
								return null;
							}
						}));

				// Then force the TreeItem to fire an event.
				// To try to invoke a "selectionChanged", this to attempt ensure
				// the
				// "Select all" and "Deselect all" button maintain their
				// correct state
				for (Control cntrl : table.getParent().getChildren()) {
					if (cntrl instanceof Tree) {
						Tree tree = (Tree) cntrl;
						if (tree.getSelection().length > 0) {
							Listener[] listeners = tree.getListeners(SWT.Selection);
							for (Listener listener : listeners) {
								Event event = new Event();
								event.widget = tree;
								event.type = SWT.Selection;
								event.item = tree.getSelection()[0];
								listener.handleEvent(event);
							}
						}
					}
				}
			}
		}

		// update the page state
		if (hasCheckedFolders) {
			this.determinePageCompletion();
		}
	}

	@Override
	protected boolean validateOptionsGroup() {
		return true;
	}

	@Override
	protected boolean determinePageCompletion() {
		if (skipChecks) {
			return true;
		}

		List<File> checked = new ArrayList<File>();
		boolean complete = true;

		setErrorMessage(null);
		if (getSelectedFiles().isEmpty()) {

			// user has not selected anything for import
			// check to see if user has checked folders
			for (Control cntrl : getResourceTable().getParent().getChildren()) {
				if (cntrl instanceof Tree) {
					Tree tree = (Tree) cntrl;
					Map<File, List<String>> map = buildFolderMap(tree);

					checked.addAll(map.keySet());
				}
			}

			if (!checked.isEmpty()) {
				hasCheckedFolders = true;
			}

			complete = false;
			if (hasCheckedFolders) {
				setErrorMessage(stringTable[15]);
			}
		} else {
			complete = true;
			hasCheckedFolders = true;
		}
		showErrorHint();
		return complete;
	}

	protected boolean sourceConflictsWithDestination(IPath sourcePath) {
		return false;
	}

	/**
	 * Returns whether the specified source is valid.
	 */
	protected boolean ensureSourceIsValid() {
		if (skipChecks) {
			return true;
		}

		boolean valid = true;
		if (new File(sourceSelector.getValue()).isDirectory()) {
			valid = true;
		} else {
			setErrorMessage(DataTransferMessages.FileImport_invalidSource);
			valid = false;
		}

		if (valid) {
			EcProject ecProject = EcProjectManager.getProject(project);

			// get the selected File objects
			for (Object object : getSelectedResources()) {
				Object fileObject = ((FileSystemElement) object)
						.getFileSystemObject();
				if (fileObject instanceof File) {

					String path = ((File) fileObject).getAbsolutePath();
					IResource resource = ecProject.getFileResource(path);
					boolean locationExists = EcProjectNative.getInstance()
							.isProjectContainsFileLocation(ecProject.getName(),
									path);
					if (resource != null && locationExists) {
						try {
							setMessage(stringTable[8],
									IMessageProvider.WARNING);
							if (overwriteAll) {
								EcLog.warn(stringTable[3]
										+ ((File) fileObject).getCanonicalPath()
										+ stringTable[2]);
							}
						} catch (IOException e) {
							EcLog.exception(e);
						}
					}
				}
			}
		}

		return valid;
	}

	private boolean overwriteAll = false;

	@Override
	public boolean finish() {
		if (skipChecks && getSelectedResources().size() == 0) {
			return true;
		} else {
			for (Control cntrl : getResourceTable().getParent().getChildren()) {
				if (cntrl instanceof Tree) {
					Tree tree = (Tree) cntrl;
					folderMap = buildFolderMap(tree);
				}
			}
			overwriteAll = true;
			return super.finish();
		}
	}

	private static final String[] stringTable;

	static {
		String[] strings = new String[20];
		Arrays.fill(strings, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '$';
		int pos = -1;
		outer: while (packedLength > 0) {
			int key = 89;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int part = -1;
			while (true) {
				String decoded = decodeString(key, toKeyChars(chunk));
				switch (part) {
				case 0:
					strings[count++] = decoded;
					if ((pos += chunkLength) < packedLength) {
						chunkLength = packed.charAt(pos);
						break;
					}
					break outer;
				default:
					strings[count++] = decoded;
					if ((pos += chunkLength) < packedLength) {
						chunkLength = packed.charAt(pos);
						continue outer;
					}
					// switch over to the second packed string
					packed = "";
					packedLength = "".length();
					chunkLength = ')';
					pos = -1;
					break;
				}
				key = 17;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				part = 0;
			}
		}
		stringTable = strings;
		lookupKey = stringTable[16];
		lookupKeyAlt = stringTable[18];
	}

	@Override
	protected void restoreWidgetValues() {
		sourceSelector.loadHistory(getDialogSettings());
	}

	private void initHook() {
	}

	protected File getSourceDirectory() {
		File retval = null;
		String sourcePath = sourceSelector.getValue();
		if (sourcePath != null) {
			retval = new File(sourcePath);
		}
		return retval;
	}

	protected void saveWidgetValues() {
		sourceSelector.saveHistory(getDialogSettings(), true);
	}

	private class ImportOperation extends WorkspaceModifyOperation {
		private final AddExistingFilePage outerPage;
		private final EcProject project;
		private final List<File> files;

		/*
		 * A Map of files to import The keys is the rooted import location The
		 * values are the elements leading to that location
		 */
		private Map<File, List<String>> folderMap;

		private String[] virtualFolderPath;

		private static final String pluginId = decodePluginId(97,
				toPluginIdChars(""));

		/*
		 * Creates a new instance
		 */
		protected ImportOperation(AddExistingFilePage page, List<File> files) {
			outerPage = page;
			this.project = EcProjectManager.getProject(outerPage
					.getTargetProject());
			// Remove project files from the list.
			filterProjectFiles(files);
			this.files = new ArrayList<File>(files);

			folderMap = outerPage.getCheckedFiles();
			if (virtualFolder == null) {
				virtualFolderPath = new String[0];
				return;
			}
			virtualFolderPath = EcVirtualFoldersManager
					.getFullPathtoFolder(outerPage.getVirtualFolder());
		}

		/*
		 * Filter the import list of any project files.
		 */
		private void filterProjectFiles(List<File> files) {
			List<File> fileList = new ArrayList<File>();

			for (File file : files) {
				String filename = file.getAbsolutePath();
				if (EcProjectNative.getInstance().isProjectContainsFileLocation(
						project.getName(), filename)) {
					fileList.add(file);
				}
			}
			for (File file : fileList) {
				files.remove(file);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.ui.actions.WorkspaceModifyOperation#execute(org.eclipse.core.runtime.IProgressMonitor)
		 */

		@Override
		protected void execute(IProgressMonitor monitor)
				throws CoreException, InvocationTargetException,
				InterruptedException {

			project.addFilesAndFolders(files, folderMap, monitor);
		}

		/*
		 * Answer the status of the receiver.
		 * 
		 * @return IStatus
		 */
		protected IStatus getStatus() {
			IStatus status = new Status(IStatus.OK, pluginId, "");
			return status;
		}

		private static char[] toPluginIdChars(String text) {
			char[] chars = text.toCharArray();
			if (chars.length == 1) {
				chars[0] ^= 0x30;
			}
			return chars;
		}

		private static String decodePluginId(int key, char[] chars) {
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 85;
					break;
				case 1:
					mask = 82;
					break;
				case 2:
					mask = 40;
					break;
				case 3:
					mask = 37;
					break;
				case 4:
					mask = 23;
					break;
				case 5:
					mask = 35;
					break;
				default:
					mask = 48;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			return new String(chars).intern();
		}
	}

	@Override
	protected ITreeContentProvider getFileProvider() {
		return new WorkbenchContentProvider() {
			@Override
			public Object[] getChildren(Object element) {
				if (element instanceof MinimizedFileSystemElement) {
					MinimizedFileSystemElement elm = (MinimizedFileSystemElement) element;
					FileSystemStructureProvider fileSystemStructureProvider = FileSystemStructureProvider.INSTANCE;
					Object[] fileObjects = elm.getFiles(
							fileSystemStructureProvider)
							.getChildren(elm);

					List<MinimizedFileSystemElement> filteredFiles = new ArrayList<MinimizedFileSystemElement>();

					for (Object obj : fileObjects) {
						MinimizedFileSystemElement element2 = (MinimizedFileSystemElement) obj;

						if (!typeFilters.isEmpty()) {
							if (typeFilters.contains("" + element2.getFileNameExtension())) {
								filteredFiles.add(element2);
							}
						} else {
							filteredFiles.add(element2);
						}
					}

					return filteredFiles.toArray(new Object[0]);
				} else {
					return new Object[0];
				}
			}
		};
	}

	private List<File> getSelectedFiles() {
		List<?> selected = getSelectedResources();
		List<File> files = new ArrayList<File>(selected.size());
		for (Object object : selected) {
			if (object instanceof FileSystemElement) {
				Object fileObject = ((FileSystemElement) object)
						.getFileSystemObject();
				if (fileObject instanceof File) {
					files.add((File) fileObject);
				}
			}
		}
		return files;
	}

	/*
	 * For the given tree establish all of the file to folder mappings needed
	 */
	private Map<File, List<String>> buildFolderMap(Tree tree) {
		Map<File, List<String>> map = new HashMap<File, List<String>>();
		List<File> checkedFiles = getSelectedFiles();

		boolean isChecked = false;
		for (TreeItem treeItem : tree.getItems()) {
			if (treeItem.getChecked() && !treeItem.getGrayed()) {
				isChecked = true;
				break;
			}
		}

		for (TreeItem treeItem : tree.getItems()) {
			List<String> path = new ArrayList<String>();

			if (getVirtualFolder() != null) {
				path.addAll(Arrays
						.asList(EcVirtualFoldersManager
								.getFullPathtoFolder(getVirtualFolder())));
			} else {
				path.add(project.getName());
			}

			Map<File, List<String>> aTree = new HashMap<File, List<String>>();
			collectCheckedFiles(treeItem, path, isChecked, checkedFiles, aTree);
			map.putAll(aTree);
		}

		return map;
	}

	/*
	 * Collects the checked files in the tree and stores them into the provided
	 * map
	 * 
	 * @param treeItem The tree item to process
	 * 
	 * @param path The rooted import path for that item
	 * 
	 * @param selectChildren A flag used to mark the parent folder as selected
	 * 
	 * @param checkedFiles The file set selected in the file chooser section
	 * 
	 * @param out resulting file -> path list
	 */
	private void collectCheckedFiles(TreeItem treeItem, List<String> path,
			boolean selectChildren, List<File> checkedFiles, Map<File, List<String>> out) {
		File fileObject = null;
		final Object data = treeItem.getData();
		if (data instanceof FileSystemElement) {
			Object fileObj = ((FileSystemElement) data).getFileSystemObject();
			if (fileObj != null && fileObj instanceof File) {
				fileObject = (File) fileObj;
			}
		}

		if (fileObject == null) {
			return;
		}

		// get the files in the folder that were selected (maybe few or all)
		File[] fileList = fileObject.listFiles(new FileFilter() {

			public boolean accept(File file) {
				if (!file.isDirectory() && checkedFiles.contains(file)) {
					return true;
				}
				return false;
			};
		});

		if (treeItem.getChecked()) {

			// copy so that adding to not interfere with other children
			List<String> localPath = new ArrayList<String>(path);
			if (!treeItem.getGrayed()) {
				// This folder is completely checked - add it with all of its
				// sub folders
				addFolderMapping(fileObject, out, path, true);
				return;
			}
			// folder is grayed
			if (selectChildren) {
				addFolderMapping(fileObject, out, path, false);

				localPath.add(treeItem.getText());
			} else if (fileList.length > 0) {
				// some files were selected in grayed folder
				for (File file : fileList) {
					addFolderMapping(file, out, path, false);
				}
			}
			// establish if this tree items has any selected children
			// this information needs to be passed down the recursion.

			boolean selectChild = false;
			for (TreeItem treeChild : treeItem.getItems()) {
				if (treeChild.getChecked() && !treeChild.getGrayed()) {
					selectChild = true;
					break;
				}
			}

			// continue recursing down the branches
			for (TreeItem treeChild : treeItem.getItems()) {
				collectCheckedFiles(treeChild, localPath, selectChild, checkedFiles, out);
			}
		}

	}

	/*
	 * Stores a single to path element mapping filePath is the key location
	 * where the import should descend from
	 * 
	 * @param fileObject
	 * 
	 * @param map the storage map
	 * 
	 * @param path the list of containing elements to store mapped to file
	 * 
	 * @param recursive whether to descend into the sub folders
	 */
	private void addFolderMapping(File fileObject, Map<File, List<String>> map, List<String> path,
			boolean recursive) {
		List<String> localPath = new ArrayList<String>(path);
		File mapFileObject = fileObject;

		if (getVirtualFolder() != null) {
			String[] vFolderPath = EcVirtualFoldersManager
					.getFullPathtoFolder(getVirtualFolder());
			// get the Vfolder containing the current file
			String[] mappedVFPath = EcProjectNative.getInstance()
					.getVFolderMappedToPath(project.getName(),
							fileObject.getAbsolutePath());

			// if fileObject is top level on vfolder change path otherwise
			// leave as is
			if (Arrays.asList(vFolderPath).equals(Arrays.asList(mappedVFPath))) {
				localPath = new ArrayList<String>(Arrays.asList(vFolderPath));
			}
		}

		if (fileObject.isDirectory()) {
			// add the actual folder name to key
			localPath.add(fileObject.getName());
		} else {
			// map using the parent to ensure that this file is displayed only
			// for the current folder
			mapFileObject = fileObject.getParentFile();
		}

		// copy is needed in order to not effect other nodes
		map.put(mapFileObject, new ArrayList<String>(localPath));

		if (!recursive) {
			return;
		}

		if (fileObject.isDirectory()) {

			File[] subDirectories = fileObject.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					if (pathname.isDirectory()) {
						return true;
					}
					return false;
				}
			});

			for (File file : subDirectories) {
				addFolderMapping(file, map, localPath, recursive);
			}
		}
	}

	@Override
	protected IPath getPathFromText(Text t) {
		return new Path(sourceSelector.getValue());
	}

	@Override
	public void setPageComplete(boolean complete) {
		// ensure the OK button is not the default
		super.setPageComplete(complete);
		getShell().setDefaultButton(null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.internal.wizards.datatransfer.WizardFileSystemResourceImportPage1
	 * #resetSelection()
	 */

	/*
	 * Guarded against re-entry while the selection is being reset.
	 */
	@Override
	protected void resetSelection() {

		if (!selectionResetting) {
			selectionResetting = true;

			try {
				Method method = this.getClass().getSuperclass()
						.getDeclaredMethod(stringTable[13]);
				method.setAccessible(true);

				method.invoke(this);
			}

			catch (SecurityException e) {
				EcLog.exception(e);
			}

			catch (IllegalArgumentException e) {
				EcLog.exception(e);
			}

			catch (IllegalAccessException e) {
				EcLog.exception(e);
			}

			catch (InvocationTargetException e) {
				EcLog.exception(e);
			}

			catch (NoSuchMethodException e) {
				EcLog.exception(e);
			}

			finally {
				selectionResetting = false;
			}

			super.resetSelection();
			updateWidgetEnablements();
		}
	}

	private Table getResourceTable() {
		try {

			Class<?> localClass = selectionGroup.getClass();
			Field field = localClass.getDeclaredField(stringTable[19]);
			field.setAccessible(true);
			CheckboxTableViewer tv = ((CheckboxTableViewer) field
					.get(selectionGroup));
			return tv.getTable();
		} catch (Exception ex) {
			EcLog.error(ex.getMessage());
			ex.printStackTrace();
		}
		return null;
	}

	private void fireSelectionChanged(SelectionChangedEvent event) {
		try {

			Class<?> localClass = selectionGroup.getClass();
			Field field = localClass.getDeclaredField(stringTable[9]);
			field.setAccessible(true);
			ISelectionChangedListener listener = (ISelectionChangedListener) field
					.get(selectionGroup);
			listener.selectionChanged(event);
		} catch (Exception ex) {
			EcLog.error(ex.getMessage());
			ex.printStackTrace();
		}
	}

	private static java.lang.Exception wrapException(
			java.lang.Exception exception) {
		return exception;
	}

	private static char[] toKeyChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x56;
		}
		return chars;
	}

	private static String decodeString(int key, char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 121;
				break;
			case 1:
				mask = 83;
				break;
			case 2:
				mask = 21;
				break;
			case 3:
				mask = 40;
				break;
			case 4:
				mask = 5;
				break;
			case 5:
				mask = 123;
				break;
			default:
				mask = 86;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

}
