package com.raltetor.svassist.ui;

import com.raltetor.svassist.cmdapi.scripting.ScriptingBootstrap;
import com.raltetor.svassist.core.EcCorePlugin;
import com.raltetor.svassist.core.project.EcProjectManager;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

/**
 * EcStartup
 *   Once the workbench is up: starts the core and the engine, hands the scripting GUI to the core,
 *   restores the browsers and shows the default views.
 */
public class EcStartup implements IStartup
{
  @Override
  public void earlyStartup()
  {
    EcCorePlugin.start();
    EcProjectManager.setResourceChangeListenerFactory(EcProjectResourceChangeListener::new);
    ScriptingBootstrap.install();
    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
      EcGUI.initializeBrowserState();
      EcGUI.initCustomViews();
      EcGUI.initDefaultViews();
    });
  }
}
