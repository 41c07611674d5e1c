/*
 * Stand-in for CDT (org.eclipse.cdt.internal.ui.cview.CViewContentProvider), which no registry serves:
 * written from this project's callers. The content provider of the C/C++ projects view.
 */
package org.eclipse.cdt.internal.ui.cview;

import org.eclipse.cdt.ui.CElementContentProvider;

public class CViewContentProvider extends CElementContentProvider {
}
