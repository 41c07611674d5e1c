/*
 * Collects the on-disk paths of the selected translation units, including those found inside
 * selected virtual folders, and passes them to EcBuildManager.addPathToBuildLibrary together with
 * the project name and a command parameter. The parameter key is a static constant built once when
 * the class loads, using toKeyChars and then decryptString. The collecting and adding run between
 * beginBulkOperation and finishBulkOperation, so bulk mode ends even when a step throws. Any
 * exception is logged and not rethrown.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.model.EcVirtualFolder;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;

public class AddToBuildLibraryCmd extends EcBrowserCmd
{
    /**
     * Built once when the class loads and used as the name under which the execution event carries
     * this command's parameter value.
     */
    private static final String parameterKey = decryptString(108, toKeyChars(""));

    @Override
    public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException
    {
        String parameter = event.getParameter(parameterKey);
        // A missing or blank parameter skips all the work below, and the method still returns
        // null.
        if (EcEclipseUtils.isValidNonWhiteString(parameter))
        {
            IStructuredSelection selection = EcEclipseUiUtils.getSelection();
        
            // turn on bulk mode.
            beginBulkOperation(false);
            try
            {
                List<String> paths = new ArrayList<String>();
                String projectName = null;
                // projectName is overwritten by each ICElement in turn. When elements from several
                // projects are selected, the last one in selection order wins, and all the paths
                // go to that project.
                for(Object obj : selection.toArray())
                {
                    if (obj instanceof ICElement)
                    {
                        projectName = ((ICElement)obj).getCProject().getElementName(); 
                    }
                        
                    
                    if (obj instanceof ITranslationUnit)
                    {
                        ITranslationUnit tu = (ITranslationUnit)obj;
                        String path = tu.getResource().getRawLocation().toPortableString();
                        paths.add(path);
                    }
                    else if (obj instanceof EcVirtualFolder)
                    {
                        // The true argument is passed straight through. Only translation units
                        // among the returned files are added; any other objects are ignored.
                        Iterable<?> files = ((EcVirtualFolder)obj).getFilesInVirtualFolder(true);
                        for(Object file : files)
                        {
                            if (file instanceof ITranslationUnit)
                            {
                                String path = ((ITranslationUnit)file).getResource().getRawLocation().toPortableString(); 
                                paths.add(path);        
                            }
                        }
                    }
                }
                
                // Nothing is added when no C element was selected or no translation-unit path was
                // gathered, for example when only non-C objects are selected.
                if (projectName != null && !paths.isEmpty())
                {
                    EcBuildManager.addPathToBuildLibrary(projectName, paths.toArray(new String[0]), parameter);
                }
            } 
            catch (Exception e)  
            { 
                EcLog.exception(e); 
            }
            finally 
            { 
                // Runs after both success and failure, closing the bulk operation opened above.
                finishBulkOperation(); 
            }
        }
        return null;
    }

    // Prepares the characters of an obfuscated string constant for decoding.
    private static char[] toKeyChars(String s)
    {
        // Returns the same array that toCharArray produced. Only a one-character input has its
        // single char XORed with a fixed value; empty or longer input passes through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decryptString(int key, char[] chars)
    {
        // Each char is XORed in place with key XOR a mask chosen by i % 7, so the seven masks
        // repeat every seven characters. For example, index 9 gives 9 % 7 = 2 and uses the case 2
        // mask.
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            switch (i % 7)
            {
                case 0:
                    mask = 127;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 63;
                    break;
                case 3:
                    mask = 89;
                    break;
                case 4:
                    mask = 126;
                    break;
                case 5:
                    mask = 119;
                    break;
                default:
                    mask = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        // intern returns the pooled instance for these contents, so equal results share one
        // object.
        return new String(chars).intern();
    }
}
