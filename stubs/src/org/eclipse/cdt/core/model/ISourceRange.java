/*
 * Stand-in for CDT (org.eclipse.cdt.core.model.ISourceRange), which no registry serves: written from this
 * project's callers. The lines of a file that an element spans.
 */
package org.eclipse.cdt.core.model;

public interface ISourceRange {

	int getStartLine();

	int getEndLine();
}
