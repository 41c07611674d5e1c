/*
 * Runs once after the workbench starts. The core, the scripting and the recent-project wiring run
 * at once on the calling thread. Everything that needs widgets is posted to the display thread and
 * runs there later, in a fixed order.
 */
package com.raltetor.svassist.ui;

import com.raltetor.svassist.cmdapi.scripting.ScriptingBootstrap;
import com.raltetor.svassist.core.EcCorePlugin;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;
import com.raltetor.svassist.ui.externalTools.EcLaunchListener;
import com.raltetor.svassist.ui.menu.RecentProjectsContributions;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * EcStartup
 *   Once the workbench is up: starts the core and the engine, hands the scripting GUI to the core,
 *   hands the engine's recent projects to the menu, keeps those that close and saves the menu's list as the
 *   workbench closes, joins the launch tab's file list and post-launch script to the program launches,
 *   keeps the main shell, creates the vendor, design-checker and HDL Designer links, hands the
 *   browsers' command and test APIs to their callers, restores the browsers and shows the default views.
 */
public class EcStartup implements IStartup
{
  @Override
  public void earlyStartup()
  {
    EcCorePlugin.start();
    EcProjectManager.setResourceChangeListenerFactory(EcProjectResourceChangeListener::new);
    ScriptingBootstrap.install();
    EcEclipseUiUtils.setRecentProjectsMenuContributions();
    RecentProjectsContributions.addProjectCloseListener();
    PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener() {
      // The recent projects are saved here, and returning true never vetoes the shutdown.
      public boolean preShutdown(IWorkbench workbench, boolean forced) {
        RecentProjectsContributions.saveRecentProjects();
        return true;
      }

      public void postShutdown(IWorkbench workbench) {
      }
    });
    // The launch listener is registered before the UI work below, so every launch from this point
    // on gets its file list and its post-launch script.
    DebugPlugin.getDefault().getLaunchManager().addLaunchListener(new EcLaunchListener());
    // asyncExec runs the block on the display thread, which shell and widget calls require, and
    // earlyStartup returns without waiting for it.
    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
      IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
      IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
      // With no active window the first open window stands in; with no window at all the main
      // shell stays unset.
      if (window == null && windows.length > 0) {
        window = windows[0];
      }
      if (window != null) {
        EcEclipseUiUtils.setMainShell(window.getShell());
      }
      VendorUiUtils.createInstance();
      DesignCheckerUiUtils.createInstance();
      HdsUiUtils.createInstance();
      // The browser factory is set up first, then the saved browser state is restored, then the
      // custom and default views are opened.
      EcBrowserFactory.initBrowsersFactory();
      EcGUI.initializeBrowserState();
      EcGUI.initCustomViews();
      EcGUI.initDefaultViews();
    });
  }
}
