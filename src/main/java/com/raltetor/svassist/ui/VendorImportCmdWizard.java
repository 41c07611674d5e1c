/*
 * Abstract base for the vendor import wizards. The constructor stores the project name and IP
 * folder name. Subclasses set the vendor, create importPage when they add their pages, and supply
 * performFinish. The window title is a constant decoded once, when the class is loaded, by the two
 * private helpers at the end.
 */
package com.raltetor.svassist.ui;

import com.raltetor.svassist.vendor.Vendor;

import org.eclipse.jface.wizard.Wizard;

public abstract class VendorImportCmdWizard extends Wizard 
{

	/**
	 * Null until a subclass creates it in addPages, so a subclass's performFinish depends on the
	 * pages having been added first.
	 */
	protected ImportIPWizardPage importPage;	
	
	protected String projectName;
	
	protected String ipsFolderName;
	
	protected Vendor vendor;

	private static final String windowTitle = decodeString(39, toCharsForDecoding(""));

	public VendorImportCmdWizard(String projectName, String ipsFolderName) {
		super();

		this.ipsFolderName = ipsFolderName;

		this.projectName = projectName;

		setNeedsProgressMonitor(false);
	}

	public abstract boolean performFinish();

	public String getWindowTitle(){
		return windowTitle;
	}

	public Vendor getVendor() {
		return vendor;
	}

	public void setVendor(Vendor vendor) {
		this.vendor = vendor;
	}
	
	/**
	 * A one-character input has that character XORed with 0x30 before decoding; longer or empty
	 * arrays pass through unchanged.
	 */
	private static char[] toCharsForDecoding(String str) {

		char[] charArr = str.toCharArray();

		if (charArr.length == 1) {
			charArr[0] ^= 0x30;
		}

		return charArr;
	}

	/**
	 * Each character is XORed in place with k combined with one of seven constants, chosen by
	 * index mod 7; for example, with k 39, index 0 uses 39^36 = 3. The result is interned.
	 */
	private static String decodeString(int k, char[] encodedChars) {
		char[] m_ch = encodedChars;
		int k8;

		for (int i = 0, len = m_ch.length; i < len; i++) {
			switch (i % 7) {
			case 0:
				k8 = ((k ^ 36) ^ m_ch[i]);
				break;
			case 1:
				k8 = ((k ^ 76) ^ m_ch[i]);
				break;
			case 2:
				k8 = ((k ^ 100) ^ m_ch[i]);
				break;
			case 3:
				k8 = ((k ^ 66) ^ m_ch[i]);
				break;
			case 4:
				k8 = ((k ^ 100) ^ m_ch[i]);
				break;
			case 5:
				k8 = ((k ^ 111) ^ m_ch[i]);
				break;
			default:
				k8 = ((k ^ 48) ^ m_ch[i]);
			}
			m_ch[i] = (char) k8;
		}

		return new String(m_ch).intern();
	}

}
