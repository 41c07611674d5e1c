/*
 * Opens the compile-simulation-libraries settings page, or runs the Libero CompileAndMap operation
 * from code. cmdBaseExecute only opens one page of the project settings dialog on the UI thread.
 * doExecute stores four per-project preferences. It then either maps external libraries on the UI
 * thread or runs a new command on the whole project. The pre- and post-processing hooks hand off
 * to the LiberoCompileSimlib given at construction. Without one, pre-processing is enabled and
 * post-processing maps external libraries, using the overwrite preference read under
 * settingKeys[2].
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.prefs.ui.LiberoCompileSimlib;
import com.raltetor.svassist.ui.projectsettings.EcProjectSettingsDialog;
import com.raltetor.svassist.vendor.Vendor;
import com.raltetor.svassist.vendor.VendorUtils;
import com.raltetor.svassist.vendor.libero.LiberoRunSession;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;

public class LiberoCompileSimLibsCmd extends LiberoBaseCmd {

	/**
	 * Optional LiberoCompileSimlib, held as Object and cast at each use, so a non-null value of
	 * any other type throws ClassCastException in the hooks; null selects the default hook
	 * behaviour.
	 */
	Object simLib = null;

	public LiberoCompileSimLibsCmd() {
		this(null);
	}

	public LiberoCompileSimLibsCmd(Object simLib) {
		super();
		operation = LiberoRunSession.Operation.CompileAndMap;
		this.simLib = simLib;
	}

	@Override
	protected void cmdBaseExecute(ExecutionEvent event, IProject project, IProgressMonitor monitor) throws ExecutionException {
		// A project name that EcProjectManager cannot resolve ends the command with no dialog and
		// no error.
		ICProject cProject = EcProjectManager.getCProject(project.getName());
		if (cProject == null) { return; }
		// syncExec runs the lambda on the UI thread and blocks this thread until it returns, since
		// the command may be running off the UI thread.
		Display.getDefault().syncExec(() -> {
		EcProjectSettingsDialog projDialog = EcProjectSettingsDialog.getDialog(cProject);
		projDialog.openThisPageOnly(settingKeys[1]);
		});
	}

	public static void doExecute(String projectName, String compileSimLibMethod, boolean rerunLibero, boolean overwrite, boolean mapExtLibrary) {
		ICProject cProject = EcProjectManager.getCProject(projectName);
		if (cProject == null) { return; }
		// apiFlag is a static field shared by every command instance; this method sets it to true
		// and never resets it.
		apiFlag = true;
		
		// Each value is stored under the project name, so preferences stay separate per project;
		// booleans are kept as "true"/"false" strings.
		EcPreferencesStoreMgr.getInstance().setPreferenceValue(settingKeys[0], compileSimLibMethod, projectName);
		EcPreferencesStoreMgr.getInstance().setPreferenceValue(settingKeys[5], Boolean.toString(rerunLibero), projectName);
		EcPreferencesStoreMgr.getInstance().setPreferenceValue(settingKeys[4], Boolean.toString(overwrite), projectName);
		EcPreferencesStoreMgr.getInstance().setPreferenceValue(settingKeys[3], Boolean.toString(mapExtLibrary), projectName);
		// When mapping is requested, only the external-library mapping is queued on the UI thread
		// and no compile runs; otherwise a fresh command with no simLib compiles the whole
		// project, and its doPostProcessing then maps libraries.
		if (mapExtLibrary) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					VendorUtils.getInstance().mapExternalLibraries(projectName, overwrite, Vendor.Libero);
			   }
			});			
		} else {
			LiberoCompileSimLibsCmd cmd = new LiberoCompileSimLibsCmd(null);
			cmd.executeForProject(cProject);
		}
	}

	
	
	@Override
	boolean canPreProcess() {
		// A supplied compiler object decides whether processing may go on; its false result is
		// passed straight back.
		if (simLib != null) {
			final LiberoCompileSimlib libCompiler = ((LiberoCompileSimlib)(simLib));
			boolean isEnable = libCompiler.preProcessingActions();
			return isEnable;
		}
		return true;    // isEnabled is true by default for the not overloaded 
	}

	@Override
	void doPostProcessing() {
		// Boolean.parseBoolean later turns a missing value or any text other than a
		// case-insensitive "true" into false, so overwriting is off by default.
		String overwrite = EcPreferencesStoreMgr.getInstance().getPreferenceValue(settingKeys[2], projectName);
		// Copying to a final local lets the runnable capture the project name as it is now; the
		// runnable runs later on the UI thread.
		final String _projName = projectName;
		if (simLib != null) {
			final LiberoCompileSimlib libCompiler = ((LiberoCompileSimlib)(simLib));
			libCompiler.postProcessingActions();
		} else {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					 VendorUtils.getInstance().mapExternalLibraries(_projName, Boolean.parseBoolean(overwrite), Vendor.Libero);
				}
			});
		}
	}

	/**
	 * UpNormal means Up after Normal running flow ended
	 */
	@Override
	void doPostProcessingNormal() {
		// Only a supplied compiler object has an action for a normal end; without one this hook
		// does nothing.
		if (simLib != null) {
			final LiberoCompileSimlib libCompiler = ((LiberoCompileSimlib)(simLib));
			libCompiler.postProcessingActionsUpNormal();
		}
	}

	/**
	 * Six keys filled once at class load: index 1 names the dialog page, index 2 is read as the
	 * overwrite flag, and indexes 0, 5, 4 and 3 store the method, rerun, overwrite and
	 * map-external settings.
	 */
	private static final String[] settingKeys;

	// Decodes the packed keys in two parts, each with its own seed.
	static {
		String[] keys = new String[6];
		java.util.Arrays.fill(keys, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = '\r';
		int pos = -1;
		int seed = 11;
		boolean secondPart = false;
		// Each chunk's length comes from the character after the previous chunk, and pos++ steps
		// over that length character; after the first packed string ends, the loop restarts on a
		// second one with its own first length and seed, then stops; unfilled slots stay "".
		while (packedLength > 0) {
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			keys[count++] = decrypt(seed, toChars(chunk));
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0016';
			pos = -1;
			seed = 117;
		}
		settingKeys = keys;
	}

	/**
	 * Works on a copy of the chunk; a one-character chunk gets an extra XOR with a fixed constant
	 * before decrypt runs.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x5c;
		}
		return chars;
	}

	/**
	 * Each character is XORed with seed ^ mask, where mask cycles through seven constants by idx %
	 * 7; the result is interned, so equal keys share one String instance.
	 */
	private static String decrypt(int seed, char[] chars) {
		for (int idx = 0; idx < chars.length; idx++) {
			int mask;
			switch (idx % 7) {
				case 0:
					mask = 18;
					break;
				case 1:
					mask = 23;
					break;
				case 2:
					mask = 44;
					break;
				case 3:
					mask = 5;
					break;
				case 4:
					mask = 38;
					break;
				case 5:
					mask = 9;
					break;
				default:
					mask = 92;
					break;
			}
			chars[idx] = (char) (chars[idx] ^ (seed ^ mask));
		}
		return new String(chars).intern();
	}
}
