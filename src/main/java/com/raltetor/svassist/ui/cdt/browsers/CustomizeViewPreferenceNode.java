/*
 * Preference node whose page is a ViewPreferencePage for one browser's preference id. Each node id
 * is that preference id plus one suffix shared by the whole class. The class also keeps a static
 * current browser id: EcGenericBrowser reads it when building its part, and
 * EcGenericPreferenceNode.createPage clears it when the check flag is nonzero.
 */
package com.raltetor.svassist.ui.cdt.browsers;

import com.raltetor.svassist.ui.preferences.ViewPreferencePage;

import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Preference node that opens the view preference page of a browser.
 *
 */
public class CustomizeViewPreferenceNode extends EcGenericPreferenceNode
{
    /**
     * Runs once at class load. It gives the current browser id a starting value and builds the
     * shared node id suffix.
     */
    static
    {
        setCurrentBrowserId("");  //$NON-NLS-1$
        nodeId = buildString(29, stringToXorChars(""));  //$NON-NLS-1$
    }
    private static final String nodeId;

    private static String currentBrowserId;

    public static void setCurrentBrowserId(String browserId)
    {
        CustomizeViewPreferenceNode.currentBrowserId = browserId;
    }

    public static String getCurrentBrowserId()
    {
        return CustomizeViewPreferenceNode.currentBrowserId;
    }

    public CustomizeViewPreferenceNode(String id, String name, ImageDescriptor image)
    {
        super(id, nodeId, name, image);
    }

    @Override
    protected IPreferencePage createPreferencePage()
    {
        return new ViewPreferencePage(this.prefId);
    }

    private static char[] stringToXorChars(String values)
    {
        char [] keys = values.toCharArray();
        if(keys.length == 1)
            keys[0] ^= 0x39;
        return keys;
    }

    /**
     * XORs each character in place with xorKey combined with one of seven constants chosen by
     * index modulo 7, so index 7 reuses the constant of index 0. The result is interned.
     */
    private static String buildString(int xorKey, char [] data)
    {
        for(int x=0, i = data.length; x < i; x++)
        {
            data[x] ^=(int)(xorKey ^
                    (((x % 7) == 0) ? 36 :
                        ((x % 7) == 1) ? 111 :
                            ((x % 7) == 2) ? 97 :
                                ((x % 7) == 3) ? 80 :
                                    ((x % 7) == 4) ? 7 :
                                        ((x % 7) == 5) ? 8 : 57));
        }
        return new String(data).intern();
    }

}
