package com.raltetor.svassist.ui.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.tests.HostSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The build commands, run on the project or file selected, as a menu click runs them, with build tools that log what they make. */
class BuildCmdsHostTest {

	/** A design project of top.sv and alu.vhd whose compile tool logs the files it compiles and whose clean tool deletes the log */
	static File buildProject(String name) throws Exception {
		File folder = ProjectCmdsHostTest.project(name);
		String config = EcBuildManager.getProjectActiveBuildCfg(name);
		EcBuildManager.setProjBldCfgToolCmdTemplate(name, config, EcBuildManager.DEFAULT_TOOL, "echo compile $(FILES) >> log.txt");
		EcBuildManager.setProjBldCfgToolCmdTemplate(name, config, EcBuildManager.CLEAN_TOOL, "rm log.txt");
		return folder;
	}

	static List<String> log(File folder) throws Exception {
		File log = new File(folder, "log.txt");
		return log.exists() ? Files.readAllLines(log.toPath()) : List.of();
	}

	private static void run(String command, Object selected) throws Exception {
		HostSupport.select(selected);
		HostSupport.execute(command, null);
		HostSupport.waitForJobs();
	}

	@Test
	void buildCleanAndCleanBuildRunTheToolsOfTheSelectedProject() throws Exception {
		File folder = buildProject("build_a");
		buildProject("build_b");
		String compiled = "compile " + new File(folder, "top.sv") + " " + new File(folder, "alu.vhd");
		HostSupport.select();
		HostSupport.execute("BuildProjectCmd", null);
		HostSupport.waitForJobs();
		assertEquals(List.of(), log(folder));

		run("BuildProjectCmd", EcProjectManager.getProjectHandle("build_a"));
		run("BuildProjectCmd", EcProjectManager.getCProject("build_a"));
		assertEquals(List.of(compiled, compiled), log(folder));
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
		run("CompileFileCmd", EcProjectManager.getCProject("compile_file"));
		assertEquals(List.of(), log(folder));

		run("CompileFileCmd", EcCoreUtilities.getTranslationUnit("compile_file", alu.getPath()));

		assertEquals(List.of("compile " + alu), log(folder));
		HostSupport.closeDesignProject("compile_file");
	}
}
