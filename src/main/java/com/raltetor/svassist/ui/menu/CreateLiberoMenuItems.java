/*
 * Supplies the context-menu entries for the selected project. A static initializer fills an
 * eight-slot string table by XOR-decoding length-prefixed segments, in two passes that use
 * different keys. getContributionItems then takes command arguments and image file names from
 * fixed slots of that table. The number of items depends on selectionIsTranslationUnit, which
 * getSelectedProject sets, so that call must come first.
 */
package com.raltetor.svassist.ui.menu;

import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.ui.EcImages;
import com.raltetor.svassist.ui.browsers.EcMenuManager;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;

public class CreateLiberoMenuItems extends EcCompoundContributionItem
{
    private static final String[] menuItemStrings;

    static
    {
        // Every slot starts as an empty string, so a slot the decoding loop does not reach still
        // gives a non-null value to createCommand and the image lookup.
        String[] strings = new String[8];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // The length of the first segment is fixed here; each later segment's length is the char
        // stored just before that segment.
        char partLength = '(';
        // Starting at -1 lets the increment before each substring skip the length char; for the
        // first segment it lands on index 0.
        int offset = -1;
        decoding:
        while (encodedLength > 0)
        {
            int key = 65;
            offset++;
            String part = encoded.substring(offset, offset + partLength);
            int block = -1;
            // block is -1 during the first pass and 0 during the second, where key has been
            // replaced.
            while (true)
            {
                strings[count++] = decodeString(key, toCharsForDecoding(part));
                offset += partLength;
                // In the second pass, reaching the end stops all decoding; otherwise the next
                // length is read and the inner loop repeats with the same key.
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
                    // In the first pass, remaining text restarts the outer loop, which resets key
                    // and block; at the end the second block is loaded and offset is reset.
                    if (offset < encodedLength)
                    {
                        partLength = encoded.charAt(offset);
                        continue decoding;
                    }
                    // Second block of encoded strings, decoded with another key
                    encoded = "";
                    encodedLength = ""
                            .length();
                    partLength = '\u001a';
                    offset = -1;
                }
                // Trace: a segment of length n that starts at o leaves offset at o+n, on the next
                // length char, and the increment then steps to that segment's first char.
                key = 5;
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
                
        // A translation-unit selection gets two commands; otherwise a separator and a third
        // command follow, and the array size matches so no slot stays null.
        int numberOfItems = selectionIsTranslationUnit ? 2 : 4;
        IContributionItem[] menuItems = new IContributionItem[numberOfItems];        
        menuItems[0] = EcMenuManager.createCommand(null, menuItemStrings[1], 
                                                   menuItemStrings[4], 
                                                   EcImages.getCachedDescriptorByFileName(menuItemStrings[2]));
        menuItems[1] = EcMenuManager.createCommand(null, menuItemStrings[0], menuItemStrings[6], 
                                            EcImages.getCachedDescriptorByFileName(menuItemStrings[7]));
        
        if (!selectionIsTranslationUnit) 
        {
            menuItems[2] = new Separator();
            menuItems[3] = EcMenuManager.createCommand(null, menuItemStrings[5], menuItemStrings[3], 
                                                EcImages.getCachedDescriptorByFileName(menuItemStrings[7]));
        }
        
        return menuItems;
    }
    /**
     * A one-char segment gets an extra XOR with 1 before decodeString; longer segments pass
     * through unchanged.
     */
    private static char[] toCharsForDecoding(String encoded) {
        char[] charArray = encoded.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 1;
        }
        return charArray;
    }
    /**
     * Each char is XORed in place with key1 combined with one of seven constants chosen by index
     * mod 7, so index 9 uses key1 ^ 'k'; the result is interned.
     */
    private static String decodeString(int key1, char[] data) {
        for (int index=0,len=data.length; len > index; ++index)
        {
            int key2=key1;
            switch (index % 7)
            {
                default: key2 ^= 1; break;
                case 0: key2 ^= '{'; break;
                case 1: key2 ^= 'l'; break;
                case 2: key2 ^= 'k'; break;
                case 3: key2 ^= '_'; break;
                case 4: key2 ^= 23; break;
                case 5: key2 ^= 'd'; break;
            }
            data[index] ^= key2;
        }
        return new String(data).intern();
    }
}
