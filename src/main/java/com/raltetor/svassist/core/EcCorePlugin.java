/*
 * Starts the native engine and manages workspace markers. addUnboundInstanceMarker creates a
 * warning marker carrying the custom attributes declared here. updateMarkersByType,
 * removeInvalidMarkers and deleteMarkers work on marker lists that the caller keeps, while
 * removeMarkers searches a resource tree. The list methods treat a null list as empty, and they
 * skip a marker that fails instead of stopping.
 */
package com.raltetor.svassist.core;

import com.raltetor.svassist.core.dll.EcCoreNative;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * The core of the plug-in: its start, and the workspace markers of its reports, with the attributes that the
 * problems and unbound instances views show
 */
public class EcCorePlugin {

	/** Marker attribute: the library type of the marked unit, {@link #USER_LIB} or {@link #EXTERNAL_LIB} */
	public static final String LIB_TYPE = "libraryType";

	/** Marker attribute: the status of the marker in its report */
	public static final String STATUS_ATTRIBUTE = "status";

	/** Marker attribute: the path of the marked resource */
	public static final String RESOURCE_PATH_ATTRIBUTE = "resourcePath";

	/** Marker attribute: the name of the marked element */
	public static final String NAME_ATTRIBUTE = "name";

	/** Marker attribute: the design unit of the marked element */
	public static final String DESIGN_UNIT_NAME = "designUnitName";

	/** Marker attribute: the project of the marked resource */
	public static final String PROJECT_ATTRIBUTE = "project";

	/** Library type of a unit in the user's libraries */
	public static final int USER_LIB = 0;

	/** Library type of a unit in an external library */
	public static final int EXTERNAL_LIB = 1;

	/**
	 * Starts the core: the HDL engine. The plug-in calls it at its start.
	 */
	public static void start() {
		EcCoreNative.getInstance().initialize();
	}

	/**
	 * Marks an instance whose design unit is not bound
	 * 
	 * @param resource the file holding the instance
	 * @param markerType the type of the marker
	 * @param line the line of the instance
	 * @param instName the name of the instance
	 * @param instType the design unit that the instance names
	 * @param message the message of the marker
	 * @param libType {@link #USER_LIB} or {@link #EXTERNAL_LIB}
	 * @return the new marker
	 * @throws CoreException if the marker can't be created
	 */
	public static IMarker addUnboundInstanceMarker(IResource resource, String markerType, int line,
			String instName, String instType, String message, int libType) throws CoreException {
		IMarker marker = resource.createMarker(markerType);
		// The standard line, message and severity attributes are the ones the problems view reads;
		// severity is always warning, whatever marker type the caller passes.
		marker.setAttribute(IMarker.LINE_NUMBER, line);
		marker.setAttribute(IMarker.MESSAGE, message);
		marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
		marker.setAttribute(NAME_ATTRIBUTE, instName);
		marker.setAttribute(DESIGN_UNIT_NAME, instType);
		marker.setAttribute(LIB_TYPE, libType);
		// Path and project name are copied into the marker as plain strings, for example
		// "/proj/src/top.v" and "proj".
		marker.setAttribute(RESOURCE_PATH_ATTRIBUTE, resource.getFullPath().toString());
		marker.setAttribute(PROJECT_ATTRIBUTE, resource.getProject().getName());
		return marker;
	}

	/**
	 * Sets an attribute on the markers of a type
	 * 
	 * @param markers the markers to look at
	 * @param markerType the type of the markers to update
	 * @param attribute the attribute to set
	 * @param value the new value
	 */
	public static void updateMarkersByType(List<IMarker> markers, String markerType, String attribute, String value) {
		if (markers == null) {
			return;
		}
		for (IMarker marker : markers) {
			// A marker that throws is skipped and the loop goes on with the rest; isSubtypeOf also
			// accepts types derived from markerType, so those are updated too.
			try {
				if (marker.isSubtypeOf(markerType)) {
					marker.setAttribute(attribute, value);
				}
			} catch (CoreException e) {
				// the marker is gone
			}
		}
	}

	/**
	 * Deletes the markers of a type on a resource and its members
	 * 
	 * @param resource the resource
	 * @param name the name of the marked elements, or empty for all
	 * @param markerType the type of the markers
	 * @throws CoreException if the markers can't be read or deleted
	 */
	public static void removeMarkers(IResource resource, String name, String markerType) throws CoreException {
		// true includes subtypes and DEPTH_INFINITE covers every member below the resource; a
		// failed delete throws out of the loop, so later markers stay in place.
		for (IMarker marker : resource.findMarkers(markerType, true, IResource.DEPTH_INFINITE)) {
			// An empty name deletes every marker found; otherwise, for example, "u1" deletes only
			// markers whose name attribute is "u1", and markers without one read as "" and stay.
			if (name.isEmpty() || name.equals(marker.getAttribute(NAME_ATTRIBUTE, ""))) {
				marker.delete();
			}
		}
	}

	/**
	 * Drops from the list the markers that no longer exist
	 * 
	 * @param markers the markers
	 */
	public static void removeInvalidMarkers(List<IMarker> markers) {
		if (markers == null) {
			return;
		}
		// Removing through the iterator avoids ConcurrentModificationException; the list must
		// support remove, or it throws UnsupportedOperationException.
		for (Iterator<IMarker> it = markers.iterator(); it.hasNext();) {
			// exists is false for a marker that is no longer in the workspace.
			if (!it.next().exists()) {
				it.remove();
			}
		}
	}

	/**
	 * Deletes markers
	 * 
	 * @param markers the markers to delete
	 */
	public static void deleteMarkers(IMarker[] markers) {
		// Each delete is tried on its own, so one failure doesn't stop the others from being
		// deleted.
		for (IMarker marker : markers) {
			try {
				marker.delete();
			} catch (CoreException e) {
				// the marker is gone
			}
		}
	}
}
