/*
 * A filtered selection dialog over the design elements of one type. fillContentProvider walks each
 * open project's design tree through the native model, depth first, and offers every element whose
 * type equals the dialog's type. The pattern filter matches on the element name, and the list is
 * sorted by name ignoring case. Labels append the project name when the element has one, and the
 * dialog's history is kept in its own section of the plugin's dialog settings.
 */
package com.raltetor.svassist.internal.ui.dialogs;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.EcUiPlugin;

import java.util.Comparator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;

/**
 * Lets the user pick a design element of one kind (a module, a class, ...)
 * among those of the open projects, by a name pattern.
 */
public class ElementSelectionDialog extends FilteredItemsSelectionDialog {

	/**
	 * Name of the section that keeps this dialog's remembered history apart from that of other
	 * dialogs.
	 */
	private static final String SETTINGS_SECTION = "ElementSelectionDialog";

	private final EcElementType type;

	public ElementSelectionDialog(Shell shell, EcElementType type, String title) {
		super(shell);
		this.type = type;
		setTitle(title);
		LabelProvider labels = new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (!(element instanceof IEcElement))
					return super.getText(element);
				IEcElement ecElement = (IEcElement) element;
				// Example: an element "top" in project "soc" shows as "top - soc"; without a C
				// project it shows as just "top".
				return ecElement.getCProject() == null ? ecElement.getElementName()
						: ecElement.getElementName() + " - " + ecElement.getCProject().getElementName();
			}
		};
		setListLabelProvider(labels);
		setDetailsLabelProvider(labels);
	}

	@Override
	protected Control createExtendedContentArea(Composite parent) {
		// Returning null leaves the dialog without an extra content area.
		return null;
	}

	@Override
	protected IDialogSettings getDialogSettings() {
		IDialogSettings settings = EcUiPlugin.getDefault().getDialogSettings();
		IDialogSettings section = settings.getSection(SETTINGS_SECTION);
		// The section is created on first use, so later opens reuse it.
		return section != null ? section : settings.addNewSection(SETTINGS_SECTION);
	}

	@Override
	protected IStatus validateItem(Object item) {
		// Every item is accepted as a result.
		return Status.OK_STATUS;
	}

	@Override
	protected ItemsFilter createFilter() {
		return new ItemsFilter() {
			@Override
			public boolean matchItem(Object item) {
				// Items are all IEcElement, since addElements adds nothing else; the pattern is
				// tested on the bare name, not on the label with the project.
				return matches(((IEcElement) item).getElementName());
			}

			@Override
			public boolean isConsistentItem(Object item) {
				// Every item counts as still valid.
				return true;
			}
		};
	}

	@Override
	protected Comparator<Object> getItemsComparator() {
		return new Comparator<Object>() {
			public int compare(Object first, Object second) {
				// Case is ignored, so "Alu" and "alu_ctrl" sort as if both were lower case.
				return getElementName(first).compareToIgnoreCase(getElementName(second));
			}
		};
	}

	/**
	 * Adds the elements of the dialog's kind found in the design trees of the open projects.
	 */
	@Override
	protected void fillContentProvider(AbstractContentProvider contentProvider, ItemsFilter itemsFilter,
			IProgressMonitor progressMonitor) throws CoreException {
		String[] projects = EcProjectManager.getAllOpenProjects();
		// One unit of work per project, so the monitor advances each time a project's tree has
		// been walked.
		progressMonitor.beginTask("", projects.length);
		for (String project : projects) {
			for (Object child : EcModelNative.getInstance().getProjectEcChildren(null, project))
				addElements(child, contentProvider, itemsFilter);
			progressMonitor.worked(1);
		}
		progressMonitor.done();
	}

	private void addElements(Object element, AbstractContentProvider contentProvider, ItemsFilter itemsFilter) {
		if (!(element instanceof IEcElement))
			return;
		IEcElement ecElement = (IEcElement) element;
		// Matching elements are added but still searched, so elements of the same type nested
		// inside one another are all found.
		if (ecElement.getType() == type)
			contentProvider.add(ecElement, itemsFilter);
		// A tree-node reference of 0 ends the descent at this element.
		if (ecElement.getRefTreeNode() == 0)
			return;
		for (Object child : EcModelNative.getInstance().getElementEcChildren(null, ecElement.getRefTreeNode(), false))
			addElements(child, contentProvider, itemsFilter);
	}

	@Override
	public String getElementName(Object item) {
		return ((IEcElement) item).getElementName();
	}
}
