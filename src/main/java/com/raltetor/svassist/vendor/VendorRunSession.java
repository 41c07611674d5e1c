/*
 * Carries one run of a vendor program through a fixed order: run reads the project's vendor
 * settings into the fields, asks the listener, checks the program file, has the subclass write a
 * script into the vendor project folder and build the command line, runs it in that folder, and on
 * exit code zero has the subclass read back the results. programStarted stores the console streams
 * that printOutput then writes to, and run closes and drops them whatever the outcome. The
 * listener and clearCommandsData hear the result last.
 */
package com.raltetor.svassist.vendor;

import com.raltetor.svassist.core.sessions.BaseRunSession;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * A run of a vendor's program: the session writes a script for the operation into the
 * vendor project's folder, runs the program on it there, follows its output in the
 * vendor's console, reads back the files the program wrote, and tells its listener
 * how the run ended.
 */
public abstract class VendorRunSession extends BaseRunSession {

	/** The title of a vendor's console, after the vendor's name */
	public static final String consoleTitle = " Console";

	protected final Vendor vendor;
	protected final VendorListener listener;
	protected String projectName;
	protected String vendorProjectDirectory;
	protected String vendorProjectName;
	private Object[] consoleStreams;

	protected VendorRunSession(Vendor vendor, VendorListener listener) {
		this.vendor = vendor;
		this.listener = listener;
	}

	/**
	 * Writes a value as one Tcl word, as it is.
	 */
	protected static String brace(String value) {
		return "{" + value + "}";
	}

	/**
	 * Writes the script of the operation into the vendor project's folder.
	 * 
	 * @return the script file
	 */
	protected abstract File writeScript(File folder) throws Exception;

	/**
	 * Gets the command line that runs the vendor's program on the script.
	 */
	protected abstract List<String> getCommandLine(String program, File script);

	/**
	 * Reads back the files that the program wrote.
	 * 
	 * @return false if they can't be read
	 */
	protected abstract boolean readBack() throws Exception;

	/**
	 * Runs the operation.
	 */
	protected void run(String operationLabel) {
		VendorUtils utils = VendorUtils.getInstance();
		projectName = project.getElementName();
		vendorProjectDirectory = VendorPreferences.getVendorProjectDirectory(projectName, vendor);
		vendorProjectName = VendorPreferences.getVendorProjectName(projectName, vendor);
		// A cancelled run returns here, before any later listener callback and before
		// clearCommandsData.
		if (!listener.preProcessingActions())
			return;
		boolean success = false;
		String program = VendorPreferences.getProgramPath(projectName, vendor);
		try {
			if (!new File(program).isFile()) {
				utils.logVendorError(operationLabel + ": the " + vendor + " program is not found: " + program, null);
			} else {
				File folder = new File(vendorProjectDirectory);
				// The folder must exist before writeScript writes into it and before the program
				// is started in it.
				folder.mkdirs();
				int exitCode = runProgram(getCommandLine(program, writeScript(folder)), folder);
				// A nonzero exit skips readBack, leaving success false; only a zero exit followed
				// by a readBack that returns true counts as success.
				if (exitCode != 0)
					utils.logVendorError(operationLabel + ": " + program + " ended with exit code " + exitCode, null);
				else
					success = readBack();
			}
		} catch (Exception e) {
			utils.logVendorError(operationLabel, e);
		} finally {
			// Runs after both success and failure, so no streams carry over into the next run of
			// this session.
			utils.closeMsgConsoleStream(consoleStreams);
			consoleStreams = null;
		}
		if (success)
			listener.postProcessingActions();
		listener.postProcessingActionsUpNormal();
		utils.clearCommandsData(vendor, success);
	}

	@Override
	protected void programStarted(InputStream output) {
		VendorUtils utils = VendorUtils.getInstance();
		consoleStreams = (Object[]) utils.showVendorConsole(utils.getVendorConsoleId(vendor), vendor + consoleTitle, output);
	}

	@Override
	protected void printOutput(String line) {
		VendorUtils.getInstance().printOnVendorConsole(consoleStreams, line);
	}
}
