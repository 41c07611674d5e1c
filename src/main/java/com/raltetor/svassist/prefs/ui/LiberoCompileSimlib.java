/*
 * Adds a Compile button under the page's field editors that runs the command built by
 * createCompileCommand. preProcessingActions stores the page and disables the button.
 * postProcessingActions maps the libraries and then enables the button, while
 * postProcessingActionsUpNormal only enables it; both hand their UI work to the display thread.
 * Subclasses may change the vendor and the command through getVendor and createCompileCommand.
 */
package com.raltetor.svassist.prefs.ui;

import com.raltetor.prefs.ui.EcPreferencesPage;
import com.raltetor.svassist.ui.commands.EcExternalToolsBaseCmd;
import com.raltetor.svassist.ui.commands.LiberoCompileSimLibsCmd;
import com.raltetor.svassist.vendor.Vendor;
import com.raltetor.svassist.vendor.VendorPreferences;
import com.raltetor.svassist.vendor.VendorUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;

/**
 * The project settings of compiling the Libero simulation libraries, with a button that compiles
 * them: the compile stores the page first, and maps the libraries it compiled into the project.
 */
public class LiberoCompileSimlib extends EcPreferencesPage {

	private Button compileButton;

	public LiberoCompileSimlib() {
		super(GRID);
	}

	protected Vendor getVendor() {
		return Vendor.Libero;
	}

	/**
	 * @return the command that compiles the libraries, with this page to call back
	 */
	protected EcExternalToolsBaseCmd createCompileCommand() {
		return new LiberoCompileSimLibsCmd(this);
	}

	@Override
	protected void createFieldEditors() {
		super.createFieldEditors();
		compileButton = new Button(getFieldEditorParent(), SWT.PUSH);
		compileButton.setText("Compile");
		compileButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EcExternalToolsBaseCmd.doDoExecute(createCompileCommand());
			}
		});
	}

	/**
	 * Stores the page's values for the compile, and disables the Compile button while it runs.
	 * 
	 * @return whether the compile may run: the page's values are valid
	 */
	public boolean preProcessingActions() {
		// A one-element array lets the anonymous runnable hand back its result, since it can only
		// capture final locals.
		final boolean[] valid = { true };
		// syncExec waits for the UI thread, so the result is set before it is read; with no live
		// button, performOk is not run and the method returns true.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if (compileButton != null && !compileButton.isDisposed()) {
					valid[0] = performOk();
					// The button is disabled only when the values were stored; invalid values
					// leave it enabled so the user can try again.
					compileButton.setEnabled(!valid[0]);
				}
			}
		});
		return valid[0];
	}

	/**
	 * Maps the compiled libraries into the project, once the compile succeeded.
	 */
	public void postProcessingActions() {
		// The project name and the vendor are read on the calling thread, before the runnable is
		// queued.
		final String projectName = getLayer();
		final Vendor vendor = getVendor();
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				VendorUtils.getInstance().mapExternalLibraries(projectName,
						VendorPreferences.overwriteExistingCompMapping(projectName, vendor), vendor);
			}
		});
		// The button is re-enabled after the mapping is queued, so both run later on the UI thread
		// in that order.
		postProcessingActionsUpNormal();
	}

	/**
	 * Enables the Compile button again, once the compile ended.
	 */
	public void postProcessingActionsUpNormal() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (compileButton != null && !compileButton.isDisposed()) {
					compileButton.setEnabled(true);
				}
			}
		});
	}
}
