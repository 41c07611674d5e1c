/*
 * Records which IP and HDL files a project should import, after a Vivado ImportIP session. Callers
 * may preset the static ipFiles and hdlFiles sets before the run. In postProcess, importIPs on the
 * UI thread takes the preset IP set, or else asks Tcl for files listed in the vendor project. It
 * then appends preset HDL files, clears both sets, and stores the result as one space-separated
 * preference value under ipKey. The strings array, built once at class load, supplies the Tcl
 * fragments, file suffix and keys.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.vendor.VendorUtils;
import com.raltetor.svassist.vendor.vivado.VivadoRunSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.swt.widgets.Display;

public class VivadoImportIPCmd extends VivadoBaseCmd {
	public VivadoImportIPCmd(){
		super();
		operation = VivadoRunSession.Operation.ImportIP;
	}
	
	/**
	 * Each array is copied into a set, so duplicates are dropped and a null array throws
	 * NullPointerException; an unknown project changes nothing.
	 */
	public static void doExecute(final String projectName, final String[] ips, final String[] hdls){
		ICProject p = EcProjectManager.getCProject(projectName);
		if(p!=null){
			apiFlag = true;
			VivadoImportIPCmd cmd = new VivadoImportIPCmd();
			
			HashSet<String> ipFiles = new HashSet<String>();
			for(String ip : ips)
				ipFiles.add(ip);
			
			VivadoImportIPCmd.ipFiles = ipFiles;
			
			HashSet<String> hdlFiles = new HashSet<String>();
			for(String hdl : hdls)
				hdlFiles.add(hdl);
			
			VivadoImportIPCmd.hdlFiles = hdlFiles;
			
			cmd.executeForProject(p);
		}
	}

	/**
	 * Shared by all instances; set by the doExecute methods and reset to null by importIPs and
	 * clearIPFiles, so a preset list feeds at most one import.
	 */
	public static HashSet<String> ipFiles = null;
	public static HashSet<String> hdlFiles = null;
	/**
	 * Builds the file path from the directory, separator, project name and strings[3], and returns
	 * an empty array if that file is missing. Otherwise it runs a Tcl command wrapped around the
	 * path and splits each result line at its first space. A line "A B" checks B as the path, and
	 * a line with no space is skipped. Any exception is logged and also yields an empty array.
	 */
	private String[] collectIpFiles(final String vendorProjectName, final String vendorProjectDirectory, final String projName){
		String[] ret = new String[0];
		String ipFile = vendorProjectDirectory + EcEclipseUtils.getPathSeparator() + vendorProjectName + strings[3];
		if(!EcEclipseUtils.isFileExist(ipFile))
			return ret;
		try {
			String tcl = strings[0] + ipFile + strings[4];
			ret = EcCoreUtilities.runTCLAndResultAsStringArray(tcl);
			List<String> result = new ArrayList<String>();
			EcProject project = EcProjectManager.getProject(projName);
			HashSet<String> hdls = new HashSet<String>(Arrays.asList(EcPreferencesStoreMgr.getInstance().getPreferenceValues(strings[6],projName)));
			HashSet<String> exts = new HashSet<String>(Arrays.asList(EcEclipseUtils.getAllowedVHDLExtensions()));
			for(String file : ret){		
				String[] fileAndLib = file.split(" ", 2);
				if(fileAndLib.length >=2){
					String filePath = fileAndLib[1];
					if(!project.isFileInProject(filePath))	//ignore the file if it is already in project.
						if(VendorUtils.getInstance().getIsHdlFile(file, hdls, exts))
							result.add(file);
				}
			}
			return result.toArray(new String[result.size()]);
		}catch (Exception e){
			VendorUtils.getInstance().logVendorError(strings[1], e);
			return new String[0];
		}
	}
	
	public static void clearIPFiles(){
		ipFiles = null;
		hdlFiles = null;
	}
	
	public static HashSet<String> getIPFiles(){
		return VivadoImportIPCmd.ipFiles;
	}

	@Override
	boolean preProcess() {
		return true;
	}

	@Override
	void postProcess() {
		importIPs(projectName, vendorProjectDirectory, vendorProjectName);
	}

	@Override
	void postProcessUpNormal() {
	
	}

	/**
	 * syncExec makes the caller wait until the preference has been written on the UI thread.
	 */
	public void importIPs(final String projName, final String vendorProjectDirectory, final String vendorProjectName){
		Display.getDefault().syncExec(new Runnable(){

			@Override
			public void run() {
				String[] ips = null;
				// A preset IP set replaces the Tcl query entirely, even when it is empty.
				if(ipFiles != null){
					List<String> ipFileList = new ArrayList<String>(ipFiles);
					ips = ipFileList.toArray(new String[ipFileList.size()]);
				}
				else
					ips = collectIpFiles(vendorProjectName, vendorProjectDirectory, projName);
				
				// Preset HDL files are appended after the IP entries; their order follows HashSet
				// iteration, which is unspecified.
				if(hdlFiles != null){
					List<String> allFiles = new ArrayList<String>(Arrays.asList(ips));
					allFiles.addAll(hdlFiles);
					ips = allFiles.toArray(new String[allFiles.size()]);
				}
				// Clearing both sets here makes presets one-shot, so the next import falls back to
				// the Tcl query unless a caller sets them again.
				ipFiles = null;
				hdlFiles = null;
				
				// Entries are joined with single spaces, so {"a.xci", "b.v"} becomes "a.xci b.v";
				// with no entries nothing is written and any earlier value stays.
				if(ips != null && ips.length > 0){
					String ipString = "";
					boolean first = true;
					for(String ip : ips){
						if(first){
							ipString += ip;
							first = false;
						}else{
							ipString += ' ';
							ipString += ip;
						}
					}

					EcPreferencesStoreMgr.getInstance().setPreferenceValue(ipKey, ipString, projName);
				}
			}
		});
		
	}
	
	private static final String ipKey;
	private static final String vendorKey;
	/**
	 * strings[0] and strings[4] wrap the path into the Tcl command, strings[3] is the file suffix,
	 * strings[6] the HDL preference key, strings[1] the error-log text, and strings[5] and
	 * strings[2] become ipKey and vendorKey.
	 */
	private static final String[] strings;

	static {
		// unpacks the obfuscated strings in two chunk runs
		String[] decoded = new String[7];
		Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0010';
		int pos = -1;
		// Same chunk walk as in VivadoCompileSimLibsCmd, decoding the first run with key 88 and
		// later chunks with key 107.
		outer: while (packedLength > 0) {
			int key = 88;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				String value = decode(key, toChars(chunk));
				switch (stage) {
					case 0:
						{
							decoded[count++] = value;
							if ((pos += chunkLength) < packedLength) {
								chunkLength = packed.charAt(pos);
								break;
							}
							break outer;
						}
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						chunkLength = '\t';
						pos = -1;
						break;
				}
				key = 107;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
		strings = decoded;
		String[] unpacked = VivadoImportIPCmd.strings;
		vendorKey = unpacked[2];
		ipKey = unpacked[5];
		ipFiles = null;
		hdlFiles = null;
	}

	/**
	 * Only a one-char input is altered, by XOR with 0x33, before decode runs.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x33;
		}
		return chars;
	}

	/**
	 * The mask repeats every seven chars; for example, at index 3 with key 88 the char is XORed
	 * with 88 ^ 35 = 123.
	 */
	private static String decode(int key, char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 13;
					break;
				case 1:
					mask = 96;
					break;
				case 2:
					mask = 96;
					break;
				case 3:
					mask = 35;
					break;
				case 4:
					mask = 124;
					break;
				case 5:
					mask = 95;
					break;
				default:
					mask = 51;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
