/*
 * Variant of PageHost with no parts list, whose arguments area shows the wizard's template model
 * and, in start, writes the edited values back into that model.
 */
package com.raltetor.svassist.fileimport;

/**
 * The first page of a template: the template's own arguments.
 */
public class ProgressPage extends PageHost {

	@Override
	public void createControl(org.eclipse.swt.widgets.Composite parent) {
		super.createControl(parent);
		// Needs super.createControl first, since that is what creates the arguments area.
		arguments.showTemplate(((LibraryImportWizard) getWizard()).getModel());
	}

	@Override
	protected TclObject[] getParts() {
		// Null suppresses the parts list, so the arguments area takes the full width.
		return null;
	}

	/**
	 * Hands the page's arguments to the template.
	 */
	public void start() {
		TclObject model = ((LibraryImportWizard) getWizard()).getModel();
		// The prefix pair, single value and table values are all written into the same model
		// object.
		model.setPair(arguments.splitPrefix());
		model.setOption(arguments.getValue());
		model.setOptions(arguments.getTableValues());
	}
}
