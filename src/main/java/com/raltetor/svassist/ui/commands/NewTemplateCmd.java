package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.core.utils.TclCommand;
import com.raltetor.svassist.fileimport.NewProjectWizard;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

public class NewTemplateCmd extends EcBrowserCmd {
    private static final String[] strings;
    
    public NewTemplateCmd() {
        super();
        requiresActiveProject = true;
    }
    
    public Object baseExecute(ExecutionEvent event,
            IProgressMonitor monitor) throws ExecutionException {
      IStructuredSelection selections = EcEclipseUiUtils.getSelection();      
      if (selections.size() == 1) {
          Object obj = selections.getFirstElement();
          if (obj instanceof IProject) {
              // We act on the CProject, not on the IProject
              obj = ((IProject)obj).getAdapter(ICElement.class);
          }
          if (obj instanceof ICElement) {
              ICProject cProject = ((ICElement)obj).getCProject();
              TclCommand tcl = new TclCommand(strings[4], true);
              tcl.appendArgument(cProject.getProject().getName());
              tcl.evaluate();
              String[] libraries = EcCoreUtilities.getTCLResultAsStringArray();
              if (libraries.length > 0) {
                  NewProjectWizard wiz = new NewProjectWizard(cProject, (ICElement)obj);              
                  WizardDialog dia = new NewTemplateWizardDialog(this, EcEclipseUiUtils.getActiveShell(), wiz);
                  dia.open();
                  return null;
              }
              ErrorDialog error = new ErrorDialog(EcEclipseUiUtils.getActiveShell(),
                      strings[3],
                      strings[2],
                      new Status(IStatus.INFO, strings[1], strings[0]),
                      IStatus.INFO);
              error.open();
          }          
      }
      return null;
    }
    
    // Decodes the obfuscated string table
    static {
        String[] decoded = new String[5];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0014';
        int position = -1;
        int key = 100;
        boolean secondPart = false;
        while (packedLength > 0) {
            position++;
            decoded[count++] = decode(key, toChars(packed.substring(position, position + chunkLength)));
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = ""
                    .length();
            chunkLength = '\u0005';
            position = -1;
            key = 116;
            secondPart = true;
        }
        strings = decoded;
    }
    
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x69;
        }
        return chars;
    }
    
    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 105;
                    break;
                case 1:
                    mask = 65;
                    break;
                case 2:
                    mask = 123;
                    break;
                case 3:
                    mask = 24;
                    break;
                case 4:
                    mask = 127;
                    break;
                case 5:
                    mask = 123;
                    break;
                default:
                    mask = 105;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
