/*
 * Bundle activator that keeps the running instance in a static field from start to stop, and gives
 * dialogs named sections of the plug-in's dialog settings.
 */
package com.raltetor.svassist.ui;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * EcUiPlugin
 *   The activator of the plug-in's bundle.
 */
public class EcUiPlugin extends AbstractUIPlugin
{
  /** The dialog settings sections that the dialogs and wizards keep their last values in. */
  public enum SectionNames
  {
    /**
     * Each constant's name is used as the section key, so renaming a constant loses the values
     * stored under its old name.
     */
    ADD_FILE, ADD_LIBRARY, SAVE_AS, RECENT_PROJECTS, CUSTOME_BROWSER,
    EXTEND_CLASS, EXTEND_CLASS_LOCATION, GENERATE_INTERFACE, GENERATE_INTERFACE_LOCATION,
    XILINX_SETUP_DLG, XILINX_PROJ_SETUP_DLG, XILINX_COMP_SIM_LIBS_DLG, XILINX_COMP_SIM_LIBS_ARGS_DLG,
    XILINX_SETUP_CREATE_UPDATE_CUSTOMSCRIPT_DLG, XILINX_SETUP_IMPORT_CUSTOMSCRIPT_DLG,
    XILINX_SETUP_COMPILE_CUSTOMSCRIPT_DLG,
    LIBERO_SETUP_DLG, LIBERO_PROJ_SETUP_DLG, LIBERO_COMP_SIM_LIBS_DLG, LIBERO_SETUP_CREATE_UPDATE_CUSTOMSCRIPT_DLG
  }

  private static EcUiPlugin plugin;

  @Override
  public void start(BundleContext context) throws Exception
  {
    super.start(context);
    // The field is set after the parent has started, so getDefault returns null before that point
    // and again after stop.
    plugin = this;
  }

  @Override
  public void stop(BundleContext context) throws Exception
  {
    plugin = null;
    super.stop(context);
  }

  public static EcUiPlugin getDefault()
  {
    return plugin;
  }

  /** The dialog settings section of the given name, created on first use. */
  public IDialogSettings getDialogSettingsByName(SectionNames name)
  {
    IDialogSettings settings = getDialogSettings();
    // The section is looked up first and added only on a miss, so repeated calls return the same
    // stored section.
    IDialogSettings section = settings.getSection(name.name());
    return section != null ? section : settings.addNewSection(name.name());
  }
}
