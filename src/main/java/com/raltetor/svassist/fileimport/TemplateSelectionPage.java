/*
 * Opens a template wizard with a page listing templates in a TemplateSelectionArea. Once a
 * template is selected, the page builds a LibraryImportWizard for it, and that wizard's starting
 * page becomes this page's next page. Callers set the selected template, the flip flag and the
 * finish flag. advancePage then either moves on or runs the wizard's finish and closes the dialog.
 * Texts come from a static table indexed by Txt.
 */
package com.raltetor.svassist.fileimport;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.internal.dialogs.WorkbenchWizardSelectionPage;
import org.eclipse.ui.wizards.IWizardCategory;
import org.eclipse.ui.wizards.IWizardDescriptor;

class TemplateSelectionPage extends WorkbenchWizardSelectionPage {

	private boolean showAllWizards;
	private IWizardDescriptor[] wizards;
	private IWizardCategory category;
	private TemplateSelectionArea contentArea;
	/**
	 * Matters only in advancePage, and only when flipping is not enabled.
	 */
	private boolean finishRequested = false;
	private boolean flipEnabled = false;
	private TclObject selectedTemplate;
	public void setSelectedTemplate(TclObject selectedTemplate) {
		this.selectedTemplate = selectedTemplate;
	}

	public TemplateSelectionPage(IWorkbench workbench,
			IStructuredSelection selection, IWizardCategory category,
			IWizardDescriptor[] wizards, boolean showAllWizards,
			ICProject project, ICElement element) {
		super(texts[Txt.PAGE_NAME], workbench, selection, null,
				texts[Txt.TRIGGER_POINT_ID]);
		setTitle(texts[Txt.TITLE]);
		this.category = category;
		this.wizards = wizards;
		this.showAllWizards = showAllWizards;
		this.project = project;
		this.element = element;
	}
	private ICElement element;
	private LibraryImportWizard pageSequence;
	private ICProject project;
	private TclObject lastTemplate;

	public void advancePage() {
		// This first showPage runs regardless of the flag; the next one repeats it only when
		// flipping is enabled.
		this.getContainer().showPage(getNextPage());
		if (canFlipToNextPage()) {
			getContainer().showPage(getNextPage());
		} else if (isFinishRequested()) {
			// The dialog closes only if performFinish returns true. The cast requires the
			// container to be a WizardDialog.
			if(getWizard().performFinish()){
				((WizardDialog) this.getContainer()).close();
				return;
			}
		}
	}

	public IWizardPage getNextPage(){
		// With no selected template there is no next page.
		if(selectedTemplate == null)
			return null;
		// Compares by identity, so reselecting the same object reuses the existing pages and any
		// data entered in them. A different object builds a new page sequence.
		if(pageSequence == null || lastTemplate != selectedTemplate){
			pageSequence = new LibraryImportWizard(project, element, selectedTemplate);
			pageSequence.addPages();
			lastTemplate = selectedTemplate;
		}
		return pageSequence.getStartingPage();		
	}

	/*
	 * (non-Javadoc) Method declared on IDialogPage.
	 */
	public void createControl(Composite parent) {

		IDialogSettings dialogSettings = getDialogSettings();
		contentArea = new TemplateSelectionArea(this, category, wizards,
				showAllWizards);
		contentArea.applyDialogSettings(dialogSettings);

		Control control = contentArea.createContents(parent);

		// Fixes the shell size at 700 by 650 each time the control is created.
		getShell().setSize(new Point(700, 650));

		setControl(control);
	}

	// Cleanup.
	protected void releaseContent() {
		// Requires createControl to have run first, because contentArea is null before that.
		contentArea.release();
	}

	/**
	 * Depends only on the flip flag, not on whether getNextPage would return a page.
	 */
	public boolean canFlipToNextPage() {
		if (flipEnabled)
			return true;
		return false;
	}

	public void setFlipEnabled(boolean flip) {
		flipEnabled = flip;
	}

	public void setFinishRequested(boolean finishRequested) {
		this.finishRequested = finishRequested;
	}

	public boolean isFinishRequested() {
		return finishRequested;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Forces focus each time the page becomes visible. This requires createControl to have
		// built contentArea.
		if (visible)
			contentArea.getFocusControl().forceFocus();
	}


private static final String[] texts;
private static char[] xorChars( String xorString) {
	  char[] xorChars = (xorString).toCharArray();
	  if (xorChars.length==1){
	    xorChars[0] = (char)(xorChars[0] ^ 88);
	  }
	  return xorChars;
	}
private static String decodeString( int xorKey, char[] xorChars) {
	  int len = xorChars.length;
	  for ( int i = 0; i<len; i++) {
	    int mask;
	    switch (i % 7) {
	    case 0:
	      mask = 98;
	      break;
	    case 1:
	      mask = 1;
	      break;
	    case 2:
	      mask = 4;
	      break;
	    case 3:
	      mask = 26;
	      break;
	    case 4:
	      mask = 22;
	      break;
	    case 5:
	      mask = 110;
	      break;
	    default:
	      mask = 88;
	      break;
	    }
	    xorChars[i] = (char) (xorChars[i] ^ (xorKey ^ mask));
	  }
	  return new String(xorChars).intern();
	}
// Decodes the length-prefixed text table.
static {
	String[] prebakedTexts = new String[3];
	java.util.Arrays.fill(prebakedTexts, "");
	int initIndex = 0;
	String encodedTexts = "";
	int encodedLen = encodedTexts.length();
	// One table: key 115 and a first chunk of 25 chars.
	int chunkLen = 25;
	int startIndex = -1;
	while (encodedLen > 0) {
		startIndex++;
		prebakedTexts[initIndex++] = decodeString(115, xorChars(encodedTexts.substring(startIndex, startIndex + chunkLen)));
		if ((startIndex += chunkLen) >= encodedLen) {break;}
		chunkLen = encodedTexts.charAt(startIndex);
	}
	texts = prebakedTexts;
}
static final class Txt {
	static final int PAGE_NAME = 1;
	static final int TITLE = 2;
	static final int TRIGGER_POINT_ID = 0;
}

}
