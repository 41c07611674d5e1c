/*
 * Runs a report of unbound instances for a project. Each run first removes the markers stored by
 * the previous report, then asks the native build manager for the unbound instances of the whole
 * project or of the selected translation units, and places a marker on the matching file for each
 * instance. The created markers are kept in a static map keyed by project name and shared by all
 * command objects, so getUnboundInstancesMarkers, updateMarkersByType and
 * removeUnboundInstancesMarkers act on whatever the last report stored. The label, marker and
 * message texts come from tables built once in the static initializer.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.EcCorePlugin;
import com.raltetor.svassist.core.dll.EcBuildManagerNative;
import com.raltetor.svassist.core.lightweightmodel.LWEObjectUtils;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.utils.EcCommandsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.PartInitException;

/**
 * 
 * This command responsible for executing the process of getting the unbound instances report
 */
public class UnboundInstancesReportCmd extends EcProjectBaseCmd {

	// The markers added by the unbound instances report, by project name
	private static Map<String, List<IMarker>> markersByProject = new HashMap<String, List<IMarker>>();

	/**
	 * Paths of the translation units captured by prepareExecution and handed on by cmdBaseExecute;
	 * an empty list makes the report cover the whole project.
	 */
	List<String> translationUnitPaths;

	/**
	 * Text table read by position from getCommandLabel, marker creation, the debug message, the
	 * browser call and updateMarkersByType.
	 */
	private static final String[] strings;
	// Marker attribute keys used by markerComparator
	private static final String[] markerAttributeKeys;
	static {
		// Every slot starts as an empty string, so an index the loops below do not reach still
		// yields a non-null value.
		String[] decoded = new String[6];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '/';
		int position = -1;
		// Each pass decodes chunkLength chars starting just after position; the char right after
		// that chunk gives the next chunk's length, and the loop stops once position reaches the
		// end.
		while (encodedLength > 0) {
			position++;
			decoded[count++] = decode(87, toChars(encoded.substring(position, position + chunkLength)));
			if ((position += chunkLength) >= encodedLength) break;
			chunkLength = encoded.charAt(position);
		}
		// The second table keeps filling decoded from where count stopped, with its own key and
		// first chunk length.
		encoded = "";
		encodedLength = encoded.length();
		chunkLength = '\u0018';
		position = -1;
		while (encodedLength > 0) {
			position++;
			decoded[count++] = decode(30, toChars(encoded.substring(position, position + chunkLength)));
			if ((position += chunkLength) >= encodedLength) break;
			chunkLength = encoded.charAt(position);
		}
		strings = decoded;

		// The marker attribute keys are built the same way with their own helper pair; the
		// comparator reads the attribute named by markerAttributeKeys[0] as an Integer.
		String[] decodedKeys = new String[2];
		java.util.Arrays.fill(decodedKeys, "");
		count = 0;
		encoded = "";
		encodedLength = encoded.length();
		chunkLength = '\n';
		position = -1;
		while (encodedLength > 0) {
			position++;
			decodedKeys[count++] = decodeMarkerKey(79, toMarkerKeyChars(encoded.substring(position, position + chunkLength)));
			if ((position += chunkLength) >= encodedLength) break;
			chunkLength = encoded.charAt(position);
		}
		markerAttributeKeys = decodedKeys;
	}

	/**
	 * Orders markers by LIB_TYPE descending (marker2's value is compared to marker1's), then by
	 * resource full path, then by the markerAttributeKeys[0] attribute ascending. For example, two
	 * markers of equal type on /p/a.sv and /p/b.sv sort a before b. A CoreException from
	 * getAttribute is logged and the pair compares as equal.
	 */
	public static Comparator<IMarker> markerComparator = new Comparator<IMarker>() {
		public int compare(IMarker arg0, IMarker arg1) {
			IMarker marker1 = arg0;
			IMarker marker2 = arg1;
			try {
				Integer libMarker1 = (Integer) marker1.getAttribute(EcCorePlugin.LIB_TYPE);
				Integer libMarker2 = (Integer) marker2.getAttribute(EcCorePlugin.LIB_TYPE);
				int res = libMarker2.compareTo(libMarker1);
				if (res != 0) return res;
				IResource marker1Res = marker1.getResource();
				IResource marker2Res = marker2.getResource();
				res = marker1Res.getFullPath().toString().compareTo(marker2Res.getFullPath().toString());
				if (res != 0) return res;
				Integer marker1Attr = (Integer) marker1.getAttribute(markerAttributeKeys[0]);
				Integer marker2Attr = (Integer) marker2.getAttribute(markerAttributeKeys[0]);
				return marker1Attr.compareTo(marker2Attr);
			} catch (CoreException e) {
				EcLog.debug(e.getMessage());
			}
			return 0;
		}
	};

	/**
	 * Captures the selected translation unit paths that cmdBaseExecute later passes to the report.
	 */
	@Override
	protected void prepareExecution(ExecutionEvent event) {
		translationUnitPaths = EcCommandsUtils.getSelectedTranslationUnitResourcesPath();
	}

	@Override
	protected void cmdBaseExecute(ExecutionEvent event, IProject project, IProgressMonitor monitor) throws ExecutionException {
		reportUnboundInstances(project.getName(), translationUnitPaths);
	}

	@Override
	protected String getCommandLabel() {
		return strings[4];
	}

	/**
	 * Entry point for callers that supply the project name and file paths directly, bypassing the
	 * selection.
	 */
	public void baseExecute(String projectName, List<String> filePathes) {
		reportUnboundInstances(projectName, filePathes);
	}

	/**
	 * Enabled only when EcCommandsUtils allows operations and the base class also enables the
	 * command.
	 */
	@Override
	public boolean isEnabled() {
		if (EcCommandsUtils.isOperationEnabled()) {
			if (super.isEnabled()) return true;
		}
		return false;
	}

	/**
	 * Markers of every project are removed before the name checks, so even a call with a missing
	 * or unknown project clears the previous report.
	 */
	private void reportUnboundInstances(String projectName, List<String> filePathes ) {
		try {			
			removeUnboundInstancesMarkers();
			if (projectName==null || projectName.isEmpty()) return;
			EcProject project = EcProjectManager.getProject(projectName);
			if (project==null) return;
			List<IMarker> markers = new ArrayList<IMarker>();
			String[][] unboundInsts = new String[filePathes.size()][];
			// An empty path list queries the whole project; otherwise only the given files are
			// queried.
			if (filePathes.isEmpty()) {
				unboundInsts = EcBuildManagerNative.getInstance().getUnboundInstances(projectName);
			} else {
				unboundInsts = EcBuildManagerNative.getInstance().getUnboundInstancesOfFiles(projectName, filePathes.toArray(new String[filePathes.size()]));
			}
			// each entry: file name followed by (name, type, line) triples
			for(String[] fileInstsInfo : unboundInsts) {
				// An entry needs the file name plus at least one complete (name, type, line)
				// triple, so its length must be 1 + 3k with k at least 1; for example, length 7
				// holds two instances, while length 5 is skipped.
				if(fileInstsInfo.length < 4 || (fileInstsInfo.length-1)%3 != 0) continue;
				String fileName = fileInstsInfo[0];
				IResource fileResource = project.getFileResource(fileName);
				// Files the project cannot resolve to a resource get no markers.
				if(fileResource == null) continue;
				int n = fileInstsInfo.length;
				// Looked up once per file; a non-empty result makes every marker of this file
				// EXTERNAL_LIB instead of USER_LIB, which the comparator uses as its first sort
				// key.
				String [] externalLibraries = LWEObjectUtils.getExternalLibraries(fileName);
				for(int i = 1; i < n; i += 3) {
					int instLine = 0;
					String instName = fileInstsInfo[i];
					String instType = fileInstsInfo[i+1];
					try {
						// A line value that does not parse leaves instLine at 0 instead of
						// dropping the instance.
						instLine = Integer.parseInt(fileInstsInfo[i+2]);
					} catch (Exception e) {}
					try {
						StringBuilder msg = new StringBuilder(strings[3]);
						msg.append(instName).append("");
						int libType = EcCorePlugin.USER_LIB;
						if (externalLibraries.length > 0) libType = EcCorePlugin.EXTERNAL_LIB;
						markers.add(EcCorePlugin.addUnboundInstanceMarker(fileResource, strings[1], instLine, instName, instType, msg.toString(), libType));
					} catch (CoreException e) {
						EcLog.debug(new StringBuilder(strings[2]).append(fileResource.getName()).toString());
					}
				}
			}
			// The map is written only when at least one marker exists, so a run with no results
			// leaves the project absent, because the map was already cleared above.
			if (!markers.isEmpty()) addReportMarker(projectName, markers);
			// The browser opens even when no markers were made; a PartInitException from it is
			// only logged.
			EcEclipseUiUtils.showBrowser(strings[5]);
		} catch (PartInitException e) {
			EcLog.debug(e.getMessage());
		}
	}

	/**
	 * Stores the list of markers of a project in the map of markers
	 * @param projectName
	 * @param markers
	 */
	public static void addReportMarker(String projectName, List<IMarker> markers) {
		// Replaces any list stored earlier under the same project name.
		markersByProject.put(projectName, markers);
	}

	/**
	 * Gets the list of markers that were added for the unbound instances report
	 * @param sorted - flag to indicate whether to sort the list with markerComparator
	 * @return the markers of all projects
	 */
	public static IMarker[] getUnboundInstancesMarkers(boolean sorted) {
		// Copies the lists of all projects into a new list, so sorting reorders only this copy and
		// not the stored lists.
		List<IMarker> markers = new ArrayList<IMarker>();
		for (List<IMarker> projectMarkersList : markersByProject.values())
			markers.addAll(projectMarkersList);
		if (sorted) Collections.sort(markers, markerComparator);
		return markers.toArray(new IMarker[markers.size()]);
	}

	/**
	 * Updates the markers of a project
	 * @param projectName - project name to update
	 */
	public static void updateMarkersByType(String projectName) {
		// Map.get returns null when no report has stored markers for this project name.
		List<IMarker> markers = markersByProject.get(projectName);
		EcCorePlugin.removeInvalidMarkers(markers);
		EcCorePlugin.updateMarkersByType(markers, strings[0], EcCorePlugin.STATUS_ATTRIBUTE, " ");
	}

	/**
	 * Removes all the markers that are saved in the map of markers
	 */
	public static void removeUnboundInstancesMarkers() {
		// Deletes the markers while the map still holds them and only then empties it; the reverse
		// order would leave the markers on the resources.
		EcCorePlugin.deleteMarkers(getUnboundInstancesMarkers(false));
		markersByProject.clear();
	}

	/**
	 * A single-char chunk has that char XORed with 0x1a before decoding; longer chunks pass
	 * through unchanged.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x1a;
		}
		return chars;
	}

	/**
	 * XORs each char with key ^ mask, where the mask cycles through seven values by index modulo
	 * 7, and interns the result so equal texts share one instance.
	 */
	private static String decode(int key, char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
			case 0: mask = 95; break;
			case 1: mask = 50; break;
			case 2: mask = 77; break;
			case 3: mask = 103; break;
			case 4: mask = 34; break;
			case 5: mask = 117; break;
			default: mask = 26; break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	/**
	 * Same scheme as toChars, with its own single-char mask, used only for the marker attribute
	 * keys.
	 */
	private static char[] toMarkerKeyChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x51;
		}
		return chars;
	}

	/**
	 * Same scheme as decode with its own seven-value mask cycle, used only for the marker
	 * attribute keys.
	 */
	private static String decodeMarkerKey(int key, char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
			case 0: mask = 95; break;
			case 1: mask = 122; break;
			case 2: mask = 13; break;
			case 3: mask = 76; break;
			case 4: mask = 92; break;
			case 5: mask = 44; break;
			default: mask = 81; break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

}
