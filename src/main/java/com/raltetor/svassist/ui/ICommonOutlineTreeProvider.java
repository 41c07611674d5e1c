/*
 * Lets an outline tree turn grouping and tree view on or off, each through a getter, a setter and
 * a toggle.
 */
package com.raltetor.svassist.ui;

public abstract interface ICommonOutlineTreeProvider
{
  public abstract boolean isGroupingEnabled();
  
  public abstract void setGroupingEnabled(boolean enabled);
  
  public abstract void toggleGrouping();
  
  public abstract boolean isTreeViewEnabled();
  
  public abstract void setTreeViewEnabled(boolean enabled);
  
  public abstract void toggleTreeView();
}
