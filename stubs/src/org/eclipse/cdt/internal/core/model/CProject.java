/* Stand-in for CDT (not served by any registry): written from this project's callers. */
package org.eclipse.cdt.internal.core.model;
public class CProject implements org.eclipse.cdt.core.model.ICProject { public <T> T getAdapter(Class<T> c){return null;} }
