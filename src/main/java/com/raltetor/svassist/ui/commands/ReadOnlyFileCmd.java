/*
 * Toggles the read-only flag that the native project model keeps for HDL files chosen in the
 * browser or the workbench selection. baseExecute turns the selection, or the single selected
 * resource when the selection is empty, into translation units and passes each one to
 * setReadOnlyFile. That method resolves the file's native reference through the VHDL or Verilog
 * language and reads the current flag. It then saves a dirty open editor before locking, writes
 * the inverted flag and resets a read-only editor's input.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.cdt.VerilogLanguage;
import com.raltetor.svassist.core.cdt.VhdlLanguage;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.editors.EcReadOnlyEditor;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;

public class ReadOnlyFileCmd extends EcBrowserCmd
{

  public Object baseExecute (ExecutionEvent ev, IProgressMonitor m) throws ExecutionException
  {
    // Elements that are not translation units are ignored; only an empty selection falls back to
    // the selected resource.
    Object[] selection = EcEclipseUiUtils.getSelection ().toArray ();
    if (selection.length > 0)
    {
      for (Object element : selection)
      {
        if (element instanceof ITranslationUnit)
        {
          setReadOnlyFile ((ITranslationUnit) element);
        }
      }
    }
    else
    {
      IResource txtfile = EcEclipseUiUtils.getSelectedResource ();
      if (txtfile != null && (txtfile instanceof IFile))
      {
        // getTranslationUnit may return null here; setReadOnlyFile returns early in that case.
        ITranslationUnit tu = EcCoreUtilities.getTranslationUnit ((IFile) txtfile);
        setReadOnlyFile (tu);
      }
    }
    return null;
  }

  /**
   * Toggles the read-only flag of the given file, saving its open editor first if needed.
   */
  public void setReadOnlyFile (ITranslationUnit selectedTU)
  {
    if (selectedTU == null) return;

    // appState is true when lock keys are present. It makes a VHDL file whose reference resolved
    // be looked up again through the Verilog language, and that reference then replaces the VHDL
    // one.
    boolean appState = EcProjectBaseCmd.getLockKeys () != null;
    String filePath = selectedTU.getLocation ().toPortableString ();
    boolean bIsVHDL = EcProjectManager.isVHDLFile (filePath);
    boolean bIsReadOnly = false;
    long selFileRef = 0;
    if (bIsVHDL)
    {
      selFileRef = VhdlLanguage.getTranslationUnitRefrence (selectedTU);
      if (selFileRef != 0)
      {
        bIsReadOnly = EcProjectNative.getInstance ().getFileElementReadOnlyFlag (selFileRef);
      }

    }
    // Non-VHDL files go straight to the Verilog lookup. A VHDL file whose VHDL reference is 0
    // skips this block and returns at the next check.
    if (!bIsVHDL || (appState && selFileRef != 0))
    {
      selFileRef = VerilogLanguage.getTranslationUnitRefrence (selectedTU);
      if (selFileRef != 0)
      {
        bIsReadOnly = EcProjectNative.getInstance ().getFileElementReadOnlyFlag (selFileRef);
      }
    }
    // A reference of 0 means there is no native file element, so nothing is toggled.
    if (selFileRef == 0) return;
    IEditorPart edt = null;
    
    for (IEditorReference er : EcEclipseUiUtils.getAllActiveEditors ())
    {
      try
      {
        boolean bFileMatched = false;
        IEditorInput edInput = er.getEditorInput ();
        // Editors are matched by the native tree-node reference of their input, not by file path.
        if ((selFileRef == EcEclipseUiUtils.getInputFileTreeNodeRef (edInput)))
        {
          bFileMatched = true;
        }
        if (bFileMatched)
        {
          edt = er.getEditor (false);
          if (edt != null)
          {
            // An editable file with unsaved changes is saved, prompting the user, before it
            // becomes read-only; a file being unlocked needs no save.
            if (!bIsReadOnly && edt.isDirty ()) 
            {
            
              edt.getEditorSite ().getPage ().saveEditor (edt, true);
            }
            EcProjectNative.getInstance ().setFileElementReadOnlyFlag (selFileRef, !bIsReadOnly);
            if (edt instanceof EcReadOnlyEditor)
            {
              ((EcReadOnlyEditor) edt).resetEditorInput ();
            }
          }
          else
          {
            EcProjectNative.getInstance ().setFileElementReadOnlyFlag (selFileRef, !bIsReadOnly);
          }
          // The first matching editor ends the method, so the flag is flipped exactly once.
          return;
        }
      }
      catch (PartInitException e)
      {
        // editors whose input cannot be restored are skipped
      }
    }
    // Reached only when no open editor shows the file.
    EcProjectNative.getInstance ().setFileElementReadOnlyFlag (selFileRef, !bIsReadOnly);
  }

  public void checkDirtyFile (boolean bReadOnly)
  {
    // intentionally does nothing
  }
}
