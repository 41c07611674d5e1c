/*
 * Supplies the context-menu entries for the selected project, using a ten-slot string table filled
 * in a static initializer. The initializer XOR-decodes length-prefixed segments in two passes with
 * different keys. getContributionItems builds commands from fixed slots of that table and needs
 * getSelectedProject to set selectionIsTranslationUnit before the item count is chosen.
 */
package com.raltetor.svassist.ui.menu;

import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.ui.EcImages;
import com.raltetor.svassist.ui.browsers.EcMenuManager;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;

public class CreateVivadoMenuItems extends EcCompoundContributionItem
{
    private static final String[] menuItemStrings;

    static
    {
        // Slots start as empty strings, so any slot the decoding does not reach is still non-null
        // when it is used as a command argument or an image name.
        String[] strings = new String[10];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // Only the first segment has its length fixed here; every later length is read from the
        // char that comes before its segment.
        char partLength = ',';
        // Offset starts one before the text because each substring is preceded by an increment
        // that skips the length char.
        int offset = -1;
        decoding:
        while (encodedLength > 0)
        {
            int key = 48;
            offset++;
            String part = encoded.substring(offset, offset + partLength);
            int block = -1;
            // block -1 marks the first pass with the outer key, and 0 marks the second pass, which
            // uses the reassigned key.
            while (true)
            {
                strings[count++] = decodeString(key, toCharsForDecoding(part));
                offset += partLength;
                // Second pass: stop all decoding at the end of the text, or else read the next
                // length and loop again without resetting the key.
                if (block == 0)
                {
                    if (offset >= encodedLength)
                    {
                        break decoding;
                    }
                    partLength = encoded.charAt(offset);
                }
                else
                {
                    // First pass: more text sends control back to the outer loop, which restores
                    // the first key; otherwise the second encoded block replaces the first, with
                    // its own starting length.
                    if (offset < encodedLength)
                    {
                        partLength = encoded.charAt(offset);
                        continue decoding;
                    }
                    // Second block of encoded strings, decoded with another key
                    encoded = "";
                    encodedLength = ""
                            .length();
                    partLength = '\u001c';
                    offset = -1;
                }
                // Example: a segment of length n at offset o moves offset to o+n, the next length
                // char, and this increment moves it onto that segment's first char.
                key = 31;
                offset++;
                part = encoded.substring(offset, offset + partLength);
                block = 0;
            }
        }
        menuItemStrings = strings;
    }
    
    @Override
    protected IContributionItem[] getContributionItems() 
    {
        EcProject activeProject = getSelectedProject();
        if (activeProject == null)
        {
            // No active project, don't show menu items
            return new IContributionItem[] {};
        }

        // Both selection kinds get two commands, a separator and a third command; a
        // non-translation-unit selection adds a separator and a fourth command, giving 4 or 6
        // items.
        int numberOfItems = selectionIsTranslationUnit ? 4 : 6;
        IContributionItem[] menuItems = new IContributionItem[numberOfItems];
        menuItems[0] = EcMenuManager.createCommand(null, menuItemStrings[0], menuItemStrings[8], 
                                                   EcImages.getCachedDescriptorByFileName(menuItemStrings[1]));
        menuItems[1] = EcMenuManager.createCommand(null, menuItemStrings[3], menuItemStrings[9], 
                                                   EcImages.getCachedDescriptorByFileName(menuItemStrings[6]));
        menuItems[2] = new Separator();
        menuItems[3] = EcMenuManager.createCommand(null, menuItemStrings[5], menuItemStrings[4], 
                                                   EcImages.getCachedDescriptorByFileName(menuItemStrings[6]));
        if (!selectionIsTranslationUnit)
        {
            menuItems[4] = new Separator();
            menuItems[5] = EcMenuManager.createCommand(null, menuItemStrings[7], menuItemStrings[2], 
                                                EcImages.getCachedDescriptorByFileName(menuItemStrings[6]));
        }
        return menuItems;
    }
    /**
     * Only single-char segments get the extra XOR with 21 before decodeString.
     */
    private static char[] toCharsForDecoding(String encoded) {
        char[] charArray = encoded.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 21;
        }
        return charArray;
    }
    /**
     * The data array is changed in place, with each char XORed by key1 combined with a constant
     * picked by index mod 7; index 6, 13 and so on take the default. The result is interned.
     */
    private static String decodeString(int key1, char[] data) {
        for (int index=0,len=data.length; len > index; ++index)
        {
            int key2=key1;
            switch (index % 7)
            {
                default: key2 ^= 21; break;
                case 0: key2 ^= '<'; break;
                case 1: key2 ^= 's'; break;
                case 2: key2 ^= '\"'; break;
                case 3: key2 ^= '\n'; break;
                case 4: key2 ^= '/'; break;
                case 5: key2 ^= 't'; break;
            }
            data[index] ^= key2;
        }
        return new String(data).intern();
    }
}
