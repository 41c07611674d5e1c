/*
 * A dialog with a single-selection tree whose roots are the open projects, whose children are the
 * projects' virtual folders, and whose lower levels are the subfolders of those folders. The
 * selection given to the constructor is revealed and selected when the area is built. On OK, the
 * tree's first selected element replaces it, so getSelection returns the initial target when
 * nothing was selected or the dialog was cancelled.
 */
package com.raltetor.svassist.internal.ui.dialogs;

import com.raltetor.svassist.core.model.IEcVirtualFolder;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.project.EcVirtualFoldersManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks where files are added: an open project or one of its virtual folders.
 */
public class SoftImportDialog extends Dialog {

	private final ICProject project;
	/**
	 * Starts as the initial selection and is replaced only on OK with something selected.
	 */
	private Object selection;
	private TreeViewer viewer;

	/**
	 * @param project the project whose target is chosen first
	 * @param initialSelection the target selected when the dialog opens
	 */
	public SoftImportDialog(Shell shell, ICProject project, Object initialSelection) {
		super(shell);
		this.project = project;
		this.selection = initialSelection;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Add Files To");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		new Label(area, SWT.NONE).setText("Select the project or virtual folder the files are added to:");
		viewer = new TreeViewer(area, SWT.SINGLE | SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 400;
		data.heightHint = 300;
		viewer.getTree().setLayoutData(data);
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				List<Object> projects = new ArrayList<Object>();
				// Open projects are listed by name and looked up as CDT projects; names with no
				// CDT project are not shown.
				for (String name : EcProjectManager.getAllOpenProjects()) {
					ICProject openProject = EcProjectManager.getCProject(name);
					if (openProject != null)
						projects.add(openProject);
				}
				return projects.toArray();
			}

			public Object[] getChildren(Object parent) {
				if (parent instanceof ICProject)
					return EcVirtualFoldersManager.getVirtualFolders(((ICProject) parent).getElementName()).toArray();
				return ((IEcVirtualFolder) parent).getFolderOnly().toArray();
			}

			public Object getParent(Object element) {
				// Every node in the tree is an ICElement, so its CDT parent serves as its tree
				// parent.
				return ((ICElement) element).getParent();
			}

			public boolean hasChildren(Object element) {
				// hasChildren queries the children again, so each expand check costs a lookup, and
				// a node with no subfolders shows no expand arrow.
				return getChildren(element).length > 0;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Both projects and virtual folders are CDT elements, so the label is the element
				// name.
				return ((ICElement) element).getElementName();
			}
		});
		// the model holds the projects: an input that is one of the elements would be shown as its own child
		viewer.setInput(CoreModel.getDefault().getCModel());
		if (selection != null) {
			// Level 0 expands only the ancestors of the initial selection, making it visible
			// without opening it; setSelection with reveal true then scrolls to it.
			viewer.expandToLevel(selection, 0);
			viewer.setSelection(new StructuredSelection(selection), true);
		}
		return area;
	}

	@Override
	protected void okPressed() {
		// An empty tree selection keeps the earlier one instead of clearing it.
		Object chosen = viewer.getStructuredSelection().getFirstElement();
		if (chosen != null)
			selection = chosen;
		super.okPressed();
	}

	/**
	 * @return the chosen project or virtual folder.
	 */
	public Object getSelection() {
		return selection;
	}
}
