/*
 * Closes each project in the current selection, first offering to save dirty text editors that
 * show files of that project. prepareExecution stores the selection array in a field and
 * cmdBaseExecute reads it, so prepareExecution has to run first for the current selection to be
 * seen. Before that, the field holds an empty array and nothing is closed. For each project, the
 * editors on the active editor's page are scanned, and a declined save ends the whole command,
 * leaving that project and all later ones open.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.cdt.VerilogLanguage;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

public class CloseProjectCmd extends EcProjectBaseCmd
{
	/**
	 * Starts as an empty array, so a run before prepareExecution closes nothing. The array is
	 * replaced on each prepareExecution.
	 */
	private Object[]  selection = new Object[0];
	private static final String commandLabel = decryptString(90, toKeyChars(""));
	
	@Override
	protected void prepareExecution(ExecutionEvent event)
	{
        IStructuredSelection groupNode = EcEclipseUiUtils.getSelection();		
		selection = groupNode.toArray();
	}	
		
	@Override
	protected void cmdBaseExecute(ExecutionEvent e, IProject project, IProgressMonitor progressMonitor) throws ExecutionException 
	{	    
		// The project parameter is ignored; the projects to close come only from the stored
		// selection.
		for (Object obj : selection)
		{	
			if (obj instanceof IProject || obj instanceof ICProject)
			{
			    if (obj instanceof IProject)
			    {
			        // An IProject is mapped to its ICProject by name. A null result fails the
			        // check below, and that item is skipped.
			        obj = EcProjectManager.getCProject(((IProject)obj).getName());
			    }
			    if (obj != null)
			    {
	                IEditorPart editor = EcEclipseUiUtils.getActiveEditor();
	                // With no active editor, no save prompts are shown and the project is closed
	                // directly.
	                if (editor != null)
	                {
                        IEditorPart[] editors = editor.getEditorSite().getPage().getEditors();             
                        for (IEditorPart e1 : editors)
                        {
                            if (e1 instanceof ITextEditor)
                            {
                                ITextEditor textEditor = (ITextEditor)e1;
                                IEditorInput input = textEditor.getEditorInput();       
                                if (input instanceof IFileEditorInput)
                                {
                                    IFile file = ((IFileEditorInput)input).getFile();
                                    IProject p = file.getProject();
                                    String projectName = p.getName();
                                    // Only editors whose file belongs to the project being closed
                                    // are considered; all other editors are left alone.
                                    if (((ICProject)obj).getProject().equals(p))
                                    {
                                        if (e1.isDirty())
                                        {
                                            // A file without a raw location is skipped without a
                                            // prompt, and the scan moves on to the next editor.
                                            if (file.getRawLocation() == null)
                                            {
                                                continue;
                                            }
                                            // A save prompt appears only when VerilogLanguage
                                            // returns no translation-unit reference for the file's
                                            // portable path. Dirty files that do have a reference
                                            // get no prompt here.
                                            if (VerilogLanguage.getTranslationUnitRefrence(projectName, file.getRawLocation().toPortableString()) == null)                                     
                                            {
                                                // The true argument makes saveEditor ask the user
                                                // first. A false result means the editor was not
                                                // saved, for example when the user cancels.
                                                boolean saved = editor.getEditorSite().getPage().saveEditor(e1, true);
                                                if (!saved)
                                                    // user canceled as they did not save 
                                                    return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
	                }
	                // Reached once every editor for this project has been handled, or straight
	                // away when there is no active editor.
	                EcProjectManager.closeProject((ICProject)obj);
			    }
			}
		}
	}
		
    @Override
    protected String getCommandLabel()
    {
        return commandLabel;
    }

    // Prepares the characters of an obfuscated string constant for decoding.
    private static char[] toKeyChars(String s)
    {
        // Only a one-character input has its char XORed with a fixed value; other lengths pass
        // through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x2f;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decryptString(int key, char[] chars)
    {
        // Each char is XORed in place with key XOR a mask chosen by i % 7, so the seven masks
        // repeat, and index 7 uses the case 0 mask again.
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            switch (i % 7)
            {
                case 0:
                    mask = 26;
                    break;
                case 1:
                    mask = 18;
                    break;
                case 2:
                    mask = 31;
                    break;
                case 3:
                    mask = 114;
                    break;
                case 4:
                    mask = 71;
                    break;
                case 5:
                    mask = 7;
                    break;
                default:
                    mask = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        // The label is interned, so equal strings share one pooled instance.
        return new String(chars).intern();
    }
}
