/*
 * Command that builds the selected project by passing its name to EcBuildManager.buildProject.
 * prepareExecution is overridden with an empty body, so this command gathers no state before
 * cmdBaseExecute. The label comes from a string built once at class load.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.utils.EcBuildManager;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public class BuildProjectCmd extends BuildBaseCmd
{
    /**
     * Built once when the class loads and returned unchanged by every call to getCommandLabel.
     */
    private static final String commandLabel = decryptString(46, toKeyChars(""));

	@Override
	protected void prepareExecution(ExecutionEvent e)
	{
	}

	@Override
	protected void cmdBaseExecute(ExecutionEvent e, IProject project, IProgressMonitor progressMonitor) throws ExecutionException
	{   
	    // Only the project name is used; the event and the progress monitor are ignored here.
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
        // come back as they were.
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x44;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decryptString(int key, char[] chars)
    {
        // Each char is XORed in place with key XOR a mask that cycles through seven values by i %
        // 7. For example, index 7 wraps back to the case 0 mask.
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            switch (i % 7)
            {
                case 0:
                    mask = 46;
                    break;
                case 1:
                    mask = 121;
                    break;
                case 2:
                    mask = 24;
                    break;
                case 3:
                    mask = 10;
                    break;
                case 4:
                    mask = 87;
                    break;
                case 5:
                    mask = 105;
                    break;
                default:
                    mask = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        // Interning makes the returned label the pooled instance for its contents.
        return new String(chars).intern();
    }
}
