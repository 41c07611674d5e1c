/*
 * Launches the external HDL Designer program on a file, with the program path taken from the
 * preferences of the workspace project that holds the file.
 */
package com.raltetor.svassist.core.hds;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.svassist.common.util.EcLog;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Hands files to HDL Designer.
 */
public class HdsCommunicationManager {

	/** The preference, in the project's preferences, that holds the path of HDL Designer's program */
	public static final String PROGRAM_PATH = "HdsProgramPath";

	private static HdsCommunicationManager instance;

	public static synchronized HdsCommunicationManager getInstance() {
		if (instance == null)
			instance = new HdsCommunicationManager();
		return instance;
	}

	/**
	 * Opens a file in HDL Designer: starts the program that the preferences of the file's project name, on the file, in its folder.
	 */
	public void invokeHDS(String path) {
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(new File(path).toURI());
		// A path outside every workspace project passes "" as the project name; when there are
		// several matches, the first is used.
		String projectName = files.length > 0 ? files[0].getProject().getName() : "";
		String program = EcPreferencesStoreMgr.getInstance().getPreferenceValue(PROGRAM_PATH, projectName);
		if (program == null || !new File(program.trim()).isFile()) {
			EcLog.error("HDL Designer's program is not found: " + program);
			return;
		}
		try {
			// The process gets the path as its only argument and runs in the file's folder, or in
			// the current directory when the path has no parent. Its output is merged and
			// discarded so no pipe fills up, and nothing waits for it to finish.
			new ProcessBuilder(program.trim(), path).directory(new File(path).getParentFile()).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		} catch (IOException e) {
			EcLog.exception(e);
		}
	}
}
