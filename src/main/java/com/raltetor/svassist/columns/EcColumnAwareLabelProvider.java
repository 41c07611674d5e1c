package com.raltetor.svassist.columns;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.model.EcGroupingContainer;
import com.raltetor.svassist.core.model.IEcVirtualFolder;
import com.raltetor.svassist.base.model.elements.DesignElement;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;
import com.raltetor.svassist.ui.browsers.labelProviders.EcPropertiesLabelProvider;
import com.raltetor.svassist.ui.preferences.ColumnLabelProviderPreference;
import com.raltetor.svassist.ui.preferences.ColumnPreferenceConfig;
import com.raltetor.svassist.ui.preferences.EcUiPreferences;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.internal.ui.cview.CViewLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IMemento;

// The browser can have different column sets
public class EcColumnAwareLabelProvider extends CViewLabelProvider implements ITableLabelProvider,
        ITableColorProvider, ITableFontProvider {

    private static final String[] labels;

    // Constants
    public static final String ID;

    static {
        String[] decoded = new String[10];
        java.util.Arrays.fill(decoded, "");
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = ' ';
        int pos = -1;
        outer: while (encodedLength > 0) {
            int key = 114;
            pos++;
            String part = encoded.substring(pos, pos + partLength);
            int stage = -1;
            while (true) {
                String value = decodeLabel(key, toLabelChars(part));
                switch (stage) {
                case 0:
                    decoded[index++] = value;
                    if ((pos += partLength) < encodedLength) {
                        partLength = encoded.charAt(pos);
                        break;
                    }
                    break outer;
                default:
                    decoded[index++] = value;
                    if ((pos += partLength) < encodedLength) {
                        partLength = encoded.charAt(pos);
                        continue outer;
                    }
                    encoded = "";
                    encodedLength = "".length();
                    partLength = '#';
                    pos = -1;
                    break;
                }
                key = 46;
                pos++;
                part = encoded.substring(pos, pos + partLength);
                stage = 0;
            }
        }
        labels = decoded;

        ID = labels[4];
    }

    private Map<Integer, ItemLabelProvider> columnIndexLabelProviderMap = new HashMap<Integer, ItemLabelProvider>();
    private Map<String, ColumnPreferenceConfig> availableColumns = new HashMap<String, ColumnPreferenceConfig>();
    private String browserId;
    private Tree tree;

    // Cleared while the column order is being restored
    private boolean needsRefresh = true;

    private Listener sortListener;
    private Menu headerMenu = null;

    public EcColumnAwareLabelProvider(final String browserId,
            final TreeViewer view, Menu headerMenu, IMemento memento) {
        super(1073742345L, 3);

        if (browserId.equals(labels[0])) {
            return;
        }

        this.headerMenu = headerMenu;

        this.availableColumns = EcUiPreferences.getAvailablecolumns(browserId,
                memento);
        if (this.availableColumns == null)
            return;

        // Save browser ID
        this.browserId = browserId;

        // clean up existing columns
        view.remove(view.getTree());
        this.tree = view.getTree();

        for (TreeColumn treeColumn : view.getTree().getColumns()) {
            treeColumn.dispose();
        }
        view.getTree().setHeaderVisible(true);

        addHeaderMenuItems(browserId);

        List<ColumnPreferenceConfig> visibleColumnPreferenceConfigs = new ArrayList<ColumnPreferenceConfig>(
                availableColumns.values());

        // Sort the columns in the same order as the saved/default sequence
        Collections.sort(visibleColumnPreferenceConfigs, columnComparator);

        sortListener = new Listener() {
            private static final String dataKey = decodeString(124,
                    toKeyChars(""));

            @Override
            public void handleEvent(Event event) {
                String filter = BrowserActionGroup.getSelectedName();

                // determine new sort column and direction
                TreeColumn sortColumn = view.getTree().getSortColumn();
                TreeColumn currentColumn = (TreeColumn) event.widget;

                int dir = view.getTree().getSortDirection();

                if (sortColumn == currentColumn) {
                    // new sort order based on the current sort order
                    dir = (dir == SWT.UP) ? SWT.DOWN : SWT.UP;

                    if (filter == null) {
                        int sortCount = EcEclipseUiUtils.getSortCount();
                        sortCount++;
                        EcEclipseUiUtils.setSortCount(sortCount);

                        dir = SWT.UP;
                        view.getTree().setSortColumn(currentColumn);
                    }
                } else {
                    view.getTree().setSortColumn(currentColumn);
                    dir = SWT.UP;
                }

                String postOp = (String) currentColumn.getData(dataKey);
                view.getTree().setSortDirection(dir);
                view.setSorter(new ColumnSorter(postOp, dir));
            }

            private static char[] toKeyChars(String varargs) {
                char[] chars = varargs.toCharArray();
                if (chars.length == 1) {
                    chars[0] = (char) (chars[0] ^ 'x');
                }
                return chars;
            }

            private static String decodeString(int id, char[] encodeChars) {
                for (int i = 0; i < encodeChars.length; i++) {
                    int tmptyping = id;
                    switch (i % 7) {
                    case 0:
                        tmptyping = (int) (tmptyping ^ '[');
                        break;
                    case 1:
                        tmptyping = (int) (tmptyping ^ '>');
                        break;
                    case 2:
                        tmptyping = (int) (tmptyping ^ '2');
                        break;
                    case 3:
                        tmptyping = (int) (tmptyping ^ '!');
                        break;
                    case 4:
                        tmptyping = (int) (tmptyping ^ 'b');
                        break;
                    case 5:
                        tmptyping = (int) (tmptyping ^ '*');
                        break;
                    default:
                        tmptyping = (int) (tmptyping ^ 'x');
                        break;
                    }
                    encodeChars[i] = (char) (encodeChars[i] ^ tmptyping);
                }
                return new String(encodeChars).intern();
            }
        };
        if (!browserId.equals(labels[8])) {
            view.setSorter(new VhdlTypeSorter());
        }

        for (ColumnPreferenceConfig column : visibleColumnPreferenceConfigs) {
            addColumn(view, column, column.getLabelProvider().getId());
        }
    }

    private void addHeaderMenuItems(String browserId) {

        if (headerMenu == null)
            return;
        if (availableColumns.size() < 2)
            // no optional columns
            return;

        MenuItem item1 = new MenuItem(headerMenu, SWT.PUSH);
        item1.setText(labels[5]);
        item1.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                for (Map.Entry<String, ColumnPreferenceConfig> currentSequence : availableColumns
                        .entrySet()) {
                    ColumnPreferenceConfig columnPreferenceConfig = currentSequence
                            .getValue();
                    if (!columnPreferenceConfig.getLabelProvider()
                            .isBaseColumn()) {
                        columnPreferenceConfig.setShown(true);
                    }
                }
                for (MenuItem item : headerMenu.getItems()) {
                    item.setSelection(true);
                }
                EcBrowserFactory.refreshBrowser(browserId);
            }
        });

        MenuItem item2 = new MenuItem(headerMenu, SWT.PUSH);
        item2.setText(labels[6]);
        item2.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                hideOptionalColumns();
            }
        });

        new MenuItem(headerMenu, SWT.SEPARATOR);
    }

    public void hideOptionalColumns() {
        for (Map.Entry<String, ColumnPreferenceConfig> currentSequence : availableColumns
                .entrySet()) {
            ColumnPreferenceConfig columnPreferenceConfig = currentSequence
                    .getValue();
            if (!columnPreferenceConfig.getLabelProvider().isBaseColumn()) {
                columnPreferenceConfig.setShown(false);
            }
        }
        for (MenuItem item : headerMenu.getItems()) {
            item.setSelection(false);
        }
        EcBrowserFactory.refreshBrowser(browserId);
    }

    private void addColumn(final TreeViewer view,
            ColumnPreferenceConfig columnConfig, String columnID) {

        ItemLabelProvider columnRnderer = createRenderer(columnID);
        ColumnLabelProviderPreference columnLabelProvider = columnConfig
                .getLabelProvider();
        final TreeColumn column = new TreeColumn(view.getTree(), SWT.LEFT);

        if (columnConfig.isShown()) {
            int width = columnLabelProvider.getColumnWidth();
            if (width == 0)
                // column width may not be set yet
                width = columnLabelProvider.getBaseColumnWidth();
            column.setWidth(width);
        } else {
            column.setWidth(0);
            column.setResizable(false);
        }

        column.setText(columnRnderer.getTitle());
        // Save the column ID
        column.setData(labels[4], columnLabelProvider.getId());
        if (columnLabelProvider.isBaseColumn())
            column.setMoveable(false);
        else
            column.setMoveable(columnRnderer.isMovable());

        column.setAlignment(SWT.LEFT);
        column.addListener(SWT.Selection, sortListener);
        column.addControlListener(new ControlListener() {
            private static final String[] strings;
            static {
                String[] decoded = new String[4];
                java.util.Arrays.fill(decoded, "");
                int index = 0;
                String encoded = "";
                int encodedLength = "".length();
                char partLength = '\u0006';
                int pos = -1;
                outer: while (encodedLength > 0) {
                    int key = 127;
                    pos++;
                    String part = encoded.substring(pos, pos + partLength);
                    int stage = -1;
                    while (true) {
                        String value = decodePrefKey(key, toPrefKeyChars(part));
                        switch (stage) {
                        case 0:
                            decoded[index++] = value;
                            if ((pos += partLength) < encodedLength) {
                                partLength = encoded.charAt(pos);
                                break;
                            }
                            break outer;
                        default:
                            decoded[index++] = value;
                            if ((pos += partLength) < encodedLength) {
                                partLength = encoded.charAt(pos);
                                continue outer;
                            }
                            encoded = "";
                            encodedLength = "".length();
                            partLength = '\u0002';
                            pos = -1;
                            break;
                        }
                        key = 110;
                        pos++;
                        part = encoded.substring(pos, pos + partLength);
                        stage = 0;
                    }
                }
                strings = decoded;
            }

            @Override
            public void controlResized(ControlEvent e) {
                String filter = BrowserActionGroup.getSelectedName();

                if (!needsRefresh)
                    return;

                TreeColumn columns[] = view.getTree().getColumns();
                int[] order = view.getTree().getColumnOrder();
                if (order[0] == 0) {
                    // save the column width
                    for (TreeColumn column : columns) {
                        String columnId = (String) column.getData(strings[2]);
                        int currWidth = column.getWidth();
                        ColumnPreferenceConfig columnConfig = availableColumns
                                .get(columnId);
                        if (columnConfig == null) {
                            // Column is not configured: keep its width in
                            // the preference store

                            // Look for custom value and leave it intact
                            int width = EcUiPreferences
                                    .getStore()
                                    .getInt(new StringBuilder(
                                            String.valueOf(browserId))
                                            .append("").append(columnId)
                                            .append(strings[0]).toString());
                            if (width == currWidth || currWidth == 0)
                                continue;

                            EcUiPreferences.getStore().setValue(
                                    new StringBuilder(String.valueOf(browserId))
                                            .append("").append(columnId)
                                            .append(strings[1]).toString(),
                                    currWidth);
                            if (filter != null)
                                continue;
                        }
                        // Make sure table width will be saved on next startup
                        if (columnConfig.getLabelProvider().getColumnWidth() != currWidth
                                && currWidth != 0)
                            columnConfig.setColumnWidth(currWidth);
                    }
                } else {
                    needsRefresh = false;
                    restoreColumnOrder();
                }
            }

            @Override
            public void controlMoved(ControlEvent e) {
                String filter = BrowserActionGroup.getSelectedName();

                if (!needsRefresh)
                    return;

                TreeColumn columns[] = view.getTree().getColumns();
                int[] order = view.getTree().getColumnOrder();
                if (order[0] == 0) {
                    for (int i = 0; i < columns.length; i++) {
                        String columnHeader = (String) columns[i]
                                .getData(strings[3]);
                        int currWidth = columns[i].getWidth();
                        ColumnPreferenceConfig columnConfig = availableColumns
                                .get(columnHeader);
                        if (columnConfig == null) {
                            // Column is not configured: keep its width in
                            // the preference store

                            // Look for custom value and leave it intact
                            int width = EcUiPreferences
                                    .getStore()
                                    .getInt(new StringBuilder(
                                            String.valueOf(browserId))
                                            .append("").append(columnHeader)
                                            .append(strings[1]).toString());
                            if (width == currWidth || currWidth == 0)
                                continue;

                            EcUiPreferences.getStore().setValue(
                                    new StringBuilder(String.valueOf(browserId))
                                            .append("").append(columnHeader)
                                            .append(strings[1]).toString(),
                                    currWidth);
                            if (filter != null)
                                continue;
                        }
                        // Make sure column order will be saved on next startup
                        if (i != 0) {
                            columnConfig.setIndex(order[i]);
                        }
                        // Make sure table width will be saved on next startup
                        if (columnConfig.getLabelProvider().getColumnWidth() != currWidth
                                && currWidth != 0)
                            columnConfig.setColumnWidth(currWidth);
                    }
                }
            }

            private static char[] toPrefKeyChars(String source) {
                char[] chars = source.toCharArray();
                if (chars.length == 1) {
                    chars[0] = (char) (chars[0] ^ '\u0003');
                }
                return chars;
            }

            private static String decodePrefKey(int id, char[] encodeChars) {
                for (int i = 0; i < encodeChars.length; i++) {
                    int tmptyping = id;
                    switch (i % 7) {
                    case 0:
                        tmptyping = (int) (tmptyping ^ '\u0019');
                        break;
                    case 1:
                        tmptyping = (int) (tmptyping ^ ')');
                        break;
                    case 2:
                        tmptyping = (int) (tmptyping ^ 'y');
                        break;
                    case 3:
                        tmptyping = (int) (tmptyping ^ '\u0010');
                        break;
                    case 4:
                        tmptyping = (int) (tmptyping ^ '(');
                        break;
                    case 5:
                        tmptyping = (int) (tmptyping ^ 'i');
                        break;
                    default:
                        tmptyping = (int) (tmptyping ^ '\u0003');
                        break;
                    }
                    encodeChars[i] = (char) (encodeChars[i] ^ tmptyping);
                }
                return new String(encodeChars).intern();
            }
        });

        if (!columnLabelProvider.isBaseColumn())
            addColumnMenuItem(this.headerMenu, column, column.getWidth(),
                    columnConfig.isShown(), columnLabelProvider.getId());

        columnIndexLabelProviderMap.put(columnIndexLabelProviderMap.size(),
                columnRnderer);
    }

    private ItemLabelProvider createRenderer(String columnId) {
        if (availableColumns == null)
            return null;

        ItemLabelProvider renderer = null;
        try {
            ColumnLabelProviderPreference provider = availableColumns.get(
                    columnId).getLabelProvider();
            if (provider == null) {
                EcLog.error(new StringBuilder(labels[9]).append(columnId)
                        .toString());
            } else {
                Class[] classRecord = { String.class, String.class };

                Constructor itemLabelProvider = null;
                try {
                    itemLabelProvider = provider.getClassLabel()
                            .getConstructor(classRecord);
                } catch (NoSuchMethodException e) {
                    // no such constructor: the default one is used
                }
                if (itemLabelProvider != null) {
                    // Use custom constructor
                    renderer = (ItemLabelProvider) itemLabelProvider
                            .newInstance(provider.getDisplayName(),
                                    provider.getId());
                } else {
                    // Default constructor
                    renderer = (ItemLabelProvider) provider.getClassLabel()
                            .newInstance();
                }
            }
        } catch (InstantiationException e) {
            EcLog.error(new StringBuilder(labels[1]).append(columnId)
                    .toString());
        } catch (IllegalAccessException e) {
            EcLog.error(new StringBuilder(labels[7]).append(columnId)
                    .toString());
        } catch (SecurityException e) {
            EcLog.exception(e);
        } catch (IllegalArgumentException e) {
            EcLog.exception(e);
        } catch (InvocationTargetException e) {
            EcLog.exception(e);
        }
        return renderer;
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        if (columnIndexLabelProviderMap.get(columnIndex) == null)
            return null;
        return columnIndexLabelProviderMap.get(columnIndex).getImage(element);
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        if (columnIndexLabelProviderMap.get(columnIndex) == null)
            return null;
        return columnIndexLabelProviderMap.get(columnIndex).getText(element);
    }

    @Override
    public String getText(Object element) {
        return getColumnText(element, 0);
    }

    @Override
    public Image getImage(Object element) {
        Image image = getColumnImage(element, 0);

        if (image == null) {
            image = super.getImage(element);
        } else {
            image = this.decorateImage(image, element);
        }

        return image;
    }

    @Override
    public Color getBackground(Object element, int columnIndex) {
        ItemLabelProvider labelProvider = columnIndexLabelProviderMap
                .get(columnIndex);
        if (labelProvider == null
                || !(labelProvider instanceof IColorProvider))
            return null;

        return ((IColorProvider) labelProvider).getBackground(element);
    }

    @Override
    public Color getForeground(Object element, int columnIndex) {
        ItemLabelProvider labelProvider = columnIndexLabelProviderMap
                .get(columnIndex);
        if (labelProvider == null
                || !(labelProvider instanceof IColorProvider))
            return null;
        return ((IColorProvider) labelProvider).getForeground(element);
    }

    @Override
    public Font getFont(Object element, int columnIndex) {
        ItemLabelProvider labelProvider = columnIndexLabelProviderMap
                .get(columnIndex);
        if (labelProvider == null || !(labelProvider instanceof IFontProvider))
            return null;
        return ((IFontProvider) labelProvider).getFont(element);
    }

    public void addColumnMenuItem(Menu menu, final TreeColumn column,
            final int size, boolean isColumnShown, final String columnId) {
        if (menu == null)
            return;
        final MenuItem menuItem = new MenuItem(menu, SWT.CHECK);
        menuItem.setText(column.getText());

        if (isColumnShown) {
            column.setWidth(size);
        } else
            column.setWidth(0);
        menuItem.setSelection(isColumnShown);
        menuItem.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                String filter = BrowserActionGroup.getSelectedName();

                ColumnPreferenceConfig columnConfig = getColumnConfig(columnId);
                if (columnConfig != null && columnConfig.isShown()) {
                    menuItem.setSelection(false);
                    column.setWidth(0);
                    column.setResizable(false);
                    columnConfig.setShown(false);
                    EcBrowserFactory.refreshBrowser(browserId);
                    if (filter != null)
                        return;
                }
                menuItem.setSelection(true);
                column.setResizable(true);
                if (size == 0) {
                    column.setWidth(columnConfig.getColumnWidth());
                    if (filter == null) {
                        column.setWidth(size);
                    }
                } else {
                    column.setWidth(size);
                }

                columnConfig.setShown(true);
                EcBrowserFactory.refreshBrowser(browserId);
            }
        });
    }

    Comparator<ColumnPreferenceConfig> columnComparator = new Comparator<ColumnPreferenceConfig>() {

        /**
         * Compare the two sequence objects The objects are sorted by index
         */
        @Override
        public int compare(ColumnPreferenceConfig sequence1,
                ColumnPreferenceConfig sequence2) {
            return sequence1.getIndex() - sequence2.getIndex();
        }
    };

    public void restoreColumnOrder() {
        // Reload the column configuration and reapply widths and order
        availableColumns = EcUiPreferences.updateColumnAwareBrowser(browserId);
        List<ColumnPreferenceConfig> visibleColumnPreferenceConfigs = new ArrayList<ColumnPreferenceConfig>(
                availableColumns.values());
        Collections.sort(visibleColumnPreferenceConfigs, columnComparator);
        TreeColumn[] columnArr = tree.getColumns();
        int[] order = new int[columnArr.length];
        for (int col = 0; col < columnArr.length; col++) {
            String columnHeader = (String) columnArr[col].getData(labels[2]);
            ColumnPreferenceConfig columnConfig = availableColumns.get(columnHeader);
            if (columnConfig != null) {
                if (columnConfig.isShown()) {
                    int width = columnConfig.getColumnWidth();
                    columnArr[col].setWidth(width);
                    columnArr[col].setResizable(true);
                } else {
                    columnArr[col].setWidth(0);
                    columnArr[col].setResizable(false);
                }
                order[col] = visibleColumnPreferenceConfigs.indexOf(columnConfig);
            }
            // else there is new column in configuration
        }
        if (columnArr.length != availableColumns.size()) {
            EcLog.error(labels[3]);
            needsRefresh = true;
            return;
        }
        needsRefresh = false;
        tree.setColumnOrder(order);
        needsRefresh = true;
    }

    public ColumnPreferenceConfig getColumnConfig(String columnId) {
        return availableColumns.get(columnId);
    }

    private static char[] toLabelChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '\u0007');
        }
        return chars;
    }

    private static String decodeLabel(int id, char[] encodeChars) {
        for (int i = 0; i < encodeChars.length; i++) {
            int tmptyping = id;
            switch (i % 7) {
            case 0:
                tmptyping = (int) (tmptyping ^ '.');
                break;
            case 1:
                tmptyping = (int) (tmptyping ^ '/');
                break;
            case 2:
                tmptyping = (int) (tmptyping ^ '\u000b');
                break;
            case 3:
                tmptyping = (int) (tmptyping ^ '\u0015');
                break;
            case 4:
                tmptyping = (int) (tmptyping ^ ';');
                break;
            case 5:
                tmptyping = (int) (tmptyping ^ '\u001c');
                break;
            default:
                tmptyping = (int) (tmptyping ^ '\u0007');
                break;
            }
            encodeChars[i] = (char) (encodeChars[i] ^ tmptyping);
        }
        return new String(encodeChars).intern();
    }

    class ColumnSorter extends ViewerSorter {
        private int sortDirection;
        private String sortColumnKey;
        private boolean useRawValue;
        private boolean numericSort;

        private static final String[] keyTable;

        static {
            String[] decoded = new String[2];
            java.util.Arrays.fill(decoded, "");
            int index = 0;
            String encoded = "";
            int encodedLength = "".length();
            char partLength = '\u000b';
            int pos = -1;
            while (encodedLength > 0) {
                pos++;
                String value = decodeString2(36, toKeyChars2(encoded.substring(pos, pos + partLength)));
                decoded[index++] = value;
                if ((pos += partLength) >= encodedLength) {
                    break;
                }
                partLength = encoded.charAt(pos);
            }
            keyTable = decoded;
        }

        public ColumnSorter(String key, int sortDir) {
            this.sortDirection = sortDir;
            this.sortColumnKey = key;
            this.useRawValue = keyTable[1].equals(sortColumnKey);
            this.numericSort = keyTable[0].equals(sortColumnKey);
        }

        /**
         * Compares two elements for sorting. Return a negative, zero, or
         * positive number depending on whether the first object is less than,
         * equal to, or greater than the second.
         */
        @Override
        public int compare(Viewer viewer, Object v1, Object v2) {
            String filter = BrowserActionGroup.getSelectedName();

            int result;

            boolean isObject1SpecialContainer = (v1 instanceof IEcVirtualFolder || v1 instanceof EcGroupingContainer);
            boolean isObject2SpecialContainer = (v2 instanceof IEcVirtualFolder || v2 instanceof EcGroupingContainer);

            String strCompare1 = null, strCompare2 = null;

            if (!useRawValue) {
                v1 = EcPropertiesLabelProvider.getColumnValue(v1, sortColumnKey);
                v2 = EcPropertiesLabelProvider.getColumnValue(v2, sortColumnKey);
            }

            if (isObject1SpecialContainer && !isObject2SpecialContainer) {
                result = -1;
                if (filter != null) {
                    return result;
                }
            }

            if (isObject2SpecialContainer && !isObject1SpecialContainer) {
                result = 1;
                if (filter != null) {
                    return result;
                }
            }

            compared: {
                if (numericSort) {
                    result = 0;
                    try {
                        Integer value1 = Integer.valueOf((String) v1);
                        Integer value2 = Integer.valueOf((String) v2);

                        if (value1 > value2) {
                            result = -1;
                            if (filter != null) {
                                break compared;
                            }
                        }
                        if (value1 >= value2) {
                            break compared;
                        }
                        result = 1;
                        break compared;
                    } catch (Exception e) {
                        if (filter != null) {
                            break compared;
                        }
                    }
                }

                if (useRawValue) {
                    result = super.compare(viewer, v1, v2);
                    if (filter != null) {
                        break compared;
                    }
                }
                if (v1 != null && v2 != null) {
                    strCompare1 = (String) v1;
                    strCompare2 = (String) v2;
                    result = String.CASE_INSENSITIVE_ORDER.compare(strCompare1,
                            strCompare2);
                    if (filter != null) {
                        break compared;
                    }
                }

                if (v1 == null) {
                    result = v2 == null ? 0 : -1;
                    if (filter != null) {
                        break compared;
                    }
                }
                result = 1;
            }
            // If descending order, flip the direction
            if (this.sortDirection == SWT.DOWN) {
                result *= -1;
            }

            return result;
        }

        private static char[] toKeyChars2(String varargs) {
            char[] chars = varargs.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char) (chars[0] ^ 'I');
            }
            return chars;
        }

        private static String decodeString2(int id, char[] encodeChars) {
            for (int i = 0; i < encodeChars.length; i++) {
                int tmptyping = id;
                switch (i % 7) {
                case 0:
                    tmptyping = (int) (tmptyping ^ '\u0007');
                    break;
                case 1:
                    tmptyping = (int) (tmptyping ^ '0');
                    break;
                case 2:
                    tmptyping = (int) (tmptyping ^ '*');
                    break;
                case 3:
                    tmptyping = (int) (tmptyping ^ 'w');
                    break;
                case 4:
                    tmptyping = (int) (tmptyping ^ '!');
                    break;
                case 5:
                    tmptyping = (int) (tmptyping ^ 'r');
                    break;
                default:
                    tmptyping = (int) (tmptyping ^ 'I');
                    break;
                }
                encodeChars[i] = (char) (encodeChars[i] ^ tmptyping);
            }
            return new String(encodeChars).intern();
        }
    }

    // Sorter that orders VHDL element types within their group
    class VhdlTypeSorter extends ColumnSorter {
        private static final String sortKey;

        static {
            sortKey = decodeSorterKey(11, toSorterKeyChars(""));
        }

        public VhdlTypeSorter() {
            super(sortKey, SWT.UP);
        }

        @Override
        public int compare(Viewer viewer, Object v1, Object v2) {
            if (!(v1 instanceof DesignElement)
                    || !(v2 instanceof DesignElement))
                return super.compare(viewer, v1, v2);

            DesignElement dp1 = (DesignElement) v1;
            DesignElement dp2 = (DesignElement) v2;

            if (!dp1.isVHDLElementType() || !dp2.isVHDLElementType()) {
                return super.compare(viewer, v1, v2);

            }
            if (dp1.isLeadingElement() && dp2.isTrailingElement()) {
                return -1;
            }
            if (dp2.isLeadingElement() && dp1.isTrailingElement()) {
                return 1;
            }
            return super.compare(viewer, v1, v2);
        }

        private static char[] toSorterKeyChars(String varargs) {
            char[] chars = varargs.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char) (chars[0] ^ 'G');
            }
            return chars;
        }

        private static String decodeSorterKey(int id, char[] encodeChars) {
            for (int i = 0; i < encodeChars.length; i++) {
                int tmptyping = id;
                switch (i % 7) {
                case 0:
                    tmptyping = (int) (tmptyping ^ ',');
                    break;
                case 1:
                    tmptyping = (int) (tmptyping ^ 'T');
                    break;
                case 2:
                    tmptyping = (int) (tmptyping ^ 'd');
                    break;
                case 3:
                    tmptyping = (int) (tmptyping ^ 'T');
                    break;
                case 4:
                    tmptyping = (int) (tmptyping ^ '\u000f');
                    break;
                case 5:
                    tmptyping = (int) (tmptyping ^ 'R');
                    break;
                default:
                    tmptyping = (int) (tmptyping ^ 'G');
                    break;
                }
                encodeChars[i] = (char) (encodeChars[i] ^ tmptyping);
            }
            return new String(encodeChars).intern();
        }
    }
}
