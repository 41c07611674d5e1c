/*
 * Runs a one-page JFace import wizard that lists IP names and HDL file names and, on finish, sorts
 * the page's table rows into HDL files and chip names before handing both to the VendorUtils
 * import routines. The constructor stores the caller's arrays and builds two lookup sets: HDL
 * names read from the preferences store for the library, and the allowed VHDL extensions. addPages
 * must run before performFinish, because performFinish reads the table of the page that addPages
 * creates. The page name, window title and preference key are taken from lookupStrings, which is
 * filled once when the class loads.
 */
package com.raltetor.svassist.ui;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.vendor.VendorUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.TableItem;

public class ImportCmdWizard extends Wizard {

	/**
	 * Null until addPages runs; performFinish reads its table viewer.
	 */
	protected ImportIPWizardPage importPage;
	String[] ipNames;
	String[][] ipEntries;
	String ipLibraryName;
	String ipDestination;
	String libraryName;
	String[] hdlFileNames;
	String hdlDestination;
	/**
	 * Built once in the constructor, so preference changes made while the wizard is open are not
	 * seen; a set drops duplicates and matches names by exact string.
	 */
	private Set<String> knownHdlNames;
	private Set<String> vhdlExtensions;
	


	public ImportCmdWizard(String[] ipNames, String[][] ipEntries, String ipLibName, String libName, String ipDest, 
			String[] hdlNames, String hdlDest) {
		this.ipNames = ipNames;
		this.ipEntries = ipEntries;
		this.ipLibraryName = ipLibName;
		this.libraryName = libName;
		this.hdlFileNames = hdlNames;
		this.hdlDestination = hdlDest;
		this.ipDestination = ipDest;
		// The preference key is table entry 2, and the values are read for the library name passed
		// in, not the IP library name.
		knownHdlNames = new HashSet<String>(Arrays.asList(
				EcPreferencesStoreMgr.getInstance().getPreferenceValues(lookupStrings[2], libName)));
		this.vhdlExtensions = new HashSet<String>(Arrays.asList(
				EcEclipseUtils.getAllowedVHDLExtensions()));
		setNeedsProgressMonitor(false);
	}
	
	
	@Override
	public boolean performFinish() {
		// Only its nullness matters: a non-null array means HDL rows are not also sent to the IP
		// import.
		int[] selections = EcBrowserCmd.getStateFlags();
		TableItem[] items = importPage.tableViewer.getTable().getItems();
		// Returning false for an empty table keeps the JFace wizard open and skips both imports.
		if (items.length <= 0) 
			return false;
		HashSet<String> hdlNames = new HashSet<String>();
		HashSet<String> chipNames = new HashSet<String>();
		boolean selected = (selections != null);
		
		// Every row lands in chipNames unless it is an HDL row while selections is non-null. With
		// no selections, an HDL row such as a VHDL file goes into both hdlNames and chipNames; a
		// non-HDL row goes only into chipNames.
		for (TableItem item: items) {
			if (VendorUtils.getInstance().getIsHdlFile(item.getText(), knownHdlNames, vhdlExtensions)) {
				hdlNames.add(item.getText());
				if (!selected) 
					chipNames.add(item.getText());
			}
			else
				chipNames.add(item.getText());
		}
			
		// IPs are imported before HDL files; each call combines the constructor's arrays with the
		// set derived from the table.
		VendorUtils.getInstance().importIPs(ipNames, 
				chipNames, ipEntries, libraryName, ipLibraryName, ipDestination);
				
		VendorUtils.getInstance().importHdlFiles(libraryName, hdlFileNames, hdlNames, hdlDestination);
		// Returning true lets the wizard dialog close.
		return true;
	}
	
	@Override
	public void addPages() {
		// Table entry 0 is the page name; the page's lists are built from the constructor's arrays
		// through VendorUtils.
		importPage = new ImportIPWizardPage(
				lookupStrings[0], 
				VendorUtils.getInstance().getIPNamesList(ipNames), 
				VendorUtils.getInstance().getHdlFileNames(hdlFileNames), libraryName);
		addPage(importPage);
		super.addPages();
	}
	
	public String getWindowTitle() {
		// Table entry 1 supplies the title.
		return lookupStrings[1];
	}
	
	/**
	 * Encoded string table, decoded when the class loads.
	 */
	private static final String lookupStrings[];
	static {
		String encoded = "";
		String decoded[] = new String[3];
		// Any slot the loop does not reach holds an empty string instead of null.
		java.util.Arrays.fill(decoded, "");
		// Starting at -1 lets the first pos++ land on index 0. Later, pos++ steps over the length
		// character that ends the previous chunk.
		int pos = -1;
		int count = 0;
		int chunkLength = 12;
		while (encoded.length() > 0) {
			pos++;
			// Example: the first chunk is substring(0, 12); pos then moves to 12, the character
			// there gives the next length n, and the next pass reads substring(13, 13 + n).
			decoded[count++] = decodeString(126,toXorChars(encoded.substring(pos, pos+chunkLength)));
			if ((pos += chunkLength) >= encoded.length())
				break;
			chunkLength = encoded.charAt(pos);
		}
		lookupStrings = decoded;
	}

	/**
	 * Only a one-character string is XORed with 126 here; longer strings pass through, and
	 * decodeString then XORs every character.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length==1)
			chars[0] = (char)(chars[0]^126);
		return chars;
	}

	/**
	 * XORs each character with the key and a mask picked from seven constants by index % 7, so the
	 * masks repeat every seven characters (index 8 uses the index-1 mask, 62). The result is
	 * interned.
	 */
	private static String decodeString(int key, char[] chars) {
		int length = chars.length;
		int index = 0;
		while (length > index) {
			int mask = index % 7;
			switch (mask) {
			case 0:
				mask=113; break;
			case 1:
				mask=62; break;
			case 2:
				mask=73;
				break;
			case 3:
				mask=103; break;
			case 4:
				mask=38; break;
			case 5:
				mask=3;
				break;
			default:
				mask=126;
			}
			// The left-hand index is fixed before index++ takes effect, so chars[index-1] on the
			// right is the same slot that is being overwritten.
			chars[index++] = (char) (chars[index-1] ^ key ^ mask);
		}
		return new String(chars).intern();
	}	
}
