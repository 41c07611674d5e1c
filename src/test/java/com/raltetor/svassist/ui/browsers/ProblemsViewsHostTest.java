/*
 * Checks that the design checker's violations reach both the problems view and the
 * unbound-instances view. The test builds a vendor project with the checker program, selects it,
 * runs the test-bench check command and waits for its jobs. It then opens both views by id and
 * polls until each lists the expected message. The helper lists reads a view's markers through
 * reflection, because getAllMarkers is not public.
 */
package com.raltetor.svassist.ui.browsers;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.core.designChecker.DesignCheckerUtils;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.tests.HostSupport;
import com.raltetor.svassist.ui.commands.VendorTestProjects;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.views.markers.ExtendedMarkersView;
import org.junit.jupiter.api.Test;

/**
 * The plug-in's problems views, opened by their ids. Their content generators' ids are hidden, so both show the
 * workbench's problems, among them the design checker's violations.
 */
class ProblemsViewsHostTest {

	private static boolean lists(ExtendedMarkersView view, String message) {
		try {
			// The method is looked up on ExtendedMarkersView rather than on view.getClass(),
			// because getDeclaredMethod does not search superclasses and both views passed in are
			// ExtendedMarkersView instances.
			Method markers = ExtendedMarkersView.class.getDeclaredMethod("getAllMarkers");
			markers.setAccessible(true);
			// The match is exact and whole, not a substring test. A marker with no message
			// attribute yields "", so it never matches a non-empty message.
			return Arrays.stream((IMarker[]) markers.invoke(view)).anyMatch(m -> message.equals(m.getAttribute(IMarker.MESSAGE, "")));
		} catch (ReflectiveOperationException e) {
			// Reflection failures become an AssertionError, so the test fails with the cause
			// attached.
			throw new AssertionError(e);
		}
	}

	@Test
	void problemsAndUnboundInstancesViewsListTheDesignCheckersViolations() throws Exception {
		VendorTestProjects.create("problems_view", DesignCheckerUtils.PROGRAM_PATH, VendorTestProjects.bin("designchecker"));
		HostSupport.select(EcProjectManager.getCProject("problems_view"));
		HostSupport.execute("RunTBDesignCheckerCmd", null);
		// The check runs in jobs, and waiting lets its markers exist before the views open. The
		// views may still fill later, which is why the assertion below polls.
		HostSupport.waitForJobs();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		EcProblemsView problems = (EcProblemsView) page.showView("com.raltetor.svassist.views.problems");
		EcUnboundInstancesView unbound = (EcUnboundInstancesView) page.showView("com.raltetor.svassist.views.unboundInstances");

		// The views are hidden and the project closed only after this assertion passes, so a
		// failure leaves them open.
		assertTrue(HostSupport.waitFor(() -> lists(problems, "trailing white space") && lists(unbound, "trailing white space"), 20000));
		page.hideView(problems);
		page.hideView(unbound);
		VendorTestProjects.close("problems_view");
	}
}
