/*
 * A console hyperlink that, on click, opens either the preferences dialog at the block diagram
 * visualization page or a file at a line. The no-argument constructor picks the preferences mode
 * and the two-argument constructor picks the file mode.
 */
package com.raltetor.svassist.console.links;

import com.raltetor.prefs.ui.EcPreferencesDialog;
import com.raltetor.svassist.prefs.ui.BlockDiagramVisualizationPage;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.ui.console.IHyperlink;

public class ConsoleLinkHyperlink implements IHyperlink {
	
	private String file;
	private String line;
	private boolean openPrefsPage;
	
	public ConsoleLinkHyperlink (String file, String line) {
		this.file = file;
		this.line = line;		
		openPrefsPage = false;
	}
	
	public ConsoleLinkHyperlink() {	
		openPrefsPage = true;
	}
	
	@Override
	public void linkEntered() {		
	}

	@Override
	public void linkExited() {
	}

	@Override
	public void linkActivated() {
        String userPref = SvAssistConsole.getUserPref();
		// In preferences mode, the method returns early only when the static user preference is
		// non-null. Otherwise it goes on to the file jump. The line text must parse as an integer,
		// and one less than that number is passed on.
		if (openPrefsPage) {
			EcPreferencesDialog d = new EcPreferencesDialog();
			d.openToPage(BlockDiagramVisualizationPage.BLOCK_DIAGRAM_VISUALIZATION_PAGE);						
            if(userPref!=null)
                return;							
		}			
		EcEclipseUiUtils.crossReftoFile(file, Integer.parseInt(line)-1);
	}

}
