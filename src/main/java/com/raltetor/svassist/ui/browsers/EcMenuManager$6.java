package com.raltetor.svassist.ui.browsers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

/**
 * dialect  select menu 
 */
class EcMenuManager$6 extends CompoundContributionItem {
    /**
     * dialect name
     */
    private final String[] allDialects;
    /**
     * translation unit reference
     */
    private final long translationUnitRefrence;
    /**
     * selected file dialect
     */
    private final String selectionDialect;
    
    /**
     * dialect  
     * 
     * @param allDialects
     *            all dialect names
     * @param selectionDialect
     *            selected file dialect
     * @param translationUnitRefrence
     *            translation unit reference
     */
    EcMenuManager$6(final String[] allDialects,
        final String selectionDialect, final long translationUnitRefrence) {
        super();
        this.allDialects = allDialects;
        this.selectionDialect = selectionDialect;
        this.translationUnitRefrence = translationUnitRefrence;
    }

    @Override
    protected IContributionItem[] getContributionItems() {       
        final List<IContributionItem> temp = new ArrayList<IContributionItem>();
        if (this.allDialects.length > 0) {
            for (final String dialect: this.allDialects) {
                if (!(dialect.equals(this.selectionDialect))) {
                    temp.add(createDialectItem(strings[1], dialect,
                        strings[2], this.translationUnitRefrence));
                }
            }
        } else {
            temp.add(EcMenuManager.createCommand(null, strings[0],
                null));
        }
        return temp.toArray(new IContributionItem[temp.size()]);
    }
    
    /**
     * adds the dialect
     * 
     * @param commandId
     * @param dialect
     * @param parentId
     * @param translationUnitRefrence
     * @return CommandContributionItem
     */
    private CommandContributionItem createDialectItem(final String commandId,
        final String dialect, final String parentId,
        final long translationUnitRefrence) {
        final HashMap<String, String> parameterMap =
            new HashMap<String, String>(2);
        parameterMap.put(parentId, dialect);
        
        final CommandContributionItemParameter p =
            new CommandContributionItemParameter(PlatformUI.getWorkbench(),
                strings[3], commandId, parameterMap, null, null, null, "",
                "", "", CommandContributionItem.STYLE_PUSH, "", true);
                    
        p.label = dialect;
        return new CommandContributionItem(p);
    }

    /**
     * Encoded strings
     */
    private static final String[] strings = new String[] {
        decodeStrings(xorChars("")),
        decodeStrings(xorChars("")),
        decodeStrings(xorChars("")),
        decodeStrings(xorChars(""))
    };

    private static char[] xorChars(String s) {
        final char[] data = s.toCharArray();
        if (data.length == 1) {
            data[0] ^= 58;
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
                p = 58;
                break;
            case 1:
                p = 67;
                break;
            case 2:
                p = 43;
                break;
            case 3:
                p = 127;
                break;
            default:
                p = 58;
                break;
            }
            data[i] ^= p;
        }
        return new String(data).intern();
    }
}
