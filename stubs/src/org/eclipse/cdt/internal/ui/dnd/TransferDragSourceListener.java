/*
 * Stand-in for CDT (org.eclipse.cdt.internal.ui.dnd.TransferDragSourceListener), which no registry serves:
 * written from this project's callers. A drag listener that names the transfer it supplies.
 */
package org.eclipse.cdt.internal.ui.dnd;

import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;

public interface TransferDragSourceListener extends DragSourceListener {

	Transfer getTransfer();
}
