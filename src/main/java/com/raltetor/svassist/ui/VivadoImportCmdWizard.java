/*
 * Vivado import wizard. The constructor keeps the IP info, the HDL library file list and the
 * target HDL folder. It also loads two sets that help tell HDL files from IP files: the preference
 * values stored for the project under a decoded key, and the allowed VHDL extensions. addPages
 * builds the single import page from the IP names and HDL file names. performFinish then reads
 * that page's target table, splits its entries into IP and HDL sets, and passes both to
 * VendorUtils for import.
 */
package com.raltetor.svassist.ui;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.vendor.Vendor;
import com.raltetor.svassist.vendor.VendorUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.widgets.TableItem;

public class VivadoImportCmdWizard extends VendorImportCmdWizard {
	
		
	String[] ipInfo;
	
	String projectDirectory;
	
	String vendorProjectName;

	String[] hdlLibrariesFilesList;
	
	String hdlFolderToAdd;
	
	/**
	 * Filled once in the constructor, so preference changes made while the wizard is open are not
	 * seen.
	 */
	private Set<String> preferenceValueSet;
	
	private Set<String> vhdlExtensionSet = null;
	
	private static final String preferenceKey = decodeString3(76,toCharsForDecoding2(""));

	/**
	 * Instantiates a new Vivado import wizard.
	 * 
	 * @param ipInfo
	 *            Ip information
	 * @param ipScriptsFolderName
	 *            the ip scripts folder name
	 * @param projectName
	 *            the project name
	 */
	
	public VivadoImportCmdWizard(String[] ipInfo, String ipScriptsFolderName,
			String projectDirectory, String projectName, String vendorProjectName, String[] hdlLibrariesFilesList,
			String hdlFolderToAdd) {
		super(projectName, ipScriptsFolderName);

		this.ipInfo = ipInfo;
		this.projectDirectory = projectDirectory;
		this.hdlLibrariesFilesList = hdlLibrariesFilesList;
		this.hdlFolderToAdd = hdlFolderToAdd;
		this.vendorProjectName = vendorProjectName;
		// The lookup uses projectName as set by the superclass constructor, so the super call must
		// come first.
		this.preferenceValueSet = new HashSet<String>(Arrays.asList(((EcPreferencesStoreMgr.getInstance()).
				getPreferenceValues(preferenceKey, this.projectName))));
		this.vhdlExtensionSet = new HashSet<String>(Arrays.asList(EcEclipseUtils.getAllowedVHDLExtensions()));
		vendor = Vendor.Vivado;
	}
	
	public boolean performFinish() {
		// importPage exists only after addPages has run.
		TableItem[] itemList = importPage.targetViewer.getTable().getItems();
		// An empty target table returns false, which under the JFace wizard contract keeps the
		// dialog open.
		if (itemList.length > 0) {
			HashSet<String> ipFileList = new HashSet<String>();
			HashSet<String> hdlFileList = new HashSet<String>();
			for (TableItem item : itemList) {
				// An entry judged HDL goes into the HDL set and, when
				// EcBrowserCmd.getStringTable() is non-null, into the IP set as well, so it is
				// imported both ways. Every other entry goes to IP import only. Because the sets
				// are hash sets, duplicate names collapse.
				if(VendorUtils.getInstance().getIsHdlFile(item.getText(), preferenceValueSet, vhdlExtensionSet)) {
					hdlFileList.add(item.getText());
					if(EcBrowserCmd.getStringTable() != null)
						ipFileList.add(item.getText());
				} else {
					ipFileList.add(item.getText());
				}

			}

			// Import IPs in project
			VendorUtils.getInstance().importIPs(this.ipInfo, ipFileList, ipsFolderName, projectName, 
					this.projectDirectory, this.vendorProjectName);
			// HDL files are imported after the IPs, under the same project name.
			VendorUtils.getInstance().importHdlFiles(projectName, hdlLibrariesFilesList, hdlFileList,hdlFolderToAdd);
		} else
			return false; //If no files selected then do not save the wizard.

		return true;

	}
	
	public void addPages() {

		// The page title is the inherited window title.
		importPage = new ImportIPWizardPage(getWindowTitle(), VendorUtils.getInstance().getIPNamesList(ipInfo),
				VendorUtils.getInstance().getHdlFileNames(hdlLibrariesFilesList), projectName);
		addPage(importPage);
		super.addPages();
	}
	
	/**
	 * A one-character input is first XORed with 0x33; other lengths are returned unchanged.
	 */
	private static char[] toCharsForDecoding2(String str) {

		char[] charArr = str.toCharArray();

		if (charArr.length == 1) {
			charArr[0] ^= 0x33;
		}

		return charArr;
	}

	/**
	 * This uses the same seven-constant XOR cycle with different constants. For example, with k
	 * 76, index 0 uses 76^24 = 84.
	 */
	private static String decodeString3(int k, char[] encodedChars) {
		char[] m_ch = encodedChars;
		int k8;

		for (int i = 0, len = m_ch.length; i < len; i++) {
			switch (i % 7) {
			case 0:
				k8 = ((k ^ 24) ^ m_ch[i]);
				break;
			case 1:
				k8 = ((k ^ 81) ^ m_ch[i]);
				break;
			case 2:
				k8 = ((k ^ 52) ^ m_ch[i]);
				break;
			case 3:
				k8 = ((k ^ 103) ^ m_ch[i]);
				break;
			case 4:
				k8 = ((k ^ 18) ^ m_ch[i]);
				break;
			case 5:
				k8 = ((k ^ 93) ^ m_ch[i]);
				break;
			default:
				k8 = ((k ^ 51) ^ m_ch[i]);
			}
			m_ch[i] = (char) k8;
		}

		return new String(m_ch).intern();
	}
	
}
