/*
 * Command that cleans the selected project and then builds it, passing the project name to
 * EcBuildManager for each step. prepareExecution is empty, so nothing is gathered before
 * cmdBaseExecute runs. The label is built once at class load from the two private helpers.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.utils.EcBuildManager;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public class CleanBuildProjectCmd extends BuildBaseCmd
{
    /**
     * Built once when the class loads and returned by getCommandLabel each time.
     */
    private static final String commandLabel = decryptString(13, toKeyChars(""));

	@Override
	protected void prepareExecution(ExecutionEvent e)
	{
	}

	@Override
	protected void cmdBaseExecute(ExecutionEvent e, IProject project, IProgressMonitor progressMonitor) throws ExecutionException
	{
        EcBuildManager.cleanProject(project.getName());
        // The build runs after the clean so that it starts from the cleaned project. If
        // cleanProject throws, the build is never reached.
        EcBuildManager.buildProject(project.getName());        
	}

    @Override
    protected String getCommandLabel()
    {
        return commandLabel;
    }

    // Prepares the characters of an obfuscated string constant for decoding.
    private static char[] toKeyChars(String s)
    {
        // Only a one-character input has its char XORed with a fixed value; empty or longer arrays
        // pass unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 8;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decryptString(int key, char[] chars)
    {
        // Each char is XORed in place with key XOR a mask picked by i % 7. The seven masks cycle,
        // so index 8 uses the case 1 mask.
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            switch (i % 7)
            {
                case 0:
                    mask = 80;
                    break;
                case 1:
                    mask = 104;
                    break;
                case 2:
                    mask = 25;
                    break;
                case 3:
                    mask = 56;
                    break;
                case 4:
                    mask = 11;
                    break;
                case 5:
                    mask = 15;
                    break;
                default:
                    mask = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        // Interned, so equal label strings resolve to one pooled instance.
        return new String(chars).intern();
    }
}
