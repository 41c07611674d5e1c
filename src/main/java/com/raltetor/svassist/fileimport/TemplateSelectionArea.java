/*
 * Shows the project's templates in a filterable tree: DesignNode objects are branches and
 * TclObject templates are leaves. Selecting an element tells the page which template is chosen and
 * whether it may go on; double-clicking a template advances at once. The path of the last selected
 * template is kept in the dialog settings and selected again on the next build, so
 * applyDialogSettings must run before createContents.
 */
package com.raltetor.svassist.fileimport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.wizards.IWizardCategory;
import org.eclipse.ui.wizards.IWizardDescriptor;

/**
 * The tree of the templates of the wizard's project, with a filter on their
 * names. Selecting a template lets the page go on to its arguments; opening one
 * goes on at once.
 */
class TemplateSelectionArea {

	private static final String SELECTED_TEMPLATE_KEY = "TemplateSelectionArea.selected";

	private final TemplateSelectionPage page;
	private FilteredTree tree;
	private ILabelProvider labelProvider;
	private IDialogSettings settings;

	TemplateSelectionArea(TemplateSelectionPage page, IWizardCategory category, IWizardDescriptor[] wizards,
			boolean showAllWizards) {
		this.page = page;
	}

	/**
	 * Takes the settings the last selected template is kept in.
	 */
	void applyDialogSettings(IDialogSettings dialogSettings) {
		settings = dialogSettings;
	}

	Control createContents(Composite parent) {
		// Assumes the page sits in a NewProjectWizard; the hierarchy is built from that project's
		// name.
		ICProject project = ((NewProjectWizard) page.getWizard()).getProject();
		final TclHierarchy hierarchy = new TclHierarchy(project.getProject().getName());
		tree = new FilteredTree(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER, new TemplateFilter(), true, true);
		TreeViewer viewer = tree.getViewer();
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return hierarchy.getTopLevel().toArray();
			}

			// Only DesignNode objects have children: their own children first, then their
			// branches.
			public Object[] getChildren(Object parent) {
				if (!(parent instanceof DesignNode))
					return new Object[0];
				List<Object> children = new ArrayList<Object>(Arrays.asList(((DesignNode) parent).getChildren()));
				children.addAll(Arrays.asList(((DesignNode) parent).getBranches()));
				return children.toArray();
			}

			public Object getParent(Object element) {
				return element instanceof DesignNode ? ((DesignNode) element).getParent() : ((TclObject) element).getParent();
			}

			public boolean hasChildren(Object element) {
				// Derived from getChildren, so a node with neither children nor branches shows no
				// expander.
				return getChildren(element).length > 0;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		labelProvider = NodeLabelProvider.createLabelProvider();
		viewer.setLabelProvider(labelProvider);
		viewer.setComparator(NodeComparator.INSTANCE);
		viewer.setInput(hierarchy);
		// Every selection change goes through select, including one made in code.
		viewer.addSelectionChangedListener(event -> select(((IStructuredSelection) event.getSelection()).getFirstElement()));
		viewer.addDoubleClickListener(event -> {
			// Double-clicking a folder node does nothing; only a template advances the page.
			if (((IStructuredSelection) event.getSelection()).getFirstElement() instanceof TclObject)
				page.advancePage();
		});
		// With no settings or no saved path, nothing is preselected.
		String last = settings == null ? null : settings.get(SELECTED_TEMPLATE_KEY);
		for (TclObject template : hierarchy.getLeaves()) {
			if (template.getPath().equals(last))
				viewer.setSelection(new StructuredSelection(template), true);
		}
		return tree;
	}

	private void select(Object element) {
		// A DesignNode or an empty selection clears the template and disables Next.
		TclObject template = element instanceof TclObject ? (TclObject) element : null;
		page.setSelectedTemplate(template);
		page.setFlipEnabled(template != null);
		// Only a real template is saved, so clicking a folder keeps the last saved path.
		if (template != null && settings != null)
			settings.put(SELECTED_TEMPLATE_KEY, template.getPath());
		page.getWizard().getContainer().updateButtons();
	}

	Control getFocusControl() {
		return tree.getFilterControl();
	}

	/**
	 * Frees the labels of the tree.
	 */
	void release() {
		// Null until createContents has run.
		if (labelProvider != null)
			labelProvider.dispose();
	}
}
