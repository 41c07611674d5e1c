package com.raltetor.svassist.ui.cdt.browsers;

import com.raltetor.prefs.ui.EcPreferencesDialog;
import com.raltetor.svassist.columns.BrowserActionGroup;
import com.raltetor.svassist.cmdapi.tree.LabelProviderWrapper;
import com.raltetor.svassist.cmdapi.tree.NodeProperties;
import com.raltetor.svassist.core.model.IEcVirtualFolder;
import com.raltetor.svassist.ui.EcCommonContentProvider;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcImages;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.internal.ui.cview.CViewActionGroup;
import org.eclipse.cdt.internal.ui.cview.EcView;
import org.eclipse.cdt.internal.ui.viewsupport.CUILabelProvider;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/**
 * Generic views used by all browsers.
 */
@SuppressWarnings("restriction")
public class EcGenericBrowser extends EcView
{
    static
    {
        // decodes the string table from two packed strings, each part prefixed by its length
        final String table[] = new String[6];
        java.util.Arrays.fill(table, "");
        int index=0;
        String encodedString = "";
        int encodedLength = "".length();
        char partLength = '9';
        int offset = -1;
        int xorKey = 20;
        boolean lastPart = false;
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
            partLength = '\u000b';
            offset = -1;
            xorKey = 105;
        }
        stringTable = table;

        CUSTOMIZE_VIEW_PREFPAGE_POSTFIX = table[5];
        nameMementoKey = table[1];
        COLUMNS_PREFPAGE_POSTFIX = table[2];

    }

    private static final String nameMementoKey;
    private String browserId;
    public final static String COLUMNS_PREFPAGE_POSTFIX;
    public final static String CUSTOMIZE_VIEW_PREFPAGE_POSTFIX;
    private static final String[] stringTable;

    private IMemento memento;

    protected IContentProvider createContentProvider()
    {
        return new EcCommonContentProvider(this.browserId, getViewer(), true);
    }

    /**
     * Sets the browser id once and initializes the browser.
     */
    public void initialize(String browserId)
    {
        if(this.browserId==null)
        {
            this.browserId = browserId;
            initBrowser();
        }
    }

    @Override
    public void createPartControl(Composite parent)
    {
        super.createPartControl(parent);

        String popupBrowserId = CustomizeViewPreferenceNode.getCurrentBrowserId();
        String secondId = ((IViewSite)getSite()).getSecondaryId();
        String generalId = EcBrowserFactory.getEclipseID(secondId);
        final NodeProperties node = EcBrowserFactory.getBrowsersDescription(generalId);

        if(node != null)
        {
            setPartName(node.getLabel());
            String icon = EcBrowserFactory.getBrowserIconName(secondId);
            if(icon!=null)
            {
                setIcon(icon);
            }
            initialize(secondId);
            if(memento==null)
            {
                return;
            }
            String nodeName = memento.getString(stringTable[4]);
            if(nodeName==null)
            {
                return;
            }
            node.setIcon(nodeName);
        }
        initGenericContentProvider(getViewer());
        if(popupBrowserId == null)
        {
            EcEclipseUiUtils.setCounter(EcEclipseUiUtils.getCounter()+1);
        }
    }

    public void setNameTitle(String name)
    {
        super.setPartName(name);
    }

    public void setIcon(String iconName)
    {
        if(iconName != null) {
            super.setTitleImage(EcImages.getUnManaged(iconName));
        }
    }

    @Override
    public void saveState(IMemento memento)
    {
        super.saveState(memento);
        Object root = this.getViewer().getInput();
        if(root instanceof IEcVirtualFolder)
        {
            String nodeName = ((IEcVirtualFolder)root).getName();
            memento.putString(nameMementoKey, nodeName);
        }
    }

    @Override
    public void init(IViewSite site, IMemento memento) throws PartInitException
    {
        super.init(site, memento);
        this.memento = memento;
    }

    /**
     * sets the required element in the viewer
     * @param inputElement. Input element
     */
    public void setInput(ICElement inputElement)
    {
        getViewer().setInput(inputElement);
    }


    private void initBrowser()
    {
        IContentProvider oldContentProvider = getViewer().getContentProvider();
        if(oldContentProvider instanceof EcCommonContentProvider)
        {
            ((EcCommonContentProvider)oldContentProvider).removeListner();
        }
        initGenericContentProvider(getViewer());

        CUILabelProvider cUILabelProvider = createColumnLabelProvider();
        getViewer().setLabelProvider(new LabelProviderWrapper(cUILabelProvider));
        refresh();
        addPreferenceNode();
        initTransfers();
        setActionGroup(null);
    }

    private void addPreferenceNode()
    {
        CustomizeViewPreferenceNode node = new CustomizeViewPreferenceNode(this.browserId,getPartName(), null);
         //adding Node specific
        IPreferenceNode viewPrefNode = EcPreferencesDialog.getNode(stringTable[0]);

        String viewId = getPrefrenceId();
        if(viewPrefNode.findSubNode(viewId + stringTable[3])==null)
            viewPrefNode.add(node);
    }

    @Override
    public void initGenericContentProvider(TreeViewer viewer)
    {
        viewer.setContentProvider(createContentProvider());
        viewer.addTreeListener(new EcTreeViewerEventListener());
    }

    @Override
    public String getId()
    {
        return this.browserId;
    }


    public static EcGenericBrowser findView(String genericId)
    {
        String generalId = EcBrowserFactory.getEclipseID(genericId);
        return (EcGenericBrowser)EcEclipseUiUtils.findView(generalId);
    }

    @Override
    protected void setActionGroup(CViewActionGroup actionGroup)
    {
        if(actionGroup!=null)
        {
            actionGroup.dispose();
        }
        CViewActionGroup newActionGroup = new BrowserActionGroup(this);
        super.setActionGroup(newActionGroup);

        //Fill view pull down menu, context menu, and toolBar
        if(this.browserId!=null)
        {
            IActionBars bars = this.getViewSite().getActionBars();
            newActionGroup.fillActionBars(bars);
        }
    }

    @Override
    public String getPrefrenceId()
    {
        return EcEclipseUiUtils.getBrowserPrefrenceID(getId());
    }

    @Override
    public boolean isNLViewInstance()
    {
        return false;
    }

    /**
     * Recreates the action bars base on the selection context of each browsers.
     */
    public void recreateActionBars()
    {
        BrowserActionGroup actionGroup = (BrowserActionGroup)getActionGroup();
        if(actionGroup == null)
        {
            return;
        }
        actionGroup.updateActionBars(getViewSite().getActionBars());
    }

    private static char [] stringToXorChars(String originalString)
    {
        char data[] = originalString.toCharArray();
        if(data.length == 1)
        {
            data[0]^=0x28;
        }
        return data;
    }

    private static String buildString(int xorKey, char [] data)
    {
        for(int x=0, i = data.length; x < i; x++)
        {
            data[x] ^=(int)(xorKey ^
                    (((x % 7) == 0) ? 62 :
                        ((x % 7) == 1) ? 52 :
                            ((x % 7) == 2) ? 56 :
                                ((x % 7) == 3) ? 56 :
                                    ((x % 7) == 4) ? 77 :
                                        ((x % 7) == 5) ? 60 : 40));
        }
        return new String(data).intern();
    }
}
