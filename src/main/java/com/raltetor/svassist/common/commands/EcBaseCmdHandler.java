package com.raltetor.svassist.common.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Base of the command handlers: the workbench calls {@link #execute(ExecutionEvent)}, which runs
 * {@link #baseExecute(ExecutionEvent, IProgressMonitor)} of the handler.
 */
public abstract class EcBaseCmdHandler extends AbstractHandler {

	/** Shared switch of the handlers; false unless a caller sets it. */
	public static boolean flag = false;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		return baseExecute(event, new NullProgressMonitor());
	}

	/**
	 * Runs the command.
	 */
	protected abstract Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException;
}
