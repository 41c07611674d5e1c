/*
 * Builds the perspective's initial layout by handing the page layout to EcGUI.initLayout, which
 * does all of the placement.
 */
package com.raltetor.svassist.ui;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * EcPerspectiveFactory
 *   The plug-in's perspective.
 */
public class EcPerspectiveFactory implements IPerspectiveFactory
{
  @Override
  public void createInitialLayout(IPageLayout layout)
  {
    EcGUI.initLayout(layout);
  }
}
