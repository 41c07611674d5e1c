/*
 * Project explorer view on EcView that shows its tree through a filtered tree and a wrapping label
 * provider. A static initializer fills a six-entry string table once. ID, the content provider's
 * browser id, the description lookup and the preference node ids all come from that table. Each
 * construction registers a view preference node unless one already exists. The last filtered tree
 * created is kept statically so setFilterText can set its filter text.
 */
package com.raltetor.svassist.ui.cdt.browsers;

import com.raltetor.prefs.ui.EcPreferencesDialog;
import com.raltetor.svassist.cmdapi.tree.LabelProviderWrapper;
import com.raltetor.svassist.cmdapi.tree.NodeProperties;
import com.raltetor.svassist.columns.BrowserActionGroup;
import com.raltetor.svassist.ui.EcCommonContentProvider;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;

import org.eclipse.cdt.internal.ui.cview.CViewActionGroup;
import org.eclipse.cdt.internal.ui.cview.EcView;
import org.eclipse.cdt.internal.ui.util.ProblemTreeViewer;
import org.eclipse.cdt.internal.ui.viewsupport.CUILabelProvider;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

/**
 * Generic version (overriding EcView) of project explorer
 */
@SuppressWarnings("restriction")
public class EcProjectExplorer extends EcView
{
    @Override
    protected void initLabelProvider(TreeViewer treeViewer)
    {
        CUILabelProvider innerLabelProvider = createColumnLabelProvider();
        treeViewer.setLabelProvider(new LabelProviderWrapper(innerLabelProvider));
        initTransfers();
    }

    @Override
    public void expandAll()
    {
        // intentionally empty
    }

    @Override
    public Tree getTree()
    {
        return getViewer().getTree();
    }

    @Override
    protected void setActionGroup(CViewActionGroup actionGroup)
    {
        // The group passed in is disposed and replaced with a BrowserActionGroup bound to this
        // view, so the superclass never keeps its own group.
        actionGroup.dispose();
        actionGroup = new BrowserActionGroup(this);
        super.setActionGroup(actionGroup);
    }

    protected IContentProvider createContentProvider()
    {
        // Before the provider is built, the browser description found under one table entry gets
        // its path and generic id set to another entry. Without a description, the provider is
        // still created. stringTable[1] equals ID, so the provider and getId share one browser id.
        String id = stringTable[2];
        final NodeProperties node = EcBrowserFactory.getBrowsersDescription(stringTable[0]);
        if(node!=null)
        {
            node.setPath(id);
            node.setGenericId(id);
        }
        return new EcCommonContentProvider(stringTable[1], getViewer(), true);
    }

    @Override
    protected ProblemTreeViewer createViewer(Composite parent)
    {
        // The filter is given the tree's own viewer before that viewer is returned as the part's
        // viewer. Because the field is static, a later instance replaces the tree that
        // setFilterText acts on.
        filteredTree = new EcFilteredTree(parent);
        filteredTree.getFilter().setViewer(filteredTree.getViewer());
        return (ProblemTreeViewer)filteredTree.getViewer();
    }

    public static final String ID;
    public EcProjectExplorer()
    {
        // This works in the constructor because getPrefrenceId returns ID, which the static
        // initializer has already set.
        addPreferenceNode();
    }

    /**
     * Shared by all instances. It stays null until createViewer runs, and until then setFilterText
     * returns false.
     */
    private static EcFilteredTree filteredTree = null;

    private void addPreferenceNode()
    {
        CustomizeViewPreferenceNode node = new CustomizeViewPreferenceNode(stringTable[1],stringTable[4], null);

         //adding Node specific
        IPreferenceNode viewPrefNode = EcPreferencesDialog.getNode(stringTable[5]);

        String viewId = getPrefrenceId();
        // The node id is the preference id plus the CustomizeViewPreferenceNode suffix, so this
        // lookup prevents a duplicate node when the view is constructed again.
        if(viewPrefNode.findSubNode(viewId + stringTable[3])==null)
            viewPrefNode.add(node);
    }

    @Override
    public void initGenericContentProvider(TreeViewer viewer)
    {
        // intentionally empty
    }

    @Override
    public String getId()
    {
        return ID;
    }

    @Override
    public String getPrefrenceId()
    {
        return ID;
    }

    @Override
    public boolean isNLViewInstance()
    {
        return false;
    }

    public static boolean setFilterText(final String filterText)
    {
        // Returns false when no filtered tree exists yet, telling the caller the text was not
        // applied.
        if(filteredTree==null)
            return false;
        filteredTree.getFilterControl().setText(filterText);
        return true;
    }

    private static char[] stringToXorChars(String values)
    {
        char [] keys = values.toCharArray();
        if(keys.length == 1)
            keys[0] ^= (int) 'o';
        return keys;
    }
    private static String buildString(int xorKey, char [] data)
    {
        for(int x=0, i = data.length; x < i; x++)
        {
            data[x] ^=(int)(xorKey ^
                    (((x % 7) == 0) ? (int) 'B' :
                        ((x % 7) == 1) ? (int) '<' :
                            ((x % 7) == 2) ? (int) 0x02 :
                                ((x % 7) == 3) ? (int) '\u0012' :
                                    ((x % 7) == 4) ? (int) '\u0016' :
                                        ((x % 7) == 5) ? (int) '\u0018' : (int) 'o'));
        }
        return new String(data).intern();
    }

    private static final String []stringTable;
    static
    {
        // decodes the string table from two packed strings, each part prefixed by its length
        final String table[] = new String[6];
        // Slots the loop does not fill stay empty strings instead of null.
        java.util.Arrays.fill(table, "");
        int index=0;
        String encodedString = "";
        int encodedLength = "".length();
        char partLength = '/';
        int offset = -1;
        int xorKey = 64;
        boolean lastPart = false;
        // Each pass skips the length character, decodes the next partLength characters into the
        // next slot, then reads the following character as the next length. When the first packed
        // string runs out, the state is reset once for the second string with its own start length
        // and key.
        while(encodedLength > 0)
        {
            offset++;
            String nextString = encodedString.substring(offset, offset + partLength);
            table[index++] = buildString(xorKey, stringToXorChars(nextString));
            if((offset += partLength) < encodedLength)
            {
                partLength = encodedString.charAt(offset);
                continue;
            }
            if(lastPart)
            {
                break;
            }
            lastPart = true;
            encodedString = "";
            encodedLength = "".length();
            partLength = '\b';
            offset = -1;
            xorKey = 97;
        }
        stringTable = table;

        ID = stringTable[1];
     
   }
}
