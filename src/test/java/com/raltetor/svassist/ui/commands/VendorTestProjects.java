/*
 * Builds temporary design projects for the vendor flow tests. create writes the two HDL texts into
 * a new temporary folder, registers a project of the given name whose .prj file lives in that
 * folder, and adds both files. It then sets one program preference scoped to that project only. A
 * test calls create, runs its command, may drain the UI queue with dispatchEvents, and ends with
 * close under the same name, because project names are shared across the workspace.
 */
package com.raltetor.svassist.ui.commands;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.VendorUiUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;

/** Design projects of two HDL files for the vendor and checker flows, whose programs are the stand-ins of stubs/bin. */
public class VendorTestProjects {

	/** The test bench file, with trailing white space on its first line */
	private static final String TOP = "module top; \n  alu u_alu();\nendmodule\n";

	/** The RTL file, with an initial block */
	private static final String ALU = "module alu;\n  initial $display(\"alu\");\nendmodule\n";

	/**
	 * Creates a project holding top.sv and alu.v in a new folder, with the given program set under the given preference.
	 * 
	 * @return the project's folder
	 */
	public static File create(String name, String programKey, String program) throws Exception {
		File folder = Files.createTempDirectory(name).toFile();
		File top = new File(folder, "top.sv");
		File alu = new File(folder, "alu.v");
		Files.writeString(top.toPath(), TOP);
		Files.writeString(alu.toPath(), ALU);
		// The assertion stops the test here if the project can't be made, so the later steps never
		// run on a missing project.
		assertTrue(EcProjectManager.internalCreateCerteProject(name, new File(folder, name + ".prj").getPath(), "", null, true));
		EcProjectManager.getProject(name).addFilesAndFolders(List.of(top, alu), new HashMap<File, List<String>>(),
				new NullProgressMonitor());
		// The project name is the preference scope, so each test's project can point at its own
		// program path.
		EcPreferencesStoreMgr.getInstance().setPreferenceValue(programKey, program, name);
		VendorUiUtils.createInstance();
		return folder;
	}

	public static String bin(String program) {
		// If svassist.bin is unset, the null parent makes File use the program name alone, giving
		// a relative path.
		return new File(System.getProperty("svassist.bin"), program).getPath();
	}

	public static void dispatchEvents() {
		// readAndDispatch returns false once no event is pending, so the loop drains the queue; it
		// must run on the UI thread, where Display.getCurrent() is not null.
		while (Display.getCurrent().readAndDispatch())
			;
	}

	public static void close(String name) throws Exception {
		EcProjectManager.closeProject(EcProjectManager.getCProject(name));
		// deleteContent is false, so the project is removed from the workspace while top.sv, alu.v
		// and the temporary folder stay on disk.
		EcProjectManager.getProjectHandle(name).delete(false, true, null);
	}
}
