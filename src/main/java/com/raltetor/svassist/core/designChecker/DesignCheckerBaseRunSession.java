/*
 * Runs the external design checker and turns its report into warning markers. run reads the
 * program path from the project preferences and writes the non-excluded session files to a list
 * file in the project folder. It then builds the command line and runs it. When a report was asked
 * for and the exit code is 0, it calls markViolations. filesHoldingViolations is shared with the
 * subclasses, which query and prune it between runs.
 */
package com.raltetor.svassist.core.designChecker;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.dll.EcDesignCheckerNative;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.sessions.BaseRunSession;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;

/**
 * A run of the design checker on a project, or on some of its files: the session writes the
 * list of the files to check, leaving out the excluded ones, runs the checker's program on it
 * with the rules of the chosen style, follows its output in the log, and marks each violation
 * of the checker's report on its file.
 */
public abstract class DesignCheckerBaseRunSession extends BaseRunSession {

	/**
	 * The rules that the checker applies: those of test benches, or those of RTL code.
	 */
	public enum RunningStyle {
		NONE, TB, RTL
	}

	/** The type of the markers of the violations */
	public static final String MARKER_TYPE = "com.raltetor.svassist.designCheckerProblem";

	private static final Pattern VIOLATION = Pattern.compile("(.+?):(\\d+): (.+)");

	/** The files that the last runs found violations in */
	protected final Set<IResource> filesHoldingViolations = new HashSet<IResource>();

	/**
	 * Runs the checker.
	 * 
	 * @param batch true to run the checker in batch mode
	 * @param skipReport true to run it without a report
	 * @param style the rules to apply
	 */
	protected void run(boolean batch, boolean skipReport, RunningStyle style) {
		String projectName = project.getElementName();
		String program = EcPreferencesStoreMgr.getInstance().getPreferenceValue(DesignCheckerUtils.PROGRAM_PATH, projectName);
		// The trimmed path must name an existing file; otherwise the run stops before any file is
		// written.
		if (program == null || !new File(program.trim()).isFile()) {
			EcLog.error("The design checker's program is not found: " + program);
			return;
		}
		try {
			File folder = project.getProject().getLocation().toFile();
			// Both the list and the report sit in the project folder and are named after the
			// project, for example top.checked.f and top.violations for project top.
			File fileList = new File(folder, projectName + ".checked.f");
			File report = new File(folder, projectName + ".violations");
			List<String> sessionFiles = getSessionFiles();
			List<String> files = new ArrayList<String>();
			for (String file : sessionFiles) {
				// Excluded files stay out of the list, but they still go to markViolations, so
				// their old markers are cleared.
				if (!EcDesignCheckerNative.getInstance().fileIsExcluded(file, projectName))
					files.add(file);
			}
			// Files.write uses UTF-8 and overwrites the previous list.
			Files.write(fileList.toPath(), files);
			// Without this, a zero exit that wrote no report would mark the previous run's
			// violations; instead readAllLines fails and the exception is logged.
			Files.deleteIfExists(report.toPath());
			List<String> commandLine = new ArrayList<String>();
			commandLine.add(program.trim());
			if (batch)
				commandLine.add("-batch");
			// For example, with batch on, style RTL and a report: program -batch -style rtl -f
			// <list> -report <report>.
			if (style != RunningStyle.NONE) {
				commandLine.add("-style");
				commandLine.add(style.name().toLowerCase());
			}
			commandLine.add("-f");
			commandLine.add(fileList.getPath());
			if (!skipReport) {
				commandLine.add("-report");
				commandLine.add(report.getPath());
			}
			int exitCode = runProgram(commandLine, folder);
			// A non-zero exit leaves every marker as it was.
			if (exitCode != 0) {
				EcLog.error("The design checker ended with exit code " + exitCode);
				return;
			}
			if (!skipReport)
				markViolations(sessionFiles, report);
		} catch (Exception e) {
			EcLog.exception(e);
		}
	}

	/**
	 * Marks the violations of the report, each a line "file:line: message", on their files,
	 * in place of the markers that the session's files, the excluded ones too, had before.
	 */
	private void markViolations(List<String> files, File report) throws Exception {
		// Markers for every session file are cleared first, so a file whose violations are gone
		// loses its markers and leaves filesHoldingViolations.
		EcProject ecProject = EcProjectManager.getProject(project.getElementName());
		for (String file : files) {
			IResource resource = ecProject.getFileResource(file);
			if (resource != null && resource.exists()) {
				// Clears only the file itself (DEPTH_ZERO) and only this exact marker type, not
				// its subtypes (false).
				resource.deleteMarkers(MARKER_TYPE, false, IResource.DEPTH_ZERO);
				filesHoldingViolations.remove(resource);
			}
		}
		for (String violation : Files.readAllLines(report.toPath())) {
			Matcher matcher = VIOLATION.matcher(violation);
			// Lines that don't match, or that name a file outside the project or missing from
			// disk, are skipped.
			IResource resource = matcher.matches() ? ecProject.getFileResource(matcher.group(1)) : null;
			if (resource == null || !resource.exists())
				continue;
			IMarker marker = resource.createMarker(MARKER_TYPE);
			// A line number beyond int range throws NumberFormatException, which run logs, and the
			// later lines stay unmarked.
			marker.setAttribute(IMarker.LINE_NUMBER, Integer.parseInt(matcher.group(2)));
			marker.setAttribute(IMarker.MESSAGE, matcher.group(3));
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
			filesHoldingViolations.add(resource);
		}
	}

	@Override
	protected void printOutput(String line) {
		// Each output line handed here becomes a note in the log.
		EcLog.note(line);
	}
}
