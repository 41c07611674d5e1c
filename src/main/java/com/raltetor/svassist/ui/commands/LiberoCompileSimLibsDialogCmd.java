/*
 * Command that only opens the compile-simulation-libraries page of the project settings dialog,
 * opened through the two-argument getDialog. Its CompileAndMap operation is set, but every
 * processing hook is a no-op, and doExecute only looks the project up. The page name is decoded
 * once at class load.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.projectsettings.EcProjectSettingsDialog;
import com.raltetor.svassist.vendor.libero.LiberoRunSession;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;

public class LiberoCompileSimLibsDialogCmd extends LiberoBaseCmd {


	public LiberoCompileSimLibsDialogCmd() {
		super();
		operation = LiberoRunSession.Operation.CompileAndMap;
	}

	@Override
	protected void cmdBaseExecute(ExecutionEvent event, IProject project, IProgressMonitor monitor) throws ExecutionException {
		ICProject cProject = EcProjectManager.getCProject(project.getName());
		if (cProject == null) { return; }
		// syncExec blocks the caller until the dialog code has run on the UI thread.
		Display.getDefault().syncExec(() -> {
		EcProjectSettingsDialog projDialog = EcProjectSettingsDialog.getDialog(cProject, true);
		projDialog.openThisPageOnly(pageName);
		});
	}

	public static void doExecute(String projectName) {
		ICProject cProject = EcProjectManager.getCProject(projectName);
		if (cProject == null) { return; }
	}
	
	@Override
	boolean canPreProcess() {
		boolean isEnable = true;
		return isEnable;    // isEnabled is true by default for the not overloaded 
	}

	@Override
	void doPostProcessing() {}

	/**
	 * UpNormal means Up after Normal running flow ended
	 */
	@Override
	void doPostProcessingNormal() {}

	/**
	 * Decoded once at class load and reused for every opening.
	 */
	private static final String pageName = decrypt(123, toChars(""));

	/**
	 * A single-character input gets an extra XOR with a fixed constant; longer inputs are copied
	 * unchanged.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x73;
		}
		return chars;
	}

	/**
	 * XORs each character with seed ^ mask, the mask chosen from seven constants by idx % 7, and
	 * interns the result.
	 */
	private static String decrypt(int seed, char[] chars) {
		for (int idx = 0; idx < chars.length; idx++) {
			int mask;
			switch (idx % 7) {
				case 0:
					mask = 90;
					break;
				case 1:
					mask = 80;
					break;
				case 2:
					mask = 58;
					break;
				case 3:
					mask = 79;
					break;
				case 4:
					mask = 33;
					break;
				case 5:
					mask = 118;
					break;
				default:
					mask = 115;
					break;
			}
			chars[idx] = (char) (chars[idx] ^ (seed ^ mask));
		}
		return new String(chars).intern();
	}
}
