/*
 * Exports problem markers to an HTML file. cmdBaseExecute requires a non-blank report-type
 * parameter and takes the output path from a second parameter, or from a save dialog when that
 * parameter is blank. It then picks a title and marker set for the two recognised report types,
 * and writeReport has ProblemsHtmlReport render the markers and prints the HTML to the file.
 * Parameter names, titles, dialog texts and log messages are read by fixed index from
 * lookupStrings, which the static initializer fills once. Failures are logged and never rethrown.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.cmdapi.ProblemsHtmlReport;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.io.File;
import java.io.PrintWriter;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

public class ExportReportToHtmlCmd extends EcProjectBaseCmd {

	private static final String[] lookupStrings;
	static {
		// decodes the string table in chunks, each chunk prefixed by its length
		String[] decoded = new String[15];
		java.util.Arrays.fill(decoded, "");
		int idx = 0;
		String encoded = "";
		int length = "".length();
		char chunkLength = '\u0018';
		int pos = -1;
		outer: while (length > 0) {
			int key = 62;
			pos++;
			String chunk = encoded.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				String value = decodeString23(key, toDecodeChars(chunk));
				switch (stage) {
					case 0:
						decoded[idx++] = value;
						if ((pos += chunkLength) < length) {
							chunkLength = encoded.charAt(pos);
							break;
						}
						break outer;
					default:
						decoded[idx++] = value;
						if ((pos += chunkLength) < length) {
							chunkLength = encoded.charAt(pos);
							continue outer;
						}
						encoded = "";
						length = "".length();
						chunkLength = '\u0014';
						pos = -1;
						break;
				}
				key = 76;
				pos++;
				chunk = encoded.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
		lookupStrings = decoded;
	}
	
	@Override
	protected void prepareExecution(ExecutionEvent event) {
		
	}

	@Override
	public void cmdBaseExecute(ExecutionEvent event, IProject project, IProgressMonitor monitor) 
	throws ExecutionException {
		String reportType = event.getParameter(lookupStrings[8]);
		if(!EcEclipseUtils.isValidNonWhiteString(reportType))
			return;
		String filename = event.getParameter(lookupStrings[5]);
		// A cancelled dialog returns null, which fails the check below, so nothing is written.
		if (!EcEclipseUtils.isValidNonWhiteString(filename))
			filename = chooseOutputFile(reportType);
		if (EcEclipseUtils.isValidNonWhiteString(filename)) {
			String reportTitle = lookupStrings[2];
			// If reportType matches neither branch, markers stays null and writeReport only logs a
			// note.
			IMarker[] markers = null;
			if (reportType.equals(lookupStrings[3])) {
				reportTitle = lookupStrings[12];
				markers = EcEclipseUiUtils.getProblemsMarkers();
			} else if (reportType.equals(lookupStrings[10])) {
				reportTitle = lookupStrings[0];
				markers = UnboundInstancesReportCmd.getUnboundInstancesMarkers(true);
			}
			writeReport(filename, reportTitle, markers);
		}
	}
	
	
	private String chooseOutputFile(String reportType) {
		String filename = null;
		FileDialog dialog = new FileDialog(EcEclipseUiUtils.getActiveShell(), SWT.SAVE);
		dialog.setFilterExtensions(new String[] { lookupStrings[9] });
		dialog.setFilterNames(new String[] { lookupStrings[1] });
		// With this flag the SWT dialog asks for confirmation before an existing file is chosen.
		dialog.setOverwrite(true);
		dialog.setText(lookupStrings[4]);
		// The suggested name is the report type with its spaces removed, so "A B" becomes "AB".
		dialog.setFileName(stripSpaces(reportType));
		dialog.setFilterPath(EcCoreUtilities.getInstallationLocation());
		filename = dialog.open();
		return filename;
	}
	
	/**
	 * Returns null only when an exception is thrown. A failed create or a read-only file is only
	 * logged, and the File is still returned, so the PrintWriter in writeReport fails and its
	 * exception is caught there.
	 */
	private File openOrCreateFile(String pathname) {
		File reportFile = null;
		try {
			reportFile = new File(pathname);
			if (!reportFile.exists()) {
				if (!reportFile.createNewFile()) {
					EcLog.error(lookupStrings[14] + pathname);
				}
			}
			if (!reportFile.canWrite()) {
				EcLog.error(lookupStrings[13] + pathname + lookupStrings[7]);
			}
		} catch (Exception e) {
			EcLog.exception(e);
			reportFile = null;
		}
		return reportFile;
	}
	
	private String stripSpaces(String s) {
		String s1 = s.replaceAll(" ", ""); 	
		return s1;
	}
	
	private void writeReport(String pathname, String title, IMarker[] markers) {
		try {
			// This check runs before the file is opened, so an empty report neither creates nor
			// truncates a file.
			if (markers == null || markers.length < 1) {
				EcLog.note(lookupStrings[6]);
				return;
			}
			File reportFile = openOrCreateFile(pathname);
			if (reportFile == null) {
				return;
			}
			// PrintWriter(File) truncates an existing file. If generateHtml throws, close is
			// skipped, and only the exception message reaches the debug log.
			PrintWriter outputStream = new PrintWriter(reportFile);
			ProblemsHtmlReport report = new ProblemsHtmlReport(title, markers);
			outputStream.println(report.generateHtml());
			outputStream.flush();
			outputStream.close();
		} catch (Exception e) {
			EcLog.debug(e.getMessage());
		}
	}

	@Override
	protected String getCommandLabel() {
		return lookupStrings[11];
	}

		private static char[] toDecodeChars(String a0) {
			char[] a1 = a0.toCharArray();
			// Only a one-character chunk gets this extra XOR, which is applied before
			// decodeString23 runs.
			if (a1.length == 1) a1[0] ^= 85;
			return a1;
		}
	
		/**
		 * Each char is XORed with key ^ mask, and the mask cycles through seven values by
		 * position. For example, at index 8 (8 % 7 == 1) with key 76 the mask is 76, so 76 ^ 76 =
		 * 0 and that char stays unchanged. The result is interned.
		 */
		private static String decodeString23(int key, char[] chars) {
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 102;
						break;
					case 1:
						mask = 76;
						break;
					case 2:
						mask = 34;
						break;
					case 3:
						mask = 33;
						break;
					case 4:
						mask = 122;
						break;
					case 5:
						mask = 41;
						break;
					default:
						mask = 85;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			return (new String(chars)).intern();
		}

}
