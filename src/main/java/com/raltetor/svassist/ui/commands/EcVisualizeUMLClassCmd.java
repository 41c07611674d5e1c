/*
 * When the selected C element is a class, this command asks the owning project's model for a UML
 * visualization of that class, built from the class name and its file path. It then either
 * refreshes the project explorer for that project or logs an error. The selection is captured in
 * prepareExecution and kept in a field, so cmdBaseExecute depends on prepareExecution having run
 * first on the same instance. The error text and the command label come from a static table built
 * when the class loads.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public class EcVisualizeUMLClassCmd extends EcProjectBaseCmd {
	/**
	 * Set by prepareExecution and read by cmdBaseExecute, so each run overwrites the element left
	 * by the previous one.
	 */
	private ICElement selectedElement;
	

	@Override
	protected void prepareExecution(ExecutionEvent event) {

		this.selectedElement = getSelectedICElement(event);
	
	}
	
	@Override
	protected void cmdBaseExecute(ExecutionEvent event, IProject project, IProgressMonitor monitor)
			throws ExecutionException {
		// Any selection that is not an IEcElement does nothing, and neither does a null selection,
		// because instanceof is false for null.
		if(this.selectedElement instanceof IEcElement) {
		    EcProject ecProject = EcProjectManager.getProject(this.selectedElement.getCProject().getProject());
			if(EcElementType.CLASS.equals(((IEcElement)this.selectedElement).getType())) {
				String selectedclassName = ((IEcElement) this.selectedElement).getElementName();
				String selectedClassFilePath = EcCoreUtilities.getFilePath(this.selectedElement);
				 String projectName = ((IEcElement) this.selectedElement).getCProject().getProject().getName();
	        	 // An empty result is logged as a failure using messages[0]; any other result
	        	 // refreshes the explorer view for the project, found by name.
	        	 String dotGenerated = ecProject.visualizeUmlClassByFilePath(selectedclassName,selectedClassFilePath);
	        	 if(dotGenerated == "" || (dotGenerated.isEmpty())) {
	        		 EcLog.error(messages[0]);
	        	 }
	        	 else {
	        		 EcEclipseUiUtils.updateProjectExplorerView(projectName);
	        	 }
			}
		}
	
	}

	
	@Override
	protected String getCommandLabel() {
		return messages[1];
	}
	


    @Override
    protected boolean isJobVisible() {
        return false;
    }

    
    /**
     * Index 0 holds the error text and index 1 holds the command label.
     */
    static private final String messages[];

	// Messages are stored encoded as length-prefixed segments and decoded once at class load
	static {
		String[] econ = new String[2];
		java.util.Arrays.fill(econ, "");
		int cm = 0;
		String string = "";
		int n = string.length();
		int position = -1;
		// This sets the length of the first segment. Each later length is read from the character
		// just after the previous segment, which is why position is stepped past that prefix
		// before the next substring.
		int n2 = '\u001d';
		while (n > 0) {
			position++;
			econ[cm++] = decode(15, toChars(string.substring(position, position + n2)));
			if ((position += n2) >= n)
				break;
			n2 = string.charAt(position);
		}
		messages = econ;
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// A one-character segment gets an extra XOR before the cycling decode runs.
			chars[0] ^= 9;
		}
		return chars;
	}

	private static String decode(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			// Each character is XORed with the key combined with a mask chosen by its index modulo
			// 7, so the masks repeat every seven characters.
			switch (i % 7) {
				case 0:
					mask = 47;
					break;
				case 1:
					mask = 17;
					break;
				case 2:
					mask = 48;
					break;
				case 3:
					mask = 61;
					break;
				case 4:
					mask = 42;
					break;
				case 5:
					mask = 13;
					break;
				default:
					mask = 9;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
