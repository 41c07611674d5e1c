/*
 * Runs Vivado in batch mode on a Tcl script built for one operation, and for the import operations
 * reads back two text lists that the script writes beside the Vivado project. runAnalysis stores
 * the operation before running, since writeScript and readBack both branch on it. The lists hold
 * one line per file, an IP or library name, a space, then the file's path, which readBack turns
 * into entries for the import dialog, or imports at once when a script or test is driving.
 */
package com.raltetor.svassist.vendor.vivado;

import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.vendor.Vendor;
import com.raltetor.svassist.vendor.VendorListener;
import com.raltetor.svassist.vendor.VendorPreferences;
import com.raltetor.svassist.vendor.VendorRunSession;
import com.raltetor.svassist.vendor.VendorUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Runs Vivado in batch mode on a Tcl script: creates or updates the Vivado project
 * with the project's HDL files, lists the files of its IPs for import, or compiles
 * the simulation libraries.
 */
public class VivadoRunSession extends VendorRunSession {

	/**
	 * The operations run in Vivado.
	 */
	public enum Operation {
		Create("Create/Update Vivado Project"),
		CreateAndImport("Create/Update Vivado Project and Import IPs"),
		ImportIP("Import Vivado IPs"),
		CompileAndMap("Compile and Map Vivado Simulation Libraries");

		private final String label;

		Operation(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	/** The files that a run lists, beside the Vivado project file: its IPs' files, and its HDL files with their libraries */
	public static final String IPS_LIST = ".ips";
	/**
	 * Both lists are named after the Vivado project, e.g. top.ips and top.hdls in its folder, and
	 * are rewritten on each import run.
	 */
	public static final String HDL_LIST = ".hdls";

	/**
	 * Each new session replaces it, so getInstance returns the session created last.
	 */
	private static VivadoRunSession instance;

	private Operation operation;

	public VivadoRunSession(VendorListener listener) {
		super(Vendor.Vivado, listener);
		instance = this;
	}

	/**
	 * Gets the session created last.
	 */
	public static VivadoRunSession getInstance() {
		return instance;
	}

	public void runAnalysis(Operation operation) {
		this.operation = operation;
		run(operation.getLabel());
	}

	@Override
	protected File writeScript(File folder) throws Exception {
		List<String> script = new ArrayList<String>();
		String projectFile = "[file join " + brace(vendorProjectDirectory) + " " + brace(vendorProjectName + ".xpr") + "]";
		if (operation == Operation.CompileAndMap) {
			String directory = VendorPreferences.getCompileDirectory(projectName, vendor);
			// Compiling the libraries needs no project, so nothing is opened here and no
			// close_project is added below.
			script.add("compile_simlib -simulator questa -directory " + brace(directory));
		} else if (operation == Operation.ImportIP) {
			// Import only opens a project that must already exist; Create and CreateAndImport open
			// it or create it from the same folder and name that projectFile is joined from.
			script.add("open_project " + projectFile);
		} else {
			script.add("if {[file exists " + projectFile + "]} {");
			script.add("    open_project " + projectFile);
			script.add("} else {");
			script.add("    create_project " + brace(vendorProjectName) + " " + brace(vendorProjectDirectory));
			script.add("}");
			StringBuilder files = new StringBuilder();
			for (String file : getSessionFiles())
				files.append(' ').append(brace(file));
			// add_files is left out when the session has no files.
			if (files.length() > 0)
				script.add("add_files -norecurse [list" + files + "]");
		}
		if (operation == Operation.ImportIP || operation == Operation.CreateAndImport) {
			script.add("set ips [open " + brace(new File(folder, vendorProjectName + IPS_LIST).getPath()) + " w]");
			script.add("set hdls [open " + brace(new File(folder, vendorProjectName + HDL_LIST).getPath()) + " w]");
			script.add("foreach ip [get_ips] {");
			script.add("    foreach file [get_files -of_objects $ip] {");
			script.add("        puts $ips \"$ip $file\"");
			script.add("    }");
			script.add("}");
			// Each HDL line is the file's LIBRARY property, then its path.
			script.add("foreach file [get_files -of_objects [get_filesets sources_1]] {");
			script.add("    puts $hdls \"[get_property LIBRARY $file] $file\"");
			script.add("}");
			script.add("close $ips");
			script.add("close $hdls");
		}
		if (operation != Operation.CompileAndMap)
			script.add("close_project");
		File scriptFile = new File(folder, vendorProjectName + "_" + operation.name() + ".tcl");
		Files.write(scriptFile.toPath(), script);
		return scriptFile;
	}

	@Override
	protected List<String> getCommandLine(String program, File script) {
		return Arrays.asList(program, "-mode", "batch", "-source", script.getPath());
	}

	/**
	 * Reads the IPs' files and the HDL files that the run listed, and imports them: those that a
	 * script or test named at once, or else those that the user chooses.
	 */
	@Override
	protected boolean readBack() throws Exception {
		if (operation != Operation.ImportIP && operation != Operation.CreateAndImport)
			return true;
		File folder = new File(vendorProjectDirectory);
		// A missing list file makes readAllLines throw, which run logs as a failed run.
		String[] ipInfo = Files.readAllLines(new File(folder, vendorProjectName + IPS_LIST).toPath()).toArray(new String[0]);
		EcProject ecProject = EcProjectManager.getProject(projectName);
		List<String> hdlFiles = new ArrayList<String>();
		for (String entry : Files.readAllLines(new File(folder, vendorProjectName + HDL_LIST).toPath())) {
			String[] libraryAndFile = entry.split(" ", 2);
			// Entries with no space, and files the project already holds, are left out.
			if (libraryAndFile.length == 2 && !ecProject.isFileInProject(libraryAndFile[1]))
				hdlFiles.add(entry);
		}
		String[] hdlLibrariesFilesList = hdlFiles.toArray(new String[hdlFiles.size()]);
		VendorUtils utils = VendorUtils.getInstance();
		// From the menus the user chooses in the import dialog; the run counts as successful once
		// the dialog is shown.
		if (!utils.isAPI()) {
			utils.createImport(ipInfo, VendorUtils.IPS_FOLDER, vendorProjectDirectory, projectName, vendorProjectName,
					hdlLibrariesFilesList, VendorUtils.HDL_FOLDER);
			return true;
		}
		HashSet<String> names = utils.getIPFileList();
		// A script or test that named nothing imports nothing; the same names select both the IPs,
		// by IP name, and the HDL files, by path.
		if (names != null) {
			utils.importIPs(ipInfo, names, VendorUtils.IPS_FOLDER, projectName, vendorProjectDirectory, vendorProjectName);
			utils.importHdlFiles(projectName, hdlLibrariesFilesList, names, VendorUtils.HDL_FOLDER);
		}
		return true;
	}
}
