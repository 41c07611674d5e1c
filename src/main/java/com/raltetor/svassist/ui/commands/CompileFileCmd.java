package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Compiles the single file behind the current selection within the given project. The selection is
 * captured in prepareExecution and kept in a field, so prepareExecution has to run before
 * cmdBaseExecute reads it. Only translation units reach the build manager, and the label comes
 * from a string decoded once when the class loads.
 */
public class CompileFileCmd extends BuildBaseCmd{

	/**
	 * Written by prepareExecution and read by cmdBaseExecute; a null here makes the compile step
	 * do nothing.
	 */
	ICElement selectedElement;
	
	/**
	 * Built once at class load by decode with key 30, then returned unchanged by getCommandLabel.
	 */
	private static final String commandLabel = decode(30, toChars(""));
	
	@Override
	protected void prepareExecution(ExecutionEvent event) {
		selectedElement = EcEclipseUiUtils.getSelectedIEcElement();		
	}
	

	@Override
	protected void cmdBaseExecute(ExecutionEvent event, IProject project, IProgressMonitor monitor)
			throws ExecutionException {
		
		if(selectedElement == null)
			return;
		
		// Any selected element that is not a translation unit is ignored without feedback.
		if(!(selectedElement instanceof ITranslationUnit))
			return;
		
		// The build manager receives the project name and a one-element array holding the file's
		// path.
		EcBuildManager.compileFile(project.getName(), new String[]{EcCoreUtilities.getFilePath(selectedElement)});

	}

	@Override
	protected String getCommandLabel() {
		return commandLabel;
	}

	private static char[] toChars(String val) {
		char[] tmp = val.toCharArray();
		// Only a one-character input gets this extra XOR with 0x27; longer inputs pass through
		// unchanged.
		if (tmp.length == 1) {
			tmp[0] ^= 0x27;
		}
		return tmp;
	}

	// XORs each character with the key combined with a repeating 7-value mask
	private static String decode(int key, char[] tmp) {
		for (int i = 0, n = tmp.length; i < n; i++) {
			int c;
			switch (i % 7) {
		    case 0: c = ('5'); break;
		    case 1: c = ('\''); break;
		    case 2: c = ('>'); break;
		    case 3: c = ('T'); break;
		    case 4: c = ('='); break;
		    case 5: c = ('s'); break;
		    default: c = ('\''); break;
		    }
			// The XOR is applied in place to the array from toChars, and the result is interned so
			// equal strings share one instance.
			tmp[i] = (char)(tmp[i] ^ (key ^ c));
		}
		return new String(tmp).intern();
	}

}
