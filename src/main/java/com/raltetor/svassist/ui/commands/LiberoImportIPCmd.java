/*
 * Imports IP cores into a Libero project. Both base-class entry points, for files or for a
 * project, go straight to importIPs for the whole project with apiFlag cleared. doExecute first
 * fills the static ipNamesToBeAdd set and sets apiFlag. importIPs picks its path from
 * VendorUtils.isAPI(), not from apiFlag. The API path imports the stored name set; the other path
 * reads IP names from the project's work folder and creates a Libero import. Any exception is
 * logged and not rethrown.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.vendor.VendorUtils;
import com.raltetor.svassist.vendor.libero.LiberoRunSession;
import com.raltetor.svassist.vendor.libero.LiberoUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;

public class LiberoImportIPCmd extends LiberoBaseCmd {

	public LiberoImportIPCmd() {
		super();
		operation = LiberoRunSession.Operation.ImportIP;
	}

	@Override
	protected void executeForFiles(ICProject p, ArrayList<ITranslationUnit> paths) {
		// The file list is ignored; importing always covers the whole project.
		this.executeForProject(p);
	}

	@Override
	protected void executeForProject(ICProject p) {
		apiFlag = false;
		importIPs(p.getElementName());
	}

	/**
	 * Static set shared by all callers and replaced on each doExecute, so duplicate names in the
	 * input collapse to one entry.
	 */
	public static HashSet<String>  ipNamesToBeAdd;

	public static void doExecute(String projectName, String[] ipNames) {
		ICProject cProject = EcProjectManager.getCProject(projectName);
		if (cProject == null) { return; }
		ipNamesToBeAdd = new HashSet<String>();
		// A null ipNames array throws NullPointerException here, before apiFlag is set.
		for (String ipName : ipNames) {
			ipNamesToBeAdd.add(ipName);
		}
		apiFlag = true;
		importIPs(projectName);
	}

	public static void importIPs(String projectName) {
		 try {
				// The API path reads ipNamesToBeAdd, so it imports whatever set the last doExecute
				// stored.
				if (VendorUtils.getInstance().isAPI()) {
					LiberoUtils.importLiberoIPs(ipNamesToBeAdd, projectName, settingKeys[2]);
				} else {
					String workFolder = LiberoUtils.getWorkFolderPath(projectName);
					String[] ipNames = LiberoUtils.getIPNames(workFolder);
					VendorUtils.getInstance().createLiberoImport(projectName, ipNames, libraryImportKey);
				}
			 } catch (Exception e) {
				// Errors are logged through VendorUtils under settingKeys[1] and swallowed, so
				// callers never see a failure.
				VendorUtils.getInstance().logVendorError(settingKeys[1], e);
			}
	}

	@Override
	boolean canPreProcess() {
		boolean status = true;
		return status;
	}

	@Override
	void doPostProcessing() {}

	/** UpNormal means Up after Normal running flow ended */
	@Override
	void doPostProcessingNormal() {}

	private static final String libraryImportKey;

	private static final String[] settingKeys;

	// Decodes the packed keys; the first one is the library import key.
	static {
		String[] keys = new String[3];
		java.util.Arrays.fill(keys, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = '\t';
		int pos = -1;
		// Each chunk's length is read from the character after the previous chunk; the loop ends
		// once pos reaches the end of the packed string, and unfilled keys stay "".
		while (packedLength > 0) {
			pos++;
			String key = decrypt(25, toChars(packed.substring(pos, pos + chunkLength)));
			keys[count++] = key;
			if ((pos += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		settingKeys = keys;
		// The first decoded key doubles as the library import key for the non-API path.
		libraryImportKey = settingKeys[0];
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x71;
		}
		return chars;
	}

	/**
	 * XORs each character with seed ^ mask, the mask cycling through seven constants by idx % 7,
	 * and interns the result.
	 */
	private static String decrypt(int seed, char[] chars) {
		for (int idx = 0; idx < chars.length; idx++) {
			int mask;
			switch (idx % 7) {
				case 0:
					mask = 86;
					break;
				case 1:
					mask = 7;
					break;
				case 2:
					mask = 91;
					break;
				case 3:
					mask = 70;
					break;
				case 4:
					mask = 84;
					break;
				case 5:
					mask = 78;
					break;
				default:
					mask = 113;
					break;
			}
			chars[idx] = (char) (chars[idx] ^ (seed ^ mask));
		}
		return new String(chars).intern();
	}
}
