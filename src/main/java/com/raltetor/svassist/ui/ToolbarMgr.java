package com.raltetor.svassist.ui;

import com.raltetor.svassist.core.dll.EcBuildManagerNative;

/**
 * This class is for handling customized dropdowns in the EC toolbar.
 */

public class ToolbarMgr
{
  private String buildTargetName;
  private String browserId;
  private String browserDisplayName;
  private static ToolbarMgr instance = null;
  private static final String[] defaults;

  static
  {
    // The packed text holds several encoded parts, each after the first preceded by its length
    String[] decoded = new String[2];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '\b';
    int pos = -1;
    while (packedLength > 0)
    {
      pos++;
      decoded[count++] = decodeString(50, prepareChars(packed.substring(pos, pos + partLength)));
      if ((pos += partLength) >= packedLength)
        break;
      partLength = packed.charAt(pos);
    }
    defaults = decoded;
  }

  private ToolbarMgr()
  {
    browserId = defaults[1];
    browserDisplayName = defaults[0];
    buildTargetName = EcBuildManagerNative.getInstance().getProjBldMenuTargets(EcEclipseUiUtils.getSelectedProjectName())[0];
  }
  
  public static ToolbarMgr getInstance()
  {
    if (instance == null)
    {
      instance = new ToolbarMgr();
    }
    return instance;
  }
  
  /**
   * @param buildTargetName the buildTargetName to set
   */
  public void setBuildTargetName(String buildTargetName)
  {
    this.buildTargetName = buildTargetName;
  }
  
  /**
   * @return the buildTargetName
   */
  public String getPrevBuildTargetName()
  {
    return buildTargetName;
  }

  /**
   * @param browserId the browserId to set
   */
  public void setBrowserID(String browserId)
  {
    this.browserId = browserId;
  }
  
  /**
   * @return the browserId
   */
  public String getPrevBrowserID()
  {
    return browserId;
  }

  /**
   * Set the display name for the last selected drop down item.
   * @param aDisplayName  The new display name
   */
  public void setBrowserDisplayName(String aDisplayName)
  {
    this.browserDisplayName = aDisplayName;
  }
  
  /**
   * Get the display name from the last selected drop down item.
   * @return The display name in the drop down, or the default one if none has been selected.
   */
  public String getPrevsetBrowserDisplayName()
  {
    return browserDisplayName;
  }
  
  private static char[] prepareChars(String src)
  {
    char[] rt = src.toCharArray();
    if (rt.length == 1) {
      rt[0] ^= 0x26;
    }
    return rt;
  }

  private static String decodeString(int mask, char[] key)
  {
    for (int i = 0, rmv = key.length; i < rmv; i++)
    {
      char c1 = key[i];
      int c = mask;
      switch (i % 7)
      {
        case 0: 
          c ^= 0xB;
          break;
        case 1: 
          c ^= 0x7F;
          break;
        case 2: 
          c ^= 0x6D;
          break;
        case 3: 
          c ^= 0x12;
          break;
        case 4: 
          c ^= 0x35;
          break;
        case 5: 
          c ^= 0x44;
          break;
        default: 
          c ^= 0x26;
        }
      key[i] = ((char)(c1 ^ c));
    }
    return new String(key).intern();
  }
}
