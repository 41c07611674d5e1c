/*
 * Base class for command handlers. execute runs the subclass's baseExecute with a
 * NullProgressMonitor, and setBusy lets a subclass disable the handler while it works, telling the
 * workbench only when the state actually flips.
 */
package com.raltetor.svassist.common.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Base of the command handlers: the workbench calls {@link #execute(ExecutionEvent)}, which runs
 * {@link #baseExecute(ExecutionEvent, IProgressMonitor)} of the handler. A handler that is busy
 * is disabled until it is done.
 */
public abstract class EcBaseCmdHandler extends AbstractHandler {

	/** Shared switch of the handlers; false unless a caller sets it. */
	public static boolean flag = false;

	/** Marks a handler that runs without holding up the user. */
	protected boolean nonBlocking = false;

	/** Marks a handler that works on the active project. */
	protected boolean requiresActiveProject = false;

	/** Marks a handler that visualizes the selected element. */
	protected boolean visualizeMode = false;

	/** Marks a handler that generates the project's makefile. */
	protected boolean generatesMakefile = false;

	/** Whether a build prompts the user on the build manager's warnings. */
	protected boolean promptWarnings = false;

	/**
	 * Changed only through setBusy, so every change is announced.
	 */
	private boolean busy = false;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// This monitor reports nowhere and is never cancelled, so baseExecute gets no progress
		// display from here.
		return baseExecute(event, new NullProgressMonitor());
	}

	/**
	 * Runs the command.
	 */
	protected abstract Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException;

	@Override
	public boolean isEnabled() {
		// Enabled only when neither the busy flag nor the base class's enabled state says
		// otherwise.
		return !busy && super.isEnabled();
	}

	/**
	 * Marks the handler as running (disabled) or done.
	 */
	protected void setBusy(boolean busy) {
		if (this.busy != busy) {
			this.busy = busy;
			// The event says the enabled state changed and the handled state did not, so the
			// command asks isEnabled again.
			fireHandlerChanged(new HandlerEvent(this, true, false));
		}
	}

	protected void clearBusy() {
		setBusy(false);
	}
}
