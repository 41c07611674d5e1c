/*
 * Opens a library import wizard for each selected template file or translation unit, ignoring
 * every other element type. Each match builds a TclObject from the file's path and hands it to a
 * LibraryImportWizard, with the same design project passed as both of the first two arguments. The
 * dialogs are shown one after another at 600 by 600 pixels, and each open call blocks until that
 * wizard closes. For a template file the project is looked up by the design project name the file
 * records; for a translation unit it is looked up by the name of its own C project.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.model.EcTemplateFile;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.fileimport.LibraryImportWizard;
import com.raltetor.svassist.fileimport.TclHierarchy;
import com.raltetor.svassist.fileimport.TclObject;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class NewUsingThisTemplateCmd  extends EcBrowserCmd
{
    public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException {
        IStructuredSelection selections = EcEclipseUiUtils.getSelection();
        // An empty selection yields an empty array, so nothing opens and the method simply
        // returns.
        for (Object obj : selections.toArray()) {
                if (obj instanceof EcTemplateFile) {
                        EcTemplateFile file = (EcTemplateFile)obj;
                        ICProject design = EcProjectManager.getCProject(file.getDesignProjectName());
                        String librarypath = EcCoreUtilities.getFilePath(file);
                        String projectName = file.getTemplateProjectName();                     
                        TclHierarchy hier = new TclHierarchy(projectName);
                        // The TclObject gets a null first argument and false, with only the
                        // library path filled in; the template branch does not commit it before
                        // the wizard receives it.
                        TclObject obj1 = new TclObject(null, librarypath, false);
                        LibraryImportWizard libWizard = new LibraryImportWizard(design, design, obj1);
                        // The anonymous subclass exists only to override configureShell, so the
                        // size is applied after the superclass has configured the shell.
                        WizardDialog dia = new WizardDialog(EcEclipseUiUtils.getActiveShell(), libWizard)
                        {
                            @Override
                            protected void configureShell(Shell shell) {
                                super.configureShell(shell);
                                shell.setSize(600, 600);
                            }
                        };
                        // A WizardDialog blocks on open by default, so the next selected element's
                        // wizard appears only after this one is closed.
                        dia.open();                 
                        // Skipping the translation-unit check means an object of both types opens
                        // only one wizard.
                        continue;
                }
                
                if (obj instanceof ITranslationUnit) {
                    ITranslationUnit tu = (ITranslationUnit)obj;
                    // The project is fetched again through EcProjectManager by the unit's C
                    // project name, not taken directly from the unit.
                    ICProject design = EcProjectManager.getCProject(tu.getCProject().getElementName());
                    String librarypath = EcCoreUtilities.getFilePath(tu);
                    TclObject obj1 = new TclObject(null, librarypath, false);
                    // Unlike the template branch, this TclObject is committed before the wizard
                    // gets it.
                    obj1.commit();
                    LibraryImportWizard libWizard = new LibraryImportWizard(design, design, obj1);
                    WizardDialog dia = new WizardDialog(EcEclipseUiUtils.getActiveShell(), libWizard)
                    {
                        @Override
                        protected void configureShell(Shell shell) {
                            super.configureShell(shell);
                            shell.setSize(600, 600);
                        }
                    };
                    dia.open();                 
                }
        }
        // Always returns null, whatever the selection held or the wizards did.
        return null;
    }
}
