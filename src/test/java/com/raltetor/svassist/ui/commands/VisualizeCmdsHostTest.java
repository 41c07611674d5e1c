/*
 * Runs the visualize commands on several kinds of selection and judges each run by the severities
 * of the jobs that belong to the project. One project, built once in design() and closed in
 * close(), is shared by all tests; top.sv holds a package with classes base and driver and a
 * module top instantiating cpu, and cpu.vhd holds entity cpu with architecture rtl. run() selects,
 * listens to job completions, executes the command and waits, so each test compares the collected
 * severities with a list of exactly one OK. The last test instead checks which editor opens for
 * the file chosen in a file dialog.
 */
package com.raltetor.svassist.ui.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.tests.HostSupport;
import com.raltetor.svassist.ui.console.BdConsole;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.cdt.internal.core.model.CModelManager;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The commands that have the engine draw a project, a file, a class or a unit (the engine's renderer is not here: the
 * stand-in draws nothing), run on the selection, and the one that opens a drawing: a SystemVerilog package and module,
 * and the VHDL entity it instantiates.
 */
class VisualizeCmdsHostTest {

	private static final String PROJECT = "visualize";

	/**
	 * The project's directory on disk, returned by designProject and used to build the paths of
	 * top.sv and cpu.vhd.
	 */
	private static File folder;

	@BeforeAll
	static void design() throws Exception {
		folder = HostSupport.designProject(PROJECT, "top.sv", "package pkg;\n  class base;\n  endclass\n"
				+ "  class driver extends base;\n  endclass\nendpackage\nmodule top;\n  cpu u_cpu();\nendmodule\n", "cpu.vhd",
				"entity cpu is\nend entity;\narchitecture rtl of cpu is\nbegin\nend rtl;\n");
	}

	@AfterAll
	static void close() throws Exception {
		HostSupport.closeDesignProject(PROJECT);
	}

	/** Runs the command on the selection; the results of the jobs of the project that ran it. */
	private static List<Integer> run(String command, Object... selection) throws Exception {
		HostSupport.select(selection);
		// Copy-on-write because done() is called on the jobs' threads while the test thread reads
		// the list.
		List<Integer> results = new CopyOnWriteArrayList<Integer>();
		IJobChangeListener listener = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// belongsTo with the project handle counts only jobs of this project's family, so
				// unrelated workbench jobs add nothing.
				if (event.getJob().belongsTo(EcProjectManager.getProjectHandle(PROJECT)))
					results.add(event.getResult().getSeverity());
			}
		};
		// The listener is added before execute so that a job finishing at once is still counted.
		Job.getJobManager().addJobChangeListener(listener);
		HostSupport.execute(command, null);
		// Waits up to 20000 ms for the first result; on timeout the list stays empty and the
		// caller's comparison with one OK fails, as it does if two jobs finish.
		HostSupport.waitFor(() -> !results.isEmpty(), 20000);
		// Removing the listener keeps results of later runs out of this list.
		Job.getJobManager().removeJobChangeListener(listener);
		return results;
	}

	@Test
	void visualizeRunsInAJobOfTheProjectOfTheSelectedProjectFileOrClass() throws Exception {
		// The same command runs on the project, the translation unit of top.sv and the class
		// driver of package pkg, each expected to give one OK job.
		for (Object selection : new Object[] { EcProjectManager.getProjectHandle(PROJECT),
				EcCoreUtilities.getTranslationUnit(PROJECT, new File(folder, "top.sv").getPath()),
				NavigateCmdsHostTest.designUnit(PROJECT, "pkg", "driver") })
			assertEquals(List.of(IStatus.OK), run("EcVisualizeCmd", selection), String.valueOf(selection));
		IFolder folder = EcProjectManager.getProjectHandle(PROJECT).getFolder("sim");
		folder.create(true, true, null);
		// The C model element of an empty folder also gives one OK job.
		assertEquals(List.of(IStatus.OK), run("EcVisualizeCmd", CModelManager.getDefault().create(folder)), "a folder is skipped");
	}

	@Test
	void umlVisualizeRunsInAJobOfTheProjectOfTheSelectedClass() throws Exception {
		assertEquals(List.of(IStatus.OK), run("EcVisualizeUMLClassCmd", NavigateCmdsHostTest.designUnit(PROJECT, "pkg", "driver")));
	}

	@Test
	void dynamicVisualizeRunsInAJobOfTheSelectedProject() throws Exception {
		assertEquals(List.of(IStatus.OK), run("EcDynamicVisualizeCmd", EcProjectManager.getCProject(PROJECT)));
	}

	@Test
	void blockDiagramShowsItsConsoleAndRunsOnTheSelectedArchitecture() throws Exception {
		assertEquals(List.of(IStatus.OK), run("EcVisualizeBlockDiagramCmd", NavigateCmdsHostTest.designUnit(PROJECT, "rtl")));
		assertNotNull(BdConsole.isConsoleExist(""), "the console's title is hidden");
	}

	@Test
	void openVisualizationOpensTheFileChosenInAnEditor() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		page.closeAllEditors(false);
		// A null answer cancels the file dialog, so no editor opens; the second run picks cpu.vhd,
		// whose editor must become active.
		HostSupport.onNextFileDialog(null);
		HostSupport.execute("OpenVisualizationCmd", null);
		assertNull(page.getActiveEditor(), "cancelled");
		HostSupport.onNextFileDialog(new File(folder, "cpu.vhd").getPath());
		HostSupport.execute("OpenVisualizationCmd", null);
		assertEquals("cpu.vhd", page.getActiveEditor().getEditorInput().getName());
		page.closeAllEditors(false);
	}
}
