/*
 * Runs the Vivado CreateAndImport session and then imports IP and HDL files through
 * VivadoImportIPCmd.importIPs. The file lists travel through the static ipFiles and hdlFiles
 * fields of VivadoImportIPCmd, which importIPs reads and then clears. Callers must therefore set
 * them before the run reaches postProcess.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.vendor.vivado.VivadoRunSession;

import java.util.HashSet;

import org.eclipse.cdt.core.model.ICProject;

public class VivadoCreateImportIPCmd extends VivadoBaseCmd {
	public VivadoCreateImportIPCmd(){
		super();
		operation = VivadoRunSession.Operation.CreateAndImport;
	}
	
	/**
	 * Duplicate paths collapse in the sets, a null ips or hdls array throws NullPointerException,
	 * and an unknown project leaves the static lists untouched.
	 */
	public static void doExecute(final String projectName, final String[] ips, final String[] hdls){
		ICProject p = EcProjectManager.getCProject(projectName);
		if(p!=null){
			apiFlag = true;
			VivadoCreateImportIPCmd cmd = new VivadoCreateImportIPCmd();
			
			HashSet<String> ipFiles = new HashSet<String>();
			for(String ip : ips)
				ipFiles.add(ip);
			
			VivadoImportIPCmd.ipFiles = ipFiles;
			
			HashSet<String> hdlFiles = new HashSet<String>();
			for(String hdl : hdls)
				hdlFiles.add(hdl);
			
			VivadoImportIPCmd.hdlFiles = hdlFiles;
			
			cmd.executeForProject(p);
		}
	}
	
	/**
	 * Only the IP list is replaced; hdlFiles keeps whatever an earlier, unconsumed call left
	 * there.
	 */
	public static void doExecuteOp(final String[] ips){
		apiFlag = true;
		HashSet<String> ipFiles = new HashSet<String>();
		for(String ip : ips)
			ipFiles.add(ip);
		VivadoImportIPCmd.ipFiles = ipFiles;
		doDoExecute(new VivadoCreateImportIPCmd());
	}

	@Override
	boolean preProcess() {
		return true;
	}

	@Override
	void postProcess() {
		// Uses the project name and vendor directory and name that the base run filled in.
		new VivadoImportIPCmd().importIPs(projectName, vendorProjectDirectory, vendorProjectName);
	}

	@Override
	void postProcessUpNormal() {
		
	}
}
