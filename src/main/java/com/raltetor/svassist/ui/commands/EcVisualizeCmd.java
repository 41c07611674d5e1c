/*
 * Runs a visualize command on the current selection. prepareExecution resolves the selected
 * element first, falling back to the project of the first selected item, and cmdBaseExecute then
 * branches on the element's kind. A C project, a translation unit, or an element of type CLASS
 * each go to the matching visualize call on the EcProject that owns the element. The project
 * explorer is refreshed only when that call returns non-empty output. The command label is built
 * once by decode and toChars, and the job view stays hidden while the command runs.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.core.model.CProject;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Visualizes the selected project, file or class and updates the project explorer view.
 */
public class EcVisualizeCmd extends EcProjectBaseCmd {

  /**
   * UI label e.g., creates the drop down menu option, label etc.
   */
  private final static String commandLabel = decode(58, toChars(""));
  
  /**
   * Set by prepareExecution and read by cmdBaseExecute, so prepareExecution has to run first;
   * while it is null, execution does nothing.
   */
  private ICElement selectedElement;
  
  public EcVisualizeCmd() {
    // Inherited flag that every instance of this command sets.
    visualizeMode=true;
  }

  /**
   * Prepares the eclipse ui to perform desired execution
   */
  @Override
  protected void prepareExecution(ExecutionEvent event) {
    selectedElement = getSelectedICElement(event);
    // When the event has no ICElement, only an IProject as the first selected object is mapped, to
    // the C project of the same name; any other object leaves the element null.
    if (selectedElement == null) {
      Object object = EcEclipseUiUtils.getSelection().getFirstElement();
      if (object instanceof IProject) {
        selectedElement = EcProjectManager.getCProject(((IProject) object).getName());
      }
    }
  }
   
  /**
   * Execute the handler
   */
  @Override
  protected void cmdBaseExecute(ExecutionEvent event, IProject resource, IProgressMonitor monitor)
                                                               throws ExecutionException {
    if (selectedElement != null) {
      // The EcProject is looked up once from the element's owning project and shared by all three
      // branches below.
      EcProject ecProject = EcProjectManager.getProject((selectedElement).getCProject().getProject());
      if (selectedElement instanceof CProject) {
        String projectName = ((CProject)selectedElement).getElementName();
        String projectRebuildOutput[] = ecProject.visualizeProject();
        // Null or zero-length output ends the command without refreshing the explorer.
        if(projectRebuildOutput ==null || projectRebuildOutput.length ==0 ){//errors should be already reported
          return;
        }
        EcEclipseUiUtils.updateProjectExplorerView(projectName);
      } else if (selectedElement instanceof ITranslationUnit) {
        String filePath = ((ITranslationUnit) selectedElement).getResource().
            getLocation().toOSString();
        String projectName = ((ITranslationUnit)selectedElement).getCProject().getElementName(); 
        String fileRebuildOutput = ecProject.visualizeFileByFilePath(filePath);
        // An empty result ends the command before the explorer refresh.
        if (fileRebuildOutput =="" || fileRebuildOutput.isEmpty()){//errors should be already reported
          return;
        }
        EcEclipseUiUtils.updateProjectExplorerView(projectName);
      }
      else if(selectedElement instanceof IEcElement && EcElementType.CLASS.equals(((IEcElement)selectedElement).getType())) {
        String classKey = ((IEcElement)selectedElement).getElementName();
        String filePath = EcCoreUtilities.getFilePath(selectedElement);
        String projectName = ((IEcElement)selectedElement).getCProject().getProject().getName();
        String fileRebuildOutput = ecProject.visualizeClassByFilePath(classKey, filePath);
        if (fileRebuildOutput =="" || fileRebuildOutput.isEmpty()){//errors should be already reported
          return;
        }
        EcEclipseUiUtils.updateProjectExplorerView(projectName);
      }
    }
  }
  
  /**
   * Method to return the command Label
   */
  @Override
  protected String getCommandLabel() {
    return commandLabel;
  }
  
  /*
   * Stops showing the Job view on Eclipse while running the visual command
   * (non-Javadoc)
   * @see com.raltetor.svassist.ui.commands.EcProjectBaseCmd#isJobVisible()
   */
  @Override
  protected boolean isJobVisible() {
    return false;
  }

  /**
   * Converts an encoded string to characters, adjusting single-character strings
   */
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    // Only a one-character input has its lowest bit flipped; longer inputs pass through, and
    // decode then edits the returned array in place.
    if (chars.length == 1) {
      chars[0] ^= 1;
    }
    return chars;
  }

  /**
   * Decodes an encoded string with the given key
   */
  private static String decode(int key, char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int mask;
      // Each char is XORed with key XOR a mask chosen by its index mod 7, so the masks repeat
      // every seven chars; with key 58, index 8 gives 8 % 7 = 1 and mask 27, so 58 ^ 27 = 33.
      switch (i % 7) {
        case 0:
          mask = 25;
          break;
        case 1:
          mask = 27;
          break;
        case 2:
          mask = 9;
          break;
        case 3:
          mask = 1;
          break;
        case 4:
          mask = 52;
          break;
        case 5:
          mask = 125;
          break;
        default:
          mask = 1;
          break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
    }
    // Interning makes equal decoded strings share one instance.
    return new String(chars).intern();
  }

}
