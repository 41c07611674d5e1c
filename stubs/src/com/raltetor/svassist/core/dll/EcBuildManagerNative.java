/*
 * Stand-in for the native HDL engine (the C++ library behind core.dll.EcBuildManagerNative,
 * which is not here): the engine's build manager, over the project data and the line scan of
 * the design tree. Written from this project's callers.
 */
package com.raltetor.svassist.core.dll;

import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.utils.EcBuildManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import org.eclipse.core.runtime.Platform;

public class EcBuildManagerNative {

	private static final EcBuildManagerNative instance = new EcBuildManagerNative();

	private boolean promptBuildManagerWarnings = true;

	public static EcBuildManagerNative getInstance() {
		return instance;
	}

	/**
	 * @return the targets of the build menu: the whole project first, then each build library; none for no project.
	 */
	public String[] getProjBldMenuTargets(String projectName) {
		return projectName == null ? new String[0] : EcBuildManager.getProjBldMenuTargets(projectName);
	}

	/**
	 * @return whether the build asks before it goes on past warnings.
	 */
	public boolean getPromptBuildManagerWarnings() {
		return promptBuildManagerWarnings;
	}

	/**
	 * Builds the targets: the design tree reads the project's files again.
	 */
	public void makeTargets(String projectName, String[] targets, boolean wait) {
		EcBuildManager.buildResource(projectName, targets, new String[0], new String[0]);
		EcModelNative.getInstance().fileSetChanged(projectName);
	}

	/**
	 * @see EcModelNative#findUnboundInstances(String, String[])
	 */
	public String[][] getUnboundInstances(String projectName) {
		return EcModelNative.getInstance().findUnboundInstances(projectName, null);
	}

	public String[][] getUnboundInstancesOfFiles(String projectName, String[] filePaths) {
		return EcModelNative.getInstance().findUnboundInstances(projectName, filePaths);
	}

	/**
	 * Writes the files for a vendor tool: one path a line, or with "tcl" as the
	 * format one read command a line (read_vhdl or read_verilog after the file's language).
	 */
	public void prepareVendorFileList(String projectName, String[] filePaths, String fileListPath, String format) {
		String[] files = filePaths.length > 0 ? filePaths : EcProjectNative.getInstance().getProjectFiles(projectName);
		try (PrintWriter out = new PrintWriter(new File(fileListPath), "UTF-8")) {
			for (String file : files) {
				if (!"tcl".equalsIgnoreCase(format))
					out.println(file);
				else
					out.println((EcProjectNative.isVhdlFile(file) ? "read_vhdl " : "read_verilog ")
							+ EcUtilsNative.getInstance().convertValueToTclFormat(file));
			}
		} catch (IOException e) {
			Platform.getLog(getClass()).error(fileListPath, e);
		}
	}

	/**
	 * The violations come from the design checker, an outside tool; this stand-in
	 * builds no browser of its own for them.
	 */
	public void buildViolationsBrowser(String projectName) {
	}
}
