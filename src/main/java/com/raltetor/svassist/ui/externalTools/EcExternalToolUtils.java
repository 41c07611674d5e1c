package com.raltetor.svassist.ui.externalTools;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.dll.EcBuildManagerNative;
import com.raltetor.svassist.core.dll.EcUtilsNative;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.DesignCheckerUiUtils;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcProgressManager;
import com.raltetor.svassist.ui.utils.EcCommandsUtils;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.ui.PlatformUI;

/**
 * Class EcExternalToolUtils provides utility functions to perform various
 * operations related to external tool integration like running post launch
 * scripts, invoking dll function to generate vendor file list
 */
public class EcExternalToolUtils {
	private static int[] encodedFlags;
	private static final String[] resourceStrings;

	// Decodes the encoded string table in chunks; each chunk's length is
	// stored in the character preceding it.
	static {
		String[] decoded = new String[8];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		setFlags(null);
		String encoded = "";
		int length = ""
			.length();
		char chunkLength = 3;
		int pos = -1;
		outer: while (length > 0) {
			int key = 46;
			pos++;
			String chunk = encoded.substring(pos, pos + chunkLength);
			int state = -1;
			while (true) {
				String value = decodeString(key, decodeChars(chunk));
				switch (state) {
					case 0:
						decoded[count++] = value;
						if ((pos += chunkLength) < length) {
							chunkLength = encoded.charAt(pos);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < length) {
							chunkLength = encoded.charAt(pos);
							continue outer;
						}
						encoded = "";
						length = ""
							.length();
						chunkLength = 61;
						pos = -1;
						break;
				}
				key = 38;
				pos++;
				chunk = encoded.substring(pos, pos + chunkLength);
				state = 0;
			}
		}
		resourceStrings = decoded;
	}

	/**
	 * Check in project configuration if generate file list is enabled.
	 * @param configuration
	 * @return boolean - true if generate file list is enabled
	 */
	public static boolean isGenerateFileListEnabled(ILaunchConfiguration configuration) {
		try {
			return configuration.getAttribute(resourceStrings[6], false);
		} catch (CoreException e) {
			EcLog.debug(e.getMessage());
		}
		return false;
	}

	/**
	 * Get the file list path from configuration
	 * @param configuration
	 * @return string - user provided file list location, or default location if
	 * none is set
	 */
	public static String getFileListLocation(ILaunchConfiguration configuration) {
		String fileListPath = "";
		try {
			fileListPath = configuration.getAttribute(resourceStrings[3], (String) null);
			if (fileListPath == null || fileListPath.trim().isEmpty()) {
				// User is using default location
				fileListPath = resourceStrings[4];
			}
		} catch (CoreException e) {
			EcLog.debug(e.getMessage());
		}
		return fileListPath;
	}

	/**
	 * Get the file list format from configuration
	 * @param configuration
	 * @return string - user selected file list format, or default format if
	 * none is set
	 */
	public static String getFileListFormat(ILaunchConfiguration configuration) {
		String fileListFormat = "";
		try {
			fileListFormat = configuration.getAttribute(resourceStrings[5], (String) null);
			if (fileListFormat == null || fileListFormat.trim().isEmpty()) {
				// User is using default format
				fileListFormat = resourceStrings[0];
			}
		} catch (CoreException e) {
			EcLog.debug(e.getMessage());
		}
		return fileListFormat;
	}

	/**
	 * Get the post launch script from configuration.
	 * @param configuration
	 * @return string - user provided script file path
	 */
	public static String getPostLaunchScript(ILaunchConfiguration configuration) {
		try {
			String scriptLocation = configuration.getAttribute(resourceStrings[2], (String) null);
			if (scriptLocation == null || scriptLocation.isEmpty()) {
				return "";
			}

			final String[] scriptFilePath = new String[1];
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				public void run() {
					//harden and make relative path absolute
					scriptFilePath[0] = EcUtilsNative.getInstance().
							hardenAndMakeAbsolutePath(scriptLocation, "", getSelectedProjectName());
				}
			});

			return scriptFilePath[0];
		} catch (CoreException e) {
			EcLog.debug(e.getMessage());
		}

		return "";
	}

	/**
	 * Get name of the project to check, or else of the project of the first
	 * selected element
	 * @return string - name of project, or empty string if none is found
	 */
	public static String getSelectedProjectName() {
		ICProject activeCProject = DesignCheckerUiUtils.getProjectToCheck();
		if (activeCProject != null)
			return activeCProject.getProject().getName();

		Object element = EcEclipseUiUtils.getSelection().getFirstElement();
		if (element instanceof ICElement) {
			ICProject project = ((ICElement) element).getCProject();
			return project.getElementName();
		}

		return "";
	}

	/**
	 * Initiates running script with progress dialog.
	 * @param configuration
	 */
	public static void runTclScriptInForeGround(final ILaunchConfiguration configuration) {
		Runnable runTclScriptWithProgressOp = new Runnable() {
			public void run() {
				runTclScript(configuration);
			}
		};

		execASyncInProgressDialog(runTclScriptWithProgressOp, resourceStrings[7]);
	}

	/**
	 * Initiates vendor file list generation for the selected translation units.
	 * This method invokes dll function to do the file list generation.
	 * @param configuration
	 */
	public static void generateFileList(ILaunchConfiguration configuration) {
		String fileListLocation = getFileListLocation(configuration);
		String fileListFormat = getFileListFormat(configuration);
		String[] translationUnits = EcCommandsUtils.getSelectedTranslationUnitResourcesPath().
				toArray(new String[0]);
		String projectName = EcExternalToolUtils.getSelectedProjectName();
		EcBuildManagerNative.getInstance().prepareVendorFileList(projectName,
				translationUnits, fileListLocation, fileListFormat);
	}

	/**
	 * Run tcl scripts. This API invokes tcl interpreter, which executes the
	 * given script.
	 * @param configuration
	 */
	public static void runTclScript(ILaunchConfiguration configuration) {
		String postLaunchScript = getPostLaunchScript(configuration);
		if (postLaunchScript == null || postLaunchScript.trim().isEmpty())
			return;

		StringBuilder scriptCmd = new StringBuilder(resourceStrings[1]).
				append(postLaunchScript).append("");
		EcCoreUtilities.runTCLAndResultAsString(scriptCmd.toString());
	}

	public static void execASyncInProgressDialog(final Runnable opRunnable, final String operationName) {
		Runnable runInProgressDialog = new Runnable() {
			public void run() {
				try {
					EcProgressManager.runInProgressDialog(opRunnable, operationName);
				} catch (Exception e) {
					EcLog.debug(e.getMessage());
				}
			}
		};
		
		PlatformUI.getWorkbench().getDisplay().asyncExec(runInProgressDialog);
	}

	public static void execSyncInProgressDialog(final Runnable opRunnable, final String operationName) {
		Runnable runInProgressDialog = new Runnable() {
			public void run() {
				try {
					EcProgressManager.runInProgressDialog(opRunnable, operationName);
				} catch (Exception e) {
					EcLog.debug(e.getMessage());
				}
			}
		};
		
		PlatformUI.getWorkbench().getDisplay().syncExec(runInProgressDialog);
	}

	public static void setFlags(int[] flags) {
		EcExternalToolUtils.encodedFlags = flags;
	}

	public static int[] getFlags() {
		return encodedFlags;
	}
	
	private static CoreException unwrapCoreException(CoreException e) {
		return e;
	}

	private static char[] decodeChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0xa;
		}
		return chars;
	}

	private static String decodeString(int key, char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 90;
					break;
				case 1:
					mask = 121;
					break;
				case 2:
					mask = 45;
					break;
				case 3:
					mask = 102;
					break;
				case 4:
					mask = 118;
					break;
				case 5:
					mask = 86;
					break;
				default:
					mask = 10;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
