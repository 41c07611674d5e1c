/* Stand-in for CDT (not served by any registry): written from this project's callers. */
package org.eclipse.cdt.internal.ui.util;
public class ProblemTreeViewer extends org.eclipse.jface.viewers.TreeViewer { public ProblemTreeViewer(org.eclipse.swt.widgets.Composite p, int s){super(p,s);} }
