/*
 * Wizard page that pairs a checkbox list of a template's parts with a TemplateArgumentsComposite
 * for their arguments. The list is built only when getParts returns entries; it then becomes the
 * model of the arguments area. show copies the check states back to the wizard's entries.
 * Subclasses override getParts to drop the list.
 */
package com.raltetor.svassist.fileimport;

import com.raltetor.svassist.checklist2.CheckboxListComposite;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The page of a template's parts: the list of the parts it creates, each
 * checked to be created, beside the arguments of the part selected.
 */
public class PageHost extends WizardPage {

	protected TemplateArgumentsComposite arguments;
	private CheckboxListComposite parts;

	public PageHost() {
		super("PageHost");
		setTitle("Template");
		setDescription("Set the arguments of the template's parts.");
	}

	public void createControl(Composite parent) {
		Composite root = new Composite(parent, SWT.NONE);
		root.setLayout(new GridLayout(2, false));
		setControl(root);
		// Read before any child widget is built, because whether entries exist decides the layout.
		TclObject[] entries = getParts();
		if (entries != null && entries.length > 0) {
			parts = new CheckboxListComposite(root, SWT.NONE, entries);
			parts.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		}
		arguments = new TemplateArgumentsComposite(this, root, SWT.NONE);
		// Without a parts list, the arguments area spans both grid columns.
		arguments.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, parts == null ? 2 : 1, 1));
		if (parts != null) {
			// The model is linked before reset, so the initial state goes to the arguments area.
			parts.setModel(arguments);
			parts.reset();
		}
	}

	/**
	 * @return the parts the page lists, none outside a template's wizard.
	 */
	protected TclObject[] getParts() {
		// Entries come only from a LibraryImportWizard; any other wizard gives null and no list.
		return getWizard() instanceof LibraryImportWizard ? ((LibraryImportWizard) getWizard()).entries : null;
	}

	/**
	 * Hands the arguments of the parts to the template: the checked parts are
	 * created, the others are not.
	 */
	public void show() {
		if (parts == null)
			return;
		// Pending state is applied before the checked items are read.
		parts.applyState();
		java.util.List<TclObject> checked = java.util.Arrays.asList(parts.getCheckedItems());
		// Every entry is enabled or disabled by whether it is checked, so unchecked entries are
		// switched off explicitly.
		for (TclObject entry : ((LibraryImportWizard) getWizard()).entries)
			entry.setEnabled(checked.contains(entry));
	}
}
