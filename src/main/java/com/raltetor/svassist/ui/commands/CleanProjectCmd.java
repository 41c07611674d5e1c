/*
 * Command that cleans the selected project by passing its name to EcBuildManager.cleanProject,
 * without building afterwards. prepareExecution is empty, so no state is gathered first. The label
 * is built once at class load from the two private helpers.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.utils.EcBuildManager;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public class CleanProjectCmd extends BuildBaseCmd
{
    /**
     * Built once when the class loads; getCommandLabel returns this same instance on every call.
     */
    private static final String commandLabel = decryptString(89, toKeyChars(""));

	@Override
	protected void prepareExecution(ExecutionEvent e)
	{
	}

	@Override
	protected void cmdBaseExecute(ExecutionEvent e, IProject project, IProgressMonitor progressMonitor) throws ExecutionException
	{
        // Only the project name is used; the event and the progress monitor are not touched.
        EcBuildManager.cleanProject(project.getName());
	}

    @Override
    protected String getCommandLabel()
    {
        return commandLabel;
    }

    // Prepares the characters of an obfuscated string constant for decoding.
    private static char[] toKeyChars(String s)
    {
        // A one-character input is XORed with a fixed value; empty or longer arrays are returned
        // unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decryptString(int key, char[] chars)
    {
        // Each char is XORed in place with key XOR a mask selected by i % 7. The masks repeat
        // every seven positions, for example index 10 uses the case 3 mask.
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            switch (i % 7)
            {
                case 0:
                    mask = 124;
                    break;
                case 1:
                    mask = 63;
                    break;
                case 2:
                    mask = 34;
                    break;
                case 3:
                    mask = 4;
                    break;
                case 4:
                    mask = 110;
                    break;
                case 5:
                    mask = 79;
                    break;
                default:
                    mask = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        // Interned, so equal results share the pooled instance.
        return new String(chars).intern();
    }
}
