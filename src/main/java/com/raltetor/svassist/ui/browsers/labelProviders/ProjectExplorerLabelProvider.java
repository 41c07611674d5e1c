/*
 * Gives a yellow background to the one project explorer file that holds the highlighted element,
 * and leaves every other colour at its default.
 */
package com.raltetor.svassist.ui.browsers.labelProviders;

import com.raltetor.svassist.ui.browsers.EcBrowsersUtils;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Labels the files of the project explorer; the file of the highlighted
 * element shows on a yellow background.
 */
public class ProjectExplorerLabelProvider extends ProjectExplorerBasicColumnLabelProvider implements IColorProvider {

	private static final RGB HIGHLIGHT = new RGB(238, 238, 0);

	private Color highlightColor;

	@Override
	public Color getBackground(Object element) {
		ICElement highlighted = EcBrowsersUtils.getHighlightedElement();
		// Only an IFile equal to the highlighted element's resource is coloured; any other
		// element, or no highlight at all, gets null, which means the default.
		if (!(element instanceof IFile) || highlighted == null || !element.equals(highlighted.getResource()))
			return null;
		// The colour is created on the first highlighted file and reused after that; dispose frees
		// it because SWT colours hold system resources.
		if (highlightColor == null)
			highlightColor = new Color(Display.getCurrent(), HIGHLIGHT);
		return highlightColor;
	}

	@Override
	public Color getForeground(Object element) {
		return null;
	}

	@Override
	public void dispose() {
		if (highlightColor != null)
			highlightColor.dispose();
		super.dispose();
	}
}
