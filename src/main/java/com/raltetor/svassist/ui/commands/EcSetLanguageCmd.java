/*
 * Sets a language dialect on each selected translation unit, inside one bulk operation. The
 * language comes from a command parameter read from the event. For each selected ITranslationUnit
 * whose VerilogLanguage reference is nonzero, the node's browser path is looked up and passed,
 * minus its first segment, with the language to the native project layer. The static initializer
 * builds the key strings used as the parameter name and call arguments, so it completes at class
 * load, before any execution.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.cdt.VerilogLanguage;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.util.Arrays;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.core.model.TranslationUnit;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;

public class EcSetLanguageCmd extends EcBrowserCmd
{
    /**
     * Index 0 names the event parameter, index 1 is the first argument to setFileDialect and index
     * 2 the first argument to getNodeFullPathinBrowser.
     */
    private static final String paramKeys[];
    private static final String fallbackKey;

    public EcSetLanguageCmd()
    {
        super();
    }

    @Override
    protected Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException
    {
        final IStructuredSelection selection = EcEclipseUiUtils.getSelection();
        int[] lock = EcProjectBaseCmd.getLockKeys();

        final Object[] selectedElements = selection.toArray();

        // Paired with finishBulkOperation in the finally block, so the bulk state is closed even
        // when a call below throws.
        beginBulkOperation(true);
        try
        { // here we call the function on each of the selected items
            // Read once, so every element gets the same language; ExecutionEvent returns null for
            // an absent parameter.
            final String strLanguage = event.getParameter(paramKeys[0]);

            for (final Object element : selectedElements)
            {

                // Selected elements of any other type are skipped.
                if (element instanceof ITranslationUnit)
                {
                    final long fileReference = VerilogLanguage.getTranslationUnitRefrence((ITranslationUnit) element);
                    final TranslationUnit translationUnit = (TranslationUnit) element;
                    // A zero reference means no browser node was found, so the file is left
                    // unchanged.
                    if (fileReference != 0)
                    {
                        final String[] filePath = EcEclipseUiUtils.getNodeFullPathinBrowser(paramKeys[2], fileReference, true);
                        // copyOfRange from index 1 drops the first segment: a path of [a, b, c] is
                        // passed as [b, c]. An empty or null path throws here, and the catch below
                        // handles it.
                        EcProjectNative.getInstance().setFileDialect(paramKeys[1], Arrays.copyOfRange(filePath, 1, filePath.length), strLanguage);
                    }
                }

            }
        }
        catch (Exception e)
        {
            // One exception ends the whole loop, so elements after the failing one are not
            // processed.
            EcLog.exception(e);
        }
        finally
        {
            finishBulkOperation();

        }
        return null;
    }

    /**
     * Single-character chunks get an extra XOR with 0x19 before decode applies its masks.
     */
    private static char[] toChars(String chunk)
    {
        final char[] chars = chunk.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x19;
        }
        return chars;
    }

    private static String decode(int key, char[] chars)
    {
        for (int index = 0; index < chars.length; index++)
        {
            final int mask;
            switch (index % 7)
            {
                case 0:
                    mask = 15;
                    break;
                case 1:
                    mask = 102;
                    break;
                case 2:
                    mask = 92;
                    break;
                case 3:
                    mask = 86;
                    break;
                case 4:
                    mask = 94;
                    break;
                case 5:
                    mask = 52;
                    break;
                default:
                    mask = 25;
                    break;
            }
            // Each char is XORed with key ^ mask, and the mask cycles by index % 7. For example,
            // index 8 with key 65 uses mask 102, giving 65 ^ 102 = 39.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    /**
     * The encoded text is read as length-prefixed chunks. The first length is the initial
     * chunkLength, and each later length is the char just before its chunk. Chunks of the first
     * text use key 65, and after the reset those of the second use key 84. Results are stored in
     * order into decoded.
     */
    static
    {
        final String[] decoded = new String[4];
        Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\b';
        int position = -1;
        outer: while (encodedLength > 0)
        {
            int key = 65;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int stage = -1;
            while (true)
            {
                final String plain = decode(key, toChars(chunk));
                switch (stage)
                {
                    case 0:
                        decoded[count++] = plain;
                        if ((position += chunkLength) < encodedLength)
                        {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = plain;
                        if ((position += chunkLength) < encodedLength)
                        {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\b';
                        position = -1;
                        break;
                }
                key = 84;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                stage = 0;
            }
        }
        paramKeys = decoded;
        fallbackKey = paramKeys[3];
    }
}
