/*
 * Runs Vivado operations for a CDT project. The project and file hooks build a new session through
 * VendorUtils with this command as its listener, run the operation chosen by the subclass, and
 * then clear the session references. The element hook instead uses the shared VivadoRunSession
 * instance and always runs ImportIP. The public processing methods forward to package-private
 * abstract hooks that subclasses implement.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.vendor.Vendor;
import com.raltetor.svassist.vendor.VendorListener;
import com.raltetor.svassist.vendor.VendorUtils;
import com.raltetor.svassist.vendor.vivado.VivadoRunSession;

import java.util.ArrayList;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;

public abstract class VivadoBaseCmd extends VendorBaseCmd implements VendorListener {

	protected VivadoRunSession.Operation operation;
	
	/**
	 * Sets vendor before initializeCmd because that lookup reads it; the session returned by
	 * VendorUtils may be null, and each caller checks for that.
	 */
	private VivadoRunSession createSession(ICProject cProject)
	{
		this.vendor = Vendor.Vivado;
	
		// set the project name and the vendor project paths of the command
		this.initializeCmd(cProject.getElementName());
	
		return (VivadoRunSession) VendorUtils.getInstance().createVendorSession(
            	this.vendor, 
            	cProject,
            	this);
	}
	
	@Override
	protected void executeForProject(ICProject cProject) {

		if (cProject == null)
			return;

		VivadoRunSession session = createSession(cProject);
		if (session == null)
			return;

		// execute the session
		session.runAnalysis(operation);
		
		// clear the references to the session
		clearSessionRefs(session);
	}

	@Override
	protected void executeForFiles(ICProject cProject, ArrayList<ITranslationUnit> tuList) {

		if (cProject == null)
			return;

		VivadoRunSession session = createSession(cProject);
		if (session == null)
			return;

		// Files are attached before runAnalysis so the session has them when it runs.
		setSessionFiles(session, cProject, tuList);
	
		// execute the session
		session.runAnalysis(operation);
		
		// clear the references to the session
		clearSessionRefs(session);
	}

	@Override
	protected void executeForElement(ICProject cProject, IEcElement element) {

		if (cProject == null)
			return;

		// Only the project name is set here; unlike the other two hooks, vendor and the vendor
		// paths are not refreshed.
		this.projectName = cProject.getElementName();
		
		VivadoRunSession session = VivadoRunSession.getInstance();
		if (session == null)
			return;
		
        setSessionElement(session, cProject, element);
		
		// execute the session
		session.runAnalysis(VivadoRunSession.Operation.ImportIP);

		// clear the references to the session
		clearSessionRefs(session);
	}
	
	public boolean preProcessingActions() {
		return preProcess();
	}

	public void postProcessingActions() {
		postProcess();
	}

	public void postProcessingActionsUpNormal() {
		postProcessUpNormal();
	}

	abstract boolean preProcess();
	abstract void postProcess();
	abstract void postProcessUpNormal();


	/**
	 * The label follows the operation field, so it shows whatever operation the subclass assigned.
	 */
	@Override
	protected String getCommandLabel() {
		VendorUtils vendorUtils = VendorUtils.getInstance();
		return vendorUtils.getVivadoOperationStr(operation);
	}
	
}
