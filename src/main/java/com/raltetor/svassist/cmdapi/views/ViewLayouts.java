/*
 * Builds the perspective's page layout and opens views on demand. initLayout places three folders
 * around the editor area, with some views only as placeholders. initDefaultViews shows the default
 * views once, when EcGUI reports a fresh layout, and addView opens any view id, splitting an
 * optional secondary id at the first colon.
 */
package com.raltetor.svassist.cmdapi.views;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.ui.EcGUI;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;

/**
 * ViewLayouts
 *   Where the plug-in's views stand in its perspective (the ids are those plugin.xml registers). The
 *   platform's Project Explorer, which the plug-in's navigator content extends, opens in front of
 *   the SV Project Explorer, which can't be created while its own ids are hidden.
 */
public class ViewLayouts
{
  public static final String PROJECT_EXPLORER = "com.raltetor.svassist.views.projectExplorer";
  public static final String BROWSER = "com.raltetor.svassist.views.browser";
  public static final String PROBLEMS = "com.raltetor.svassist.views.problems";
  public static final String UNBOUND_INSTANCES = "com.raltetor.svassist.views.unboundInstances";

  /**
   * Shown in this order by initDefaultViews.
   */
  private static final String[] DEFAULT_VIEWS = { IPageLayout.ID_PROJECT_EXPLORER, PROBLEMS };

  public static void initLayout(IPageLayout layout)
  {
    String editorArea = layout.getEditorArea();
    // In IPageLayout the ratio is the left or top side's share: the left folder takes a quarter of
    // the width, and the right and bottom folders each take the remaining 0.3 of the editor area's
    // width or height.
    IFolderLayout left = layout.createFolder("left", IPageLayout.LEFT, 0.25f, editorArea);
    left.addView(IPageLayout.ID_PROJECT_EXPLORER);
    left.addPlaceholder(PROJECT_EXPLORER);
    IFolderLayout right = layout.createFolder("right", IPageLayout.RIGHT, 0.7f, editorArea);
    // The ":*" wildcard matches every secondary id, so every browser instance opens in this
    // folder.
    right.addPlaceholder(BROWSER + ":*");
    IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.7f, editorArea);
    bottom.addView(PROBLEMS);
    bottom.addPlaceholder(UNBOUND_INSTANCES);
    bottom.addView(IConsoleConstants.ID_CONSOLE_VIEW);
  }

  /** Shows the default views once, after a fresh layout. */
  public static void initDefaultViews()
  {
    if (!EcGUI.isFreshLayout())
    {
      return;
    }
    for (String id : DEFAULT_VIEWS)
    {
      addView(id);
    }
    EcGUI.doneInitLayout();
  }

  /** Shows the view of the given id ("primary" or "primary:secondary") in the active page. */
  public static void addView(String viewId)
  {
    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    if (window == null || window.getActivePage() == null || viewId == null || viewId.isEmpty())
    {
      return;
    }
    // Splits at the first colon: "views.browser:2" gives secondary id "2". A colon at index 0, or
    // no colon, keeps the whole string as the primary id with no secondary.
    int colon = viewId.indexOf(':');
    try
    {
      window.getActivePage().showView(colon > 0 ? viewId.substring(0, colon) : viewId,
          colon > 0 ? viewId.substring(colon + 1) : null, IWorkbenchPage.VIEW_VISIBLE);
    }
    catch (PartInitException e)
    {
      // A view that fails to open is logged, not thrown on.
      EcLog.exception(e);
    }
  }
}
