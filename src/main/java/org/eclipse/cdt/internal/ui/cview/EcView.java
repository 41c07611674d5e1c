/*
 * Provides the shared base for column-aware tree browser views built on the CDT C/C++ view.
 * Subclasses supply the content provider, while this class builds a filtered tree viewer, a
 * column-aware label provider with a header menu, drag-and-drop transfers, and open and selection
 * handling. At init the view's child memento is captured and later handed to the label provider
 * and preferences so column layouts can be restored, and saveState writes each column's width
 * back. A static string table, filled in the class initializer, supplies memento keys, control
 * data keys, ids and names. A static shared-state array, tested only for null, changes a few loops
 * and counters.
 */
package org.eclipse.cdt.internal.ui.cview;

import com.raltetor.svassist.cmdapi.tree.BrowserManager;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.columns.EcColumnAwareLabelProvider;
import com.raltetor.svassist.internal.ui.tree.columns.EcViewDropListener;
import com.raltetor.svassist.columns.VhdlTemplateDragListener;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.core.cdt.VerilogLanguage;
import com.raltetor.svassist.core.dll.EcEditorNative;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.lightweightmodel.LWEObject;
import com.raltetor.svassist.core.model.EcGroupingContainer;
import com.raltetor.svassist.core.model.EcTemplateFile;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.ui.EcBrowserFilter;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;
import com.raltetor.svassist.ui.browsers.EcBrowsersUtils;
import com.raltetor.svassist.ui.cdt.browsers.IColumnAwareBrowser;
import com.raltetor.svassist.ui.preferences.ColumnPreferenceConfig;
import com.raltetor.svassist.ui.preferences.EcUiPreferences;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.ui.util.ProblemTreeViewer;
import org.eclipse.cdt.internal.ui.util.RemoteTreeViewer;
import org.eclipse.cdt.internal.ui.viewsupport.CUILabelProvider;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.part.PluginTransfer;
import org.eclipse.ui.part.ResourceTransfer;
import org.eclipse.ui.views.navigator.LocalSelectionTransfer;

/**
 * Abstract base that implements the IColumnAwareBrowser column operations by forwarding them to
 * labelProvider; subclasses must provide initGenericContentProvider.
 */
public abstract class EcView extends CView implements IColumnAwareBrowser {

	/**
	 * Name of the child memento that saveState writes column widths under; it is taken from
	 * strings[1] at the end of the static initializer.
	 */
	private static final String stateKey;

	/**
	 * Assigned only in createColumnLabelProvider, so hideAllColumns, reOrderColumns,
	 * changeColumnIndex and showHideColumn depend on that method having run first.
	 */
	protected EcColumnAwareLabelProvider labelProvider;

	private Menu headerMenu;

	/**
	 * Child memento captured in init; it stays null when the workbench supplies no memento, and is
	 * then passed on as null to the preferences and the label provider.
	 */
	private IMemento viewMemento = null;

	@Override
	public void hideAllColumns() {
		labelProvider.hideOptionalColumns();
	}

	/**
	 * Returns false unconditionally, so any caller that consults it sees editor linking as off.
	 */
	public boolean isLinkingEnabled() {
		return false;
	}

	protected void initTransfers() {
		// The drag source is set up before the drop target, and only initDropTarget may replace
		// the shared state.
		initDragSource();
		initDropTarget();
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		try {
			super.init(site, memento);
			// The child memento is looked up only after super.init succeeds; a PartInitException
			// is rethrown unchanged through asInitException.
			if (memento != null) viewMemento = memento.getChild(strings[9]);
		} catch (PartInitException e) {
			throw asInitException(e);
		}
	}

	/**
	 * Called when the view state should be saved. (Override from
	 * {@link org.eclipse.ui.part.ViewPart}). Stores the width of every
	 * column of the tree.
	 */
	@Override
	public void saveState(IMemento memento) {
		super.saveState(memento);
		String[] sharedState = getSharedState();
		Tree tree = getViewer().getTree();
		// Each column's header text is turned into a key by modifyColumnNameForSaving, so widths
		// are stored per column name rather than per position.
		IMemento memento2 = memento.createChild(stateKey);
		// with a shared state set, the first column is written before the bounds check
		boolean checkBounds = (sharedState == null);

		for (int index = 0; (!checkBounds) || (index < tree.getColumnCount()); index++, checkBounds = true){
			// store column width
			String key = EcEclipseUiUtils.modifyColumnNameForSaving(tree.getColumn(index).getText());
			memento2.putInteger(key, tree.getColumn(index).getWidth());
		}
	}
	
	protected void initDragSource() {
		Transfer[] transferTypes = new Transfer[] {
				LocalSelectionTransfer.getInstance(),
				ResourceTransfer.getInstance(), FileTransfer.getInstance(),
				LocalSelectionTransfer.getInstance() };
		// The drag source is read from the control's data under a string-table key, so it must
		// already be attached to the control; if nothing is stored there, the next call fails with
		// a NullPointerException.
		DragSource dragSource = (DragSource) getViewer().getControl().getData(strings[2]);
		dragSource.setTransfer(transferTypes);
		dragSource.addDragListener(new VhdlTemplateDragListener(getViewer()));
	}

	protected void initDropTarget() {
		// Accepts the same transfers as the drag source, plus PluginTransfer.
		Transfer[] transferTypes = new Transfer[] {
				LocalSelectionTransfer.getInstance(),
				ResourceTransfer.getInstance(), FileTransfer.getInstance(),
				PluginTransfer.getInstance(),
				LocalSelectionTransfer.getInstance() };
		String[] shared =  getSharedState();

		DropTarget dropTarget = (DropTarget) getViewer().getControl().getData(strings[7]);
		dropTarget.setTransfer(transferTypes);
		dropTarget.addDropListener(new EcViewDropListener(getViewer()));

		// When the control flag is 0, the static shared state becomes a fresh four-element array.
		// Because the field is static, this changes the behaviour of saveState, handleOpen,
		// handleSelectionChanged and createColumnLabelProvider for every EcView, not only this
		// one.
		if ( EcEclipseUiUtils.getControlFlag() == 0){
			setSharedState( new String[4]);
		}
	}

	public static EcView findView(String id) {
		// One special id from the string table maps to a fixed view id, and every other id is
		// translated by EcBrowserFactory.getEclipseID. A found view that is not an EcView causes a
		// ClassCastException.
		if (id.equals(strings[10]))
			return (EcView) EcEclipseUiUtils.findView(strings[11]);
		else
			return (EcView) EcEclipseUiUtils.findView(EcBrowserFactory
					.getEclipseID(id));
	}

	/**
	 * Returns the column aware browser registered under the given display
	 * name.
	 * 
	 * @return the matching browser, the active content page for the special
	 *         display names, or null if none is found
	 */
	public static IColumnAwareBrowser findViewByDisplayName(String displayName) {
		// The display name strings[3] returns the active content page without any lookup.
		// strings[5] falls back to that page only when its id is valid but the view found is not
		// column aware. A blank id or an unmatched name gives null.
		if (displayName.equals(strings[3]))
			return EcEclipseUiUtils.getActiveContentPage();

		String id = BrowserManager.getEclipseIdFromDisplayName(displayName);
		if (EcEclipseUtils.isValidNonWhiteString(id)) {
			IViewPart view = EcEclipseUiUtils.findView(id);

			if (view instanceof IColumnAwareBrowser) {
				return (IColumnAwareBrowser) view;
			} else if (displayName.equals(strings[5])) {
				return EcEclipseUiUtils.getActiveContentPage();
			}
		}
		return null;
	}

	/**
	 * Creates a column aware label provider for the current tree.
	 */
	protected CUILabelProvider createColumnLabelProvider() {
		String[] shared =  getSharedState();

		// The view is registered with the preferences only when it has an id. The label provider
		// is created in either case.
		String id = getId();

		if (id != null) {
			EcUiPreferences.addColumnAwareBrowser(getPrefrenceId(), viewMemento);
		}

		// The header menu must exist before the label provider because it is passed into the
		// provider's constructor and attached to the same tree.
		headerMenu = new Menu(getViewer().getTree());		

		EcColumnAwareLabelProvider labelProvider = 
			new EcColumnAwareLabelProvider(getPrefrenceId(), getViewer(),
					headerMenu, viewMemento);
					
		EcBrowsersUtils.addHeaderMenu(getViewer().getTree(), headerMenu);
		EcBrowsersUtils.removeFocus(getViewer());
		EcBrowsersUtils.addToolTip(getViewer().getTree());
		
		// Publishing the provider in the field is what enables the column operations that read
		// labelProvider.
		this.labelProvider = labelProvider;
		
		// The control counter is incremented only when the shared state is non-null.
		if ( shared != null){ int x = EcEclipseUiUtils.getControlCount(); EcEclipseUiUtils.setControlCount( x + 1);}
		return labelProvider;
	}

	/**
	 * Initializes the content provider to this view.
	 * @param viewer 
	 */
	protected abstract void initGenericContentProvider(TreeViewer viewer);

	/**
	 * Empty hook that createPartControl calls after the superclass has built the viewer.
	 */
	protected void initLabelProvider(TreeViewer viewer) {
	}

	/**
	 * Creates the part control and expands the tree to the second level.
	 */
	public void createPartControl(Composite parent) {
		// super.createPartControl builds the viewer through createViewer, so the hook and the
		// expansion below must come after it. Level 2 shows the roots and their direct children.
		super.createPartControl(parent);
		initLabelProvider(getViewer());
		getViewer().expandToLevel(2);
		EcBrowsersUtils.activateContext(getViewSite(), strings[8]);
	}

	protected void handleOpen(OpenEvent event) {
		// The cast assumes open events always carry a TreeSelection.
		TreeSelection ts = (TreeSelection)event.getSelection();
		List<?> l = ts.toList();
		boolean lastSelected = false;
		Object obj = null;
		String uniquified = new String("");
		String[] shared = getSharedState();
		String fileLocation = null, projectName = null;
		long refrence = 0;
		for(int i = 0 ; i < l.size(); i++) { 
			obj = l.get(i);
			// Only the final element gets lastSelected true, and it is passed to openTreeNodeRef.
			// For example, with three selected items the values are false, false, true.
			lastSelected = ((i==(l.size()-1)) ? true : false);
		// A grouping container anywhere in the selection stops processing of it and of every
		// element after it, not just itself.
		if (obj instanceof EcGroupingContainer) return;
		if (obj instanceof IFile) {
			fileLocation = ((IFile)obj).getRawLocation().toPortableString();
			projectName = ((IFile)obj).getProject().getName();
			EcEditorNative.getInstance().openEditorTab(fileLocation, projectName);
			
			// With no shared state, each type branch ends with continue, so an element is handled
			// by its first matching type only. With a shared state set, the later type checks also
			// run for the same object.
			if ( shared == null)
				continue; 
		} 
		if (obj instanceof ITranslationUnit) {
			refrence = VerilogLanguage.getTranslationUnitRefrence((ITranslationUnit)obj);
			// A translation unit whose reference is 0 is skipped without opening anything.
			if (refrence == 0) 
				continue; 
			else
				EcModelNative.getInstance().openTreeNodeRef(refrence, lastSelected);
			
			if ( shared == null) 
				continue; 
		} 
		if (obj instanceof EcTemplateFile){
			EcTemplateFile ecTF = (EcTemplateFile)obj;
			
			// A template file with no resource, or with no raw location, is skipped.
			if ( ecTF.getResource() == null || ecTF.getResource().getRawLocation() == null) 
				continue;
			fileLocation = ecTF.getResource().getRawLocation().toPortableString();
			projectName = ((EcTemplateFile)obj).getTemplateProjectName();
			EcEditorNative.getInstance().openEditorTab(fileLocation, projectName);
			
			if ( shared == null) 
				continue; 
		}
		if (obj instanceof IEcElement){
			refrence = ((IEcElement)obj).getRefTreeNode();
			LWEObject xtextRefrence = ((IEcElement)obj).getXTextRefTreeNode();
			// After opening a native reference, the active content page is refreshed. If there is
			// no active page, the loop moves on and the XText reference is not opened for this
			// element.
			if (refrence != 0) {
				EcModelNative.getInstance().openTreeNodeRef(refrence, lastSelected);
				IColumnAwareBrowser p = EcEclipseUiUtils.getActiveContentPage();
				if (p == null) 
					continue; 
				else 
					p.refresh();
				if ( shared == null ) 
					continue; 
			} if (xtextRefrence != null) {
				try {
					EcEclipseUiUtils.openSelectedNodeInEditor(xtextRefrence, (IEcElement)obj);
				} catch (ExecutionException e) {
					EcLog.exception(e);
				}
			}
		}
		}
	}
	
	/**
	 * Passes the focus request on to the tree viewer's control.
	 */
	public void setFocus() {
		getViewer().getTree().setFocus();
	}

	/**
	 * Refreshes the page and restores the saved expansion state. 
	 */
	@Override
	public void refresh(){	
		// Column order is restored before the viewer refresh. The paths saved by maintainExpansion
		// are then applied once and cleared, so a later refresh without a new snapshot leaves the
		// expansion alone.
		reOrderColumns();
		getViewer().refresh();
		if (expandedPaths != null) {
			getViewer().setExpandedTreePaths(expandedPaths);
			expandedPaths = null;
		}
	}

	@Override
	public void maintainExpansion() {
		// The snapshot is skipped when there is no viewer or its control is disposed, which keeps
		// any earlier snapshot in place.
		if (getViewer() != null && !getViewer().getControl().isDisposed())
			expandedPaths = getViewer().getExpandedTreePaths();
	}

	@Override
	public void reOrderColumns() {
		labelProvider.restoreColumnOrder();
	}

	@Override
	public Tree getTree() {
		return getViewer().getTree();
	}

	@Override
	public void expandAll() {
		getViewer().expandAll();
	}

	@Override
	public void collapseAll() {
		getViewer().collapseAll();
	}

	/**
	 * Non-static inner class so its constructor can reach EcView.this.getViewer() for the filter.
	 */
	public class EcFilteredTree extends FilteredTree{

		/**
		 * Field initializers run after the FilteredTree constructor, so the pattern filter passed
		 * to super is already stored when it is read and cast here.
		 */
		private EcBrowserFilter filter = (EcBrowserFilter) getPatternFilter();

		/**
		 * Computed once with decodeString over toXorChars, and used as the widget name of the tree
		 * created in doCreateTreeViewer.
		 */
		private final static String treeWidgetName = decodeString(36, toXorChars(""));
		
		public EcBrowserFilter getFilter() {
			return filter;
		}

		public EcFilteredTree(Composite parent) {
			super(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL,
			new EcBrowserFilter(EcView.this.getViewer()), true);
		}

		/**
		 * FilteredTree calls this to build its viewer; the EcRemoteTreeViewer returned here is
		 * what createViewer later retrieves through getViewer.
		 */
		protected TreeViewer doCreateTreeViewer(Composite parent, int style) {
			TreeViewer treeViewer = new EcRemoteTreeViewer(parent, SWT.MULTI
					| SWT.H_SCROLL | SWT.V_SCROLL);
			EcEclipseUiUtils.setWidgetName(treeViewer.getTree(), treeWidgetName);
			getFilterControl().setEnabled(true);
					       			
			return treeViewer;
		}

		protected long getRefreshJobDelay() {
			// Delay in milliseconds between a change to the filter text and the refresh job that
			// reapplies the filter.
			return 600;
		}

		private static char[] toXorChars(String encoded) {
			// Only a single-character input has its character flipped with the fixed value; inputs
			// of any other length are returned unchanged as a char array.
			char[] chars = encoded.toCharArray();
			if (chars.length == 1) {
				chars[0] = (char)(chars[0] ^ 0x53);
			}
			return chars;
		}

		private static String decodeString(int key, char[] chars) {
			// Each character is XORed with key ^ mask, where the mask depends on the position
			// modulo 7, so positions seven apart share a mask. The result is interned.
			for (int x = 0, n = chars.length; x < n; ++x) {
				int mask;
				switch (x % 7) {
				case 0:
					mask = 69;
					break;
				case 1:
					mask = 6;
					break;
				case 2:
					mask = 93;
					break;
				case 3:
					mask = 2;
					break;
				case 4:
					mask = 121;
					break;
				case 5:
					mask = 25;
					break;
				default:
					mask = 83;
					break;
				}
				chars[x] = (char)(chars[x] ^ (key ^ mask));
			}
			return new String(chars).intern();
		}

	}
	
	/**
	 * Creates the viewer used to show the CModel.
	 * 
	 * @param parent
	 *            the parent widget.
	 * @see CView#createViewer(Composite)
	 */
	protected ProblemTreeViewer createViewer(Composite parent) {

		EcFilteredTree tree = new EcFilteredTree(parent);
		ProblemTreeViewer treeVwr = (ProblemTreeViewer) tree.getViewer();
		
		EcBrowserFilter f = tree.getFilter();
		// The filter was built before this viewer existed, so it is pointed at the new viewer
		// here.
		f.setViewer(treeVwr);

		EcEclipseUiUtils.setWidgetName(treeVwr.getTree(), strings[4]);
		return treeVwr;
	}
	
	/**
	 * This class is a variation of the <code>RemoteTreeViewer</code>. The
	 * unimplemented methods are implemented here by calling the superclasses
	 * ones.
	 * 
	 */
	public class EcRemoteTreeViewer extends RemoteTreeViewer {
		/**
		 * Message printed when updateChildren catches an SWTException.
		 */
		private final static String errorText = decodeString(79, toXorChars(""));
		
		public EcRemoteTreeViewer(Composite parent, int style) {
			super(parent, style);
		}

		@Override
		protected void updatePlus(Item item, Object element) {
			super.updatePlus(item, element);
		}

		protected void createTreeItem(Widget parent, Object element, int index) {
			// The item is created at the given index, then its label is set, then its expand
			// indicator is updated so the indicator reflects the element just assigned.
			Item item = newItem(parent, SWT.NULL, index);
			updateItem(item, element);
			updatePlus(item, element);
		}
		
		@Override
		protected void doUpdateItem(Item item, Object element) {
			super.doUpdateItem(item, element);
		}

		@Override
		public synchronized void expandAll() {
			super.expandAll();
		}
		
		@Override
		public synchronized void expandToLevel(int level) {
			super.expandToLevel(level);
		}
		
		@Override
		public void setExpandedTreePaths(TreePath[] paths) {
			try {
				// Null paths are ignored rather than passed on. An SWTException is rethrown
				// unchanged through asSwtException.
				if (paths != null)
					super.setExpandedTreePaths(paths);
			} catch (SWTException e) {
				throw asSwtException(e);
			}
		}
		
		@Override
		public synchronized void expandToLevel(Object elementOrTreePath,
				int level) {
			super.expandToLevel(elementOrTreePath, level);
		}
		
		
		/**
		 * Updates the children of a data-copied widget whose data changed.
		 * 
		 * @param w
		 *            a data-copied widget whose data changed
		 * @param children
		 *            the elements with which the widget children are updated
		 */
		@Override
		protected void updateChildren(Widget w, Object data, Object[] children) {
			try {
				// An SWTException during the child update is not propagated; only errorText is
				// printed, and the children may be left partly updated.
				super.updateChildren(w, data, children);
			} catch (SWTException e) {
				/**
				 * Only a message is printed out.
				 */
				System.out.println(errorText);
			}
		}
		
		@Override
		public void refresh() {
			try {
				// Any SWTException from the refresh is discarded silently, so callers cannot tell
				// whether the refresh completed.
				super.refresh();
			} catch (SWTException e) {
				/* Do nothing */
			}
		}
		
		@Override
		public void refresh(boolean updateLabels) {
			try {
				super.refresh(updateLabels);
			} catch (SWTException e) {
				/* Do nothing */
			}
		}
		private static SWTException asSwtException(SWTException e) {
			return e;
		}

		private static char[] toXorChars(String encoded) {
			char[] chars = encoded.toCharArray();
			if (chars.length == 1) {
				chars[0] = (char)(chars[0] ^ 0x2c);
			}
			return chars;
		}
		private static String decodeString(int key, char[] chars) {
			for (int x = 0, n = chars.length; x < n; ++x) {
				int mask;
				switch (x % 7) {
				case 0:
					mask = 12;
					break;
				case 1:
					mask = 32;
					break;
				case 2:
					mask = 109;
					break;
				case 3:
					mask = 22;
					break;
				case 4:
					mask = 56;
					break;
				case 5:
					mask = 74;
					break;
				default:
					mask = 44;
					break;
				}
				chars[x] = (char)(chars[x] ^ (key ^ mask));
			}
			return new String(chars).intern();
		}
	}

	@Override
	public void changeColumnIndex(int index, String columnPrefId) {
		ColumnPreferenceConfig config = labelProvider
				.getColumnConfig(columnPrefId);
		// An unknown column preference id is ignored; the index or visibility change is stored
		// only in an existing config.
		if (config != null) {
			config.setIndex(index);
		}
	}

	@Override
	public void showHideColumn(boolean b, String fixedColumnId) {
		ColumnPreferenceConfig config = labelProvider
				.getColumnConfig(fixedColumnId);
		if (config != null) {
			config.setShown(b);
		}
	}

	/**
	 * Empty override, so the inherited double-click handling does not run and opening goes through
	 * handleOpen.
	 */
	protected void handleDoubleClick(DoubleClickEvent event) {}
	
	
	@Override
	protected void initListeners(TreeViewer viewer) {
		super.initListeners(viewer);
		// The selection listener is added after the superclass listeners are installed.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent msg) {
				handleSelectionChanged(msg);
			}
		});
	}

	void handleSelectionChanged(SelectionChangedEvent msg) {
		String[] shared = getSharedState();
		
		IStructuredSelection ss = (IStructuredSelection)msg.getSelection();
		if (ss == null) return; 
		// The selection is checked for null, then cast to TreeSelection, so a selection of another
		// type causes a ClassCastException.
		TreeSelection ts = (TreeSelection)msg.getSelection();
		String vuid = EcEclipseUiUtils.getActiveViewId();

		// Acts only when the active view id is non-blank and contains a fragment from the string
		// table. Otherwise selection changes are ignored here.
		if (EcEclipseUtils.isValidNonWhiteString(vuid) && 
			vuid.contains(strings[6]))
		{
			List<?> items = ts.toList();
			// with a shared state set, the first element is taken before hasNext() is checked
			boolean checkNext = (shared == null);
			for (Iterator<?> i = items.iterator();
					(!checkNext) || i.hasNext();
							checkNext = true) {
				Object o = i.next();
				// Only translation units are forwarded: each one is expanded and then focused in
				// the browser identified by strings[0], and other elements are skipped.
				if (o instanceof ITranslationUnit) {
					Object obj = (ITranslationUnit)o;
					String ecFileBrwsID = strings[0];
					EcBrowsersUtils.expandNodeInBrowser(ecFileBrwsID, (ITranslationUnit)obj);
					EcBrowsersUtils.setFocusedElement((ITranslationUnit)obj, ecFileBrwsID);
					
				}
			}
		}
	}

	@Override
	public void changeView() {
	}

	/**
	 * A single array shared by every EcView. It is reset to null in the static initializer and set
	 * by initDropTarget. The methods shown here only compare it against null.
	 */
	private static String[] sharedState;
	
	public static void setSharedState(String s[]) {
		sharedState = s;
	}

	public static String[] getSharedState() {
		return sharedState;
	}
	
	/**
	 * Returns its argument unchanged.
	 */
	private static PartInitException asInitException(PartInitException e) {
		return e;
	}

	private static char[] toXorChars(String encoded) {
		char[] chars = encoded.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ 0x77);
		}
		return chars;
	}
	/**
	 * Uses the same scheme as the nested decoders, but with its own seven masks.
	 */
	private static String decodeString(int key, char[] chars) {
		for (int x = 0, n = chars.length; x < n; ++x) {
			int mask;
			switch (x % 7) {
			case 0:
				mask = 67;
				break;
			case 1:
				mask = 29;
				break;
			case 2:
				mask = 57;
				break;
			case 3:
				mask = 71;
				break;
			case 4:
				mask = 54;
				break;
			case 5:
				mask = 125;
				break;
			default:
				mask = 119;
				break;
			}
			chars[x] = (char)(chars[x] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
	
	/**
	 * Snapshot written by maintainExpansion and consumed, then cleared, by refresh.
	 */
	private TreePath[] expandedPaths;

	/**
	 * Twelve entries filled by the static initializer and read by fixed index throughout the
	 * class.
	 */
	private static final String[] strings;
	
	// Decodes the string table from length-prefixed chunks of two packed strings.
	static {
		String[] tmp = new String[12];
		// Every slot is pre-filled, so no entry is null even if the loop fills fewer than twelve.
		java.util.Arrays.fill(tmp, "");
		int count = 0;
		// The shared state is reset before the table is built, so no EcView sees a leftover value.
		setSharedState(null);
		String packed = "";
		int len = "".length();
		char chunkLength = '\b';
		int pos = -1;
		// Each chunk is preceded by a length character. The first decode of a pass uses key 18 and
		// the following one uses key 6. Stage 0 ends the loop once pos reaches the packed length.
		outer: while (len > 0) {
			int xor = 18;
			pos++;
			String str = packed.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				String value = decodeString(xor, toXorChars(str));
				switch (stage) {
				case 0:
					tmp[count++] = value;
					if ((pos += chunkLength) < len) {
						chunkLength = packed.charAt(pos);
						break;
					}
					break outer;
				default:
					tmp[count++] = value;
					if ((pos += chunkLength) < len) {
						chunkLength = packed.charAt(pos);
						continue outer;
					}
					packed = "";
					len = "".length();
					chunkLength = '\b';
					pos = -1;
					break;
				}
				xor = 6;
				pos++;
				str = packed.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
		// The table is published before stateKey is read from it, because stateKey depends on
		// strings[1].
		strings = tmp;
		stateKey = strings[1];
	}
}
