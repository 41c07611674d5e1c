/*
 * Opens in an editor the file named by a parameter of the triggering event. The parameter id is a
 * static constant, decoded once when the class loads by the two helpers below, so every run reads
 * the same key. The value is handed on unchecked.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class OpenFileInEditorCmd extends EcBrowserCmd {

    @Override
    public Object baseExecute(final ExecutionEvent event, final IProgressMonitor monitor) 
                             throws ExecutionException {
        String name;
        // ExecutionEvent.getParameter gives null when the event holds no value for this id, and
        // that null is passed on unchanged.
        name = event.getParameter(parameterName);
        EcEclipseUiUtils.openFileInEditor(name);
        return null;
    }
    
    /**
     * Although declared after baseExecute, this static field is set during class initialization,
     * before any instance can run the command.
     */
    private static final String parameterName = xorDecode(13, toKeyChars(""));

    // Prepares a scrambled string constant for decoding.
    private static char[] toKeyChars(String text) {
        char[] chars = text.toCharArray();
        // A one-character input gets a fixed mask; inputs of any other length pass through
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x71;
        }
        return chars;
    }

    // Decodes a scrambled string constant.
    private static String xorDecode(int seed, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 19;
                    break;
                case 4:
                    key = 31;
                    break;
                case 5:
                    key = 11;
                    break;
                default:
                    key = 113;
                    break;
            }
            // With seed 13, position 0 uses key 46, so the mask is 13 ^ 46 = 35.
            chars[i] = (char) (chars[i] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
}
