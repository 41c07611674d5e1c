package com.raltetor.svassist.ui.browsers;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.actions.CompoundContributionItem;

/**
 * Menu of build command items
 */
class EcMenuManager$5 extends CompoundContributionItem {
    /**
     * Build commands of the master tree node
     */
    private final String[] buildCommandsForMasterTreeNode;

    /**
     * @param buildCommands
     *            build command names
     */
    EcMenuManager$5(final String[] buildCommands) {
        super();
        this.buildCommandsForMasterTreeNode = buildCommands;
    }

    /**
     * @return contribution item array
     */
    @Override
    protected IContributionItem[] getContributionItems() {

        final List<IContributionItem> temp = new ArrayList<IContributionItem>();

        for (final String commandName : this.buildCommandsForMasterTreeNode) {
            temp.add(EcMenuManager.createBuildItem(strings[1], commandName,
                strings[0]));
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
            data[0] ^= 100;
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
                p = 89;
                break;
            case 1:
                p = 15;
                break;
            case 2:
                p = 57;
                break;
            case 3:
                p = 44;
                break;
            default:
                p = 100;
                break;
            }
            data[i] ^= p;
        }
        return new String(data).intern();
    }
}
