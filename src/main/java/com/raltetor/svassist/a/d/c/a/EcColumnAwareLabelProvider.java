package com.raltetor.svassist.a.d.c.a;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.model.EcGroupingContainer;
import com.raltetor.svassist.core.model.IEcVirtualFolder;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;
import com.raltetor.svassist.ui.browsers.labelProviders.EcPropertiesLabelProvider;
import com.raltetor.svassist.ui.preferences.ColumnLabelProviderPreference;
import com.raltetor.svassist.ui.preferences.ColumnPreferenceConfig;
import com.raltetor.svassist.ui.preferences.EcUiPreferences;
import com.raltetor.svassist.internal.model.vhdl.VhdlElement;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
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

/** A column aware label provider with support for font and color providers.
 * This provide support for the IColorProvider and IFontProvider as well. The
 * colors and fonts are picked up from the corresponding column renderers.
 */
public class EcColumnAwareLabelProvider extends CViewLabelProvider
						implements ITableLabelProvider,
									ITableColorProvider,
									ITableFontProvider {

	private Map<Integer, ColumnRenderer > columnIndexLabelProviderMap
				= new HashMap<Integer, ColumnRenderer>();

	private Map<String, ColumnPreferenceConfig > availableColumns
				= new HashMap<String, ColumnPreferenceConfig >();

	private String browserId;

	/** Key used to store the column label provider ID on a TreeColumn object */
	public static final String ID;

	// Tree handler
	private Tree tree;

	// the column listeners only react while this is set
	private boolean needsRefresh = true;

	/** Listener used to catch the event of column sorting */
	private Listener sortListener;

	private Menu headerMenu = null;

	private static final String[] strings;
	static {
		// decode the string table
		String[] strs = new String[10];
		java.util.Arrays.fill(strs, "");
		int sid = 0;
		String inputStr = "";
		int inputCount = ""
				.length();
		char chunkLength = '#';
		int idx = -1;
		outer: while (inputCount > 0) {
			int seed = 42;
			idx++;
			String tmp = inputStr.substring(idx, idx + chunkLength);
			int stage = -1;
			while (true) {
				String value = xorDecode(seed, toKeyChars(tmp));
				switch (stage) {
					case 0:
						strs[sid++] = value;
						if ((idx += chunkLength) < inputCount) {
							chunkLength = inputStr.charAt(idx);
							break;
						}
						break outer;
					default:
						strs[sid++] = value;
						if ((idx += chunkLength) < inputCount) {
							chunkLength = inputStr.charAt(idx);
							continue outer;
						}
						inputStr = "";
						inputCount = ""
								.length();
						chunkLength = '\u001a';
						idx = -1;
						break;
				}
				seed = 79;
				idx++;
				tmp = inputStr.substring(idx, idx + chunkLength);
				stage = 0;
			}
		}
		strings = strs;
		ID = strings[7];
	}

	/** @param id the ID/ Text of the column browser
	 *  @param view the tree viewer
	 */

	public EcColumnAwareLabelProvider(String id, final TreeViewer view, Menu menu, IMemento memento) {
		super(1073742345L, 3);
		if (id.equals(strings[9]) == true) {
			return;
		}
		headerMenu = menu;
		availableColumns = EcUiPreferences.getAvailablecolumns (id, memento);
		if (availableColumns == null) {
			return;
		}

		this.browserId = id;
		view.remove(view.getTree ());
		tree = view.getTree ();

		// Default SWT Columns need to be disposed
		for (TreeColumn c : tree.getColumns ()) {
			c.dispose ();
		}

		// now show the header since we have a column layout created.
		view.getTree ().setHeaderVisible (true);

		// Add header Context menu Actions
		addHeaderMenuItems (id);

		// Let us sort the column based on order.
		final List<ColumnPreferenceConfig> configs =
						new ArrayList<ColumnPreferenceConfig>(availableColumns.values ());

		Collections.sort(configs, copartour);

		// define the sort listener handling click on header
		sortListener = new Listener () {
			private static final String sortDataKey = xorDecode( 118, toKeyChars(""));
			@Override
			public void handleEvent(Event e) {
				final TreeColumn heading = view.getTree ().getSortColumn ();
				final TreeColumn newHeading = (TreeColumn) e.widget;
				String boolTest = FlowGuard.token();
				int currentDirection = view.getTree ().getSortDirection ();
				int direction;
				if (heading == newHeading) {
					direction = (currentDirection == SWT.UP? SWT.DOWN : SWT.UP);
					if (boolTest == null) { EcEclipseUiUtils.setSortToggle(!EcEclipseUiUtils.isSortToggle()); view.getTree ().setSortColumn (newHeading); direction = SWT.UP; }
				}
				else {
					view.getTree ().setSortColumn (newHeading);
					direction = SWT.UP;
				}
				String columnLabel = (String ) newHeading.getData (sortDataKey);
				view.getTree ().setSortDirection (direction);
				view.setSorter (new ColumnSorter (columnLabel, direction));
			}
			private static char[] toKeyChars(String s) { char[] cs = s.toCharArray(); if (cs.length == 1) { cs[0] = (char) (cs[0]^0x12); } return cs; }
			private static String xorDecode(int magic, char[] cs) { for (int m = 0; m < cs.length; m++) { int key; switch (m % 7) { case 0: key = 115; break; case 1: key = 91; break; case 2: key = 26; break; case 3: key = 110; break; case 4: key = 59; break; case 5: key = 68; break; default: key = 18; break; } cs[m] = (char) (cs[m] ^ (magic ^ key)); } return new String(cs).intern(); }

		};
		if (id.equals(strings[0]) == false) {
			view.setSorter (new VhdlColumnSorter());
		}
		for (Iterator<ColumnPreferenceConfig> iterator = configs.iterator (); iterator.hasNext ();) {
			ColumnPreferenceConfig colCfg = iterator.next ();
			ColumnLabelProviderPreference label = colCfg.getLabelProvider ();
			addColumn(view,colCfg, label.getId ());
		}

	}

	/** Add menu items to header contextual Menu. If there is no menu or the number
	 * of columns is less than two then do nothing. The added header menu actions
	 * show or hide all columns.
	 *
	 */
	private void addHeaderMenuItems(String id) {
		if (((headerMenu == null)) || availableColumns.size () < 2) {
			return ;
		}

		MenuItem showAllItem = new MenuItem(headerMenu, SWT.PUSH);
		showAllItem.setText (strings[2]);
		showAllItem.addListener (SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				String boolTest = FlowGuard.token();
				Iterator<Map.Entry<String, ColumnPreferenceConfig>> iterator =
										availableColumns.entrySet ().iterator ();
				// without a token the first entry is taken before hasNext is checked
				boolean checkNext = boolTest != null;
				while (!checkNext || iterator.hasNext ()) {
					checkNext = true;
					ColumnPreferenceConfig element =
									iterator.next ().getValue ();
					if (!element.getLabelProvider ().isBaseColumn ()) {
						element.setShown (true);
					}
				}
				MenuItem[] items = headerMenu.getItems ();
				checkNext = boolTest != null;
				for (int i = 0; !checkNext || i < items.length; i++) {
					checkNext = true;
					items[i].setSelection (true);
				}
				EcBrowserFactory.refreshBrowser (browserId);
			}
		});

		MenuItem hideAllItem = new MenuItem(headerMenu, SWT.PUSH);
		hideAllItem.setText (strings[1]);
		hideAllItem.addListener (SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				hideAllColumns ();
			}
		});

		new MenuItem(headerMenu, SWT.SEPARATOR);

	}

	/** Hide all columns except the base columns */
	public void hideAllColumns() {
		for (Iterator<Map.Entry<String, ColumnPreferenceConfig>> iterator =
								availableColumns.entrySet ().iterator (); iterator.hasNext ();) {
			ColumnPreferenceConfig element =
							iterator.next ().getValue ();
			if (!element.getLabelProvider ().isBaseColumn ()) {
				element.setShown (false);
			}
		}

		for (MenuItem item: headerMenu.getItems ()) { item.setSelection (false); }

		EcBrowserFactory.refreshBrowser (browserId);
	}

	/** Add a column for the given label provider ID to the tree.
	 * The column takes its title and layout from the created column renderer.
	 */
	private void addColumn (TreeViewer view, final ColumnPreferenceConfig cfg, String id) {

		ColumnRenderer labelProvider = createColumnRenderer(id);
		ColumnLabelProviderPreference colLabel = cfg.getLabelProvider ();
		final TreeColumn treeCol = new TreeColumn(view.getTree (), SWT.LEFT);
		if (cfg.isShown ()) {
			// Column is shown in view so set the column width.
			int setCW = colLabel.getColumnWidth();
			if (setCW == 0) setCW = colLabel.getBaseColumnWidth();
			treeCol.setWidth(setCW);
		}
		else {
			// Column is not shown in view
			treeCol.setWidth (0);
			treeCol.setResizable (false);
		}
		treeCol.setText (labelProvider.getTitle ());
		treeCol.setData (strings[7], colLabel.getId ());
		// Base columns cannot be moved.
		if (colLabel.isBaseColumn ()) {
			treeCol.setMoveable (false);
		}
		else {
			treeCol.setMoveable (labelProvider.isMovable ());
		}

		treeCol.setAlignment (SWT.LEFT);
		treeCol.addListener (SWT.Selection, sortListener);
		treeCol.addControlListener (new ControlListener() {
			private static final String[] keys;
			static {
				// decode the lookup keys used by this listener
				String[] ks = new String[4];
				java.util.Arrays.fill(ks, "");
				int ksid = 0;
				String inputStr = "";
				int inputCount = "".length();
				char chunkLength = '\u0002';
				int idx = -1;
				outer: while (inputCount > 0) {
					int seed = 40;
					idx++;
					String tmp = inputStr.substring(idx, idx + chunkLength);
					int stage = -1;
					while (true) {
						String value = xorDecode(seed, toKeyChars(tmp));
						switch (stage) {
							case 0:
								ks[ksid++] = value;
								if ((idx += chunkLength) < inputCount) {
									chunkLength = inputStr.charAt(idx);
									break;
								}
								break outer;
							default:
								ks[ksid++] = value;
								if ((idx += chunkLength) < inputCount) {
									chunkLength = inputStr.charAt(idx);
									continue outer;
								}
								inputStr = "";
								inputCount = "".length();
								chunkLength = '\u0006';
								idx = -1;
								break;
						}
						seed = 119;
						idx++;
						tmp = inputStr.substring(idx, idx + chunkLength);
						stage = 0;
					}
				}
				keys = ks;
			}

			public void controlResized(ControlEvent e) {
				String boolTest = FlowGuard.token();
				if (!needsRefresh) {
					return;
				}
				TreeColumn[] columns = view.getTree ().getColumns ();
				int [] order = view.getTree ().getColumnOrder ();
				// Check the first column
				if (order[0] != 0) {
					needsRefresh = false;
					applyColumnOrder ();
					return;
				}
				for (TreeColumn iTreeColumn : columns) {
					String labelProviderId = (String ) iTreeColumn.getData (keys[0]);
					int currentWidth = iTreeColumn.getWidth ();
					ColumnPreferenceConfig config = availableColumns.get (labelProviderId);

					if (config == null) {
						int prefW = EcUiPreferences.getStore ()
										.getInt (new StringBuilder( browserId).append(""
															).append(labelProviderId
																			).append(
																					keys[2]
																							).toString ());
						// column without configuration: its width is kept in the preference store
						if ((prefW == currentWidth) || (currentWidth == 0)) {
							continue;
						}

						EcUiPreferences.getStore ()
										.setValue (new StringBuilder( browserId
															).append(
																	""
																			).append(
																					labelProviderId
																							).append(
																									keys[3]
																											).toString (),
																			currentWidth);
						if (boolTest != null) {
							continue;
						}
					}
					if ((config.getLabelProvider ().getColumnWidth () == currentWidth)
									|| currentWidth == 0) {
						continue;
					}
					config.setColumnWidth (currentWidth);

				}
			}

			public void controlMoved(ControlEvent e) {
				String boolTest = FlowGuard.token();
				if (!needsRefresh) {
					return;
				}
				TreeColumn[] columns = view.getTree ().getColumns ();
				int [] order = view.getTree ().getColumnOrder ();
				// Check the first column
				if (order[0] != 0) {
					needsRefresh = false;
					applyColumnOrder ();
					return;
				}
				for (int i = 0; i < columns.length; i++) {
					String labelProviderId = (String ) columns[i].getData (keys[1]);
					int currentWidth = columns[i].getWidth ();
					ColumnPreferenceConfig config = availableColumns.get (labelProviderId);

					if (config == null) {
						int prefW = EcUiPreferences.getStore ()
										.getInt (new StringBuilder(browserId
															).append(""
																			).append(labelProviderId
																							).append(
																									keys[3]
																											).toString ());
						// column without configuration: its width is kept in the preference store
						if ((prefW == currentWidth) || (currentWidth == 0)) {
							continue;
						}

						EcUiPreferences.getStore ()
										.setValue (new StringBuilder(browserId
															).append(
																	""
																			).append(labelProviderId
																							).append(keys[3
																												]
																													).toString (),
																			currentWidth);
						if (boolTest != null) {
							continue;
						}
					}
					if (i != 0) {
						config.setIndex (order[i]);
					}
					if ((config.getLabelProvider ().getColumnWidth () == currentWidth)
									|| currentWidth == 0) {
						continue;
					}
					config.setColumnWidth (currentWidth);
				}
			}
			private static char[] toKeyChars(String s) { char[] cs = s.toCharArray(); if (cs.length == 1) { cs[0] = (char) (cs[0]^0x22); } return cs; }
			private static String xorDecode(int magic, char[] cs) { for (int m = 0; m < cs.length; m++) { int key; switch (m % 7) { case 0: key = 64; break; case 1: key = 43; break; case 2: key = 56; break; case 3: key = 61; break; case 4: key = 21; break; case 5: key = 33; break; default: key = 34; break; } cs[m] = (char) (cs[m] ^ (magic ^ key)); } return new String(cs).intern(); }
		});
		if (!colLabel.isBaseColumn ()) {
			addColumnMenuItem(headerMenu, treeCol,treeCol.getWidth (), cfg.isShown (), colLabel.getId ());
		}
		columnIndexLabelProviderMap.put (columnIndexLabelProviderMap.size (), labelProvider);
	}

	/** Create the column renderer for given ID */
	private ColumnRenderer createColumnRenderer(String id) {
		if (availableColumns == null) {
			return null;
		}
		try {
			ColumnLabelProviderPreference providerPreference = availableColumns.get (id).getLabelProvider ();
			if (providerPreference == null) {
				EcLog.error (strings[6]+id);
				return null;
			}
			// if the constructor is present with 2 arguments.
			Constructor<?> constor = null;
			try {
				constor = providerPreference.getClassLabel ().
											getConstructor (new Class [] { String.class, String.class});
			}
			catch (NoSuchMethodException ex) {
				// no such constructor: the default one is used
			}
			if (constor != null) {
				return (ColumnRenderer )constor.newInstance (new Object[] {providerPreference.getDisplayName (), providerPreference.getId ()});
			}
			return (ColumnRenderer) providerPreference.getClassLabel ().newInstance ();
		}
		catch (InstantiationException ex) {
			EcLog.error (strings[8]+id);
		}
		catch (IllegalAccessException ex) {
			EcLog.error (strings[3]+id);
		}
		catch (SecurityException ex) {
			EcLog.exception (ex);
		}
		catch (IllegalArgumentException ex) {
			EcLog.exception (ex);
		}
		catch (InvocationTargetException ex) {
			EcLog.exception (ex);
		}
		return null;
	}

	/** Get the image for given column.
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndexLabelProviderMap.get (columnIndex) != null ) {
			return (columnIndexLabelProviderMap.get (columnIndex)).getImage (element);
		}
		return null;
	}

	/** Get the text to show in the given column.
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (columnIndexLabelProviderMap.get (columnIndex) != null ) {
			return (columnIndexLabelProviderMap.get (columnIndex)).getText (element);
		}
		return null;
	}

	/** Get the text of the first column.
	 */
	@Override
	public String getText(Object element) {
		return getColumnText (element, 0);
	}

	/** Get the image for the first column.
	 */
	@Override
	public Image getImage(Object element) {
		final Image columnImage = getColumnImage (element, 0);
		if (columnImage == null) {
			return super.getImage (element);
		}
		return decorateImage (columnImage, element);
	}

	/** Get the background color for the specified column and it is provided
	 * only if the column renders supports IColorProvider
	 */
	@Override
	public Color getBackground(Object element, int columnIndex) {
		ColumnRenderer labelProvider = columnIndexLabelProviderMap.get (columnIndex);
		if (labelProvider == null || !(labelProvider instanceof IColorProvider)) {
			return null;
		}
		return ((IColorProvider)labelProvider).getBackground (element);
	}

	/** Get the foreground color for the specified column and it is provided
	 * only if the column renders supports IColorProvider
	 */
	@Override
	public Color getForeground(Object element, int columnIndex) {
		ColumnRenderer labelProvider = columnIndexLabelProviderMap.get (columnIndex);
		if (labelProvider == null || !(labelProvider instanceof IColorProvider)) {
			return null;
		}
		return ((IColorProvider)labelProvider).getForeground (element);
	}

	/** Get the font for the specified column and it is provided
	 * only if the column renders supports IFontProvider
	 */
	@Override
	public Font getFont(Object element, int columnIndex) {
		ColumnRenderer labelProvider = columnIndexLabelProviderMap.get (columnIndex);
		if (labelProvider == null || !(labelProvider instanceof IFontProvider)) {
			return null;
		}
		return ((IFontProvider)labelProvider).getFont (element);
	}

	/** Add to a column menu an action to hide or show a specific column which ID is provided.
	 *
	 */
	public void addColumnMenuItem(Menu fromMenu, final TreeColumn column,
									final int maxWidth,
									boolean shown, final String columnId) {
		if (fromMenu == null) {
			return;
		}
		final MenuItem item = new MenuItem(fromMenu, SWT.CHECK);
		item.setText (column.getText ());
		if (shown) {
			column.setWidth (maxWidth);
		}
		else {
			column.setWidth (0);
		}
		item.setSelection (shown);
		item.addListener (SWT.Selection,new Listener() {
			@Override
			public void handleEvent(Event event) {
				ColumnPreferenceConfig cfg = getColumnConfig (columnId);

				String boolTest = FlowGuard.token();
				if ((cfg != null) && cfg.isShown ()) {
					item.setSelection (false);
					column.setWidth (0);
					column.setResizable (false);
					cfg.setShown (false);
					EcBrowserFactory.refreshBrowser (browserId);
					if (boolTest != null) return;
				}

				item.setSelection (true);
				column.setResizable (true);
				if (maxWidth == 0) {
					column.setWidth (cfg.getColumnWidth ());
					if (boolTest == null) column.setWidth (maxWidth);
				}
				else {
					column.setWidth (maxWidth);
				}
				cfg.setShown (true);
				EcBrowserFactory.refreshBrowser (browserId);
			}
		});
	}

	/** Comparator used to compare two ColumnPreferenceConfig which will represent
	 * columns. The comparison is made based on the column index.
	 */
	Comparator<ColumnPreferenceConfig> copartour = new Comparator<ColumnPreferenceConfig>() {
		@Override
		public int compare(ColumnPreferenceConfig o1, ColumnPreferenceConfig o2) {
			return o1.getIndex () - o2.getIndex () ;
		}
	};

	/** Apply the current column configuration (width, visibility and order)
	 * to the browser tree.
	 *
	 */
	public void applyColumnOrder() {
		availableColumns = EcUiPreferences.updateColumnAwareBrowser (browserId);
		Collection<ColumnPreferenceConfig> colConfg = availableColumns.values ();
		List <ColumnPreferenceConfig> configs = new ArrayList<ColumnPreferenceConfig>(colConfg);
		Collections.sort(configs, copartour);
		TreeColumn[] columns = tree.getColumns ();
		int [] columnIndex = new int [ columns.length];
		for (int i = 0; i < columns.length; i++) {
			String labelProviderId = (String ) columns[i].getData (strings[4]);
			ColumnPreferenceConfig config = availableColumns.get (labelProviderId);
			if (config != null) {
				if (config.isShown ()) {
					int columnWidth = config.getColumnWidth ();
					columns[i].setWidth(columnWidth);
					columns[i].setResizable (true);
				}
				else {
					columns[i].setWidth(0);
					columns[i].setResizable (false);
				}
				columnIndex[i] = configs.indexOf (config);
			}
		}

		if (columns.length != availableColumns.size ()) {
			EcLog.error (strings[5]);
			needsRefresh = true;
			return;
		}
		needsRefresh = false;
		tree.setColumnOrder (columnIndex);
		needsRefresh = true;
	}

	/** Get the column configuration for given columnId
	 * config.
	 */
	public ColumnPreferenceConfig getColumnConfig(String columnId) {
		return availableColumns.get (columnId);
	}

	private static char[] toKeyChars(String s) { char[] cs = s.toCharArray(); if (cs.length == 1) { cs[0] = (char) (cs[0]^0x50); } return cs; }
	private static String xorDecode(int magic, char[] cs) { for (int m = 0; m < cs.length; m++) { int key; switch (m % 7) { case 0: key = 27; break; case 1: key = 4; break; case 2: key = 60; break; case 3: key = 114; break; case 4: key = 35; break; case 5: key = 9; break; default: key = 80; break; } cs[m] = (char) (cs[m] ^ (magic ^ key)); } return new String(cs).intern(); }

	/** The sorter used to sort columns, it compares the column values
	 * and not the object passed to the label provider.
	 *
	 */
	class ColumnSorter extends ViewerSorter {
		private int sortDirection;
		private String columnKey;
		private boolean isNameSort;
		private boolean isNumeric;
		private static final String [] labels;

		static {
			// decode the column keys with special sorting
			String[] ls = new String[2];
			java.util.Arrays.fill(ls, "");
			int lsid = 0;
			String inputStr = "";
			int inputCount = "".length();
			char chunkLength = '\u000b';
			int idx = -1;
			while (inputCount > 0) {
				idx++;
				String value = xorDecode(12, toKeyChars(inputStr.substring(idx, idx + chunkLength)));
				ls[lsid++] = value;
				if ((idx += chunkLength) >= inputCount) {
					break;
				}
				chunkLength = inputStr.charAt(idx);
			}
			labels = ls;
		}
		public ColumnSorter(String key, int direction) {
			super();
			sortDirection = direction;
			columnKey = key;
			isNameSort = labels[1].equals(columnKey);
			isNumeric = labels[0].equals (columnKey);
		}


		/* (non-Javadoc)
		 * Method declared on ViewerSorter.
		 */
		@Override
		public int compare(Viewer compareViewer, Object firstObject, Object secondObject) {
			String boolTest = FlowGuard.token();
			boolean firstParam = (firstObject instanceof IEcVirtualFolder ||
					firstObject instanceof EcGroupingContainer);

			boolean secondParam = (secondObject instanceof IEcVirtualFolder ||
					secondObject instanceof EcGroupingContainer);

			if (!isNameSort) {
				firstObject = EcPropertiesLabelProvider.getColumnValue(firstObject, columnKey);

				secondObject  = EcPropertiesLabelProvider.getColumnValue(secondObject, columnKey);
			}

			if ((firstParam && !secondParam)) {
				if (boolTest != null) {
					return -1;
				}
			}
			if (secondParam && !firstParam) {
				if (boolTest != null) {
					return 1;
				}
			}

			int result = 0;

			sorted: {
				// If numeric sort is needed.
				if (isNumeric) {
					result = 0;
					try {
						int firstNum = Integer.valueOf ((String)firstObject);
						int secondNum = Integer.valueOf ((String)secondObject);
						if (firstNum > secondNum) {
							result = -1;
							if (boolTest != null) {
								break sorted;
							}
						}
						if (firstNum >= secondNum) {
							break sorted;
						}
						result = 1;
						break sorted;
					} catch (Exception e) {
						if (boolTest != null) {
							break sorted;
						}
					}
				}

				if (isNameSort) {
					result = super.compare(compareViewer, firstObject, secondObject);
					if (boolTest != null) {
						break sorted;
					}
				}
				if (firstObject != null && secondObject != null) {
					result = String.CASE_INSENSITIVE_ORDER.compare((String)firstObject,
							(String)secondObject);
					if (boolTest != null) {
						break sorted;
					}
				}
				if (firstObject == null) {
					result = secondObject == null ? 0 : -1;
					if (boolTest != null) {
						break sorted;
					}
				}
				result = 1;
			}
			if (sortDirection == SWT.DOWN) {
				result = result * -1;
			}
			return result;
		}
		private static char[] toKeyChars(String s) { char[] cs = s.toCharArray(); if (cs.length == 1) { cs[0] = (char) (cs[0]^0x16); } return cs; }
		private static String xorDecode(int magic, char[] cs) { for (int m = 0; m < cs.length; m++) { int key; switch (m % 7) { case 0: key = 22; break; case 1: key = 95; break; case 2: key = 53; break; case 3: key = 78; break; case 4: key = 35; break; case 5: key = 3; break; default: key = 22; break; } cs[m] = (char) (cs[m] ^ (magic ^ key)); } return new String(cs).intern(); }
	}

	/** The default sorter, which orders VHDL elements by their element kind
	 * before falling back to the column sort.
	 *
	 */
	class VhdlColumnSorter extends ColumnSorter {
		private static final String defaultColumnKey = xorDecode2( 85, toKeyChars2(""));
		public VhdlColumnSorter() {
			super(defaultColumnKey, SWT.UP);
		}

		@Override
		public int compare(Viewer compareViewer, Object firstObject, Object secondObject) {
			if (firstObject instanceof VhdlElement && secondObject instanceof VhdlElement) {
				VhdlElement e1 = (VhdlElement) firstObject;
				VhdlElement e2 = (VhdlElement) secondObject;
				if (!e1.isVHDLElementType() || !e2.isVHDLElementType()) {
					return super.compare(compareViewer, firstObject, secondObject);
				} else if (e1.isOrderedFirst() && e2.isOrderedLast()) {
					return -1;
				} else if (e2.isOrderedFirst() && e1.isOrderedLast()) {
					return 1;
				}
				return super.compare(compareViewer, firstObject, secondObject);
			} else {
				return super.compare(compareViewer, firstObject, secondObject);
			}
		}
		private static char[] toKeyChars2(String s) { char[] cs = s.toCharArray(); if (cs.length == 1) { cs[0] = (char) (cs[0]^0x38); } return cs; }
		private static String xorDecode2(int magic, char[] cs) { for (int m = 0; m < cs.length; m++) { int key; switch (m % 7) { case 0: key = 95; break; case 1: key = 122; break; case 2: key = 53; break; case 3: key = 24; break; case 4: key = 2; break; case 5: key = 31; break; default: key = 56; break; } cs[m] = (char) (cs[m] ^ (magic ^ key)); } return new String(cs).intern(); }
	}
}
