package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.tests.HostSupport;
import com.raltetor.svassist.vendor.Vendor;
import com.raltetor.svassist.vendor.VendorPreferences;

import java.io.File;

import org.junit.jupiter.api.Test;

class ZzScratchHostTest {
	@Test
	void probe() throws Exception {
		File folder = VendorTestProjects.create("probe", VendorPreferences.getKey(Vendor.Vivado, VendorPreferences.PROGRAM_PATH), VendorTestProjects.bin("vivado"));
		String name = "probe";
		HostSupport.select(EcProjectManager.getCProject(name));
		for (String cmd : new String[] {"VivadoCompileSimLibsDialogCmd", "VivadoCompileSimLibsCmd", "LiberoCompileSimLibsCmd", "LiberoCompileSimLibsDialogCmd", "VivadoImportIPCmd", "LiberoImportIPCmd", "UnboundInstancesReportCmd", "EditJustificationCmd", "ExportReportToHtmlCmd", "RunDesignCheckerBatchCmd", "ManageDesignCheckerCmd", "CheckProjectCmd"}) {
		try {
			System.out.println("PROBE run " + cmd);
			HostSupport.onNextShell(s -> { System.out.println("PROBE shell " + s.getText() + " " + s.getData()); s.close(); });
			HostSupport.execute(cmd, null);
		} catch (Throwable t) { t.printStackTrace(System.out); }
		HostSupport.waitForJobs();
		HostSupport.waitFor(() -> false, 1500);
		System.out.println("PROBE done " + cmd);
		}
		HostSupport.closeDesignProject(name);
	}
}
