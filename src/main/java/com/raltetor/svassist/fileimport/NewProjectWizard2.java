/*
 * Builds a one-page wizard that adds existing files to a given project. The constructor binds the
 * plugin's dialog settings, turns on the progress monitor and puts the project name in the window
 * title. addPages then creates the AddExistingFilePage, with a different description for projects
 * the project manager reports as templates, and performFinish passes completion to that page.
 * Texts come from a static table filled once at class load and indexed through Txt.
 */
package com.raltetor.svassist.fileimport;

import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.EcUiPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

public class NewProjectWizard2 extends BasicNewResourceWizard {

	/**
	 * Stays null until addPages runs, so performFinish depends on the framework adding pages
	 * first.
	 */
	private AddExistingFilePage page;
	private final IProject project;

	public NewProjectWizard2(IProject project) {
		IDialogSettings workbenchSettings = EcUiPlugin.getDefault()
				.getDialogSettings();
		setDialogSettings(workbenchSettings);
		setNeedsProgressMonitor(true);
		setWindowTitle(texts[Txt.WINDOW_TITLE_PREFIX] + project.getName() + "");
		// This is a static setting shared by all tray dialogs, not one for this wizard alone.
		TrayDialog.setDialogHelpAvailable(true);
		this.project = project;
	}

	@Override
	public void addPages() {
		super.addPages();
		String desc = texts[Txt.PAGE_TEXT];
		if (EcProjectManager.isTemplateProject(project.getName()))
			desc = texts[Txt.TEMPLATE_PAGE_TEXT];
		page = new AddExistingFilePage(this, getWorkbench(), getSelection(),
				false, desc, project.getName());
		page.setProject(project);
		addPage(page);
	}
	
	@Override
	public boolean performFinish() {
		// JFace keeps the dialog open when this returns false.
		return page.finish();
	}

private static final String[] texts;
/**
 * Only a one-character input is XORed here, with 67; longer inputs pass through unchanged to
 * decodeString.
 */
private static char[] xorChars( String xorString) {
	  char[] xorChars = (xorString).toCharArray();
	  if (xorChars.length==1){
	    xorChars[0] = (char)(xorChars[0] ^ 67);
	  }
	  return xorChars;
	}
/**
 * XORs each char in place with xorKey ^ mask, where the mask cycles through seven values by i % 7.
 * With key 43 at i = 8, the mask is 10 and the char is XORed with 33. The result is interned.
 */
private static String decodeString( int xorKey, char[] xorChars) {
	  int len = xorChars.length;
	  for ( int i = 0; i<len; i++) {
	    int mask;
	    switch (i % 7) {
	    case 0:
	      mask = 64;
	      break;
	    case 1:
	      mask = 10;
	      break;
	    case 2:
	      mask = 103;
	      break;
	    case 3:
	      mask = 72;
	      break;
	    case 4:
	      mask = 40;
	      break;
	    case 5:
	      mask = 31;
	      break;
	    default:
	      mask = 67;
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
	// The first chunk is six chars long. Each later length is read from the char right after the
	// previous chunk, and startIndex++ steps past that length char.
	int chunkLen = 6;
	int startIndex = -1;
	while (encodedLen > 0) {
		startIndex++;
		prebakedTexts[initIndex++] = decodeString(43, xorChars(encodedTexts.substring(startIndex, startIndex + chunkLen)));
		// Stops when the cursor reaches the end. More than three chunks would overflow
		// prebakedTexts.
		if ((startIndex += chunkLen) >= encodedLen) {break;}
		chunkLen = encodedTexts.charAt(startIndex);
	}
	texts = prebakedTexts;
}
static final class Txt {
	static final int WINDOW_TITLE_PREFIX = 2;
	static final int PAGE_TEXT = 0;
	static final int TEMPLATE_PAGE_TEXT = 1;
}

}
