/*
 * Stand-in for CDT (org.eclipse.cdt.utils.Platform), which no registry serves: written from this project's
 * callers. Hands on to the Eclipse platform.
 */
package org.eclipse.cdt.utils;

public final class Platform {

	/** @return the operating system the platform runs on, as org.eclipse.core.runtime.Platform names it. */
	public static String getOS() {
		return org.eclipse.core.runtime.Platform.getOS();
	}
}
