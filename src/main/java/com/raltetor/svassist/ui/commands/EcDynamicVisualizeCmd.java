/*
 * Project command that looks up the model for the chosen project, asks it to build a dynamic
 * visualization, then refreshes that project's entry in the project explorer by name. Its label is
 * decoded once when the class loads and is returned by `getCommandLabel`. Preparation is
 * deliberately a no-op.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public class EcDynamicVisualizeCmd extends EcProjectBaseCmd
{
   private static final String label;
   static {
      // Decoded with key 34 in the static initializer, so every instance shares one interned
      // label.
      label = decodeString(34, decodeChars(""));
   }

   public EcDynamicVisualizeCmd()
   {
      // Sets the inherited editable-check flag, so the base command's editable check applies to
      // this command.
      editableCheckEnabled = true;
   }


   @Override
   protected void prepareExecution(ExecutionEvent event)
   {
      // not needed
   }

   @Override
   public void cmdBaseExecute(ExecutionEvent event, IProject iProject, IProgressMonitor monitor) throws ExecutionException
   {
      // Maps the Eclipse project to its own project model before calling the visualization.
      EcProject ecProject = EcProjectManager.getProject(iProject);
      ecProject.dynamicVisualizeProject();
      // Refreshes by project name so the explorer shows what the visualization produced.
      EcEclipseUiUtils.updateProjectExplorerView(ecProject.getName());
   }

   @Override
   protected String getCommandLabel()
   {
      return label;
   }

   private static char[] decodeChars(String s) {
      char[] chars = s.toCharArray();
      int small = 2;
      if (chars.length == small - 1) {
         // A one-char input gets an extra XOR with 104, the same value as the default constant in
         // `decodeString`.
         chars[0] ^= 104;
      }
      return chars;
   }

   // XOR-decodes an obfuscated string literal
   private static String decodeString(int key, char[] chars) {
      char[] cs = chars;
      for (int i = 0; i < cs.length; i++) {
         int shift = 7;
         int n = i % shift;
         int k;
         switch (n) {
            case 0:
               k = 98;
               break;
            case 1:
               k = 84;
               break;
            case 2:
               k = 67;
               break;
            case 3:
               k = 40;
               break;
            case 4:
               k = 105;
               break;
            case 5:
               k = 10;
               break;
            default:
               k = 104;
               break;
         }
         // Each char is XORed with key 34 combined with the constant picked by its position modulo
         // 7, so the constants repeat every seven chars.
         cs[i] ^= key ^ k;
      }
      String result = new String(cs);
      return result.intern();
   }

}
