package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.vendor.Vendor;
import com.raltetor.svassist.vendor.VendorListener;
import com.raltetor.svassist.vendor.VendorUtils;
import com.raltetor.svassist.vendor.libero.LiberoRunSession;
import com.raltetor.svassist.vendor.libero.LiberoUtils;

import java.util.ArrayList;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;

/**
 * Base class for Libero run commands
 */
public abstract class LiberoBaseCmd extends VendorBaseCmd implements
		VendorListener {

	protected LiberoRunSession.Operation operation;

	public LiberoBaseCmd() {
	}

	public LiberoBaseCmd(String commandname) {
		super(commandname);
	}

	/**
	 * Creates a Libero run session
	 * 
	 * @param project
	 * @return the created session
	 */
	private LiberoRunSession createLiberoSession(ICProject project) {
		vendor = Vendor.Libero;
		initializeCmd(project.getElementName());
		LiberoRunSession liberoSession = (LiberoRunSession) VendorUtils
				.getInstance().createVendorSession(vendor, project,
						this);
		return liberoSession;
	}

	/**
	 * Executes an abstract libero operation for given project
	 * 
	 * @param project
	 */
	@Override
	protected void executeForProject(ICProject project) {
		if (project == null) {
			return;
		}
		LiberoRunSession session = createLiberoSession(project);
		if (session != null) {
			session.runAnalysis(operation);
			clearSessionRefs(session);
		}
	}

	/**
	 * Executes an abstract libero operation for the given files in the given
	 * project
	 * 
	 * @param project
	 * @param files
	 */
	@Override
	protected void executeForFiles(ICProject project,
			ArrayList<ITranslationUnit> files) {
		if (project == null) {
			return;
		}
		LiberoRunSession session = createLiberoSession(project);
		if (session == null) {
			return;
		}
		setSessionFiles(session, project, files);
		session.runAnalysis(operation);
		clearSessionRefs(session);

	}

	/**
	 * clear API enable flag
	 */
	public static void clearisAPI() {
		apiFlag = false;
	}

	/**
	 * return api enabled flag
	 * 
	 * @return the api enabled flag
	 */
	public static boolean isAPI() {
		return apiFlag;
	}

	/**
	 * Executes the libero operation for the given element using the current
	 * Libero run session
	 */
	@Override
	protected void executeForElement(ICProject project, IEcElement element) {
		if (project == null) {
			return;
		}
		projectName = project.getElementName();
		LiberoRunSession session = LiberoRunSession.getInstance();
		if (session == null) {
			return;
		}
		setSessionElement(session, project, element);
		session.runAnalysis(operation);
		clearSessionRefs(session);
	}

	/****************************
	 * helper methods
	 *********************************/
	
	abstract boolean canPreProcess();

	abstract void doPostProcessing();

	abstract void doPostProcessingNormal();

	/**
	 * if we want to do any actions before running the command
	 */
	public boolean preProcessingActions() {
		return canPreProcess();
	}

	/**
	 * do any actions that we want to do after the command succeed
	 */
	public void postProcessingActions() {
		doPostProcessing();
	}

	public void postProcessingActionsUpNormal() {
		doPostProcessingNormal();
	}

	@Override
	protected String getCommandLabel() {
		return LiberoUtils.getLiberoOperationStr(operation);
	}

}
