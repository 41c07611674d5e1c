package com.raltetor.svassist.ui;

import com.raltetor.svassist.common.ui.dialogs.EcModelessMessageDialog;
import com.raltetor.svassist.common.util.EcCommandLineOptions;
import com.raltetor.svassist.common.util.EcLog;

import javax.swing.JOptionPane;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * Handling messages to the user. For the Eclipse dialogs to be shown in the UI thread, a runnable is passed to the Display object so that the thread
 * will take over it.
 * 
 *
 */
public class EcMessage {

	private EcMessage() {
	}

	/**
	 * Show a standard informational message in a dialog
	 *
	 */
	public static void note ( String title, String message ) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				MessageDialog.openInformation(
						EcEclipseUiUtils.getActiveShell(), 
						title, 
						message);				
			}
		});		
	}

	/**
	 * Show a standard Warning message in a dialog.
	 *
	 */
	public static void warning ( String title, String message ) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				MessageDialog.openWarning(
						EcEclipseUiUtils.getActiveShell(), 
						title, 
						message);				
			}
		});		
	}

	/**
	 * Show a standard Error message in a dialog.
	 *
	 */
	public static void error (String title, String message ) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(
						EcEclipseUiUtils.getActiveShell(), 
						title, 
						message);				
			}
		});		
	}
	
	/**
	 * show exception
	 * 
	 * @param title Exception dialog title
	 * @param message Exception dialog message
	 * @param e Exception
	 */
	public static void exception ( final String title, final String message, final Exception e ) {
		Display.getDefault().asyncExec(new Runnable() {
			private static final String pluginId = decode(4, toChars(""));
			public void run()
			{
				Status status = new Status(IStatus.ERROR, pluginId, IStatus.OK, message, e);
				ErrorDialog.openError(EcEclipseUiUtils.getActiveShell(), title, message, status);
			}

			private static char[] toChars(String text) {
				char[] chars = text.toCharArray();
				if (chars.length == 1) {
					chars[0] ^= 0x39;
				}
				return chars;
			}

			private static String decode(int seed, char[] chars) {
				for (int index = 0; index < chars.length; index++) {
					int key;
					switch (index % 7) {
					case 0:
						key = 50;
						break;
					case 1:
						key = 74;
						break;
					case 2:
						key = 4;
						break;
					case 3:
						key = 62;
						break;
					case 4:
						key = 79;
						break;
					case 5:
						key = 112;
						break;
					default:
						key = 57;
						break;
					}
					chars[index] = (char) (chars[index] ^ (seed ^ key));
				}
				return new String(chars).intern();
			}
		});
	}	


	/**
	 * Show a modeless message dialog with a single OK button.
	 */
	public static boolean modelessMessage( String title, String message ) {
		
		final String buttonLabels[] = { IDialogConstants.OK_LABEL };
		EcModelessMessageDialog dialog = new EcModelessMessageDialog(											
				EcEclipseUiUtils.getActiveShell(),
				title,
				null, // accept the default window icon
				message,
				MessageDialog.INFORMATION,
				buttonLabels,
				0); // OK is the default	
		//set the focus
		EcEclipseUiUtils.getActiveShell().forceActive();
		dialog.setBlockOnOpen(true);
		dialog.open();
		return true;
	}

	
	/**
	 * Error dialog with toggle message. In batch mode the message is only logged and false is returned.
	 */
	public static boolean errorWithToggle(String theTitle, String theMessage, String toggleMessage, boolean theToggleState) {		
		
		if ( EcCommandLineOptions.isBatchMode () ) {
			EcLog.error(theMessage); 
			return false;						
		} else {
			MessageDialogWithToggle dialog = MessageDialogWithToggle.open(
					MessageDialog.ERROR, 
					EcEclipseUiUtils.getActiveShell(), 
					theTitle,
					theMessage,
					toggleMessage,
					theToggleState,
					null,
					null, SWT.NONE);
		return  dialog.getToggleState();
		}		
	}
		
	public static void standardMessage(String theTitle, String theText, int type) {
		JOptionPane.showMessageDialog(null,theText,theTitle,type);	
	}

	public static void fatalAndExit ( String theTitle, String theText, int exitCode ) {		
		standardMessage(theTitle, theText, JOptionPane.ERROR_MESSAGE);
		System.exit(exitCode);
	}

	public static void showSwingError(String theTitle, String theText) {					
		standardMessage(theTitle, theText, JOptionPane.ERROR_MESSAGE);
	}

	public static void showSwingWarning(String theTitle, String theText) {					
		standardMessage(theTitle, theText, JOptionPane.WARNING_MESSAGE);
	}
	
}
