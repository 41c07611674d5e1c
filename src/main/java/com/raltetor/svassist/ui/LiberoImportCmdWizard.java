/*
 * Gathers the IP names listed in the import page's target table and passes them to LiberoUtils for
 * import into the project's IP folder. addPages creates that page from the available IP list with
 * HDL import turned off, and performFinish reads it afterwards, so the pages must exist before
 * finishing.
 */
package com.raltetor.svassist.ui;

import com.raltetor.svassist.vendor.Vendor;
import com.raltetor.svassist.vendor.libero.LiberoUtils;

import java.util.HashSet;

import org.eclipse.swt.widgets.TableItem;

/**
 * Wizard for the Libero import IP command.
 */
public class LiberoImportCmdWizard extends VendorImportCmdWizard
{
  String[] ipList;
  
  public LiberoImportCmdWizard(String projectName, String[] availableIpList, String ipsFolderName)
  {
    super(projectName, ipsFolderName);
    ipList = availableIpList;
    vendor = Vendor.Libero;
  }

  @Override
  public boolean performFinish()
  {
    EcBrowserCmd.getStringTable();
    TableItem[] itemList = importPage.targetViewer.getTable().getItems();
    // An empty table returns false, which leaves the wizard open with nothing imported.
    if (itemList.length > 0)
    {
      HashSet<String> libIps = new HashSet<>();
      for (TableItem item : itemList)
      {
        String libName = item.getText();
        libIps.add(libName);
      }
      LiberoUtils.importLiberoIPs(libIps, projectName, ipsFolderName);
      return true;
    }
    return false;
  }

  @Override
  public void addPages()
  {    
    importPage = new ImportIPWizardPage(this.getWindowTitle(), ipList , new String[0], projectName);
    importPage.setImportHdlFiles(false);
    addPage(importPage);
    super.addPages();  
  }
}
