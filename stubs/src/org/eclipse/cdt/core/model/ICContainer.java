/* Stand-in for CDT (not served by any registry): written from this project's callers. */
package org.eclipse.cdt.core.model;
public interface ICContainer extends ICElement {}
