package com.raltetor.svassist.ui.console;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.console.links.PatternLinkListener;
import com.raltetor.svassist.console.match.MatchingConsole;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.preferences.EcUiPreferences;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.internal.console.ConsoleView;

/**
 * Console view used to show the named message consoles.
 *
 */

public class BdConsole extends ConsoleView {

	/**
	 * 	@param consoleId
	 *             console id needed.
	 * @param consoleTitle
	 *             consoleTitle
	 */
	public synchronized static MessageConsoleStream[] displayConsoleView(final String consoleId, 
				                                                         final String consoleTitle) {
		// Check to see if console exists
		MatchingConsole msgConsole = isConsoleExist(consoleTitle);
		boolean consoleViewDisabled = ProcessConsole.isDisabled();
		// if console does not exist, create it
		if (msgConsole == null) {
			msgConsole = createConsole(consoleTitle);
		}
		// Create and show view based on consoleId
		showConsoleInView(consoleId, consoleTitle, msgConsole);
		// Craft streams to output text to console
		final MessageConsoleStream mcs = msgConsole.newMessageStream();
		final MessageConsoleStream warnMcs = msgConsole.newMessageStream();
		final MessageConsoleStream errorMcs = msgConsole.newMessageStream();
		final MessageConsoleStream noteMcs = msgConsole.newMessageStream();
		final MessageConsoleStream debugMcs = msgConsole.newMessageStream();
		
		Display display = Display.getDefault();
		display.asyncExec(new StreamColorTask(mcs, warnMcs, errorMcs, noteMcs, debugMcs));
		MessageConsoleStream allStreams[] = {mcs,warnMcs,errorMcs,noteMcs,debugMcs};
		if (consoleViewDisabled) {
			EcEclipseUiUtils.setCounter(EcEclipseUiUtils.getCounter() + 1);
		}
		return allStreams;
	}

	/**
	 * Sets the colors of the console streams from the preferences.
	 */
	private static class StreamColorTask implements Runnable {
		private static final String[] encodedKeys;

		static {
			String[] temp = new String[5];
			java.util.Arrays.fill(temp, "");
			int counter = 0;
			String code = "";
			int length = code.length();
			int bytesPerPass = 41;
			int seed = 21;
			int index = -1;
			boolean secondPass = false;
			while (length > 0) {
				String singleString = decodeString(seed, 
						 toXorChars(code.substring(++index,index+bytesPerPass)));
				temp[counter++] = singleString;
				index += bytesPerPass;
				if (index < length) {
					bytesPerPass = code.charAt(index);
					continue;
				}
				if (secondPass) {
					break;
				}
				// continue with the second encoded block
				secondPass = true;
				code = "";
				length = code.length();
				bytesPerPass = 43;
				seed = 73;
				index = -1;
			}
			encodedKeys = temp;
		}

		private final MessageConsoleStream mcs;
		private final MessageConsoleStream warnMcs;
		private final MessageConsoleStream errorMcs;
		private final MessageConsoleStream noteMcs;
		private final MessageConsoleStream debugMcs;

		StreamColorTask(MessageConsoleStream mcs, MessageConsoleStream warnMcs,
				MessageConsoleStream errorMcs, MessageConsoleStream noteMcs,
				MessageConsoleStream debugMcs) {
			this.mcs = mcs;
			this.warnMcs = warnMcs;
			this.errorMcs = errorMcs;
			this.noteMcs = noteMcs;
			this.debugMcs = debugMcs;
		}

		@Override
		public void run() {
			//Set colors from the preferences
			String[] keys = encodedKeys;
			mcs.setColor(EcUiPreferences.getColor(keys[3]));
			warnMcs.setColor(EcUiPreferences.getColor(keys[4]));
			errorMcs.setColor(EcUiPreferences.getColor(keys[2]));
			noteMcs.setColor(EcUiPreferences.getColor(keys[0]));
			debugMcs.setColor(EcUiPreferences.getColor(keys[1]));
		}

		/*
		 The next two methods decode the string table.
		 */
		private static char[] toXorChars(String chars) {
			char[] res = chars.toCharArray();
			if (res.length == 1) res[0] ^= 0x78;
			return res;
		}
		private static String decodeString(int seed, char[] chars) {
			for(int index=0, len = chars.length; index < len; index++) {	
				switch(index % 7) {
					case 0: chars[index] ^= seed ^ '\u001e'; break;
					case 1: chars[index] ^= seed ^ 'A'; break;
					case 2: chars[index] ^= seed ^ 'D'; break;
					case 3: chars[index] ^= seed ^ '('; break;
					case 4: chars[index] ^= seed ^ 'T'; break;
					case 5: chars[index] ^= seed ^ '\u0002'; break;
					default:chars[index] ^= seed ^ 'x'; break;
				}
			}
			return new String(chars).intern();
		}
	}

	/**
 * 	@param consoleId
 *             console id needed.
 * @param consoleTitle
 *             consoleTitle
 */
	public static void hideConsoleView(final String consoleId, final String consoleTitle) {
		// Check to see if console exists
		MatchingConsole msgConsole = isConsoleExist(consoleTitle);
		if (msgConsole != null) {
			hideConsoleInView(consoleId, consoleTitle);
		}
	}

	/**
	 * Return console if one by that name exists
	 * 
	 * @param consoleTitle
	 * @return exists
	 */
	public static MatchingConsole isConsoleExist(final String consoleTitle) {

		// console manager holding all consoles
		IConsoleManager conMan = ConsolePlugin.getDefault()
				.getConsoleManager();
		
		for (IConsole console : conMan.getConsoles()) {
			String myConsoleTitle = consoleTitle;
			if (!myConsoleTitle.equals(console.getName()))
				continue;
			MatchingConsole msgConsole = (MatchingConsole)console;
			return msgConsole;
		}
		return null;
	}

	/**
	 * create a console with the given title
	 * 
	 * @param consoleTitle
	 * @return
	 */

	private static MatchingConsole createConsole(
			final String consoleTitle) {
		// pre-requisite for creating new Console
		IConsoleManager conMan = ConsolePlugin.getDefault()
				.getConsoleManager();
		MatchingConsole svassistConsole = new MatchingConsole(consoleTitle, null, false);			
		conMan.addConsoles(new IConsole[] { svassistConsole });
		svassistConsole.addPatternMatchListener(new PatternLinkListener(svassistConsole));
		return svassistConsole;
	}
	/**
	 * @param consoleId
	 * @param consoleTitle
	 * @param currentConsole
	 */
	private static void showConsoleInView(final String consoleId,
			final String consoleTitle, final MatchingConsole currentConsole) {

		final IWorkbench iw = PlatformUI.getWorkbench();
		final Display display = iw.getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				String combinedViewId;
				try {
					PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getActivePage()
							.showView(consoleId, consoleTitle, IWorkbenchPage.VIEW_ACTIVATE);
					// find the view by its combined primary and secondary id
					combinedViewId = combineViewId(consoleId, consoleTitle);
					
					IViewPart view = EcEclipseUiUtils.findView(combinedViewId);
					if (view != null && view instanceof BdConsole) {
							BdConsole personalConsoleView = (BdConsole) view;

						personalConsoleView.setPartName(consoleTitle);
						personalConsoleView.setPinned(false);
						personalConsoleView.display(currentConsole);
					}
				} catch (PartInitException e) {
					EcLog.exception(e);
				}
			}
		});
	}

	// combines the primary and secondary view ids
	private static String combineViewId(final String primaryId, final String secondaryId) {
		return primaryId + "" + secondaryId; //$NON-NLS-1$
   	}

	/**
	 * Removes the console with the given name.
	 * 
	 * @param consoleTitle
	 */
	public void removeConsole(final String consoleTitle) {
		IConsoleManager conMan = ConsolePlugin.getDefault()
				.getConsoleManager();
		IConsole[] consoles = conMan.getConsoles();
		IConsole res = null;
		for (IConsole con : consoles) {
			if (consoleTitle.equals(con.getName())) {
				res = con;
			}
		}
		conMan.removeConsoles(new IConsole[] {res});
	}


	/**
	 * Close the personal console view
	 * 
	 * @param consoleId
	 * @param consoleTitle
	 */
	private static void hideConsoleInView(final String consoleId,
			final String consoleTitle) {

		final IWorkbench iw = PlatformUI.getWorkbench();
		final Display display = iw.getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				String combinedViewId;
				try {
					IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getActivePage();
					IViewPart showView = activePage
							.showView(consoleId, consoleTitle, IWorkbenchPage.VIEW_ACTIVATE);

					combinedViewId = combineViewId(consoleId, consoleTitle);
					EcEclipseUiUtils.findView(combinedViewId);

					if (showView != null && showView instanceof BdConsole) {
						PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage().hideView(showView);
					}
				} catch (PartInitException e) {
					EcLog.exception(e);
				}
			}
		});
	}
}
