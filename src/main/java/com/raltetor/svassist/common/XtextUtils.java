/*
 * Singleton helpers that tie VHDL design elements to the workbench. One refreshes the Outline
 * view's current page when that page is a column-aware browser; the other opens an element's file
 * at its start line.
 */
package com.raltetor.svassist.common;

import com.raltetor.svassist.base.model.elements.DesignElement;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.cdt.browsers.IColumnAwareBrowser;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.views.contentoutline.ContentOutline;

/**
 * Links the VHDL elements of the browsers with the editors and the outline that show their
 * files.
 */
public class XtextUtils {

	private static final XtextUtils instance = new XtextUtils();

	private XtextUtils() {
	}

	public static XtextUtils getInstance() {
		return instance;
	}

	/**
	 * Refreshes the page of the Outline view, which the active part does not reach when another
	 * view is active.
	 */
	public void refreshXtextOutline() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Each lookup may be null, for instance with no window active or no Outline view open, and
		// then nothing is refreshed.
		IWorkbenchPage page = (window == null) ? null : window.getActivePage();
		IViewPart outline = (page == null) ? null : page.findView(IPageLayout.ID_OUTLINE);
		if (outline instanceof ContentOutline) {
			IPage outlinePage = ((ContentOutline) outline).getCurrentPage();
			if (outlinePage instanceof IColumnAwareBrowser) {
				((IColumnAwareBrowser) outlinePage).refresh();
			}
		}
	}

	/**
	 * Shows the element in its file: opens the file in an editor at the element's first line (the first line of the file when the element has none).
	 */
	public void doCrossHighlightelement(DesignElement element) {
		ITranslationUnit unit = element.getTranslationUnit();
		// An element with no translation unit, or whose unit has no file system location, cannot
		// be opened, so it is ignored.
		if (unit == null || unit.getLocation() == null) {
			return;
		}
		// The start line is one-based and passed on zero-based: "12" gives 11, and "0" is clamped
		// to 0. A value that is not a decimal number makes parseInt throw NumberFormatException.
		EcEclipseUiUtils.crossReftoFile(unit.getLocation().toOSString(),
				Math.max(0, Integer.parseInt(element.getStartLineNumber()) - 1));
	}
}
