/*
 * Stand-in for CDT (org.eclipse.cdt.core.model.CModelException), which no registry serves: written from
 * this project's callers. A failure to read an element of the C model.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class CModelException extends CoreException {

	private static final long serialVersionUID = 1L;

	public CModelException(IStatus status) {
		super(status);
	}
}
