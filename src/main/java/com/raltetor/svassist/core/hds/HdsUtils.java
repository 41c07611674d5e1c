/*
 * Holds the HDL Designer link logic that needs no workbench and declares abstract hooks for a UI
 * subclass. getInstance returns null until code with access assigns instance.
 * internalImportHDSFiles turns a file list into project contents.
 */
package com.raltetor.svassist.core.hds;

import com.raltetor.svassist.core.project.EcProjectManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The utilities of the link with HDL Designer. The UI side (HdsUiUtils) extends it with what needs the workbench.
 */
public abstract class HdsUtils {

	protected static HdsUtils instance;

	public static HdsUtils getInstance() {
		return instance;
	}

	protected abstract void showFileInEditor(String filePath, int line);

	protected abstract void evaluateTclCommand(String tclCmd);

	protected abstract void runCreateAddFilesProjectAsync(String runMode, String projPath, String fileListPath);

	/**
	 * Adds the files of a list that HDL Designer wrote to a project, which the run mode tells how to find or create.
	 */
	public abstract void performCreateAddFilesProject(String runMode, String projPath, String fileListPath);

	protected abstract void bringAppWindowToTop();

	protected abstract void fillOpenedEditorPaths(Vector<String> openedFilePaths);

	protected abstract IResource getOpenedResourceByPath(String path);

	protected abstract void processGuiEvents();

	/**
	 * Adds the files of a list, one path a line, to the project.
	 */
	protected void internalImportHDSFiles(String projectName, String fileListPath) throws IOException {
		List<File> files = new ArrayList<File>();
		// readAllLines decodes UTF-8 and throws on a missing or unreadable list, and the exception
		// goes to the caller.
		for (String line : Files.readAllLines(new File(fileListPath).toPath())) {
			// Blank lines are dropped and paths are trimmed, so "  a.vhd " adds a.vhd.
			if (!line.trim().isEmpty())
				files.add(new File(line.trim()));
		}
		// Passes an empty map, and a NullProgressMonitor, so no progress is reported.
		EcProjectManager.getProject(projectName).addFilesAndFolders(files, new HashMap<File, List<String>>(),
				new NullProgressMonitor());
	}
}
