package com.raltetor.svassist.core.sessions;

import com.raltetor.svassist.core.cdt.VerilogLanguage;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;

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
	 * Gets the paths of the HDL files that the session runs on: the project's files whose
	 * translation units the node references name, or all its HDL files when there are none.
	 */
	protected List<String> getSessionFiles() throws CoreException {
		final String projectName = project.getElementName();
		final List<String> files = new ArrayList<String>();
		project.getProject().accept(new IResourceVisitor() {
			public boolean visit(IResource resource) {
				if (resource.getType() == IResource.FILE && resource.getLocation() != null) {
					String path = resource.getLocation().toOSString();
					if (EcProjectManager.isHdlFile(path, projectName) && isSessionFile((IFile) resource))
						files.add(path);
				}
				return true;
			}
		});
		return files;
	}

	private boolean isSessionFile(IFile file) {
		if (nodeRef == null || nodeRef.isEmpty())
			return true;
		ITranslationUnit unit = EcCoreUtilities.getTranslationUnit(file);
		return unit != null && nodeRef.contains(VerilogLanguage.getTranslationUnitRefrence(unit));
	}

	/**
	 * Runs a program in the given folder and waits for it to end, handing each line
	 * of its output, its errors included, to {@link #printOutput(String)}.
	 * 
	 * @return the exit code of the program
	 */
	protected int runProgram(List<String> commandLine, File folder) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(commandLine).directory(folder).redirectErrorStream(true).start();
		process.getOutputStream().close();
		InputStream output = process.getInputStream();
		programStarted(output);
		BufferedReader reader = new BufferedReader(new InputStreamReader(output));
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
