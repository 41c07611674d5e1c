package com.raltetor.svassist.ui;

import com.raltetor.svassist.common.util.EcLog;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Supporting progress dialog
 */
public class EcProgressManager {

	private static IProgressMonitor monitor;

	/**
	 *  set the monitor
	 */
	static boolean claimMonitor(IProgressMonitor theMonitor) {

		// check if monitor is still active in this context
		if (monitor != null) {
			return false;
		}

		if (theMonitor != null) {
			monitor = theMonitor;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Set monitor to null
	 */
	private static boolean releaseMonitor() {
		if (monitor == null) {
			return false;
		}
		monitor.done();
		monitor = null;
		return true;
	}

	/**
	 * get this progress monitor's monitor
	 */
	public static IProgressMonitor getMonitor() {
		return monitor;
	}

	/**
	 * Claim a progress monitor and run the runnable
	 */
	public static void runWithProgress(Runnable theRunnable,
			IProgressMonitor theMonitor) {

		try {
			claimMonitor(theMonitor);
			theRunnable.run();
		} finally {
			releaseMonitor();
		}
	}

	/**
	 * Run the runnable in a progress monitor dialog
	 * @param theRunnable
	 * @param theString   Task name shown in the dialog
	 */
	public static void runInProgressDialog(final Runnable theRunnable,
			final String theString) {

		Shell tmpShell = null;
		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
			tmpShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getShell();
		}

		if (tmpShell == null) {
			tmpShell = new Shell();
		}
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(tmpShell);

		try {
			dialog.run(false, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {

					final boolean[] isRunning = new boolean[1];
					String[] tmpStringTable = EcBrowserCmd.getStringTable();

					monitor.setTaskName(theString);

					isRunning[0] = true;
					Display.getDefault().syncExec(
							new Runnable() {
								public void run() {
									try {
										claimMonitor(monitor);
										theRunnable.run();
									} finally {										 
										isRunning[0] = false;
									}
								}
							});

					// dispatch pending UI events, checking whether the runnable
					// is still running whenever no more events are pending
					boolean checkRunning = (tmpStringTable == null);
					while (true) {
						if (checkRunning) {
							if (!isRunning[0]) {
								return;
							}
							checkRunning = false;
						} else {
							checkRunning = !Display.getDefault().readAndDispatch();
						}
					}
				}
			});
		} catch (InvocationTargetException e) {					
			EcLog.exception(e);

		} catch (InterruptedException e) {					
			EcLog.exception(e);

		} finally {
			releaseMonitor();
		}
	}
}
