/*
 * Holds what a run session works on, the Eclipse project and the node references that narrow it to
 * some translation units, and runs an outside program for it. Subclasses call getSessionFiles to
 * turn the project and nodeRef into HDL file paths, then runProgram to start the program in a
 * folder. runProgram passes the output stream to the programStarted hook, then feeds each merged
 * output line to printOutput, and returns the exit code only once the output has ended. setProject
 * must come before getSessionFiles, which reads the project's name.
 */
package com.raltetor.svassist.core.sessions;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.project.EcProjectManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.ICProject;

/**
 * The base of the sessions that run an outside program (a vendor tool, the design checker)
 * on a project, or on some of its files.
 */
public abstract class BaseRunSession {

	protected ICProject project;

	/** The references of the translation units to run on, all the project's files when null or empty */
	protected ArrayList<Long> nodeRef;

	protected ArrayList<Long> lastFilesNodeRef;

	protected String vhdlNodeRef;

	public void setProject(ICProject project) {
		this.project = project;
	}

	public ArrayList<Long> getNodeRef() {
		return nodeRef;
	}

	public void setNodeRef(ArrayList<Long> nodeRef) {
		this.nodeRef = nodeRef;
	}

	public void setLastFilesNodeRef(ArrayList<Long> lastFilesNodeRef) {
		this.lastFilesNodeRef = lastFilesNodeRef;
	}

	public void setVhdlNodeRef(String vhdlNodeRef) {
		this.vhdlNodeRef = vhdlNodeRef;
	}

	/**
	 * Gets the paths of the project's HDL files that the session runs on: those whose
	 * translation units the node references name, or all of them when there are none.
	 */
	protected List<String> getSessionFiles() {
		String projectName = project.getElementName();
		List<String> files = new ArrayList<String>();
		for (String file : EcProjectNative.getInstance().getProjectFiles(projectName)) {
			// Keeps a file only when it is an HDL file of the project and, when nodeRef has
			// entries, its translation unit's reference is in nodeRef; a null or empty nodeRef
			// keeps every HDL file.
			if (EcProjectManager.isHdlFile(file, projectName) && (nodeRef == null || nodeRef.isEmpty()
					|| nodeRef.contains(EcModelNative.getInstance().getTranslationUnitTreeNodeRef(file, projectName))))
				files.add(file);
		}
		return files;
	}

	/**
	 * Runs a program in the given folder and waits for it to end, handing each line
	 * of its output, its errors included, to {@link #printOutput(String)}.
	 * 
	 * @return the exit code of the program
	 */
	protected int runProgram(List<String> commandLine, File folder) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(commandLine).directory(folder).redirectErrorStream(true).start();
		// Closing the program's input at once means a program that reads input gets end of file
		// instead of waiting for it.
		process.getOutputStream().close();
		InputStream output = process.getInputStream();
		programStarted(output);
		BufferedReader reader = new BufferedReader(new InputStreamReader(output));
		// Output is read to its end before waitFor, so a program with a lot of output can't block
		// on a full pipe.
		for (String line = reader.readLine(); line != null; line = reader.readLine())
			printOutput(line);
		return process.waitFor();
	}

	/**
	 * Called once the program has started, with its output.
	 */
	protected void programStarted(InputStream output) {
	}

	/**
	 * Handles one line of the program's output.
	 */
	protected abstract void printOutput(String line);
}
