/* Stand-in for CDT (not served by any registry): written from this project's callers. */
package org.eclipse.cdt.internal.ui.cview;
public class CViewContentProvider extends org.eclipse.cdt.ui.CElementContentProvider {}
