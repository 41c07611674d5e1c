/*
 * Runs the build commands against design projects whose default tool appends "compile" and the
 * file list to log.txt in the project folder, and whose clean tool deletes that log. The log's
 * lines therefore show which tool ran, on which files and how often. Each test makes its projects
 * with buildProject, selects a resource as a menu click would see it, executes the command and
 * waits for its jobs. It then reads the log and closes its projects.
 */
package com.raltetor.svassist.ui.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.raltetor.svassist.core.EcCorePlugin;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.tests.HostSupport;
import com.raltetor.svassist.ui.ToolbarMgr;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/** The build commands, run on the project or file selected, as a menu click runs them, with build tools that log what they make. */
class BuildCmdsHostTest {

	/** A design project of top.sv and alu.vhd whose compile tool logs the files it compiles and whose clean tool deletes the log */
	static File buildProject(String name) throws Exception {
		File folder = ProjectCmdsHostTest.project(name);
		String config = EcBuildManager.getProjectActiveBuildCfg(name);
		// Set on the active configuration only. As the expected lines show, $(FILES) becomes the
		// full paths separated by spaces, top.sv before alu.vhd.
		EcBuildManager.setProjBldCfgToolCmdTemplate(name, config, EcBuildManager.DEFAULT_TOOL, "echo compile $(FILES) >> log.txt");
		EcBuildManager.setProjBldCfgToolCmdTemplate(name, config, EcBuildManager.CLEAN_TOOL, "rm log.txt");
		return folder;
	}

	static List<String> log(File folder) throws Exception {
		File log = new File(folder, "log.txt");
		// A missing log reads as an empty list. So "no tool ran" and "cleaned" both compare equal
		// to List.of().
		return log.exists() ? Files.readAllLines(log.toPath()) : List.of();
	}

	/**
	 * Waiting matters because the tools run in jobs; without it, the log could be read before the
	 * tool writes it.
	 */
	private static void run(String command, Object selected) throws Exception {
		HostSupport.select(selected);
		HostSupport.execute(command, null);
		HostSupport.waitForJobs();
	}

	@Test
	void buildCleanAndCleanBuildRunTheToolsOfTheSelectedProject() throws Exception {
		File folder = buildProject("build_a");
		// A second project with the same tools, so a build must go to the selected project. Only
		// build_a's log is checked.
		buildProject("build_b");
		// One expected log line per compile, for example "compile <folder>/top.sv
		// <folder>/alu.vhd".
		String compiled = "compile " + new File(folder, "top.sv") + " " + new File(folder, "alu.vhd");
		HostSupport.select();
		HostSupport.execute("BuildProjectCmd", null);
		HostSupport.waitForJobs();
		// With nothing selected, the build runs no tool and no log exists.
		assertEquals(List.of(), log(folder));

		run("BuildProjectCmd", EcProjectManager.getProjectHandle("build_a"));
		// The IProject handle and the CDT project are both accepted, and each build appends one
		// line, hence two lines.
		run("BuildProjectCmd", EcProjectManager.getCProject("build_a"));
		assertEquals(List.of(compiled, compiled), log(folder));
		// The clean step deletes the log, then the build writes it again with one line.
		run("CleanBuildProjectCmd", EcProjectManager.getCProject("build_a"));
		assertEquals(List.of(compiled), log(folder));
		run("CleanProjectCmd", EcProjectManager.getCProject("build_a"));
		assertFalse(new File(folder, "log.txt").exists());
		HostSupport.closeDesignProject("build_a");
		HostSupport.closeDesignProject("build_b");
	}

	@Test
	void compileFileCompilesTheSelectedFileOnly() throws Exception {
		File folder = buildProject("compile_file");
		File alu = new File(folder, "alu.vhd");
		// A project is not a file, so compile-file runs nothing.
		run("CompileFileCmd", EcProjectManager.getCProject("compile_file"));
		assertEquals(List.of(), log(folder));

		// Only the selected translation unit is passed, so the line names alu.vhd alone.
		run("CompileFileCmd", EcCoreUtilities.getTranslationUnit("compile_file", alu.getPath()));

		assertEquals(List.of("compile " + alu), log(folder));
		HostSupport.closeDesignProject("compile_file");
	}

	@Test
	void execTargetMakesTheClickedItemsTargetOnTheSelectionAndTheToolbarKeepsIt() throws Exception {
		File folder = buildProject("exec_target");
		String config = EcBuildManager.getProjectActiveBuildCfg("exec_target");
		EcBuildManager.setBuildToolName("exec_target", config,
				EcBuildManager.duplicateBuildTool("exec_target", config, EcBuildManager.DEFAULT_TOOL), "sim");
		EcBuildManager.setBuildToolTargetName("exec_target", config, "sim", "simulate");
		EcBuildManager.setProjBldCfgToolCmdTemplate("exec_target", config, "sim", "echo sim $(FILES) >> log.txt");
		File alu = new File(folder, "alu.vhd");
		Event click = new Event();
		// A push item in a pop-up menu makes the event look like a menu click; click.item stays
		// null for now.
		click.widget = new MenuItem(new Menu(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.POP_UP), SWT.PUSH);
		// the target, under the parameter name that the build menu's items hand it (hidden: blank at run time)
		ExecutionEvent simulate = new ExecutionEvent(null, Map.of("", "simulate"), click, null);
		HostSupport.select();
		new ExecTargetCmd().execute(simulate);
		HostSupport.waitForJobs();
		// With no selection the target runs nothing.
		assertEquals(List.of(), log(folder));

		HostSupport.select(EcCoreUtilities.getTranslationUnit("exec_target", alu.getPath()));
		new ExecTargetCmd().execute(simulate);
		HostSupport.waitForJobs();
		assertEquals(List.of("sim " + alu), log(folder));
		// Run from a menu item, the command leaves the tool bar's remembered target at the default
		// tool.
		assertEquals(EcBuildManager.DEFAULT_TOOL, ToolbarMgr.getInstance().getPrevBuildTargetName());
		HostSupport.select(EcProjectManager.getCProject("exec_target"));
		click.item = click.widget; // a tool bar drop-down item: the tool bar keeps its target
		new ExecTargetCmd().execute(simulate);
		HostSupport.waitForJobs();
		// With the project selected, sim gets both files, top.sv first, appended after the earlier
		// alu.vhd line.
		assertEquals(List.of("sim " + alu, "sim " + new File(folder, "top.sv") + " " + alu), log(folder));
		// With click.item set, the tool bar now remembers simulate.
		assertEquals("simulate", ToolbarMgr.getInstance().getPrevBuildTargetName());
		HostSupport.closeDesignProject("exec_target");
	}

	@Test
	void unboundInstancesReportMarksTheInstancesOfUnknownUnitsInTheSelectionExternalLibrariesFirst() throws Exception {
		// top instantiates alu, which the project defines, and fifo, which it does not. alu.vhd
		// instantiates ram from vendorlib, a library the project lacks. So exactly two instances
		// are unbound: u_ram and u_fifo.
		File folder = HostSupport.designProject("unbound", "top.sv", "module top;\n  alu u_alu();\n  fifo u_fifo();\nendmodule\n",
				"alu.vhd", "library vendorlib;\nentity alu is\nend entity;\narchitecture rtl of alu is\nbegin\n  u_ram: entity vendorlib.ram;\nend architecture;\n");
		IResource alu = EcProjectManager.getProject("unbound").getFileResource(new File(folder, "alu.vhd").getPath());
		run("UnboundInstancesReportCmd", EcProjectManager.getCProject("unbound"));
		IMarker[] markers = UnboundInstancesReportCmd.getUnboundInstancesMarkers(true);
		// Sorted with external-library instances first, so alu.vhd's marker comes before top.sv's.
		assertEquals(2, markers.length);
		assertEquals(List.of(alu, EcProjectManager.getProject("unbound").getFileResource(new File(folder, "top.sv").getPath())),
				List.of(markers[0].getResource(), markers[1].getResource()));
		assertEquals(List.of("u_ram", "ram", EcCorePlugin.EXTERNAL_LIB, 6), List.of(markers[0].getAttribute(EcCorePlugin.NAME_ATTRIBUTE),
				markers[0].getAttribute(EcCorePlugin.DESIGN_UNIT_NAME), markers[0].getAttribute(EcCorePlugin.LIB_TYPE),
				markers[0].getAttribute(IMarker.LINE_NUMBER)));
		assertEquals(List.of("u_fifo", "fifo", EcCorePlugin.USER_LIB, 3), List.of(markers[1].getAttribute(EcCorePlugin.NAME_ATTRIBUTE),
				markers[1].getAttribute(EcCorePlugin.DESIGN_UNIT_NAME), markers[1].getAttribute(EcCorePlugin.LIB_TYPE),
				markers[1].getAttribute(IMarker.LINE_NUMBER)));

		// Rerun on alu.vhd alone, the report replaces the earlier markers: top.sv's marker no
		// longer exists and only alu.vhd's remains.
		run("UnboundInstancesReportCmd", EcCoreUtilities.getTranslationUnit("unbound", new File(folder, "alu.vhd").getPath()));
		assertEquals(List.of(alu), List.of(UnboundInstancesReportCmd.getUnboundInstancesMarkers(true)[0].getResource()));
		assertFalse(markers[1].exists());
		// Removes the report's markers, so none of them outlast this test.
		UnboundInstancesReportCmd.removeUnboundInstancesMarkers();
		HostSupport.closeDesignProject("unbound");
	}
}
