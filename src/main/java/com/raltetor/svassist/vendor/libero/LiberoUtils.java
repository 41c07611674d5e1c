/*
 * Finds the IPs of a Libero project as the subfolders of its component work folder and adds their
 * HDL files to the Eclipse project. Paths are built from the same vendor preferences as the Libero
 * session, so the work folder is the vendor folder, then the vendor project name, then
 * component/work.
 */
package com.raltetor.svassist.vendor.libero;

import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.vendor.Vendor;
import com.raltetor.svassist.vendor.VendorPreferences;
import com.raltetor.svassist.vendor.VendorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Utilities of the Libero flow. The IPs of a Libero project are its components,
 * each generated in a folder of the project's work folder.
 */
public class LiberoUtils {

	public static String getLiberoOperationStr(LiberoRunSession.Operation operation) {
		return operation.getLabel();
	}

	/**
	 * Gets the folder that the Libero project generates its components in.
	 */
	public static String getWorkFolderPath(String projectName) {
		File location = new File(VendorPreferences.getVendorProjectDirectory(projectName, Vendor.Libero),
				VendorPreferences.getVendorProjectName(projectName, Vendor.Libero));
		return new File(new File(location, "component"), "work").getPath();
	}

	/**
	 * Gets the names of the IPs generated in the work folder.
	 */
	public static String[] getIPNames(String workFolder) {
		List<String> names = new ArrayList<String>();
		// listFiles gives null when the folder does not exist, which leaves an empty list.
		File[] folders = new File(workFolder).listFiles();
		if (folders != null) {
			for (File folder : folders) {
				if (folder.isDirectory())
					names.add(folder.getName());
			}
		}
		String[] result = names.toArray(new String[names.size()]);
		// Sorting gives the names in a fixed order, as listFiles promises none.
		Arrays.sort(result);
		return result;
	}

	/**
	 * Adds the HDL files of the chosen IPs to the project, in the given virtual folder.
	 */
	public static void importLiberoIPs(Set<String> ipNames, String projectName, String folderName) {
		List<File> files = new ArrayList<File>();
		for (String ipName : ipNames)
			collectHdlFiles(new File(getWorkFolderPath(projectName), ipName), projectName, files);
		VendorUtils.getInstance().addFilesToProject(projectName, files, folderName);
	}

	private static void collectHdlFiles(File folder, String projectName, List<File> files) {
		// A missing IP folder, or a plain file, adds nothing.
		File[] children = folder.listFiles();
		if (children == null)
			return;
		// Each folder's entries are sorted and subfolders walked depth first, so files come out in
		// a fixed order; only those EcProjectManager counts as HDL for the project are kept.
		Arrays.sort(children);
		for (File child : children) {
			if (child.isDirectory())
				collectHdlFiles(child, projectName, files);
			else if (EcProjectManager.isHdlFile(child.getPath(), projectName))
				files.add(child);
		}
	}
}
