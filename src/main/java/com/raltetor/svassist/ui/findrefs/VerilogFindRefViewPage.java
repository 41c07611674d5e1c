/*
 * Shows find-references search results for Verilog in the Eclipse search view as a sorted tree
 * inside a PageBook, which switches between a one-row busy table and the tree container.
 * createControl builds both pages, wires the content, label and sorter providers and the toolbar
 * actions, and registers a global query listener whose start and finish events drive setBusy.
 * Opening a tree node goes through handleOpen, which opens the node's file at its line. The static
 * currentSearchText is shared by every instance and changes the label wording, busy handling and a
 * page counter. createControl must run before setInput, getLabel or setFocus, and setViewPart
 * before setInput.
 */
package com.raltetor.svassist.ui.findrefs;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.editors.VerilogSearchNode;

import java.lang.reflect.Field;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.search.ui.IQueryListener;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultPage;
import org.eclipse.search.ui.ISearchResultViewPart;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.OpenAndLinkWithEditorHelper;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBook;

/** Page for Find References Search View */
public class VerilogFindRefViewPage extends Page implements ISearchResultPage {
    /**
     * Filled only by the static initializer; the indices are used as toolbar group ids (0, 5, 6,
     * 8), pieces of the label (1 to 4) and the busy row text (7).
     */
    private static final String[] STRINGS;
    private Table busyTable;
    private TreeViewer treeViewer;
    private Composite treeContainer;
    private ISearchResult searchResult;
    /**
     * Last requested busy state; setBusy compares against it, so a repeat of the same state
     * schedules no UI work.
     */
    private boolean isBusy;
    private PageBook pageBook;
    /**
     * Static, so one value is shared by all pages; whether it is null changes the single-match
     * label, whether the busy table stays visible and whether createControl increments the
     * counter.
     */
    private static String currentSearchText = null;
    private VerilogFindRefsContentProvider contentProvider;
    private IQueryListener queryListener;
    private ISearchResultViewPart viewPart;
    // page id
    private String pageId;
    private LabelProvider labelProvider;
    private VerilogSearchViewSorter sorter;
    
    {
        // Instance initializers run before any constructor body, so the sorter and the four
        // actions exist before createControl wires them in.
        sorter = new VerilogSearchViewSorter();
    }

	/** ShowNext action */
    private VerilogReferenceSearchViewPageActions.ShowNext showNextAction;
    {
        // Each action is given this page so that it can act on its viewer.
        showNextAction = new VerilogReferenceSearchViewPageActions.ShowNext(this);
    }

    /** ShowPrevious action */
    private VerilogReferenceSearchViewPageActions.ShowPrevious showPreviousAction;
    {
        showPreviousAction = new VerilogReferenceSearchViewPageActions.ShowPrevious(this);
    }

    /** ExpandAll action */
    private VerilogReferenceSearchViewPageActions.ExpandAll expandAllAction;
    {
        expandAllAction = new VerilogReferenceSearchViewPageActions.ExpandAll(this);
    }

    /** CollapseAll action */
    private VerilogReferenceSearchViewPageActions.CollapseAll collapseAllAction;
    {
        collapseAllAction = new VerilogReferenceSearchViewPageActions.CollapseAll(this);
    }

	/**
	 * Called once from createControl after the tree viewer exists; appendToGroup needs each group
	 * id taken from STRINGS to already exist in the manager.
	 */
	protected void contributeToolBar(final IToolBarManager tbm) {
        // add ShowNext and ShowPrevious actions to the toolbar
        tbm.appendToGroup(VerilogFindRefViewPage.STRINGS[5], showNextAction);
        tbm.appendToGroup(VerilogFindRefViewPage.STRINGS[6], showPreviousAction);

        // register the actions as global Next/Previous handlers
        IActionBars actionBars = getSite().getActionBars();
        // With no action bars the Next and Previous actions are reachable only through the
        // toolbar.
        if (actionBars != null) {
            actionBars.setGlobalActionHandler(ActionFactory.NEXT.getId(),
                    showNextAction);
            actionBars.setGlobalActionHandler(ActionFactory.PREVIOUS.getId(),
                    showPreviousAction);
        }

        // add ExpandAll and CollapseAll actions to the toolbar
        tbm.appendToGroup(VerilogFindRefViewPage.STRINGS[0], expandAllAction);
        tbm.appendToGroup(VerilogFindRefViewPage.STRINGS[8], collapseAllAction);
    }

	/** {@inheritDoc} */
    public String getLabel() {
        // The label is built as the STRINGS[2] prefix, then the result's own label, then a match
        // phrase; for example 3 matches give STRINGS[1] + "3" + STRINGS[3].
        StringBuilder sb = new StringBuilder(STRINGS[2]);
        String currentSearchText = getCurrentSearchText();
        sb.append(searchResult == null ? "" : searchResult.getLabel());
        String matchText = "";
        // getViewer returns the field set in createControl, so this relies on the control having
        // been created.
        final IContentProvider contentProvider = getViewer()
                .getContentProvider();
        if (contentProvider instanceof VerilogFindRefsContentProvider) {
            int numMatches = ((VerilogFindRefsContentProvider) contentProvider)
                    .matchesNumber();
            // The fixed singular text STRINGS[4] is used only when there is exactly one match and
            // a search text is set; one match with no search text falls back to the counted form.
            if (numMatches == 1 && currentSearchText != null) {
                matchText = STRINGS[4];
            } else {
                matchText = STRINGS[1] + numMatches + STRINGS[3];
            }
        }
        sb.append(matchText);
        return sb.toString();
    }
    
    @Override
    public Object getUIState() {
        // Returns the selection; setInput restores it when the same object comes back as an
        // ISelection input element.
        return treeViewer.getSelection();
    }

    protected void handleOpen(final OpenEvent event) {
        if (event == null) {
            return;
        }
        // The cast assumes a structured selection, and only the first element is opened even
        // though the tree allows multiple selection.
        Object selectedObject = ((IStructuredSelection) event.getSelection())
                .getFirstElement();
        if (selectedObject == null || !(selectedObject instanceof VerilogReferenceSearchViewTreeNode)) {
            return;
        }
        VerilogSearchNode description = ((VerilogReferenceSearchViewTreeNode) selectedObject)
                .getDescription();
        
        int lineToSelect = description.getLineNumberInt();
        // A node line of 12 selects editor line index 11; values below 0 mean no location, so
        // nothing is opened.
        if (lineToSelect > -1) {
            // Make sure to have a 0-based line number
            EcEclipseUiUtils.openFileFromProjectInEditorAndSelectLine(
                    description.getPhysicalFilePath(),
                    description.getProjectName(), lineToSelect - 1);
        }
    }

    /**
     * Called from search
     *
     * @param aInputElement
     *            search result element
     * @param aSearchResult
     *            search result
     **/
    public void setInput(final ISearchResult aSearchResult,
            final Object aInputElement) {
        // Locks on the viewer object created in createControl; a null result keeps the previous
        // tree input but still refreshes the label, which needs setViewPart to have been called.
        synchronized (treeViewer) {
            searchResult = aSearchResult;
            if (searchResult != null) {
                treeViewer.setInput(aSearchResult);
                if (aInputElement instanceof ISelection) {
                    treeViewer.setSelection((ISelection) aInputElement);
                }
            }
            viewPart.updateLabel();
        }
    }

    public void setViewPart(final ISearchResultViewPart aViewPart) {
        this.viewPart = aViewPart;
    }

    /**
     * No page state is persisted or restored.
     */
    public void restoreState(final IMemento memento) {
    }

    public void saveState(final IMemento memento) {
    }

    /** {@inheritDoc} */
    @Override
    public void init(final IPageSite site) {
        super.init(site);
    }

    /** {@inheritDoc} */
    public void setID(final String id) {
        pageId = id;
    }

    public String getID() {
        return pageId;
    }

    /**
     * The busy table and the tree container are both children of the PageBook, so showPage can
     * swap them without rebuilding either.
     */
    public void createControl(final Composite aParent) {

        pageBook = new PageBook(aParent, SWT.NONE);
        pageBook.setLayoutData(new GridData(GridData.FILL_BOTH));
        // initialize and add busyTable
        busyTable = new Table(pageBook, SWT.NONE);
        TableItem ti = new TableItem(busyTable, SWT.NONE);
        ti.setText(STRINGS[7]);
        busyTable.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Initialize the treeContainer
        treeContainer = new Composite(pageBook, SWT.None);
        treeContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
        // FillLayout makes the tree fill this container whatever its initial size.
        treeContainer.setSize(100, 100);
        FillLayout filllayout = new FillLayout();
        treeContainer.setLayout(filllayout);

        // init treeViewer, set its content and label providers
        treeViewer = new TreeViewer(treeContainer, SWT.MULTI | SWT.H_SCROLL
                | SWT.V_SCROLL);
        contentProvider = new VerilogFindRefsContentProvider();
        // The static search text is read once here and used only at the end for the counter.
        final String searchText = getCurrentSearchText();
        labelProvider = new VerilogDescriptionLabelProvider();
        treeViewer.setContentProvider(contentProvider);
        treeViewer.setLabelProvider(labelProvider);
        treeViewer.setSorter(sorter);

        // add actions to toolbar
        final IToolBarManager tbm = getSite().getActionBars()
                .getToolBarManager();
        contributeToolBar(tbm);
        tbm.update(true);
        
        // The page starts on the tree, with isBusy false to match, so the first setBusy(true) is
        // seen as a change.
        pageBook.showPage(treeContainer);
        isBusy = false;
        
        // add query listener after the tree viewer and toolbar are set up
        queryListener = createQueryListener();
        // The listener is global to the search UI; dispose removes it again.
        NewSearchUI.addQueryListener(queryListener);
        
        // The helper is not stored; its constructor attaches its listeners to the viewer, which
        // keeps it in use.
        final OpenAndLinkWithEditorHelper linkHelper = new OpenAndLinkWithEditorHelper(
                treeViewer) {
            @Override
            protected void activate(final ISelection selection) {
                // Activation forces the double-click open method while handleOpen runs, and the
                // finally block restores the previous global setting even if handleOpen throws.
                final int open = OpenStrategy.getOpenMethod();
                try {
                    OpenStrategy.setOpenMethod(OpenStrategy.DOUBLE_CLICK);
                    handleOpen(new OpenEvent(treeViewer, selection));
                } finally {
                    OpenStrategy.setOpenMethod(open);
                }
            }

            @Override
            protected void open(final ISelection selection, final boolean activate) {
                handleOpen(new OpenEvent(treeViewer, selection));
            }

            // Link-with-editor is ignored, so selecting a node alone never changes the editor.
            @Override
            protected void linkToEditor(final ISelection selection) {
            }
        };

		// count pages created while no search text is set
		if (searchText == null) {
			EcEclipseUiUtils.setCounter(EcEclipseUiUtils.getCounter()+1);
		}
    }

	protected void setBusy(final boolean busy) {

        // Only a change of state posts work; asyncExec runs the swap later on the UI thread, so
        // callers on any thread are allowed, while isBusy is updated at once below.
        if (busy != isBusy) {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                	// Read when the runnable executes, not when it was posted.
                	String searchText = getCurrentSearchText();
                    if (busy) {
                        pageBook.showPage(busyTable);
                    	// Busy with a search text keeps the busy table; busy without one shows it
                    	// and then the tree straight away, and not busy shows the tree.
                    	if (searchText != null) {
							return;
                    	}
                    }
                    pageBook.showPage(treeContainer);

                }
            });

        }

        isBusy = busy;

    }

    public Control getControl() {
        return pageBook;
    }

    @Override
    public void dispose() {
        // Unregisters the listener added in createControl.
        NewSearchUI.removeQueryListener(queryListener);
        super.dispose();
    }

    @Override
    public void setFocus() {
        final Control control = treeViewer.getControl();
        // Skips the focus call once the tree widget has been disposed.
        if (control != null && !control.isDisposed()) {
            control.setFocus();
        }
    }

    public TreeViewer getViewer() {
        return treeViewer;
    }

    /**
     * Only queryStarting sets the busy state; added, removed and finished all clear it, and
     * finished also refreshes the label on the UI thread.
     */
    protected IQueryListener createQueryListener() {
        return new IQueryListener() {
            public void queryRemoved(final ISearchQuery query) {

                setBusy(false);

            }

            public void queryAdded(final ISearchQuery query) {

                setBusy(false);

            }

            public void queryStarting(final ISearchQuery query) {

                setBusy(true);

            }

            public void queryFinished(final ISearchQuery query) {
                setBusy(false);

                // update the label on the UI thread
                Display.getDefault().asyncExec(new Runnable()
                {
                    public void run() 
                    {
                    	getSearchViewPart().updateLabel();
                    }
                });
                
            }
        };
    }

    /**
     * Reads a declared field of this class by name through reflection and returns it only if it
     * holds an ISearchResultViewPart; each of the four reflection exceptions is logged and gives
     * null.
     */
    public ISearchResultViewPart getSearchViewPart() {
        try {
            Field viewPartField = VerilogFindRefViewPage.class.getDeclaredField("");
            viewPartField.setAccessible(true);
            Object object = viewPartField.get(this);
            return object instanceof ISearchResultViewPart ? (ISearchResultViewPart)object : null;
        } catch (NoSuchFieldException e) {
            EcLog.error(e.getMessage());
        } catch (SecurityException e) {
            EcLog.error(e.getMessage());
        } catch (IllegalArgumentException e) {
            EcLog.error(e.getMessage());
        } catch (IllegalAccessException e) {
            EcLog.error(e.getMessage());
        }
        return null;
    }
    
    /**
     * Static, so the value changes every page at once.
     */
    public static void setCurrentSearchText(String s) {
    	currentSearchText = s;
    }
    
    public static String getCurrentSearchText() {
    	return currentSearchText;
    }

    /**
     * Copies the string into a new array; a one-character string gets an extra XOR with 0x53
     * before decode runs.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x53;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        // Each character is XORed with key ^ mask, where the mask cycles with index % 7; for
        // example index 8 gives 8 % 7 = 1, so mask 61 and an XOR with key ^ 61.
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 1;
                    break;
                case 1:
                    mask = 61;
                    break;
                case 2:
                    mask = 66;
                    break;
                case 3:
                    mask = 83;
                    break;
                case 4:
                    mask = 85;
                    break;
                case 5:
                    mask = 12;
                    break;
                default:
                    mask = 83;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        // The result is interned, so equal decoded strings share one instance.
        return new String(chars).intern();
    }

    static {
        // Arrays.fill leaves every slot non-null even if fewer than nine chunks are decoded.
        String[] decoded = new String[9];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        setCurrentSearchText("");
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u0011';
        int position = -1;
        // The encoded text is read as chunks, each preceded by a char giving its length, with the
        // first length preset; the first series is decoded with key 7, and when it ends the text
        // is replaced and a second series is decoded with key 79 until break outer.
        outer: while (length > 0) {
            int key = 7;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                String text = decode(key, toChars(chunk));
                switch (pass) {
                    case 0:
                        decoded[count++] = text;
                        if ((position += chunkLength) < length) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = text;
                        if ((position += chunkLength) < length) {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        // Resets the position and length for the second series; the position++
                        // that follows moves from -1 to the first chunk.
                        encoded = "";
                        length = "".length();
                        chunkLength = '\f';
                        position = -1;
                        break;
                }
                key = 79;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                pass = 0;
            }
        }
        STRINGS = decoded;
    }

}
