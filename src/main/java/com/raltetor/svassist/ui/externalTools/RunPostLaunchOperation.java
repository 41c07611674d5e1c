package com.raltetor.svassist.ui.externalTools;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;

/**
 * Class RunPostLaunchOperation, responsible to run post launch script once
 * the launched process has terminated.
 */
public class RunPostLaunchOperation implements IDebugEventSetListener {
	private ILaunchConfiguration configuration;
	private IProcess process;

	public RunPostLaunchOperation(ILaunchConfiguration configuration,
			IProcess process) {
		this.configuration = configuration;
		this.process = process;
	}

	/**
	 * Initiates post launch operation by listening to process termination
	 * debug event. In case of process already been terminated, launches
	 * operation.
	 */
	public void startPostLaunchOperation() {
		int[] flags = EcExternalToolUtils.getFlags();
		synchronized (process) {
			if (process.isTerminated()) {
				runScript();
				if (flags != null)
					DebugPlugin.getDefault().addDebugEventListener(this);
			} else {
				DebugPlugin.getDefault().addDebugEventListener(this);
			}
		}
	}

	/**
	 * Handle debug events, run script in case of process termination
	 */
	public void handleDebugEvents(DebugEvent[] events) {
		int[] flags = EcExternalToolUtils.getFlags();
		
		for (DebugEvent event : events) {
			if (event.getSource() == process) {
				if (event.getKind() == DebugEvent.TERMINATE) {
					DebugPlugin.getDefault().removeDebugEventListener(this);
					runScript();
					if (flags == null)
						break;
				}
			}
		}

	}

	protected void runScript() {
		EcExternalToolUtils.runTclScriptInForeGround(configuration);
	}
}
