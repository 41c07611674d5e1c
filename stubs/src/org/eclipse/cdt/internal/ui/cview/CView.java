/* Stand-in for CDT (not served by any registry): written from this project's callers. */
package org.eclipse.cdt.internal.ui.cview;
public class CView extends org.eclipse.ui.part.ViewPart { public void createPartControl(org.eclipse.swt.widgets.Composite p){} public void setFocus(){} }
