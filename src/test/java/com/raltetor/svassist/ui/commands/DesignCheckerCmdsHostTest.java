/*
 * Runs the design checker commands on vendor test projects whose checker program is the
 * designchecker binary from the test bin folder. It reads back the markers each run leaves on a
 * file as "line: message" strings. The program also writes one line per run to designchecker.log
 * in the project folder. runs turns those lines into each run's style and report flag, in order.
 * Each test closes its projects at the end.
 */
package com.raltetor.svassist.ui.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.core.designChecker.DesignCheckerBaseRunSession;
import com.raltetor.svassist.core.designChecker.DesignCheckerRunSession;
import com.raltetor.svassist.core.designChecker.DesignCheckerUtils;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.tests.HostSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.junit.jupiter.api.Test;

/** The design checker commands, run as scripts call them and as menu clicks run them, against the checker's stand-in. */
class DesignCheckerCmdsHostTest {

	private static List<String> violations(String projectName, File file) throws Exception {
		List<String> lines = new ArrayList<String>();
		IResource resource = EcProjectManager.getProject(projectName).getFileResource(file.getPath());
		// Only markers of the checker's own type are read, not subtypes, and only those on the
		// file itself (DEPTH_ZERO). A missing line reads as 0 and a missing message as "".
		for (IMarker marker : resource.findMarkers(DesignCheckerBaseRunSession.MARKER_TYPE, false, IResource.DEPTH_ZERO))
			lines.add(marker.getAttribute(IMarker.LINE_NUMBER, 0) + ": " + marker.getAttribute(IMarker.MESSAGE, ""));
		return lines;
	}

	@Test
	void rtlBatchRunMarksTheViolationsOfTheRtlRules() throws Exception {
		File folder = VendorTestProjects.create("checker_rtl", DesignCheckerUtils.PROGRAM_PATH, VendorTestProjects.bin("designchecker"));

		// doExecute takes the project's name, the way a script calls it.
		RunDesignCheckerRTLBatchCmd.doExecute("checker_rtl");

		assertEquals(List.of("1: trailing white space"), violations("checker_rtl", new File(folder, "top.sv")));
		assertEquals(List.of("2: initial block in RTL code"), violations("checker_rtl", new File(folder, "alu.v")));
		VendorTestProjects.close("checker_rtl");
	}

	@Test
	void testBenchRunMarksItsViolationsAndLeavesExcludedFilesOut() throws Exception {
		File folder = VendorTestProjects.create("checker_tb", DesignCheckerUtils.PROGRAM_PATH, VendorTestProjects.bin("designchecker"));
		File top = new File(folder, "top.sv");
		IResource topResource = EcProjectManager.getProject("checker_tb").getFileResource(top.getPath());

		new RunTBDesignCheckerCmd().executeForProject(EcProjectManager.getCProject("checker_tb"));
		assertEquals(List.of("1: trailing white space"), violations("checker_tb", top));
		// Under the test-bench rules, alu.v has no violation.
		assertEquals(List.of(), violations("checker_tb", new File(folder, "alu.v")));
		assertTrue(DesignCheckerRunSession.getInstance().isResourceHoldingViolations(topResource));

		DesignCheckerUtils.getInstance().setBlackBox(
				new Object[] { EcCoreUtilities.getTranslationUnit("checker_tb", top.getPath()) }, true, "generated");
		new RunTBDesignCheckerCmd().executeForProject(EcProjectManager.getCProject("checker_tb"));
		assertEquals(List.of(), violations("checker_tb", top));
		assertFalse(DesignCheckerRunSession.getInstance().isResourceHoldingViolations(topResource));
		VendorTestProjects.close("checker_tb");
	}

	/** The style of each run that the checker's stand-in logged, and whether it wrote a report */
	private static List<String> runs(File folder) throws Exception {
		// Keeps the lines that start with "# designchecker" and takes the word after -style. If
		// the line contains " -report ", it appends " report". For example, "# designchecker
		// -style rtl -report r.txt" gives "rtl report".
		return Files.readAllLines(new File(folder, "designchecker.log").toPath()).stream().filter(l -> l.startsWith("# designchecker"))
				.map(l -> l.replaceAll(".*-style (\\w+) .*", "$1") + (l.contains(" -report ") ? " report" : ""))
				.collect(Collectors.toList());
	}

	private static void run(String command) throws Exception {
		HostSupport.execute(command, null);
		HostSupport.waitForJobs();
	}

	@Test
	void menuRunsCheckTheSelectedProjectWithTheirRulesAndTheManageAndProjectChecksReportNothing() throws Exception {
		File folder = VendorTestProjects.create("checker_menu", DesignCheckerUtils.PROGRAM_PATH, VendorTestProjects.bin("designchecker"));
		// A second project, so each command must check the selected project rather than any other.
		VendorTestProjects.create("checker_other", DesignCheckerUtils.PROGRAM_PATH, VendorTestProjects.bin("designchecker"));
		File alu = new File(folder, "alu.v");
		HostSupport.select();
		run("RunRTLDesignCheckerCmd");
		// With nothing selected, no run happens and no log is written.
		assertFalse(new File(folder, "designchecker.log").exists());

		HostSupport.select(EcProjectManager.getCProject("checker_menu"));
		run("RunRTLDesignCheckerCmd");
		assertEquals(List.of("2: initial block in RTL code"), violations("checker_menu", alu));
		run("RunDesignCheckerBatchCmd");
		// The batch run replaces the RTL markers: alu.v's are gone and top.sv gets the test-bench
		// violation.
		assertEquals(List.of(), violations("checker_menu", alu));
		assertEquals(List.of("1: trailing white space"), violations("checker_menu", new File(folder, "top.sv")));
		run("ManageDesignCheckerCmd");
		run("ManageRTLDesignCheckerCmd");
		run("CheckProjectCmd");

		// Five runs in order: the RTL and batch menu runs write reports, while the manage,
		// manage-RTL and check-project runs write none.
		assertEquals(List.of("rtl report", "tb report", "tb", "rtl", "tb"), runs(folder));
		// The last three runs left top.sv's markers as the batch run had set them.
		assertEquals(List.of("1: trailing white space"), violations("checker_menu", new File(folder, "top.sv")));
		VendorTestProjects.close("checker_menu");
		VendorTestProjects.close("checker_other");
	}
}
