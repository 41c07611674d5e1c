/* Stand-in for CDT (not served by any registry): written from this project's callers. */
package org.eclipse.cdt.internal.ui.cview;
public class CViewLabelProvider extends org.eclipse.cdt.internal.ui.viewsupport.CUILabelProvider {}
