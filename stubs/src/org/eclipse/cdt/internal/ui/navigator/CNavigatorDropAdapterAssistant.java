/*
 * Stand-in for CDT (org.eclipse.cdt.internal.ui.navigator.CNavigatorDropAdapterAssistant), which no
 * registry serves: written from this project's callers. Drops onto the navigator's resources and the C
 * model's elements (which adapt to their resources) are handed on to the platform's resource drop assistant.
 */
package org.eclipse.cdt.internal.ui.navigator;

import org.eclipse.ui.navigator.resources.ResourceDropAdapterAssistant;

public class CNavigatorDropAdapterAssistant extends ResourceDropAdapterAssistant {
}
