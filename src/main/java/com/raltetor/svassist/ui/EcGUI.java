/*
 * Static entry points that pass perspective layout and view setup on to ViewLayouts and browser
 * setup on to EcBrowserFactory, plus a path helper. initLayout sets a shared fresh-layout flag
 * that isFreshLayout reports until doneInitLayout clears it.
 */
package com.raltetor.svassist.ui;

import com.raltetor.svassist.cmdapi.views.ViewLayouts;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;

import java.io.File;

import org.eclipse.ui.IPageLayout;

public class EcGUI {

   private static boolean freshLayout = false;

   public static boolean isFreshLayout()
   {
      return freshLayout;
   }

   public static void doneInitLayout()
   {
      freshLayout = false;
   }
   
   public static void initLayout(IPageLayout layout)
   {
      ViewLayouts.initLayout(layout);
      freshLayout = true;
   }

   public static void initDefaultViews()
   {
      ViewLayouts.initDefaultViews();
   }

   /**
    * Adds a view to the Eclipse Perspective.
    * 
    * @param ViewId full ID of a view
    */
   public static void addView(String ViewId)
   {
      ViewLayouts.addView(ViewId);
   }

   /**
    * Initializes the state of the source browsers.
    */
   public static void initializeBrowserState()
   {
      EcBrowserFactory.initializeBrowserState();
   }

   public static void initCustomViews()
   {
      EcBrowserFactory.initCustomViews();
   }
   
   /**
    * Walks up the parents recursively until a path exists. For "/a/b/c" where only "/a" exists, it
    * returns "/a". If no ancestor exists, getParent eventually yields null and "" is returned.
    */
   public static String getNearestExisitingLocation(String pathName)
   {
     File file = new File(pathName);
     if(file.exists())
     {
       return pathName;
     }
     String parent = file.getParent();
     if(parent != null)
     {
       return getNearestExisitingLocation(parent);
     }
     return "";
   }
}
