package com.raltetor.svassist.tests;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.platform.engine.TestExecutionResult;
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
		String tests = System.getProperty("svassist.tests");
		if (tests == null)
			return;
		// after what the plug-in's own startup has queued on the UI thread
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().getDisplay().asyncExec(() -> run(tests)));
	}

	private void run(String tests) {
		ClassLoader loader = getClass().getClassLoader();
		Thread.currentThread().setContextClassLoader(loader);
		LauncherDiscoveryRequestBuilder request = LauncherDiscoveryRequestBuilder.request();
		long failed = 0;
		try {
			for (String name : tests.split(","))
				if (!name.isEmpty())
					request.selectors(selectClass(loader.loadClass(name)));
			LauncherDiscoveryRequest built = request.build();
			Launcher launcher = LauncherFactory.create();
			SummaryGeneratingListener summary = new SummaryGeneratingListener();
			launcher.execute(built, summary, new TestExecutionListener() {
				@Override
				public void executionFinished(TestIdentifier id, TestExecutionResult result) {
					if (id.isTest())
						System.out.println("[host test] " + result.getStatus() + " " + id.getUniqueId());
					result.getThrowable().ifPresent(t -> t.printStackTrace(System.out));
				}
			});
			summary.getSummary().printTo(new java.io.PrintWriter(System.out));
			failed = summary.getSummary().getTotalFailureCount();
			if (summary.getSummary().getTestsFoundCount() == 0)
				failed = -1;
		} catch (Throwable t) {
			t.printStackTrace(System.out);
			failed = -1;
		}
		try (FileWriter out = new FileWriter(System.getProperty("svassist.result"))) {
			out.write("failed=" + failed + "\n");
		} catch (IOException e) {
			e.printStackTrace(System.out);
		}
		PlatformUI.getWorkbench().close();
	}
}
