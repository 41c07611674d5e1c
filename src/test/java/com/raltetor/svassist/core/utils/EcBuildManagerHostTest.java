/*
 * Each test gets a fresh design project over a temporary folder with a.sv and b.sv, built in
 * createProject, then closed and deleted after it. The first build configuration gets a compile
 * tool and a sim tool copied from it that depends on compile, with command templates that echo
 * into log.txt, so the log shows what each build ran and with which values.
 */
package com.raltetor.svassist.core.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.core.project.EcProjectManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The build configurations of a design project with two HDL files, and the builds they run. */
class EcBuildManagerHostTest {

	/**
	 * The project name, also the prefix of the temporary folder and the name of the project file.
	 */
	private static final String PROJECT = "buildmanager";

	private Path folder;

	private File log;

	/**
	 * Name of the first build configuration, which every tool setting here edits.
	 */
	private String config;

	@BeforeEach
	void createProject() throws Exception {
		folder = Files.createTempDirectory(PROJECT);
		Files.write(folder.resolve("a.sv"), "module a;\nendmodule\n".getBytes(StandardCharsets.UTF_8));
		Files.write(folder.resolve("b.sv"), "module b;\n  a u();\nendmodule\n".getBytes(StandardCharsets.UTF_8));
		EcProjectManager.internalCreateCerteProject(PROJECT, folder.resolve(PROJECT + ".prj").toString(), "", null, true);
		EcProjectManager.getProject(PROJECT).addNewFile(folder.resolve("a.sv").toString(), folder.toString(), new String[] { PROJECT });
		EcProjectManager.getProject(PROJECT).addNewFile(folder.resolve("b.sv").toString(), folder.toString(), new String[] { PROJECT });
		log = folder.resolve("log.txt").toFile();
		config = EcBuildManager.getProjectBuildCfgs(PROJECT)[0];
		// compile, then sim after it
		String sim = EcBuildManager.duplicateBuildTool(PROJECT, config, EcBuildManager.DEFAULT_TOOL);
		assertTrue(EcBuildManager.isCustomizedBuildTool(PROJECT, config, sim));
		assertFalse(EcBuildManager.canDuplicateBuildTool(PROJECT, config, sim));
		EcBuildManager.setBuildToolName(PROJECT, config, sim, "sim");
		EcBuildManager.setBuildToolTargetName(PROJECT, config, "sim", "simulate");
		// sim depends on the default tool, so building simulate runs compile first.
		EcBuildManager.setBuildToolTargetDeps(PROJECT, config, "sim", new String[] { EcBuildManager.DEFAULT_TOOL });
		// Name and value pairs: project-wide, WHO is define and OUT is log.txt.
		EcBuildManager.setProjBldDefines(PROJECT, new String[] { "WHO", "define", "OUT", "log.txt" });
		// The configuration's WHO overrides the project's; sim's own WHO, set below, overrides
		// both for sim only.
		EcBuildManager.setProjBldCfgVariables(PROJECT, config, new String[] { "WHO", "config" });
		// $(FILES) is filled with the files built and $(UNITS) with the unit names; OUT is a bare
		// name, yet the log is expected in the project folder.
		EcBuildManager.setProjBldCfgToolCmdTemplate(PROJECT, config, EcBuildManager.DEFAULT_TOOL, "echo compile $(WHO) $(FILES) >> $(OUT)");
		EcBuildManager.setProjBldCfgToolCmdTemplate(PROJECT, config, "sim", "echo sim $(WHO) $(UNITS) >> $(OUT)");
		EcBuildManager.setProjBldCfgToolVariables(PROJECT, config, "sim", new String[] { "WHO", "tool" });
		// The clean tool removes the log, which the tests check by its absence.
		EcBuildManager.setProjBldCfgToolCmdTemplate(PROJECT, config, EcBuildManager.CLEAN_TOOL, "rm $(OUT)");
	}

	@AfterEach
	void deleteProject() throws Exception {
		EcProjectManager.closeProject(EcProjectManager.getCProject(PROJECT));
		EcProjectManager.getProjectHandle(PROJECT).delete(false, true, null);
	}

	/**
	 * Reads the log's lines; the read throws if no build has written the file.
	 */
	private List<String> log() throws Exception {
		return Files.readAllLines(log.toPath());
	}

	@Test
	void buildsRunEachToolAfterItsDependenciesWithTheNearestValueOfEachVariable() throws Exception {
		// The menu lists compile by the default tool name and sim by its target simulate.
		assertArrayEquals(new String[] { EcBuildManager.DEFAULT_TOOL, "simulate" }, EcBuildManager.getProjBldMenuTargets(PROJECT));
		// Building simulate for a.sv and unit a runs compile, which sees the configuration's WHO,
		// then sim, which sees its own.
		assertTrue(EcBuildManager.buildResource(PROJECT, new String[] { "simulate" }, new String[] { folder.resolve("a.sv").toString() },
				new String[] { "a" }));
		assertEquals(List.of("compile config " + folder.resolve("a.sv"), "sim tool a"), log());

		EcBuildManager.cleanProject(PROJECT);
		assertFalse(log.exists());
		// A whole project build runs only the default tool, once, on both files in order.
		EcBuildManager.buildProject(PROJECT);
		assertEquals(List.of("compile config " + folder.resolve("a.sv") + " " + folder.resolve("b.sv")), log());
		assertArrayEquals(new String[] { "WHO", "tool" }, EcBuildManager.getProjectBuildCfgToolVariables(PROJECT, config, "sim"));
	}

	@Test
	void buildsStopAtAnUnknownTargetOrAFailingCommand() throws Exception {
		// An unknown target fails before any command runs.
		assertFalse(EcBuildManager.buildResource(PROJECT, new String[] { "nothing" }, new String[0], new String[0]));
		EcBuildManager.setBuildToolTargetDeps(PROJECT, config, "sim", new String[] { "nothing" });
		// A dependency on an unknown target fails too, and nothing reaches the log.
		assertFalse(EcBuildManager.buildResource(PROJECT, new String[] { "simulate" }, new String[0], new String[0]));
		assertFalse(log.exists());

		EcBuildManager.setBuildToolTargetDeps(PROJECT, config, "sim", new String[] { EcBuildManager.DEFAULT_TOOL });
		// Compile writes its line and exits with 3, so the build fails and sim never runs.
		EcBuildManager.setProjBldCfgToolCmdTemplate(PROJECT, config, EcBuildManager.DEFAULT_TOOL, "echo compile >> $(OUT); exit 3");
		assertFalse(EcBuildManager.buildResource(PROJECT, new String[] { "simulate" }, new String[0], new String[0]));
		assertEquals(List.of("compile"), log());
	}

	@Test
	void toolSettingsAreCheckedAgainstTheOtherToolsOfTheConfiguration() {
		String compile = EcBuildManager.DEFAULT_TOOL;
		String[] none = new String[0];
		// An empty string means the settings pass; by these cases the arguments after the tool are
		// a name, a target, a label and dependencies, and a failing message names the clash.
		assertEquals("", EcBuildManager.validateBuildTool(PROJECT, config, "sim", "run", "run", "Run", new String[] { compile }));
		// A name already taken by the compile tool is refused, and so is a target equal to
		// compile's.
		assertTrue(EcBuildManager.validateBuildTool(PROJECT, config, "sim", compile, "run", "Run", none).contains(compile));
		assertTrue(EcBuildManager.validateBuildTool(PROJECT, config, "sim", "sim", compile, "Run", none).contains(compile));
		// A dependency on a target no tool has is named in the message.
		assertTrue(EcBuildManager.validateBuildTool(PROJECT, config, "sim", "sim", "run", "Run", new String[] { "lint" }).contains("lint"));
		// Compile may not depend on simulate, because sim already depends on compile.
		assertTrue(EcBuildManager.validateBuildTool(PROJECT, config, compile, compile, compile, "Compile", new String[] { "simulate" })
				.contains("simulate"));

		EcBuildManager.deleteBuildTool(PROJECT, config, "sim");
		// With sim deleted, only the compile tool is left in the configuration.
		assertArrayEquals(new String[] { compile }, EcBuildManager.getProjectBuildCfgToolNames(PROJECT, config));
	}
}
