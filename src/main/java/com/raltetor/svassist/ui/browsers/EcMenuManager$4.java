package com.raltetor.svassist.ui.browsers;

import com.raltetor.svassist.core.utils.EcBuildManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.actions.CompoundContributionItem;

/**
 * Library menu inner class 
 */
class EcMenuManager$4 extends CompoundContributionItem {
    /**
     * projectName
     */
    private final String elementName;

    /**
     * Constructor for Compound contribution items
     * 
     * @param elementName
     *            projectName
     */
    EcMenuManager$4(final String elementName) {
        super();
        this.elementName = elementName;
    }

    /**
     * Providing the compound Contribution Items
     * 
     * @return array of IContributionItems.
     */
    protected IContributionItem[] getContributionItems() {
        final List<IContributionItem> temp = new ArrayList<IContributionItem>();

        final String[] libraryArray =
            EcBuildManager.getAllLibraryNamesForProject(this.elementName);
        for (final String libraryName : libraryArray) {
            final Map<String, String> params = new HashMap<String, String>();
            params.put(strings[1], libraryName);
            temp.add(EcMenuManager.createCommand(params,
                strings[0],
                libraryName));
        }

        return temp.toArray(new IContributionItem[temp.size()]);

    }

    /**
     * Encoded strings
     */
    private static final String[] strings = new String[] {
        decodeStrings(xorChars("")),
        decodeStrings(xorChars(""))
    };

    private static char[] xorChars(String s) {
        final char[] data = s.toCharArray();
        if (data.length == 1) {
            data[0] ^= 86;
        }
        return data;
    }

    private static String decodeStrings(char[] data) {
        final int mask_len = 5;
        final int s_len = data.length;
        int p;
        for (int i = 0; i < s_len; i++) {
            switch (i % mask_len) {
            case 0:
                p = 113;
                break;
            case 1:
                p = 118;
                break;
            case 2:
                p = 28;
                break;
            case 3:
                p = 54;
                break;
            default:
                p = 86;
                break;
            }
            data[i] ^= p;
        }
        return new String(data).intern();
    }
}
