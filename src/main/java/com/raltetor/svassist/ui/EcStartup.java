package com.raltetor.svassist.ui;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

/**
 * EcStartup
 *   Once the workbench is up: restores the browsers and shows the default views.
 */
public class EcStartup implements IStartup
{
  @Override
  public void earlyStartup()
  {
    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
      EcGUI.initializeBrowserState();
      EcGUI.initCustomViews();
      EcGUI.initDefaultViews();
    });
  }
}
