/*
 * Resolves which project the menu entries act on. It first asks the project-to-check lookup and,
 * if that finds none, falls back to the first element of the current selection when that element
 * is a translation unit. It records the selection kind in selectionIsTranslationUnit, which
 * subclasses read right after calling getSelectedProject.
 */
package com.raltetor.svassist.ui.menu;

import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.DesignCheckerUiUtils;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.CompoundContributionItem;

public abstract class EcCompoundContributionItem extends CompoundContributionItem
{
    /**
     * Only meaningful after getSelectedProject has run; it stays false unless the project came
     * from a selected translation unit.
     */
    protected boolean selectionIsTranslationUnit;
    
    public EcProject getSelectedProject()
    {
        // Set selection flag
        selectionIsTranslationUnit = false;
        
        ICProject project = DesignCheckerUiUtils.getProjectToCheck();
        
        if (project == null)
        {
            // Getting projects from current context failed, get from selection.
            ITranslationUnit translationUnit;
            IStructuredSelection currentSelection = EcEclipseUiUtils.getSelection();
            
            // An empty selection leaves project null, so the method returns null.
            if (currentSelection.size() > 0)
            {
                Object selectionObject = currentSelection.getFirstElement();
                if (selectionObject instanceof ITranslationUnit)
                {
                    // Selection has a translation unit.
                    translationUnit = (ITranslationUnit) selectionObject;
                    project = translationUnit.getCProject();
                    selectionIsTranslationUnit = true;
                }
            }
        }
            
        // The CDT project is mapped through its underlying workspace project to the manager's
        // EcProject.
        if (project != null)
        {
            return EcProjectManager.getProject(project.getProject());
        }
        else
        {
            return null;
        }        
    }
}
