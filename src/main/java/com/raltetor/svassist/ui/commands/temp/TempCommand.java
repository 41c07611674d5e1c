package com.raltetor.svassist.ui.commands.temp;

import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class is used as a placeholder for commands yet to be
 * implemented.  It keeps a shared state array in this class.
 *
 */

public class TempCommand extends EcBrowserCmd{
	private static int[] state;
	/**
	 * Create the state array if necessary
	 */
	static {
		if ( getState() == null ) {
			setState(new int[1] );
		}
	}
	
	/**
	 * This is the main entry point for the command. It only reports that
	 * the command is not yet implemented.
	 */
	@Override
	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor)
			throws ExecutionException {
		EcEclipseUiUtils.notYetImplemented();
		return null;
	}
	/**
	 * @param state the state to set
	 */
	public static void setState(int[] state) {
		TempCommand.state = state;
	}
	/**
	 * @return the state
	 */
	public static int[] getState() {
		return state;
	}

}
