/*
 * Runs as an early-startup extension. When the svassist.tests property names test classes, it
 * queues a JUnit Platform run on the UI thread, writes the failure count to the file named by
 * svassist.result and closes the workbench. A watchdog thread reads the two volatile fields, which
 * record when each test started and which test it is; with them it closes dialogs a test left open
 * and halts the JVM when the whole run overruns. Before each test class, cleanWorkbench closes
 * JFace windows and editors and deletes every workspace project.
 */
package com.raltetor.svassist.tests;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.support.descriptor.ClassSource;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.LauncherDiscoveryRequest;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;

/**
 * Runs the in-host tests (classes named in -Dsvassist.tests) on the workbench's UI thread once the
 * workbench is up, writes "failed=N" to -Dsvassist.result and closes the workbench.
 */
public class HostTestRunner implements IStartup {

	@Override
	public void earlyStartup() {
		// Without the property the plug-in starts normally and no test runs.
		String tests = System.getProperty("svassist.tests");
		if (tests == null)
			return;
		// after what the plug-in's own startup has queued on the UI thread
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().getDisplay().asyncExec(() -> run(tests)));
	}

	/** When the running test began, and which it is, for the watchdog. */
	private volatile long testStart;
	/**
	 * Null outside a test, at the start and after the run, so the watchdog then leaves dialogs
	 * alone.
	 */
	private volatile String testName;

	/**
	 * Closes the dialogs that a test left open on the UI thread after two minutes of it, so that the test
	 * goes on (and fails) instead of the run hanging; ends the run after 50 minutes in all.
	 */
	private void watch(org.eclipse.swt.widgets.Display display, long end) {
		// Checks every 5 s; an interrupt ends the thread.
		Thread watchdog = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					return;
				}
				// Past the overall deadline the result is written as -1 and the JVM is halted with
				// status 1, skipping workbench shutdown, since the UI thread may be blocked.
				if (System.currentTimeMillis() > end) {
					System.out.println("[host test] the run took too long; ended in " + testName);
					writeResult(-1);
					Runtime.getRuntime().halt(1);
				}
				if (testName != null && System.currentTimeMillis() - testStart > 120000) {
					System.out.println("[host test] closing the dialogs left open by " + testName);
					// Resetting the start gives the test another two minutes before the next
					// attempt to close its dialogs.
					testStart = System.currentTimeMillis();
					display.asyncExec(() -> {
						// Closes every shell that has a parent except the workbench window;
						// asyncExec reaches the UI thread because a modal dialog's nested event
						// loop still dispatches runnables.
						for (org.eclipse.swt.widgets.Shell shell : display.getShells())
							if (shell != PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell() && shell.getParent() != null)
								shell.close();
					});
				}
			}
		});
		// A daemon thread doesn't keep the JVM alive once the workbench has closed.
		watchdog.setDaemon(true);
		watchdog.start();
	}

	private static void writeResult(long failed) {
		// Writes one line, "failed=N": N is the failure count, or -1 when no test was found,
		// loading failed or the run overran.
		try (FileWriter out = new FileWriter(System.getProperty("svassist.result"))) {
			out.write("failed=" + failed + "\n");
		} catch (IOException e) {
			e.printStackTrace(System.out);
		}
	}

	/** Each test class starts on a workspace with no project, a page with no editor and no dialog over the window. */
	private static void cleanWorkbench() {
		for (org.eclipse.ui.IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			// Only shells whose data is a JFace Window are closed, through that Window's close.
			for (org.eclipse.swt.widgets.Shell shell : window.getShell().getShells())
				if (shell.getData() instanceof org.eclipse.jface.window.Window)
					((org.eclipse.jface.window.Window) shell.getData()).close();
			for (org.eclipse.ui.IWorkbenchPage page : window.getPages())
				page.closeAllEditors(false);
		}
		try {
			// Deletes contents too and forces; a failure is printed and the test class runs
			// anyway.
			for (org.eclipse.core.resources.IProject project : org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot().getProjects())
				project.delete(true, true, null);
		} catch (org.eclipse.core.runtime.CoreException e) {
			e.printStackTrace(System.out);
		}
	}

	private void run(String tests) {
		// The watchdog starts along with the run and gives it 50 minutes in all.
		watch(PlatformUI.getWorkbench().getDisplay(), System.currentTimeMillis() + 50 * 60000);
		ClassLoader loader = getClass().getClassLoader();
		// JUnit loads test classes through the context class loader, so it is set to this bundle's
		// loader, which can see them.
		Thread.currentThread().setContextClassLoader(loader);
		LauncherDiscoveryRequestBuilder request = LauncherDiscoveryRequestBuilder.request();
		long failed = 0;
		try {
			// Names are comma-separated and empty entries, as from a trailing comma, are skipped;
			// an unknown name throws ClassNotFoundException, which is caught below and gives -1.
			for (String name : tests.split(","))
				if (!name.isEmpty())
					request.selectors(selectClass(loader.loadClass(name)));
			LauncherDiscoveryRequest built = request.build();
			Launcher launcher = LauncherFactory.create();
			SummaryGeneratingListener summary = new SummaryGeneratingListener();
			launcher.execute(built, summary, new TestExecutionListener() {
				@Override
				public void executionStarted(TestIdentifier id) {
					// A node with a class source is a test class starting, so the workbench is
					// reset before each class, not before each method.
					if (id.getSource().filter(ClassSource.class::isInstance).isPresent())
						cleanWorkbench();
					// Only actual tests set the watchdog's name and clock; the engine and class
					// containers don't.
					if (id.isTest()) {
						testName = id.getUniqueId();
						testStart = System.currentTimeMillis();
					}
				}

				@Override
				public void executionFinished(TestIdentifier id, TestExecutionResult result) {
					if (id.isTest())
						System.out.println("[host test] " + result.getStatus() + " " + id.getUniqueId());
					// Prints the throwable of any node that failed or aborted, class containers
					// included.
					result.getThrowable().ifPresent(t -> t.printStackTrace(System.out));
				}
			});
			summary.getSummary().printTo(new java.io.PrintWriter(System.out));
			failed = summary.getSummary().getTotalFailureCount();
			// Finding no tests counts as -1, so a misspelled or empty list doesn't pass as a clean
			// run.
			if (summary.getSummary().getTestsFoundCount() == 0)
				failed = -1;
		} catch (Throwable t) {
			t.printStackTrace(System.out);
			failed = -1;
		}
		// Clearing the name stops the watchdog from closing dialogs during shutdown; the overall
		// deadline still applies.
		testName = null;
		writeResult(failed);
		for (org.eclipse.ui.IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows())
			for (org.eclipse.ui.IWorkbenchPage page : window.getPages())
				page.closeAllEditors(false);
		// Closing the workbench ends the host application once the result is written.
		PlatformUI.getWorkbench().close();
	}
}
