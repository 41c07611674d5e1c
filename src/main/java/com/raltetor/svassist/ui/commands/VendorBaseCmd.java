/*
 * Shared base for vendor tool commands. It holds the vendor, the project name, and the vendor
 * project's name and directory, which initializeCmd looks up from VendorPreferences. The vendor
 * field must be set before initializeCmd runs, because both lookups receive it. The three execute
 * hooks do nothing here and are overridden by subclasses.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.vendor.Vendor;
import com.raltetor.svassist.vendor.VendorPreferences;

import java.util.ArrayList;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;

public abstract class VendorBaseCmd extends EcExternalToolsBaseCmd {

	protected Vendor vendor;
	protected String vendorProjectName;
	protected String vendorProjectDirectory;
	protected String projectName;
	/**
	 * Static, so one flag is shared by every command object; clearisAPI resets it to false.
	 */
	protected static boolean apiFlag = false;
	
	public VendorBaseCmd() {
		super();
	}
	
	public VendorBaseCmd(String projectName) {
		super();
		initializeCmd(projectName);
	}
	
	/**
	 * Both lookups use the current project name and vendor, so calling this again after either
	 * changes refreshes the vendor paths.
	 */
	public void initializeCmd(String projectName) {

		this.projectName = projectName;
		
		vendorProjectDirectory = VendorPreferences.getVendorProjectDirectory(this.projectName, this.vendor);
		vendorProjectName = VendorPreferences.getVendorProjectName(this.projectName, this.vendor);				
	}

	public static void clearisAPI()
	{
		apiFlag = false;
	}

	public static boolean isAPI()
	{
		return apiFlag;
	}

	// Empty implementations of the EcExternalToolsBaseCmd hooks
	@Override
	protected void executeForProject(ICProject cProject) {
	}

	@Override
	protected void executeForFiles(ICProject cProject, ArrayList<ITranslationUnit> tUnitList) {
	}

	@Override
	protected void executeForElement(ICProject cProject, IEcElement element) {
	}	
	
}
