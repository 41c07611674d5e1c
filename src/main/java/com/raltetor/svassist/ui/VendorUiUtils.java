package com.raltetor.svassist.ui;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.prefs.ui.VivadoProjectSetupPreferencePage;
import com.raltetor.svassist.ui.commands.VendorBaseCmd;
import com.raltetor.svassist.ui.commands.VivadoImportIPCmd;
import com.raltetor.svassist.ui.console.ProcessConsole;
import com.raltetor.svassist.vendor.Vendor;
import com.raltetor.svassist.vendor.VendorRunSession;
import com.raltetor.svassist.vendor.VendorUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * The Class VendorUiUtils. This class implements all methods of
 * vendor utils that access Eclipse functions.
 */
public class VendorUiUtils extends VendorUtils {

	
	/** The messages. */
	private static final String[] vendorMessages;

	// Unpacks the length-prefixed encoded messages, stored in two packed parts.
	static {
		String[] decoded = new String[7];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0007';
		int pos = -1;
		int key = 111;
		boolean secondPart = false;
		while (packedLength > 0) {
			pos++;
			decoded[count++] = decodeString(key, toCharsForDecoding(packed.substring(pos, pos + partLength)));
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			packed = "";
			packedLength = "".length();
			partLength = '\u0010';
			pos = -1;
			key = 17;
		}
		vendorMessages = decoded;
	}
	
	public static void createInstance() {
		if (instance == null)
			instance = new VendorUiUtils();
	}

	/**
	 * Refresh active browser.
	 */
	public void refreshActiveBrowser() {
		EcEclipseUiUtils.refreshActiveBrowser();
	}

	/**
	 * Gets the active shell.
	 * 
	 * @return the active shell
	 */
	public Shell getActiveShell() {
		return EcEclipseUiUtils.getActiveShell();
	}
	
	/**
	 * Show interactive vendor console.
	 */
	public boolean showInteractiveConsole() {
		try {
			EcEclipseUiUtils.showBrowser(vendorMessages[4]);
			return true;
		} catch (PartInitException e) {
			EcLog.debug(e.toString());
			return false;
		}
	}

	/**
	 * This method will display vendor console view
	 * @param vendorConsoleViewID console view id
	 * @param vendorConsolename  console name to display
	 * @param procInputStrem process input stream
	 * @return the result of displaying the console view
	 */
	public  Object showVendorConsole(final String vendorConsoleViewID,
			final String vendorConsolename, InputStream procInputStrem) {
		return ProcessConsole.displayConsoleView(vendorConsoleViewID, vendorConsolename,procInputStrem,null); 
	}
	
	private boolean isWordPrefix(final String prefix, final String text) {
		if( 
				text.length() > prefix.length()  &&
				(prefix.equals(text.substring(0, prefix.length()).toLowerCase()) &&
				(!Character.isLetterOrDigit(text.charAt(prefix.length()))))
				)
			return true;
		else 
			return false;
	}
	
	/**
	 * This method will print on vendor Console based on its message severity
	 * @param severityStreams Object[] of all Vendor Console Stream (Severity console stream).defining Order of the Stream (defaultMsgStream, errorStream, warningStream, infoStream)
	 * @param msg message 
	 */
	public void printOnVendorConsole(final Object[] severityStreams, final String msg) {
		try {
			if(severityStreams != null && severityStreams.length == 4) {
				
				final MessageConsoleStream defaultMsgStream = (MessageConsoleStream)severityStreams[0];
				final MessageConsoleStream errorStream = (MessageConsoleStream)severityStreams[1];
				final MessageConsoleStream warningStream = (MessageConsoleStream)severityStreams[2];
				final MessageConsoleStream infoStream = (MessageConsoleStream)severityStreams[3];
				if (isWordPrefix(vendorMessages[1], msg)) {
					warningStream.println(msg);
					warningStream.flush();
				}else if (isWordPrefix(vendorMessages[0], msg)) {
					errorStream.println(msg);
					errorStream.flush();
				}else if (isWordPrefix(vendorMessages[5], msg)) {
					errorStream.println(msg);
					errorStream.flush();
				}
				else if (isWordPrefix(vendorMessages[2], msg)) {
					infoStream.println(msg);
					infoStream.flush();
				}
				else {
					defaultMsgStream.println(msg);
					defaultMsgStream.flush();
				}
			}
		} catch (IOException e) {
			getInstance().logVendorError(vendorMessages[6], e);
		}
	}
	
	/**
	 * Hide Vendor Consoles
	 */
	public void closeVendorConsoles() {
		for (final Vendor vendor: Vendor.values()) {
			ProcessConsole.hideConsoleView(getInstance().getVendorConsoleId(vendor), vendor.toString()+ VendorRunSession.consoleTitle);
		}
	}
	
	/**
	 * Close Message Console Streams
	 * @param severityStreams Object[] of all Vendor Console Stream (Severity console stream).defining Order of the Stream (defaultMsgStream, errorStream, warningStream, infoStream)
	 */
	public void closeMsgConsoleStream(final Object[] severityStreams) {
		try {
			if(severityStreams == null) {
				return;
			}
			for ( Object severityStream :  severityStreams) {
				((MessageConsoleStream)severityStream).close();
			}
		} catch (IOException e) {
			getInstance().logVendorError(vendorMessages[3], e);
		}
	}
	
	@Override
	public void createImport(final String[] ipInfo, final String ipsFolderName, final String projectDirectory, final String projectName, 
			final String vendorProjectName, final String[] hdlLibrariesFilesList, final String hdlFolderToAdd) {
		
		Display.getDefault().syncExec(new Runnable() {

			public void run() {
				try {
					WizardDialog wizardDialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
									new VivadoImportCmdWizard(ipInfo, ipsFolderName, projectDirectory, projectName, vendorProjectName, 
											hdlLibrariesFilesList, hdlFolderToAdd));

					wizardDialog.open();

				} catch (Exception e) {

					EcLog.exception(e);
				}
			}

		});
		
	} //createImport

	@Override
	public void createLiberoImport(final String projectName, final String[] ipNames, final String ipfolderName) {
		Display.getDefault().syncExec(new Runnable() {

			public void run() {
				try {
					WizardDialog wizardDialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
									new LiberoImportCmdWizard(projectName, ipNames, ipfolderName));
					wizardDialog.open();

				} catch (Exception e) {
					EcLog.exception(e);
				}
			}
			
		});
	} //createLiberoImport

	protected void unlockProjectSetup() {
		VivadoProjectSetupPreferencePage.unlock = true;
	}

	public String browseForFile(String message, String filterPath,
			String fileType) {
		return EcAsk.askPathname(
				message,
                filterPath,
                new FileTypes[] { FileTypes.valueOf(fileType), FileTypes.ALL_FILES });
	}

	public String browseForFolder(String message, String defaultText,
			String newFolderName) {
		return EcAsk.askLocationPath(message, defaultText, newFolderName);
	}

	@Override
	public HashSet<String> getIPFileList() {
		return VivadoImportIPCmd.getIPFiles();
	}

	public void clearCommandsData(Vendor vendor, boolean executeSuccess) {
		if (executeSuccess) return;
		if (vendor == Vendor.Vivado)
			VivadoImportIPCmd.clearIPFiles();
		VendorBaseCmd.clearisAPI();
	}

	@Override
	public boolean isAPI() {
		return VendorBaseCmd.isAPI();
	}

	public IDialogSettings getCompileSimLibDialogSettings(Vendor vendor) {
		if(vendor == Vendor.Vivado) {
			return EcUiPlugin.getDefault().getDialogSettingsByName(
      				EcUiPlugin.SectionNames.XILINX_COMP_SIM_LIBS_DLG);
		} else if(vendor == Vendor.Libero){
			return EcUiPlugin.getDefault().getDialogSettingsByName(
    				EcUiPlugin.SectionNames.LIBERO_COMP_SIM_LIBS_DLG);
		}
		return null;
	}
	
	public IDialogSettings getProjectSettingsDialogSettings(Vendor vendor) {
		
		if(vendor == Vendor.Vivado) {
			return EcUiPlugin.getDefault().getDialogSettingsByName(
                    EcUiPlugin.SectionNames.XILINX_PROJ_SETUP_DLG);
		} else if(vendor == Vendor.Libero){
			return EcUiPlugin.getDefault().getDialogSettingsByName(
                    EcUiPlugin.SectionNames.LIBERO_PROJ_SETUP_DLG);
		}
		return null;
	}

	public IDialogSettings getVendorDialogSettings(Vendor vendor) {
		
		if(vendor == Vendor.Vivado) {
			return EcUiPlugin.getDefault().getDialogSettingsByName(
                    EcUiPlugin.SectionNames.XILINX_SETUP_DLG);
		} else if(vendor == Vendor.Libero){
			return EcUiPlugin.getDefault().getDialogSettingsByName(
                    EcUiPlugin.SectionNames.LIBERO_SETUP_DLG);
		}
		return null;
	}

	public IDialogSettings getCreateUpdateCustomScriptDialogSettings(Vendor vendor) {
		if(vendor == Vendor.Vivado) {
			return EcUiPlugin.getDefault().getDialogSettingsByName(
                    EcUiPlugin.SectionNames.XILINX_SETUP_CREATE_UPDATE_CUSTOMSCRIPT_DLG);
		} else if(vendor == Vendor.Libero){
			return EcUiPlugin.getDefault().getDialogSettingsByName(
                    EcUiPlugin.SectionNames.LIBERO_SETUP_CREATE_UPDATE_CUSTOMSCRIPT_DLG);
		}
		return null;

	}

	public IDialogSettings getImportCustomScriptDialogSettings(Vendor vendor) {
		if(vendor == Vendor.Vivado) {
			return EcUiPlugin.getDefault().getDialogSettingsByName(
                    EcUiPlugin.SectionNames.XILINX_SETUP_IMPORT_CUSTOMSCRIPT_DLG);
		} 
		return null;
	}

	public IDialogSettings getCompileCustomScriptDialogSettings(Vendor vendor) {
		if(vendor == Vendor.Vivado) {
			return EcUiPlugin.getDefault().getDialogSettingsByName(
                    EcUiPlugin.SectionNames.XILINX_SETUP_COMPILE_CUSTOMSCRIPT_DLG);
		} 
		return null;
	}

	public IDialogSettings getCompileSimLibArgsDialogSettings(Vendor vendor) {
		if(vendor == Vendor.Vivado) {
			return EcUiPlugin.getDefault().getDialogSettingsByName(
					EcUiPlugin.SectionNames.XILINX_COMP_SIM_LIBS_ARGS_DLG);
		} 
		return null;
	}
	
	private static char[] toCharsForDecoding(String str) {

		char[] charArr = str.toCharArray();

		if (charArr.length == 1) {
			charArr[0] ^= 0x42;
		}

		return charArr;
	}

	private static String decodeString(int k, char[] encodedChars) {
		char[] m_ch = encodedChars;
		int k8;

		for (int i = 0, len = m_ch.length; i < len; i++) {
			switch (i % 7) {
			case 0:
				k8 = ((k ^ 82) ^ m_ch[i]);
				break;
			case 1:
				k8 = ((k ^ 9) ^ m_ch[i]);
				break;
			case 2:
				k8 = ((k ^ 37) ^ m_ch[i]);
				break;
			case 3:
				k8 = ((k ^ 39) ^ m_ch[i]);
				break;
			case 4:
				k8 = ((k ^ 81) ^ m_ch[i]);
				break;
			case 5:
				k8 = ((k ^ 85) ^ m_ch[i]);
				break;
			default:
				k8 = ((k ^ 66) ^ m_ch[i]);
			}
			m_ch[i] = (char) k8;
		}

		return new String(m_ch).intern();
	}
	

}
