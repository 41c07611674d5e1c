/*
 * Runs Libero on a generated Tcl script for every operation but IP import, which instead lists the
 * components in the Libero project's work folder and hands their names to the import dialog.
 * runAnalysis records the operation first because writeScript reads it to choose the script's
 * body. The script always opens the project if it exists and then saves and closes it; only Create
 * makes a missing project and links the session's files. Nothing is read back.
 */
package com.raltetor.svassist.vendor.libero;

import com.raltetor.svassist.vendor.Vendor;
import com.raltetor.svassist.vendor.VendorListener;
import com.raltetor.svassist.vendor.VendorRunSession;
import com.raltetor.svassist.vendor.VendorUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs Libero on a Tcl script: creates or updates the Libero project with the
 * project's HDL files, or opens it again so that its simulation libraries are set up.
 * Importing the Libero project's IPs needs no run: their components are read from its work folder.
 */
public class LiberoRunSession extends VendorRunSession {

	/**
	 * The operations run in Libero.
	 */
	public enum Operation {
		Create("Create/Update Libero Project"),
		ImportIP("Import Libero IPs"),
		CompileAndMap("Compile and Map Libero Simulation Libraries");

		private final String label;

		Operation(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	/**
	 * Each new session replaces it, so getInstance returns the session created last.
	 */
	private static LiberoRunSession instance;

	private Operation operation;

	public LiberoRunSession(VendorListener listener) {
		super(Vendor.Libero, listener);
		instance = this;
	}

	/**
	 * Gets the session created last.
	 */
	public static LiberoRunSession getInstance() {
		return instance;
	}

	public void runAnalysis(Operation operation) {
		this.operation = operation;
		if (operation != Operation.ImportIP) {
			run(operation.getLabel());
			return;
		}
		String projectName = project.getElementName();
		VendorUtils.getInstance().createLiberoImport(projectName,
				LiberoUtils.getIPNames(LiberoUtils.getWorkFolderPath(projectName)), VendorUtils.IPS_FOLDER);
	}

	@Override
	protected File writeScript(File folder) throws Exception {
		List<String> script = new ArrayList<String>();
		// The Libero project lives in a subfolder named after it, e.g. vendor folder /ws/p/libero
		// and name top give /ws/p/libero/top/top.prjx, the same location LiberoUtils builds its
		// work folder on.
		String location = new File(folder, vendorProjectName).getPath();
		String projectFile = "[file join " + brace(location) + " " + brace(vendorProjectName + ".prjx") + "]";
		script.add("if {[file exists " + projectFile + "]} {");
		script.add("    open_project -file " + projectFile);
		if (operation == Operation.Create) {
			script.add("} else {");
			script.add("    new_project -location " + brace(location) + " -name " + brace(vendorProjectName) + " -hdl {VERILOG}");
			script.add("}");
			for (String file : getSessionFiles())
				script.add("create_links -hdl_source " + brace(file));
		} else {
			script.add("}");
		}
		script.add("save_project");
		script.add("close_project");
		// E.g. project top and operation Create give top_Create.tcl, so each operation keeps its
		// own script.
		File scriptFile = new File(folder, vendorProjectName + "_" + operation.name() + ".tcl");
		Files.write(scriptFile.toPath(), script);
		return scriptFile;
	}

	@Override
	protected List<String> getCommandLine(String program, File script) {
		// The script is passed as one argument prefixed with SCRIPT:.
		return Arrays.asList(program, "SCRIPT:" + script.getPath());
	}

	@Override
	protected boolean readBack() {
		return true;
	}
}
