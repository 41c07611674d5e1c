/*
 * Base class for build-style project commands. It reads the native build manager's setting for
 * prompting build-manager warnings, runs its job at long priority, and saves open text editors
 * before running. When the job finishes with an OK status, it switches to the UI thread and opens
 * a browser view on a decoded string, logging a decoded error if the view cannot be created. Any
 * other result logs a warning built from a decoded prefix and the command label. `promptWarnings`
 * is an inherited field filled by `loadPromptWarningSetting`.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.dll.EcBuildManagerNative;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISaveableFilter;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.texteditor.AbstractTextEditor;

public abstract class EcBaseBuildCmd extends EcProjectBaseCmd {

   protected void loadPromptWarningSetting() {
      promptWarnings = EcBuildManagerNative.getInstance().getPromptBuildManagerWarnings();
   }

   @Override
   protected IJobChangeListener getJobChangeListener() {
      return new JobChangeAdapter() {
         // Decoded once with key 69 when the listener class initializes, then prefixed to the
         // command label in the warning for any non-OK result.
         private final static String warnPrefix = decodeString(69, decodeChars(""));

         @Override
         public void done(IJobChangeEvent event) {
            // `isOK` is true only for an OK severity, so cancelled, warning and error results all
            // go to the warning log below.
            if (event.getResult().isOK()) {
               // `syncExec` runs the browser opening on the display thread and blocks the job's
               // notifying thread until it has finished.
               Display display = PlatformUI.getWorkbench().getDisplay();
               display.syncExec(new Runnable()
               {
                  // Holds two decoded strings: index 0 is the browser target, and index 1 is the
                  // error message logged when the browser part fails to open.
                  private final static String[] strings;

                  // Splits the packed literal into its encoded parts and decodes each one
                  static {
                     // Both slots are pre-filled with empty strings, so any slot the loop does not
                     // reach is empty rather than null.
                     String[] decoded = new String[2];
                     java.util.Arrays.fill(decoded, "");
                     int index = 0;
                     String packed = "";
                     int packedLength = "".length();
                     // The first part's length comes from this char's code. Each later part's
                     // length is read from the char just before that part.
                     char partLength = '2';
                     int pos = -1;
                     while (packedLength > 0) {
                        // Moves from -1 to 0 on the first pass. On later passes it steps past the
                        // length char read at the end of the previous pass.
                        pos++;
                        String part = decodeString(17, decodeChars(packed.substring(pos, pos + partLength)));
                        decoded[index++] = part;
                        // Stops once the end of the current part reaches or passes the packed
                        // length, so no length char is read past the end.
                        if ((pos += partLength) >= packedLength) {
                           break;
                        }
                        partLength = packed.charAt(pos);
                     }
                     strings = decoded;
                  }

                  @Override
                  public void run()
                  {
                     try
                     {
                        EcEclipseUiUtils.showBrowser(strings[0]);
                     }
                     catch (PartInitException e)
                     {
                        EcLog.error(strings[1]);
                     }
                  }

                  private static char[] decodeChars(String s) {
                     char[] chars = s.toCharArray();
                     int small = 2;
                     // A one-char input gets an extra XOR with 70 before the shared per-position
                     // XOR in `decodeString`.
                     if (chars.length == small - 1) {
                        chars[0] ^= 70;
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
                              k = 113;
                              break;
                           case 1:
                              k = 115;
                              break;
                           case 2:
                              k = 62;
                              break;
                           case 3:
                              k = 42;
                              break;
                           case 4:
                              k = 103;
                              break;
                           case 5:
                              k = 17;
                              break;
                           default:
                              k = 70;
                              break;
                        }
                        // Each char is XORed in place with the caller's key combined with one of
                        // seven constants chosen by `i % 7`. For example, index 8 uses case 1
                        // because 8 % 7 = 1.
                        cs[i] ^= key ^ k;
                     }
                     String result = new String(cs);
                     // Interning returns the pooled instance, so equal decoded strings share one
                     // object.
                     return result.intern();
                  }
               });
               return;
            }
            // Reached only when the result was not OK, because the OK path returns before this
            // line.
            EcLog.warn(warnPrefix + getCommandLabel());
         }

         private static char[] decodeChars(String s) {
            char[] chars = s.toCharArray();
            int small = 2;
            if (chars.length == small - 1) {
               // Same one-char rule as the inner runnable, but with constant 39, which is the
               // default constant of this class's `decodeString`.
               chars[0] ^= 39;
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
                     k = 112;
                     break;
                  case 1:
                     k = 47;
                     break;
                  case 2:
                     k = 57;
                     break;
                  case 3:
                     k = 97;
                     break;
                  case 4:
                     k = 21;
                     break;
                  case 5:
                     k = 49;
                     break;
                  default:
                     k = 39;
                     break;
               }
               cs[i] ^= key ^ k;
            }
            String result = new String(cs);
            return result.intern();
         }
      };
   }

   @Override
   protected int getJobPriority()
   {
      // `Job.LONG` tells the Eclipse job scheduler this is a long-running job, so it runs after
      // shorter-priority jobs waiting at the same time.
      return Job.LONG;
   }

   @Override
   protected boolean saveEditors()
   {
      final ISaveableFilter filter = new ISaveableFilter()
      {
         // Decoded with key 104. Editors whose class name contains this marker are left out of the
         // save.
         private final static String editorClassMarker = decodeString(104, decodeChars(""));

         @Override
         public boolean select(Saveable saveable, IWorkbenchPart[] openParts) {
            for (IWorkbenchPart part : openParts)
            {
               // A saveable is selected as soon as any open part is a text editor whose class name
               // lacks the marker. With an empty parts array the method returns false.
               if (part instanceof AbstractTextEditor && !part.getClass().getName().contains(editorClassMarker))
               {
                  return true;
               }
            }
            return false;
         }

         private static char[] decodeChars(String s) {
            char[] chars = s.toCharArray();
            int small = 2;
            if (chars.length == small - 1) {
               chars[0] ^= 113;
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
                     k = 34;
                     break;
                  case 1:
                     k = 11;
                     break;
                  case 2:
                     k = 62;
                     break;
                  case 3:
                     k = 9;
                     break;
                  case 4:
                     k = 53;
                     break;
                  case 5:
                     k = 3;
                     break;
                  default:
                     k = 113;
                     break;
               }
               cs[i] ^= key ^ k;
            }
            String result = new String(cs);
            return result.intern();
         }
      };
      // The active window serves as both the shell provider and the runnable context. The final
      // true asks the user to confirm before saving the selected saveables.
      PlatformUI.getWorkbench().saveAll(
            PlatformUI.getWorkbench().getActiveWorkbenchWindow(),
            PlatformUI.getWorkbench().getActiveWorkbenchWindow(), filter, true);
      return true;
   }

}
