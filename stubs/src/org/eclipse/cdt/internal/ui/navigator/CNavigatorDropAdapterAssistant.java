/* Stand-in for CDT (not served by any registry): written from this project's callers. */
package org.eclipse.cdt.internal.ui.navigator;
public class CNavigatorDropAdapterAssistant extends org.eclipse.ui.navigator.CommonDropAdapterAssistant { public org.eclipse.core.runtime.IStatus validateDrop(Object t,int o,org.eclipse.swt.dnd.TransferData d){return null;} public org.eclipse.core.runtime.IStatus handleDrop(org.eclipse.ui.navigator.CommonDropAdapter a,org.eclipse.swt.dnd.DropTargetEvent e,Object t){return null;} }
