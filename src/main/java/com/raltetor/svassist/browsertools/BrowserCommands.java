package com.raltetor.svassist.browsertools;

import com.raltetor.svassist.base.model.elements.DesignElement;
import com.raltetor.svassist.cmdapi.tree.CalloutDecorator;
import com.raltetor.svassist.browser.tree.ModelSearch;
import com.raltetor.svassist.browser.tree.TreeItemHelper;
import com.raltetor.svassist.cmdapi.tree.NodeProperties;
import com.raltetor.svassist.browserprefs.BrowserItemPrefs;
import com.raltetor.svassist.model.tree.Section;
import com.raltetor.svassist.model.export.SearchModelFactory;
import com.raltetor.svassist.common.TemplateEditorUtility;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.EcCorePlugin;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.dll.EcUtilsNative;
import com.raltetor.svassist.core.lightweightmodel.LWEObject;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.EcGroupingContainer;
import com.raltetor.svassist.core.model.EcVirtualFolder;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;
import com.raltetor.svassist.ui.browsers.EcBrowsersUtils;
import com.raltetor.svassist.ui.browsers.labelProviders.ProjectExplorerLabelProvider;
import com.raltetor.svassist.ui.cdt.browsers.EcProjectExplorer;
import com.raltetor.svassist.ui.cdt.browsers.IColumnAwareBrowser;
import com.raltetor.svassist.ui.commands.EcAddAllFilesToProjectCmd;
import com.raltetor.svassist.ui.commands.EcAddToProjectCmd;
import com.raltetor.svassist.ui.commands.UnboundInstancesReportCmd;
import com.raltetor.svassist.ui.commands.test.CopyActionTest;
import com.raltetor.svassist.ui.commands.test.DeleteActionTest;
import com.raltetor.svassist.ui.commands.test.MoveActionTest;
import com.raltetor.svassist.ui.commands.test.RenameActionTest;
import com.raltetor.svassist.ui.editors.EcNlViewInterface;
import com.raltetor.svassist.ui.findrefs.VerilogFindRefViewPage;
import com.raltetor.svassist.ui.preferences.EcUiPreferences;
import com.raltetor.svassist.ui.utils.EcProjectChangeListenerUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.internal.ui.cview.EcView;
import org.eclipse.cdt.ui.CElementContentProvider;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.search2.internal.ui.SearchView;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.views.markers.internal.MarkerSupportRegistry;
import org.eclipse.ui.views.markers.internal.MarkerType;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

public class BrowserCommands {
    private static final Color highlightColor;
    private static String[] lastArgs;
    private static final String[] messages;

    // decodes the message table from its encoded chunks
    static {
        String[] decoded = new String[42];
        Arrays.fill(decoded, "");
        int count = 0;
        setLastArgs(null);
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0003';
        int pos = -1;
        outer: while (encodedLength > 0) {
            int key = 97;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                String value = decodeString(key, toKeyChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(pos);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(pos);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\n';
                        pos = -1;
                        break;
                }
                key = 66;
                pos++;
                chunk = encoded.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
        messages = decoded;
        highlightColor = new Color(Display.getCurrent(), new RGB(238, 238, 0));
    }


    // Methods for model

    /** for testing - runs a model search command on the model contained in a file.
     *
     * @param fileName
     * @param searchArgs
     * @return true if successful
     */
    public static synchronized boolean runModelCommand(final String fileName, final String searchArgs,
            boolean isChild) {
        EcEclipseUiUtils.processGuiEvents();
        try {
            String file = TextFiles.readText(fileName);
            Section model = SearchModelFactory.fromText(file);
            EcEclipseUiUtils.processGuiEvents();
            EcEclipseUiUtils.processGuiEvents();
            ModelSearch search = new ModelSearch(model);
            search.setChildrenOnly(isChild);
            return search.run(searchArgs);
        } catch (Exception e) {
            EcLog.exception(e);
            e.printStackTrace();
           return false;
        }
    }


    // Commands for browsers

    /** run a tester TreeSearch query on the contents tree, returns true if the item is found
     *
     * @param searchArgs
     * @return whether search was successful
     */
    public static boolean hasTreeItem(String browserName, String[] searchArgs) {
        EcEclipseUiUtils.processGuiEvents();
        if (searchArgs.length == 0)
            return false;
        TreeItem item = EcBrowsersUtils.getTreeItem(browserName, searchArgs, true);
        if (item == null)
            return false;
        return true;
    }

    public static File ensureFile(String fileOrPath) {
        File file = null;
        try {
            file = new File(fileOrPath);
            if (!file.exists()) {
                try {
                    if (!file.createNewFile())
                        EcLog.error(BrowserCommands.messages[26] + fileOrPath);
                } catch (Exception e) {
                    throw wrapException(e);
                }
            }
            if (!file.canWrite()) {
                EcLog.error(BrowserCommands.messages[12] + fileOrPath + BrowserCommands.messages[4]);
            }

        } catch(Exception e) {
            EcLog.exception(e);
        }
        return file;
    }

    public static boolean writeFile(File file, String content) {
        if (file == null)
            return false;
        try {
            PrintWriter pw = new PrintWriter(file);
            pw.print(content);
            pw.flush();
            pw.close();
            return true;
        } catch (Exception e) {
            EcLog.exception(e);
            return false;
        }
    }

    public static boolean exportProblemMarkers(String file) {
        String[] args = BrowserCommands.getLastArgs();
        File fileToWriteTo = BrowserCommands.ensureFile(file);
        if (fileToWriteTo == null)
            return false;

        StringBuilder sb = new StringBuilder();
        try {
            IMarker[] markers = EcEclipseUiUtils.getProblemsMarkers();
            if (markers == null || markers.length == 0)
                return false; // exit early because nothing to export

            // extract headers from first marker
            IMarker firstMarker = markers[0];
            for (String key : firstMarker.getAttributes().keySet()) {
                sb.append(key + "\t");
            }
            sb.append('\n');

            for (IMarker marker : markers) {
                for (String key : marker.getAttributes().keySet()) {
                    Object value = marker.getAttribute(key);
                    if (value != null) {
                        sb.append(value + "\t");
                    }
                }
                sb.append('\n');
            }

            return writeFile(fileToWriteTo, sb.toString());

        } catch(Exception e) {
            EcLog.exception(e);
            return false;
        }
    }

    public static boolean saveBrowserContents(String viewTitle, String file) {
        if (viewTitle.equals(BrowserCommands.messages[25]))
            return exportMarkerTypes(BrowserCommands.messages[15], file);
        return true;
   }

    public static boolean exportMarkerTypes(String pluginId, String file) {
        String[] args = BrowserCommands.getLastArgs();
        File fileToWriteTo = ensureFile(file);
        if (fileToWriteTo == null)
            return false;
        StringBuilder sb = new StringBuilder();
        Collection<MarkerType> markerTypes = MarkerSupportRegistry.getInstance().getContentGenDescriptor(pluginId).getMarkerTypes();
        for (MarkerType markerType : markerTypes) {
            try {
                final String id = markerType.getId();
                final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
                IMarker[] markers = root.findMarkers(id, true, IResource.DEPTH_INFINITE);
                Arrays.sort(markers, UnboundInstancesReportCmd.markerComparator);

                String[] headers = new String[] {EcCorePlugin.NAME_ATTRIBUTE, EcCorePlugin.DESIGN_UNIT_NAME, BrowserCommands.messages[34], EcCorePlugin.RESOURCE_PATH_ATTRIBUTE, EcCorePlugin.LIB_TYPE};

                // create header if first marker
                boolean first = true;
                // create row for each marker
                for (IMarker marker : markers) {
                   if (first) {
                       first = false;
                        for (String header : headers) {
                            sb.append(header + "\t");
                        }
                        sb.append('\n');
                    }
                   Object[] values = marker.getAttributes(headers);
                   for (int i = 0; i < values.length; i++) {
                       String strVal = values[i] == null ? null : values[i].toString();
                       // Replace internal lib types with readable values
                       if (strVal != null && headers[i].equals(EcCorePlugin.LIB_TYPE)) {
                           if (strVal.equals(EcCorePlugin.EXTERNAL_LIB + ""))
                               strVal = BrowserCommands.messages[8];
                           else if (strVal.equals(EcCorePlugin.USER_LIB+""))
                               strVal = BrowserCommands.messages[5];
                       }
                        if (strVal != null) {
                            sb.append(strVal + "\t");
                        }
                    }
                    sb.append('\n');
                }
            } catch(Exception e) {
                EcLog.exception(e);
                return false;
            }
        }
        return writeFile(fileToWriteTo, sb.toString());
    }

    /** Export items from tree
     *
     * @param browserID
     * @param file
     * @return whether writing was successful
     */
    public static boolean exportTreeItems(String browserID, String file) {
        String[] args = BrowserCommands.getLastArgs();
        File fileToWriteTo = ensureFile(file);
        if (fileToWriteTo == null)
            return false;
        final StringBuilder strBuilder = new StringBuilder();
        TreeItem[] treeItems = null;
        if (!browserID.equals(BrowserCommands.messages[20]))
        {
            if (browserID.equals(BrowserCommands.messages[33]) || browserID.equals(BrowserCommands.messages[19]))
            {
                IMarker[] markers = new IMarker[0];
                try {
                    if (browserID.equals(BrowserCommands.messages[14]))
                        markers = ResourcesPlugin.getWorkspace().getRoot().findMarkers(BrowserCommands.messages[38], true, IResource.DEPTH_INFINITE);
                    else if (browserID.equals(BrowserCommands.messages[22]))
                        markers = ResourcesPlugin.getWorkspace().getRoot().findMarkers(BrowserCommands.messages[17], true, IResource.DEPTH_INFINITE);
                } catch (CoreException e) {
                    e.printStackTrace();
                    return false;
                }
                for (IMarker marker : markers)
                {
                    Map<String, Object> markerAttributes = null;
                    String markerType = null;
                    try {
                        markerAttributes = marker.getAttributes();
                        markerType = marker.getType();
                    } catch (CoreException e) {
                        e.printStackTrace();
                    }
                    if (markerAttributes == null)
                        continue;
                    if (markerType == null && args == null)
                        continue;
                    strBuilder.append(markerAttributes.get(BrowserCommands.messages[3]));
                    strBuilder.append(BrowserCommands.messages[35]);
                    strBuilder.append(marker.getResource().getName());
                    strBuilder.append("\n");
                    strBuilder.append(BrowserCommands.messages[2] + markerType + "\n");
                    for(Map.Entry<String, Object> entries : markerAttributes.entrySet())
                    {
                        strBuilder.append("\t" + entries.getKey() + BrowserCommands.messages[29] + entries.getValue() + "\n");
                    }
                }
                return writeFile(fileToWriteTo, strBuilder.toString());
           }
            IColumnAwareBrowser view = EcView.findViewByDisplayName(browserID);
            if (view == null) {
                logBrowserNotFound(browserID);
                return false;
            }
            strBuilder.append(BrowserCommands.messages[31] + browserID + BrowserCommands.messages[39]);
            strBuilder.append(BrowserCommands.messages[10]);
            treeItems = view.getTree().getItems();
        }
        else
        {
            final IViewReference[] viewReferences = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getViewReferences();
            SearchView view = null;
            for (final IViewReference viewReference : viewReferences){
                IViewPart part = viewReference.getView(false);
                if(part instanceof SearchView ){
                    view = (SearchView)part;
                }
            }
            if (view == null)
                return false;

            final IPage page = view.getCurrentPage();

            if(page instanceof  VerilogFindRefViewPage){

                VerilogFindRefViewPage verilogFindRefViewPage = (VerilogFindRefViewPage)page;
                TreeViewer viewer = verilogFindRefViewPage.getViewer();
                if( viewer == null)
                    return false;
                viewer.expandAll();
                Tree tree = viewer.getTree();
                if(tree == null)
                    return false;
                 treeItems = tree.getItems();
            }
        }
        if(treeItems == null)
            return false;
        Stack<TreeItem> itemStack = new Stack<TreeItem>();

        for(TreeItem item : treeItems)
        {
            itemStack.push(item);
        }
        while (!itemStack.isEmpty())
        {
            TreeItem item = itemStack.pop();
            for(TreeItem child : item.getItems())
            {
                itemStack.push(child);
            }
            TreeItem affectedItem = item;
            while ((affectedItem = affectedItem.getParentItem()) != null)
                strBuilder.append("\t");
            if (item.getData() instanceof DesignElement )
            {
                DesignElement element = (DesignElement)item.getData();
                Object value = element.getNodeProperty(BrowserCommands.messages[40]);
                Object value1 = ((DesignElement)item.getData()).getNodeProperty(BrowserCommands.messages[21]);

                if ((value instanceof String) && value.equals(BrowserCommands.messages[41]))
                    strBuilder.append(item.getText() + " " + BrowserCommands.messages[6]);
                else if ((value1 instanceof String) && value1.equals(BrowserCommands.messages[0]))
                    strBuilder.append(item.getText() + " " + BrowserCommands.messages[7]);
                else
                    strBuilder.append(item.getText());
            }
            else
                strBuilder.append(item.getText());
            strBuilder.append("\n");
        }
        return writeFile(fileToWriteTo, strBuilder.toString());
    }

    /** checks tooltip of an item
     *
     * @param browserID
     * @param treeArray
     * @param expectedTooltip
     *
     * @return returns true if the tooltip matches, and false otherwise
     */
    public static boolean hasTreeItemTooltip(String browserID, String[] treeArray, String expectedTooltip) {
        if (treeArray.length == 0)
            return false;
        TreeViewer treeViewer = EcBrowsersUtils.getTreeViewer(browserID);
        if (treeViewer == null)
            return false;
        TreeItem treeItem = EcBrowsersUtils.getTreeItem(treeViewer, treeArray, true);
        if (treeItem == null)
            return false;
        String tooltip = EcEclipseUiUtils.getNodeToolTip(treeItem.getData());
        if (expectedTooltip.toLowerCase().equals(tooltip.toLowerCase()))
            return true;
        return false;
    }

    /** saves an item tooltip to a file
     *
     * @param browserID
     * @param treeArray
     * @param fileOrPath
     * @return whether saving was successful
     */
    public static boolean saveTreeItemTooltip(String browserID, String[] treeArray, String fileOrPath) {
        File fileToWriteTo = ensureFile(fileOrPath);
        if (fileToWriteTo == null)
            return false;
        IColumnAwareBrowser view = EcView.findViewByDisplayName(browserID);
        if (view == null) {
            logBrowserNotFound(browserID);
            return false;
        }
        TreeItem item = EcBrowsersUtils.getTreeItem(view.getViewer(), treeArray, false);
        if (item == null)
            return false;

        Object nodeData = item.getData();
        String itemTooltip = EcEclipseUiUtils.getNodeToolTip(nodeData);
        return writeFile(fileToWriteTo, itemTooltip + '\n');
    }

    public static void logBrowserNotFound(String browserID) {
        EcLog.error(BrowserCommands.messages[24] + browserID);
    }


    /**
     * expand browsers to a given element
     *
     * @param browserID
     * @param treeArray
     *
     * @return whether expansion was successful
     */
    public static boolean expandTreeToElement(String browserID, String[] treeArray) {
        EcEclipseUiUtils.processGuiEvents();
        IColumnAwareBrowser view = EcView.findViewByDisplayName(browserID);
        if (view == null) {
            logBrowserNotFound(browserID);
            return false;
        }
        TreeItem item = EcBrowsersUtils.expandToElement(view.getViewer(), treeArray);
        if (item == null)
            return false;
        EcBrowsersUtils.expandOneLevel(view.getViewer(), item);
        return true;
    }

    /**
     * Helper for tests - shows or hides particular browser.
     * @param browInternalName
     * @param toHide
     * @return
     */
    public static boolean showHideBrowser2 (String browInternalName, boolean toHide) {
        EcEclipseUiUtils.processGuiEvents();
        boolean result = EcEclipseUiUtils.showHideBrowser(browInternalName, toHide);
        String internalName = EcUtilsNative.getInstance().getBrowserInternalName(browInternalName);
        EcModelNative.getInstance().showHideBrowser(internalName, toHide);
        return result;
    }


    /**
     * Helper function to show/hide columns(UI) for test purpose
     * @param browName
     * @param columnName
     * @param flag
     * @return
     */
    public static boolean showHideBrowserColumn2(String browName, String columnName, boolean flag){
        EcEclipseUiUtils.processGuiEvents();
        IColumnAwareBrowser view = EcView.findViewByDisplayName(browName);
        if (view == null) {
            logBrowserNotFound(browName);
            return false;
        }
        String browId = EcBrowserFactory.getEclipseIdFromDisplayName(browName);
        String preferenceId = EcEclipseUiUtils.getBrowserPrefrenceID(browId);
        view.showHideColumn(flag, columnName);
        String browserInstName = EcUtilsNative.getInstance().getBrowserInternalName(browName);
        String colInternalName = EcUtilsNative.getInstance().getColumnInternalName(browserInstName, columnName);
        EcModelNative.getInstance().showHideBrowser(browserInstName, true);
        EcModelNative.getInstance().showHideBrowserColumn(browserInstName,
                colInternalName, flag);
        EcBrowserFactory.refreshBrowser(preferenceId);
        return true;
    }


    /**
     * expand browser to a particular given element
     *
     * @param browserID
     * @param expandLevel
     * @param treeArray
     * @return
     */
    public static synchronized boolean expandTreeToLevel(String browserID, int expandLevel, String[] treeArray) {
        EcEclipseUiUtils.processGuiEvents();
        IColumnAwareBrowser view = EcView.findViewByDisplayName(browserID);
        if (view == null) {
            logBrowserNotFound(browserID);
            return false;
        }
        TreeViewer viewer = view.getViewer();
        if (viewer == null)
            return false;
        TreeItem item = EcBrowsersUtils.expandToElement(viewer, treeArray);
        if (item == null)
            return false;
        Object data = item.getData();
        if (data != null)
            viewer.expandToLevel(data, expandLevel);
        return true;
    }

    /**
     * checks whether tree item is expanded
     *
     * @param browserID
     * @param array
     * @return
     */
    public synchronized static int isTreeItemExpanded(String browserID, String[] array) {
        EcEclipseUiUtils.processGuiEvents();
        TreeItem item = EcBrowsersUtils.getTreeItem(browserID, array, false);
        if (item == null)
            return -1;
        if (item.getExpanded() == true) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * gets depth of tree item
     *
     * @param browserID
     * @param array
     * @return
     */
    public static int getTreeItemDepth(String browserID, String[] array) {
        EcEclipseUiUtils.processGuiEvents();
        TreeItem item = EcBrowsersUtils.getTreeItem(browserID, array, false);
        if (item == null) {
            EcLog.error(BrowserCommands.messages[30] + EcEclipseUiUtils.changeStringArraytoString(array));
            return -1;
        }
        return getMaxDepth(item);
    }

    /**
     *
     * collapses all items
     *
     * @param browserID
     *
     * @return
     */
    public synchronized static boolean collapseAllItems(String browserID) {
        EcEclipseUiUtils.processGuiEvents();
        IColumnAwareBrowser view = EcView.findViewByDisplayName(browserID);
        if (view == null) {
            logBrowserNotFound(browserID);
            return false;
        }
        TreeViewer viewer = view.getViewer();
        if (viewer == null)
            return false;
        viewer.collapseAll();
        return true;
    }

    /**
     *
     * expands all items
     *
     * @param browserID
     *
     * @return
     */
    public static boolean expandAllItems(String browserID) {
        EcEclipseUiUtils.processGuiEvents();
        IColumnAwareBrowser view = EcView.findViewByDisplayName(browserID);
        if (view == null) {
            logBrowserNotFound(browserID);
            return false;
        }
        view.expandAll();
        return true;
    }


   /** Creates an Explorer From Here from a tree item.
    *
    * @param browserID
    * @param array
    * @return
    */
   public static boolean openTreeItemInExplorer(String browserID, String[] array) {
       EcEclipseUiUtils.processGuiEvents();
       TreeItem item = EcBrowsersUtils.getTreeItem(browserID, array, true);
        if (item == null) {
            EcLog.error(BrowserCommands.messages[23] + EcEclipseUiUtils.changeStringArraytoString(array));
            return false;
        }
        Object data = item.getData();
        if (data == null)
            return false;
        if (data instanceof EcVirtualFolder ||
                data instanceof EcGroupingContainer) {
            EcLog.error(BrowserCommands.messages[9]);
            return false;
        }
        EcBrowserFactory.createExplorerFromHereBrowser(data);
        return true;
    }


    /**
     * gets browser tree's item count
     * @param browserID
     * @return
     */
    public static int getBrowserItemCount(String browserID) {
        EcEclipseUiUtils.processGuiEvents();
        IColumnAwareBrowser view = EcView.findViewByDisplayName(browserID);
        if (view == null) {
            logBrowserNotFound(browserID);
            return -1;
        }
        return view.getTree().getItemCount();
    }

    /** returns 1 if the item at the path is highlighted, 0 if the item is not highlighted
     *  return -1 in case of any error
     * @param browserID
     * @param array
     * @return tree item's isHighlighted state
     */
    public static int getTreeItemState(String browserID, String[] array) {
        EcEclipseUiUtils.processGuiEvents();
        TreeItem item = null;
        if (browserID.equals(BrowserCommands.messages[27])) {
            final TreeViewer viewer = (TreeViewer) EcBrowserFactory.getBrowser(BrowserCommands.messages[11])
                    .getView(false).getAdapter(CommonViewer.class);
            item = EcBrowsersUtils.getTreeItem(viewer, array, true);
        } else
            item = EcBrowsersUtils.getTreeItem(browserID, array, true);
        if (item == null) {
            EcLog.error(BrowserCommands.messages[23] + EcEclipseUiUtils.changeStringArraytoString(array));
            return -1;
        }
        Object data = item.getData();
        if (data == null)
            return -1;
        if (data instanceof EcVirtualFolder ||
                data instanceof EcGroupingContainer) {
            return 0;
        }
        ICElement element = EcBrowsersUtils.getHighlightedElement();
        if (browserID.equals(BrowserCommands.messages[32]))
        {
            if (data instanceof IFile)
            {
                ProjectExplorerLabelProvider labelProvider = new ProjectExplorerLabelProvider();
                if (highlightColor.equals(labelProvider.getBackground(data)))
                    return 1;
                else
                    return 0;
            }
        }
        else {
            if (element != null && element.equals(data))
                return 1;
        }
        return 0;
    }


    /** sets the settings for different node Element Types
     * actual - not testing its actual state. Only changes the settings according to the param values.
     *
     * @param browName
     * @param arr
     * @return
     */
    public static boolean applyElementTypeSettings(String browName,
            String[] arr) {
        String[] lastArgs = BrowserCommands.getLastArgs();
        EcEclipseUiUtils.processGuiEvents();
        int nodeType, elementCount = 0;
        boolean flag1, flag2;
        String browserId = EcBrowserFactory.getEclipseIdFromDisplayName(browName);
        if (browserId == null) {
            logBrowserNotFound(browName);
            return false;
        }
        String prefId = EcEclipseUiUtils.getBrowserPrefrenceID(browserId);
        List<Boolean> nodeVisibilityFlag = new ArrayList<Boolean>();
        List<Boolean> registeredNodeVisibilityFlag = new ArrayList<Boolean>();
        List<String> updatedVisibleNodes = new ArrayList<String>();
        List<EcElementType> registerGroups = new ArrayList<EcElementType>();
        while (elementCount < arr.length) {
            nodeType = Integer.parseInt(arr[elementCount++]);
            flag1 = Boolean.parseBoolean(arr[elementCount++]);
            flag2 = Boolean.parseBoolean(arr[elementCount]);
            EcElementType type = EcElementType.getType(nodeType);
            registerGroups.add(type);
            registeredNodeVisibilityFlag.add(flag1);
            nodeVisibilityFlag.add(flag2);
            BrowserItemPrefs.addTypeArgs(type.name(), updatedVisibleNodes,
                    flag1, flag2);
            elementCount++;
        }
        BrowserItemPrefs.setTypeFlags(prefId, registerGroups,
                nodeVisibilityFlag);
        BrowserItemPrefs.restoreTypeFlags(prefId, registerGroups,
                registeredNodeVisibilityFlag);
        NodeProperties node = EcBrowserFactory.getBrowsersDescription(browserId);
        if (node != null && node.isEditable())
            BrowserItemPrefs.storeGroups(node.getPath(), updatedVisibleNodes.toArray(new String[0]));
        EcBrowserFactory.refreshBrowser(browserId);
        return true;
    }


    /** open class Hierarchy - given the root
     * For use in testing.
     *
     * @param browName
     * @param treeArray
     * @return Success
     */
    public static boolean openClassHierarchy(String browName, String[] treeArray) {
        EcEclipseUiUtils.processGuiEvents();
        return openElementView(BrowserCommands.messages[16], browName, treeArray);
    }

    /**
     * Opens the inherited contents
     *
     * @param browName
     * @param treeArray
     * @return
     */
    public static boolean openInheritedContents(String browName, String[] treeArray) {
        processEvents();
        return openElementView(BrowserCommands.messages[1], browName, treeArray);
    }

    /**
     *
     * @param type
     * @param browName
     * @param treeArray
     * @return
     */
    @SuppressWarnings("unused")
    private static boolean openElementView(final String type, String browName,
            String[] treeArray) {
        final IEcElement element = findElement(browName, treeArray);
        if (element == null)
            return false;
        if (EcElementType.CLASS.equals(element.getType())) {
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    String[] lastArgs = BrowserCommands.getLastArgs();
                    if (type.equals(hierarchyType)) {
                        EcBrowserFactory.createClassHierarchyFromHere(element);
                        if (lastArgs == null)
                            return;
                    }
                    EcBrowserFactory.createInhertedContentsFromhere(element);
                }
                private static final String hierarchyType =
                        decodeString(114, toXorChars(""));

                private static char[] toXorChars(String arg) {
                    char[] argArray = arg.toCharArray();
                    if (argArray.length == 1) {
                        argArray[0] ^= 0x1d;
                    }
                    return argArray;
                }

                private static String decodeString(int key, char[] arr) {
                    for (int i = 0, max = arr.length; i < max; i++) {
                        int mask;
                        switch (i % 7) {
                            case 0:
                                mask = 125;
                                break;
                            case 1:
                                mask = 88;
                                break;
                            case 2:
                                mask = 104;
                                break;
                            case 3:
                                mask = 32;
                                break;
                            case 4:
                                mask = 52;
                                break;
                            case 5:
                                mask = 76;
                                break;
                            default:
                                mask = 29;
                                break;
                        }
                        arr[i] ^= key ^ mask;
                    }
                    return new String(arr).intern();
                }
            });
        } else {
            String objectTypes[] = type.split(""); //$NON-NLS-1$
            EcLog.error(BrowserCommands.messages[37] + objectTypes[0].toLowerCase() + " " + objectTypes[1].toLowerCase() + BrowserCommands.messages[13]); //$NON-NLS-1$
            return false;
        }
        return true;
    }

    /**
     *
     * @param browName
     * @param treeArray
     * @return
     */
    private static IEcElement findElement(String browName, String[] treeArray) {
        TreeItem item = EcBrowsersUtils.getTreeItem(browName, treeArray, true);
        if (item == null) {
            EcLog.error(BrowserCommands.messages[23] + EcEclipseUiUtils.changeStringArraytoString(treeArray));
            return null;
        }
        Object data = item.getData();
        if (data instanceof IEcElement) {
            return (IEcElement)data;
        }

        return null;
    }

    /**
     *
     * @param item
     * @return
     */
    private static int getMaxDepth(TreeItem item) {
        String[] lastArgs = BrowserCommands.getLastArgs();
        int max = 0;

        Integer[] nums;
        nums = new Integer[item.getItemCount()];
        if (item.getExpanded()) {
            max++;
            for (int i = 0; i < item.getItemCount(); i++) {
                nums[i] = getMaxDepth(item.getItem(i));
            }
            max += Collections.max(Arrays.asList(nums));
        }
        return max;
    }



    /**
     * to fetch the value of a tree item
     * @param browName
     * @param treeArray
     * @return
     */
    public static String getTreeItemValue(String browName, String[] treeArray) {
        processEvents();
        final String browserId = EcBrowserFactory.getBrowserBasicIdFromDisplayName(browName);
        final String preferenceId = EcEclipseUiUtils.getBrowserPrefrenceID(browserId);
        TreeItem item = EcBrowsersUtils.getTreeItem(browName, treeArray, true);
        if (item == null) {
            EcLog.error(BrowserCommands.messages[23] + EcEclipseUiUtils.changeStringArraytoString(treeArray));
            return null;
        }
        IColumnAwareBrowser view = EcView.findViewByDisplayName(browName);
        if (view == null) {
            return null;
        }
        String value = null;
        if (browName.equals(BrowserCommands.messages[18])) {
            EditorPart editorPart = (EditorPart) EcEclipseUiUtils.getActiveEditor();
            if (editorPart instanceof EcNlViewInterface && item.getData() instanceof IEcElement) {
                value = CalloutDecorator.getActiveDecoration(item.getData());
            }
        }
        if (value == null) {
            value = TreeItemHelper.iconName(item);
        }
        return value;
   }

    /**
     * gets the value of a particular column
     *
     * @param browName
     * @param treeArray
     * @param columnDispName
     * @return
     */
    public static String getColumnText(String browName, String[] treeArray,
            String columnDispName) {
        processEvents();
        String[] lastArgs = BrowserCommands.getLastArgs();
        final String browserId = EcBrowserFactory.getBrowserBasicIdFromDisplayName(browName);
        final String preferenceId = EcEclipseUiUtils.getBrowserPrefrenceID(browserId);
        int columnIndex = EcUiPreferences.getColumnIndexFromDisplayName(preferenceId, columnDispName);
        if (columnIndex == -1) {
            EcLog.error(BrowserCommands.messages[28] + columnDispName + BrowserCommands.messages[36]);
            return null;
        }
        TreeItem item = EcBrowsersUtils.getTreeItem(browName, treeArray, true);
        if (item == null) {
            EcLog.error(BrowserCommands.messages[23] + EcEclipseUiUtils.changeStringArraytoString(treeArray));
            return null;
        }
        String columnText = item.getText(columnIndex);
        if (EcEclipseUiUtils.getCounter() != 0)
        {
            BrowserCommands.setLastArgs(new String[3]);
        }
        return columnText;
    }

    public static void processEvents() {
        EcEclipseUiUtils.processGuiEvents();
    }

    public static int getCurrentLine() {
      return EcEclipseUiUtils.getCurrentLineNumber()+1;// line numbers are counted from 0
    }

    public static String getSelectedText() {
        processEvents();
        return EcEclipseUiUtils.getSelectedText();
    }

    /**
     * this method is for checking if browser present or not
     * @param browName
     * @return true if browser found
     *         false if browser not present
     */
    public static boolean browserExists(String browName) {
        IColumnAwareBrowser browser = EcView.findViewByDisplayName(browName);
        if (browser == null) {
            return false;
        }
        return true;
    }

    /**
    * @param browName
    * @param treeArray
    * @return
    */
    public static String[] getPropertyNames(String browName, String[] treeArray) {
        List<String> arrPropName = new ArrayList<String>();
        String[] lastArgs = BrowserCommands.getLastArgs();
        String[] emptyArrStr = new String[0];
        IEcElement ecElement = findElement(browName, treeArray);
        if (ecElement != null) {
            IPropertySource propertySource = (IPropertySource)ecElement;
            IPropertyDescriptor[] oDescriptors = propertySource.getPropertyDescriptors();
            if (oDescriptors != null) {
                for (IPropertyDescriptor ipropDesc : oDescriptors) {
                    arrPropName.add(ipropDesc.getDisplayName());
                    EcLog.note(ipropDesc.getDisplayName());
                    Object propVal = propertySource.getPropertyValue(ipropDesc.getId());
                    if (propVal != null) {
                        EcLog.note((String) propVal);
                        arrPropName.add((String) propVal);
                    }
                }
            }
        }
        return arrPropName.toArray(emptyArrStr);
    }

    /**
     * Sets the value to filter box in Browsers.
     * @param filterText
     * @return
     */
    public static boolean setFilterText(String filterText){
         return EcProjectExplorer.setFilterText(filterText);
    }

    /** Deletes the resource
     * @param projectName name of the project being tested on
     * @param resourcePath absolute path of the resource to be deleted
     */
    public static void deleteResource(String projectName, String resourcePath) {
        if (PlatformUI.getWorkbench() == null || PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null)
            return;
        DeleteActionTest deleteAction = new DeleteActionTest(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
        EcProjectChangeListenerUtils.testingMode = true;
        IProject project = EcProjectManager.getProjectHandle(projectName);
        IPath path = new Path(resourcePath);
        IResource res = null;
        res = project.getFile(path.makeRelativeTo(project.getLocation()));
        if (!res.exists())
            res = project.getFolder(path.makeRelativeTo(project.getLocation()));
        EcProjectChangeListenerUtils.setDeletedResource(new IResource[] { res });
        if (res.exists()) {
            deleteAction.selectionChanged(new StructuredSelection(res));
            deleteAction.run();
        }
    }

    /** Moves the resource defined by resourcePath to another location
     * @param projectName name of the project being tested on
     * @param resourcePath absolute path of the resource to move
     * @param destinationPath absolute path for the selected resource to move to
     */
    public static void moveResource(String projectName, String resourcePath, String destinationPath) {
        String[] lastArgs = BrowserCommands.getLastArgs();
        if (PlatformUI.getWorkbench() == null || PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null)
            return;
        EcProjectChangeListenerUtils.testingMode = true;
        MoveActionTest moveAction = new MoveActionTest();
        IProject project = EcProjectManager.getProjectHandle(projectName);
        if (project != null) {
            IPath path = new Path(resourcePath);
            if (project.getLocation() != null) {
                IResource[] res = new IResource[] {project.getFile(path.makeRelativeTo(project.getLocation())) };
                if (!res[0].exists())
                    res[0] = project.getFolder(path.makeRelativeTo(project.getLocation()));
                if (res[0].exists()) {
                    IPath destPath = new Path(destinationPath);
                    if (destPath.toPortableString().toLowerCase().equals(project.getLocation().toPortableString().toLowerCase())) {
                        moveAction.run(res, (IContainer)project.getWorkspace().getRoot().getContainerForLocation(destPath));
                        if (lastArgs == null)
                            return;
                    }
                    IFolder destFolder = project.getFolder(destPath.makeRelativeTo(project.getLocation()));
                    if (destFolder.exists()) {
                        moveAction.run(res, destFolder);
                        if (lastArgs == null)
                            return;
                    }
                    moveAction.run(res, (IContainer)project.getWorkspace().getRoot().getContainerForLocation(destPath));
                }
           }
        }
    }

    /** Renames a resource of the project
     * @param projectName name of the project being tested on
     * @param newPath path the resource is renamed to
     * @param resourcePath absolute path of the resource to rename
     */
    public static void renameResource(String projectName, String newPath, String resourcePath) {
        if (PlatformUI.getWorkbench() == null || PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null)
            return;
        EcProjectChangeListenerUtils.testingMode = true;
        RenameActionTest renameAction = new RenameActionTest(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
        IProject project = EcProjectManager.getProjectHandle(projectName);
        IPath path = new Path(resourcePath);
        IResource res = project.getFile(path.makeRelativeTo(project.getLocation()));
        if (!res.exists())
            res = project.getFolder(path.makeRelativeTo(project.getLocation()));
        if (res.exists()) {
            IPath newPathVar = new Path(newPath);
            renameAction.run(new StructuredSelection(res), newPathVar);
        }
    }

    /** copies the resource defined by resourcePath to another location
     * @param projectName name of the project being tested on
     * @param resourcePath absolute path of the resource to copy
     * @param destinationPath absolute path for the selected resource to copy to
     */
    public static void copyResource(String projectName, String resourcePath, String destinationPath
            ) {
        String[] lastArgs = BrowserCommands.getLastArgs();
        if (PlatformUI.getWorkbench() == null || PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null)
            return;
        CopyActionTest copyAction = new CopyActionTest(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
        IProject project = EcProjectManager.getProjectHandle(projectName);
        IPath path = new Path(resourcePath);
        IResource[] res = new IResource[] {project.getFile(path.makeRelativeTo(project.getLocation())) };
        if (!res[0].exists())
            res[0] = project.getFolder(path.makeRelativeTo(project.getLocation()));
        if (res[0].exists()) {
            IPath destPath = new Path(destinationPath);
            IContainer dest;
            if (destPath.toString().toLowerCase().equals(project.getLocation().toString().toLowerCase())) {
                dest = (IContainer)project.getWorkspace().getRoot().getContainerForLocation(destPath);
                if (lastArgs != null)
                    dest = project.getFolder(destPath.makeRelativeTo(project.getLocation()));
            } else
                dest = project.getFolder(destPath.makeRelativeTo(project.getLocation()));
            if (dest.exists()) {
                copyAction.run(res, dest);
            }
        }

    }

    /** add a file to the project - this does not move the file
     * @param projectName name of the project being tested on
     * @param folderPath folder to add the files to
     * @param fileList files to add
     */
    public static void addToProject(String projectName, String folderPath, String fileList) {
        EcAddToProjectCmd testCmd = new EcAddToProjectCmd();

        // Enable testing mode
        testCmd.setTestingMode(true);
        testCmd.AddtoProjectTest(projectName, folderPath, fileList);
        testCmd.setTestingMode(false);
    }

    /** Adds all files in selected folder or project to the project
     * @param projectName name of the project being tested on
     * @param filePreference preference that controls filter for adding the files
     * @param folderPath absolute path of the folder to add files from, empty for the whole project
     */
    public static void addAllFilesToProject(String projectName, String filePreference,
            String folderPath) {

        String[] lastArgs = BrowserCommands.getLastArgs();
        IProject project = EcProjectManager.getProjectHandle(projectName);
        Object selection = project;
        if (!folderPath.matches(""))
            selection = project.getFolder(new Path(folderPath).makeRelativeTo(project.getLocation()));

        StructuredSelection structuredSelection = new StructuredSelection(selection);
        EcAddAllFilesToProjectCmd testCmd = new EcAddAllFilesToProjectCmd();

        // Enable testing mode
        testCmd.setTestingMode(true);
        testCmd.AddAllFiles(structuredSelection, filePreference);
        testCmd.setTestingMode(false);
        if(lastArgs!=null){
            int lastBlockCount = EcEclipseUiUtils.getCounter();
            EcEclipseUiUtils.setCounter(++lastBlockCount);
        }
    }

    /** Get the children of the selected item
     * @param browName browser to test
     * @param treeArray path to item for which to get children on
     */
    public static String[] getChildNames(String browName, String[] treeArray) {
        String[] lastArgs = BrowserCommands.getLastArgs();
        IColumnAwareBrowser view = EcView.findViewByDisplayName(browName);
        if (view == null) {
            logBrowserNotFound(browName);
            return null;
        }
        IEcElement ecElement = findElement(browName, treeArray);
        if (ecElement == null)
            return null;
        TreeViewer viewer = view.getViewer();
        if (viewer == null || viewer.getControl().isDisposed())
            return null;

        IContentProvider provider = viewer.getContentProvider();
        if (provider == null)
            return null;
        if (provider instanceof CElementContentProvider ) {
            CElementContentProvider e = (CElementContentProvider)provider;
            Object[] elements = e.getChildren(ecElement);
            List<String> childList = new ArrayList<String>();
            for (Object o : elements)
                childList.add(o.toString());

            // Sort childList
            Collections.sort(childList, String.CASE_INSENSITIVE_ORDER);
            return childList.toArray(new String[0]);
        }

        return null;
    }

    /** Get the template drop statements for the selected item
     * @param browName browser to test
     * @param level insertion level to get statements for
     * @param treeArray path to item for which to get statements for
     */
    public static String[] getTemplateDropStatements(String browName, int level, String[] treeArray) {
        IColumnAwareBrowser view = EcView.findViewByDisplayName(browName);
        if (view == null) {
            logBrowserNotFound(browName);
            return null;
        }

        // Get the ecElement which has context for drop statements
        IEcElement ecElement = findElement(browName, treeArray);
        if (ecElement == null)
            return null;

        Object reference = null;
        LWEObject treeRef = ecElement.getXTextRefTreeNode();
        if (treeRef == null) {
            if (ecElement.getType().equals(EcElementType.MODULE)) {
                // Try the ref tree node if it is a module
                long ref = ecElement.getRefTreeNode();
                if (ref != 0)
                    reference = new Long(ref);
            }
        } else {
            reference = treeRef;
        }
        List<String> statements = TemplateEditorUtility.getTemplateDropStatements(reference,ecElement, level, EcEclipseUtils.isVHDLFile(EcEclipseUiUtils.getActiveEditorFilePath()));
        if (statements != null) {
            return statements.toArray(new String[0]);
        }
        return null;
    }

    public static void switchOutlineView(){
        EcEclipseUiUtils.switchContentOutlineView();
    }


    public static void setLastArgs(String[] _lastArgs) {
        BrowserCommands.lastArgs = _lastArgs;
    }

    public static String[] getLastArgs() {
        return BrowserCommands.lastArgs;
    }

    private static Exception wrapException(Exception e) {
        return e;
    }

    private static char[] toKeyChars(String arg) {
        char[] argArray = arg.toCharArray();
        if (argArray.length == 1) {
            argArray[0] ^= 'F';
        }
        return argArray;
    }

    private static String decodeString(int _key, char[] arr) {
        int key = _key;
        for (int i = 0, max = arr.length; i < max; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 79;
                    break;
                case 1:
                    mask = 65;
                    break;
                case 2:
                    mask = 20;
                    break;
                case 3:
                    mask = 52;
                    break;
                case 4:
                    mask = 97;
                    break;
                case 5:
                    mask = 99;
                    break;
                default:
                    mask = 70;
                    break;
            }
            arr[i] ^= key ^ mask;
        }
        return new String(arr).intern();
    }
}
