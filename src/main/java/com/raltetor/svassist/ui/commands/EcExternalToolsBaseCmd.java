/*
 * Base for commands that run an external tool on a whole project, a list of files, or one design
 * element. prepareExecution captures the current selection and the project to check;
 * cmdBaseExecute then prefers that project, else dispatches on the first selected item. The static
 * doDoExecute chooses by the focused element instead. Subclasses fill a BaseRunSession with the
 * setSession helpers, and clearSessionRefs moves the current node refs into the last-files slot.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.lightweightmodel.LWEObject;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.sessions.BaseRunSession;
import com.raltetor.svassist.ui.DesignCheckerUiUtils;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcBrowsersUtils;
import com.raltetor.svassist.ui.utils.EcCommandsUtils;

import java.util.ArrayList;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;

public abstract class EcExternalToolsBaseCmd extends EcBaseBuildCmd {

	/**
	 * Set by prepareExecution and read by cmdBaseExecute, so prepareExecution must run before
	 * cmdBaseExecute.
	 */
	IStructuredSelection selection;
	ICProject projectToCheck;
	protected abstract void executeForProject(ICProject project);
	protected abstract void executeForFiles(ICProject project, ArrayList<ITranslationUnit> list);
	protected abstract void executeForElement(ICProject project, IEcElement element);

	@Override
	protected void prepareExecution(final ExecutionEvent event) {
		selection = EcEclipseUiUtils.getSelection();
		projectToCheck = DesignCheckerUiUtils.getProjectToCheck();
	}

	/**
	 * When the focused element sits inside a translation unit, only that one file is run;
	 * otherwise the whole project is run, even if getProjectToCheck returned null.
	 */
	public static void doDoExecute(EcExternalToolsBaseCmd cmd) {
		int[] lockKeys = EcProjectBaseCmd.getLockKeys();
		final ICProject project = DesignCheckerUiUtils.getProjectToCheck();
		//Running on a file if the focus is on a file
		final ICElement element = EcBrowsersUtils.getFocusedElement();
		if (element != null && element.getAncestor(ICElement.C_UNIT) != null)
		{
			ArrayList<ITranslationUnit> list = new ArrayList<ITranslationUnit>();
			list.add(((ITranslationUnit)element.getAncestor(ICElement.C_UNIT)));
			cmd.executeForFiles(project, list);
		}
		else
			cmd.executeForProject(project);
	}

	@Override
	protected void cmdBaseExecute(ExecutionEvent event, IProject arg0,
			IProgressMonitor arg1) throws ExecutionException {
		int[] lockKeys = EcProjectBaseCmd.getLockKeys();
		final ICProject project = projectToCheck;

		if (project != null)
		{
			executeForProject(project);
			return;
		}

		// With no project to check and an empty selection, nothing runs.
		if (selection == null || selection.isEmpty()) {
			return;
		}
		Object firstElement = selection.getFirstElement();
		// The element's project is looked up again by name through EcProjectManager; selection
		// types other than IEcElement and ITranslationUnit are ignored.
		if(firstElement instanceof IEcElement){
			final IEcElement element = (IEcElement) firstElement;
			executeForElement(EcProjectManager.getCProject(((IEcElement)firstElement).getCProject().getElementName()), element);
		}else if(firstElement instanceof ITranslationUnit){
		// Files are gathered from the whole selection array, but the project is taken from the
		// first file only.
		executeForFiles(EcProjectManager.getCProject(((ITranslationUnit)firstElement).getCProject().getProject().getName()), EcCommandsUtils.getSelectedFiles(selection.toArray()));
		}

	}

	@Override
	public boolean isEnabled() {
		// Both the global operation switch and the base class must allow it.
		if (EcCommandsUtils.isOperationEnabled() && super.isEnabled()) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the session data to run on the given element.
	 */
	protected void setSessionElement(BaseRunSession currentSession ,ICProject project, IEcElement element)
	{
		int[] lockKeys = EcProjectBaseCmd.getLockKeys();
		//setting the project
		currentSession.setProject(project);
		// A zero ref means there is no native node, and the session's node refs are left
		// unchanged.
		if (element.getRefTreeNode() != 0) {
			final ArrayList<Long> refList = new ArrayList<Long>();
			refList.add(element.getRefTreeNode());
			currentSession.setNodeRef(refList);
			if (lockKeys == null)
				return;
		}
		// The Xtext node's URI is stored as the VHDL ref and can be set alongside the native ref.
		final LWEObject xTextNode = element.getXTextRefTreeNode();
		if (xTextNode != null) {
			final String vhdlTreeRef = xTextNode.getURI();
			currentSession.setVhdlNodeRef(vhdlTreeRef);
		}

	}

	protected void setSessionFiles(BaseRunSession currentSession, ICProject project,
			ArrayList<ITranslationUnit> fileList) {
		currentSession.setProject(project);
		ArrayList<Long> refList = EcCommandsUtils.getTranslationUnitRef(fileList);
		// The VHDL ref is cleared so that a previous element run cannot carry over into a file
		// run.
		currentSession.setVhdlNodeRef(null);
		currentSession.setNodeRef(refList);

	}

	protected void clearSessionRefs(BaseRunSession currentSession)
	{
		// The current refs are copied to the last-files slot before being nulled; the reverse
		// order would save null.
		currentSession.setLastFilesNodeRef(currentSession.getNodeRef());
		currentSession.setVhdlNodeRef(null);
		currentSession.setNodeRef(null);
	}
}
