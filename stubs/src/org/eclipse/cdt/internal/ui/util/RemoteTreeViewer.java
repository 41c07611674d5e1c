/* Stand-in for CDT (not served by any registry): written from this project's callers. */
package org.eclipse.cdt.internal.ui.util;
public class RemoteTreeViewer extends ProblemTreeViewer { public RemoteTreeViewer(org.eclipse.swt.widgets.Composite p, int s){super(p,s);} }
