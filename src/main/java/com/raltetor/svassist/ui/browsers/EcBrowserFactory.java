/*
 * Keeps the plug-in's browser views in a static facade: most methods pass straight to
 * BrowserManager, while lookup, refresh and save logic works with Eclipse view references, viewers
 * and dialog settings. The static initializer fills a private string table with decodeString and
 * decodeChars, then assigns every public constant from a fixed index of it; several methods read
 * further entries, so the table has to exist before they run, and class initialization ensures
 * that. Refresh requests are queued on the SWT Display through BrowserRefresher, which hands the
 * request back to refreshBrowser from a workspace job while EcProjectManager does not allow
 * refreshes. The shared utilities array is read only for nullness, and that decides how several
 * loops and early returns behave.
 */
package com.raltetor.svassist.ui.browsers;

import com.raltetor.svassist.cmdapi.UiCommandHandler;
import com.raltetor.svassist.common.XtextUtils;
import com.raltetor.svassist.cmdapi.tree.BrowserManager;
import com.raltetor.svassist.cmdapi.tree.ElementTypeSpec;
import com.raltetor.svassist.cmdapi.tree.NodeProperties;
import com.raltetor.svassist.cmdapi.tree.ParamDescriptor;
import com.raltetor.svassist.core.api.EcTestAPIsAccess;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.EcCommandCallbacks;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcTestAPIsImpl;
import com.raltetor.svassist.ui.EcUiPlugin;
import com.raltetor.svassist.ui.actions.EcRefreshAction;
import com.raltetor.svassist.ui.cdt.browsers.EcGenericBrowser;
import com.raltetor.svassist.ui.cdt.browsers.IColumnAwareBrowser;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonViewer;

public class EcBrowserFactory {
    /**
     * Each public constant is final but gets its value only in the static initializer, from a
     * fixed slot of the strings table.
     */
    public static final String TITLE;
    public static final String SYNC;
    public static final String ECLIPSE_ID;
    public static final String browserIdCmdParameterId;
    public static final String GenericClassHierID;
    public static final String InheritanceContentsID;
    public static final String rootNodeId;
    public static final String oultineDisplayName;
    public static final String certeViewsContextID;
    public static final String VIEWS_TASK_LIST;
    public static final String VIEWS_BOOKMARK_VIEW;
    public static final String VIEWS_PROPERTIES_VIEW;
    public static final String VIEWS_CONTENT_OUTLINE;
    public static final String VIEWS_FSM_OUTLINE;
    public static final String VIEWS_NLVIEW_OUTLINE;
    public static final String VIEWS_BD_OUTLINE;
    public static final String VIEWS_INTERACTIVE_CONSOLE;
    public static final String VIEWS_PROBLEMS_VIEW;
    public static final String VIEWS_UNBOUND_INSTANCES_VIEW;
    public static final String VIEWS_PROJECT_EXPLORER;
    public static final String VIEWS_ECLIPSE_PROJECT_EXPLORER;
    public static final String VIEWS_BUILD_LIBRARIES_DISP_NAME;
    public static final String VIEWS_DESIGN_OBJECTS_DISP_NAME;
    public static final String VIEWS_DESIGN_HIERARCHY_DISP_NAME;
    public static final String VIEWS_CLASS_HIERARCHY_DISP_NAME;
    public static final String VIEWS_PROJECTS_DISP_NAME;
    public static final String VIEWS_FILE_CONTENTS_DISP_NAME;
    public static final String VIEWS_NLVIEW_DISP_NAME;
    public static final String VIEWS_FSM_DISP_NAME;
    public static final String VIEWS_BD_DISP_NAME;
    public static final String VIEWS_PROBLEMS_DISP_NAME;
    public static final String VIEWS_UNBOUND_INSTANCES_DISP_NAME;
    public static final String VIEWS_INTERACTIVE_CONSOLE_DISP_NAME;
    public static final String VIEWS_TASK_LIST_DISP_NAME;
    public static final String VIEWS_BOOKMARK_VIEW_DISP_NAME;
    public static final String VIEWS_PROPERTIES_VIEW_DISP_NAME;
    public static final String VIEWS_ECLIPSE_PROJECTS_EXPLORER_DISP_NAME;
    public static final String CustomeBrowser;
    public static final String VIEWS_BUILD_LIBRARIES_STRAGY_ID;
    public static final String VIEWS_DESIGN_OBJECTS_STRAGY_ID;
    public static final String VIEWS_DESIGN_HIERARCHY_STRAGY_ID;
    public static final String VIEWS_CLASS_HIERARCHY_STRAGY_ID;
    public static final String VIEWS_PROJECTS_STRAGY_ID;
    public static final String VIEWS_FILE_CONTENTS_STRAGY_ID;
    public static final String VIEWS_DC_MESSAGES_STRAGY_ID;
    public static final String VIEWs_UNBOUND_INSTANCES_REPORT_ID;
    public static final String CMDS_EXPORT_TO_HTML_TOOLTIP;
    public static final String BROWSER_ID;

    public static void createBasicBrowser(String eclipseId, String name, String description) {
        BrowserManager.createBasicBrowser(eclipseId, name, description);
    }
    
    public static void createBrowser(String elementName, String title) {
        // Passes false and true for the two boolean flags of BrowserManager.createBrowser; other
        // combinations need a direct BrowserManager call.
        BrowserManager.createBrowser(elementName, title, false, true);
    }
    
    public static EcBrowser findBrowser(String eclipseId) {
    	// Gives null both when no view has this id and when the view found is not an EcBrowser.
    	IViewPart view = EcEclipseUiUtils.findView(eclipseId);
    	return view instanceof EcBrowser ? (EcBrowser) view : null;
    }
    
    public static void refreshBrowser(String eclipseId) {
        // The view reference is resolved now on the calling thread, but the refresh runs later on
        // the UI thread, so this method returns before anything is redrawn; a null reference is
        // still passed on.
        IViewReference browser = getBrowser(eclipseId);
        Display.getDefault().asyncExec(new BrowserRefresher(eclipseId, browser));
    }
    
    public static void refreshAllOpenedBrowsers() {
    	EcEclipseUiUtils[] utilities = getUtilities();
        List<NodeProperties> sections = getOpenedBrowsers();
        // Without utilities the first element is taken before any hasNext() check.
        boolean b = utilities == null;
        Iterator<NodeProperties> iterator = sections.iterator();
        while (b || iterator.hasNext()) {
            refreshBrowser(iterator.next().getElementName());
            b = false;
        }
        // Each refreshBrowser call above only queues a runnable, so the queued browser refreshes
        // happen after this content page refresh and the refresh action below.
        IColumnAwareBrowser activeContentPage = EcEclipseUiUtils.getActiveContentPage();
        if (activeContentPage != null) {
            activeContentPage.refresh();
        }
        // getActiveWorkbenchWindow is null off the UI thread or when no window is active, and the
        // refresh action needs a window.
        if (PlatformUI.getWorkbench() != null && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
            new EcRefreshAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow()).run();
        }
    }
    
    public static void refreshFileBrowser() {
    	// A null element means a refresh of the whole file browser viewer.
    	refreshFileBrowser(null);
    }
    
    public static void refreshFileBrowser(final Object element) {
    	final EcEclipseUiUtils[] utilities = getUtilities();
    	IViewReference browser = getBrowser(strings[33]);
        // getView(false) does not restore a view that has not been created yet, so such a view is
        // skipped without being instantiated.
        if (browser != null && browser.getView(false) != null) {
        	CommonViewer viewer = browser.getView(false).getAdapter(CommonViewer.class);
        	if (element == null) {
        		// With a null element the whole tree is refreshed, and when utilities is set the
        		// method stops here.
        		viewer.refresh();
        		if (utilities != null)
        			return;
        	}
            // A non-null element refreshes only that element's subtree in the viewer.
            viewer.refresh(element);
        }
    }
    
    public static IViewReference getBrowser(String eclipseId) {
    	if (eclipseId == null || eclipseId.isEmpty())
    		return null;
    	// The lookup has up to three stages: the full id as given, then the page lookup with
    	// getBrowserId() as primary id and the part after the last separator as secondary id,
    	// which matches ids built by getEclipseID, and last the id split at its last separator
    	// into primary and secondary parts.
    	IViewReference findViewReference = EcEclipseUiUtils.findViewReference(eclipseId);
		if (findViewReference == null) {
			int sepidx = eclipseId.lastIndexOf("");
			String secondaryId = eclipseId.substring(sepidx + 1);
			// Without an active page neither page lookup can run, so the result is null.
			if (EcEclipseUiUtils.getActivePage() == null)
				return null;
			findViewReference = EcEclipseUiUtils.getActivePage().findViewReference(getBrowserId(),secondaryId);
			if (findViewReference == null) {
				sepidx = eclipseId.lastIndexOf("");
				// Requiring an index above zero keeps the primary id non-empty when the separator
				// sits at the start.
				if (sepidx > 0) {
					String eid = eclipseId.substring(0,sepidx);
					secondaryId = eclipseId.substring(sepidx+1);
					findViewReference = EcEclipseUiUtils.getActivePage().findViewReference(eid,secondaryId);
				}
			}
		}
		return findViewReference;
	}
    
    public static boolean nameAllowed(String name) {
        return BrowserManager.nameAllowed(name);
    }
    
    public static List<NodeProperties> getBasicViewsIds() {
        return BrowserManager.getBasicViewsIds();
    }
    
    static List<NodeProperties> getBasicViews() {
        return BrowserManager.getBasicViews();
    }
    
    public static List<NodeProperties> getCreatedNonGenericCustomBrowsers() {
        return BrowserManager.getCreatedNonGenericCustomBrowsers();
    }
    
    public static List<NodeProperties> getOpenedBrowsers() {
        return BrowserManager.getOpenedBrowsers();
    }
    
    public static String getBrowserIconName(String id) {
        return BrowserManager.getBrowserIconName(id);
    }
    
    public static List<ElementTypeSpec> getBrowserToolBarCmds(String eclipseId) {
        return BrowserManager.getBrowserToolBarCmds(eclipseId);
    }
    
    public static List<ParamDescriptor> getBrowserToolBarActions(String actionid) {
        return BrowserManager.getBrowserToolBarActions(actionid);
    }
    
    public static void initBrowsersFactory() {
    	// Registers the command and test API providers after BrowserManager is initialized, so
    	// later callers of EcCommandCallbacks and EcTestAPIsAccess find them.
    	BrowserManager.initialize();
        EcCommandCallbacks.setEcUICommandAPIsProvider(new UiCommandHandler());
        EcTestAPIsAccess.setEcTestAPIsProvider(new EcTestAPIsImpl());
    }

    public static void initializeBrowserState() {
    	// The four loads run in this sequence, with browser states loaded last, after the browser,
    	// toolbar and custom browser definitions.
    	BrowserManager.loadBrowsers();
    	BrowserManager.loadToolBars();
    	BrowserManager.loadCustomBrowsers();
    	BrowserManager.loadBrowserStates();
	}
    
    public static void saveBrowsersFactory() {
        // Writes one new subsection for each selected basic view, named from a fixed prefix plus a
        // running counter from 0; unselected views take no number, so three selected views among
        // five get suffixes 0, 1 and 2.
        List<NodeProperties> basicViews = getBasicViews();
        IDialogSettings section = EcUiPlugin.getDefault().getDialogSettingsByName(EcUiPlugin.SectionNames.CUSTOME_BROWSER);
        EcEclipseUiUtils[] utilities = getUtilities();
        int currentId = 0;
        Iterator<NodeProperties> iterator = basicViews.iterator();
        // Without utilities the first element is taken before any hasNext() check.
        boolean skipCheck = utilities == null;
        while (skipCheck || iterator.hasNext()) {
            NodeProperties properties = iterator.next();
            skipCheck = false;
            if (properties.isSelected()) {
            	IDialogSettings customeSection = section.addNewSection(strings[28] + (currentId++));
            	// Each subsection stores the element name, the label and the editable flag under
            	// fixed keys.
            	customeSection.put(strings[34], properties.getElementName());
            	customeSection.put(strings[4], properties.getLabel());
            	customeSection.put(strings[29], properties.isEditable());
            }
        }
    }
    
    public static NodeProperties getBrowsersDescription(String eclipseId) {
        return BrowserManager.getBrowsersDescription(eclipseId);
    }
    
    public static String getEclipseIdFromDisplayName(String name) {
        return BrowserManager.getEclipseIdFromDisplayName(name);
    }
    
    public static String getBrowserBasicIdFromDisplayName(String displayname) {
		return BrowserManager.getBrowserBasicIdFromDisplayName(displayname);
	}

	public static IColumnAwareBrowser createOrBringtoFrontBrowser(Object context, String browserId, String browserName, Object[] input, String viewSid, String pid, boolean updateViewMenu, boolean sync) {
		return BrowserManager.createOrBringtoFrontBrowser(context,browserId,browserName,input,viewSid,pid,updateViewMenu,sync);
	}

	public static Object[] restorebrowser(NodeProperties properties, String pid) {
		return BrowserManager.restorebrowser(properties,pid);
	}
	
	public static void initCustomViews() {
		BrowserManager.initCustomViews();
	}
	
	public static void setBrowserInput(Object[] input, EcGenericBrowser browser, String browserBasicId) {
		BrowserManager.setBrowserInput(input,browser,browserBasicId);
	}
	
	public static void createExplorerFromHereBrowser(final Object element) {
		BrowserManager.createExplorerFromHereBrowser(element);
	}
	
	public static IColumnAwareBrowser createClassHierarchyFromHere(final Object element) {
		return BrowserManager.createClassHierarchyFromHere(element);
	}
	
	public static void createInhertedContentsFromhere(final Object element) {
		BrowserManager.createInhertedContentsFromhere(element);
	}

	public static void createCustomeBrowser(String name) {
		// The native model creates the browser first; the view is then opened with the name used
		// as both id and title, with no input or secondary id, and with the view menu updated and
		// no sync.
		EcModelNative.getInstance().createNewBrowser(name);
		createOrBringtoFrontBrowser(null,name,name,null,null,strings[35],true,false);
	}

	public static String getEclipseID(String browserName) {
		// Builds the full id as getBrowserId(), the separator and the name; the second stage of
		// getBrowser splits such ids again.
		return getBrowserId() + "" + browserName;
	}

	public static String getGenericId(String browserId) {
		// For an id made of A, separator, B, separator, 3, the first step drops the numeric tail,
		// giving A, separator, B, and the second keeps only B; a non-numeric tail such as B leaves
		// the first step without effect.
		int idx = browserId.lastIndexOf("");
	    if (idx > 0) {
	        String numid = browserId.substring(idx+1);
	        try {
	            // The parsed value is discarded and serves only as a test; a suffix beyond int
	            // range, such as 99999999999, fails the test and is kept.
	            Integer.valueOf(numid);
	            browserId = browserId.substring(0,idx);
	        } catch (Exception e) {
	            //numid is not integer
	        }
	    }
	    idx = browserId.lastIndexOf("");
	    // A separator at index zero is not stripped, so the id is returned unchanged.
	    if (idx > 0) {
	        browserId = browserId.substring(idx+1);
	    }
	    return browserId;
	}

	/**
	 * Set once by the static initializer to a four-element array whose slots stay null; the shown
	 * code reads only whether the field itself is null.
	 */
	private static EcEclipseUiUtils[] utilities;
	// flow state that EcMenuManager reads while it builds the menus
	public static boolean flowSwitch;
	/**
	 * Shared table read by fixed index across the class; it is assigned only once, at the end of
	 * the static initializer.
	 */
	private static final String[] strings;
	static {
		// Decodes the packed string tables: each chunk's length is given by the char
		// that follows the previous chunk; the first table uses key 117, the second 110.
		String[] STRINGS = new String[55];
		// Every slot starts as an empty string, so a slot the loop does not reach is never null.
		java.util.Arrays.fill(STRINGS, "");
		int count = 0;
		// Sets utilities before decoding, so the field is non-null once class initialization ends.
		setUtilities(new EcEclipseUiUtils[4]);
		String encoded = "";
		int len = "".length();
		char k = 7;
		int key = 117;
		int pos = -1;
		boolean secondTable = false;
		while (len > 0) {
			// pos starts at -1 and is raised before each chunk, which steps past the length char
			// that ended the previous chunk; the first chunk's length is the initial k.
			pos++;
			STRINGS[count++] = decodeString(key, decodeChars(encoded.substring(pos, pos + k)));
			// After the jump pos points at the length char for the next chunk; at or past the end,
			// the current table is finished.
			if ((pos += k) < len) {
				k = encoded.charAt(pos);
				continue;
			}
			// The second table ends the loop; count keeps rising across both tables, so their
			// entries follow each other in one array of 55 slots.
			if (secondTable) {
				break;
			}
			secondTable = true;
			encoded = "";
			len = "".length();
			// The first chunk of the second table is '"' long, char code 34.
			k = '"';
			key = 110;
			pos = -1;
		}
		strings = STRINGS;
		TITLE = strings[21];
		SYNC = strings[27];
		ECLIPSE_ID = strings[5];
		browserIdCmdParameterId = strings[48];
		GenericClassHierID = strings[17];
		certeViewsContextID = strings[41];
		VIEWS_TASK_LIST = strings[32];
		VIEWS_BOOKMARK_VIEW = strings[14];
		VIEWS_PROPERTIES_VIEW = strings[19];
		VIEWS_CONTENT_OUTLINE = strings[37];
		VIEWS_FSM_OUTLINE = strings[44];
		VIEWS_NLVIEW_OUTLINE = strings[53];
		VIEWS_BD_OUTLINE = strings[15];
		VIEWS_INTERACTIVE_CONSOLE = strings[50];
		VIEWS_PROBLEMS_VIEW = strings[51];
		VIEWS_UNBOUND_INSTANCES_VIEW = strings[9];
		VIEWS_PROJECT_EXPLORER = strings[12];
		VIEWS_ECLIPSE_PROJECT_EXPLORER = strings[52];
		VIEWS_BUILD_LIBRARIES_DISP_NAME = strings[25];
		VIEWS_DESIGN_OBJECTS_DISP_NAME = strings[20];
		VIEWS_DESIGN_HIERARCHY_DISP_NAME = strings[54];
		VIEWS_CLASS_HIERARCHY_DISP_NAME = strings[16];
		VIEWS_PROJECTS_DISP_NAME = strings[23];
		VIEWS_FILE_CONTENTS_DISP_NAME = strings[0];
		VIEWS_NLVIEW_DISP_NAME = strings[36];
		VIEWS_FSM_DISP_NAME = strings[26];
		VIEWS_BD_DISP_NAME = strings[43];
		VIEWS_PROBLEMS_DISP_NAME = strings[46];
		VIEWS_UNBOUND_INSTANCES_DISP_NAME = strings[40];
		VIEWS_INTERACTIVE_CONSOLE_DISP_NAME = strings[49];
		VIEWS_TASK_LIST_DISP_NAME = strings[47];
		VIEWS_BOOKMARK_VIEW_DISP_NAME = strings[1];
		VIEWS_PROPERTIES_VIEW_DISP_NAME = strings[13];
		VIEWS_ECLIPSE_PROJECTS_EXPLORER_DISP_NAME = strings[7];
		CustomeBrowser = strings[30];
		VIEWS_BUILD_LIBRARIES_STRAGY_ID = strings[6];
		VIEWS_DESIGN_OBJECTS_STRAGY_ID = strings[38];
		VIEWS_DESIGN_HIERARCHY_STRAGY_ID = strings[2];
		VIEWS_CLASS_HIERARCHY_STRAGY_ID = strings[8];
		VIEWS_PROJECTS_STRAGY_ID = strings[31];
		VIEWS_FILE_CONTENTS_STRAGY_ID = strings[45];
		VIEWs_UNBOUND_INSTANCES_REPORT_ID = strings[3];
		VIEWS_DC_MESSAGES_STRAGY_ID = strings[18];
		InheritanceContentsID = strings[24];
		rootNodeId = strings[42];
		BROWSER_ID = strings[22];
		CMDS_EXPORT_TO_HTML_TOOLTIP = strings[10];
		oultineDisplayName = strings[39];
	}
	
	/**
	 * Used as the primary view id in getBrowser and as the prefix in getEclipseID.
	 */
	public static String getBrowserId() {
		return strings[11];
	}
	/**
	 * Public setter; replacing the array with null switches on the skipCheck and early-return
	 * behaviour elsewhere in the class.
	 */
	public static void setUtilities(EcEclipseUiUtils[] utilities) {
		EcBrowserFactory.utilities = utilities;
	}
	public static EcEclipseUiUtils[] getUtilities() {
		return utilities;
	}

	private static char[] decodeChars(String value) {
		// Only single-char chunks are XORed with 29 here; longer chunks pass through unchanged,
		// and decodeString then changes the returned array in place.
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ 29);
		}
		return chars;
	}

	private static String decodeString(int key, char[] chars) {
        // XORs each char with key XOR mask, with the mask cycling through seven values by index
        // modulo 7; for key 117 at index 0 the mask is 94 and the char is XORed with 43.
        int length = chars.length;
        for(int index = 0; length > index; ++index) {
            char c = chars[index];
            int mask;
            switch(index % 7) {
              case 0:
                mask = 94;
                break;
              case 1:
                mask = 74;
                break;
              case 2:
                mask = 111;
                break;
              case 3:
                mask = 47;
                break;
              case 4:
                mask = 17;
                break;
              case 5:
                mask = 12;
                break;
              default:
                mask = 29;
            }

            chars[index] = (char)(c ^ (key ^ mask));
        }

        // intern returns the pooled instance, so equal decoded strings share one object.
        return (new String(chars)).intern();
    }

    /**
     * Refreshes one browser on the UI thread; while refreshes are not allowed,
     * a workspace job asks for the refresh again.
     */
    private static class BrowserRefresher implements Runnable {
    	/**
    	 * Chooses the refresh branch in run; browser may be null when getBrowser found no view.
    	 */
    	private final String browserId;
    	private final IViewReference browser;
        /**
         * A private seven-slot table built by the same scheme as the outer class, but with its own
         * keys, masks and single-char XOR value.
         */
        private static final String[] strings;
    
        static {
            // Decodes the packed string tables: each chunk's length is given by the char
            // that follows the previous chunk; the first table uses key 96, the second 89.
            String[] s = new String[7];
            java.util.Arrays.fill(s, "");
            int count = 0;
            String s2 = "";
            int length = "".length();
            char n3 = '\u001f';
            int n = 96;
            int n4 = -1;
            boolean secondTable = false;
            while (length > 0) {
                n4++;
                s[count++] = decodeString(n, decodeChars(s2.substring(n4, n4 + n3)));
                if ((n4 += n3) < length) {
                    n3 = s2.charAt(n4);
                    continue;
                }
                if (secondTable) {
                    break;
                }
                secondTable = true;
                s2 = "";
                length = "".length();
                n3 = ',';
                n = 89;
                n4 = -1;
            }
            strings = s;
        }
    
        /**
         * The reference is captured when the refresh is queued, so a view opened after that point
         * is not seen by this runnable.
         */
        BrowserRefresher(final String browserId, final IViewReference browser) {
            this.browserId = browserId;
            this.browser = browser;
        }
    
        @Override
        public void run() {
        	// Read at run time, so a change through setUtilities after queuing still affects the
        	// early return below.
        	final EcEclipseUiUtils[] utilities = EcBrowserFactory.getUtilities();
            if (!EcProjectManager.allowRefresh()) {
                // While refreshes are not allowed, the job calls refreshBrowser again, which
                // queues a new runnable; this repeats until allowRefresh is true.
                new WorkspaceJob(BrowserRefresher.strings[2]) {
                    public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                        try {
                            EcBrowserFactory.refreshBrowser(browserId);
                        } catch (Exception e) {
                            // Any exception ends the job with a cancel status, so no error status
                            // is reported.
                            return Status.CANCEL_STATUS;
                        }

                        return Status.OK_STATUS;
                    }
                }.schedule();
            }
            else if (this.browserId.equals(BrowserRefresher.strings[1]) || this.browserId.equals(BrowserRefresher.strings[3]) || this.browserId.equals(BrowserRefresher.strings[0]) || this.browserId.equals(BrowserRefresher.strings[6]) || this.browserId.equals(BrowserRefresher.strings[4])) {
                // Five fixed ids lead here: the active content page is refreshed, and when
                // utilities is set and such a page exists, the Xtext outline refresh below is
                // skipped.
                final IColumnAwareBrowser activeContentPage = EcEclipseUiUtils.getActiveContentPage();
                if (activeContentPage != null) {
                    activeContentPage.refresh();
                    if (utilities != null) {
                        return;
                    }
                }
                if (XtextUtils.getInstance() != null) {
                    XtextUtils.getInstance().refreshXtextOutline();
                }
            }
            else if (this.browserId.equals(BrowserRefresher.strings[5])) {
                // One fixed id leads to a full refresh of the file browser.
                EcBrowserFactory.refreshFileBrowser();
            }
            else {
            	IViewPart viewPart = null;
                if (this.browser != null) {
                    // getView(true) restores the view if needed, so a refresh here can instantiate
                    // the part.
                    viewPart = this.browser.getView(true);
                }
                // Views that are not IColumnAwareBrowser are left alone.
                if (viewPart != null && viewPart instanceof IColumnAwareBrowser) {
                    ((IColumnAwareBrowser)viewPart).refresh();
                }
            }
        }
    
        private static char[] decodeChars(final String s) {
            // A single-char chunk is XORed with '\t', code 9, before decodeString.
            final char[] charArray = s.toCharArray();
            if (charArray.length == 1) {
                final int n = 0;
                charArray[n] ^= '\t';
            }
            return charArray;
        }
    
        private static String decodeString(int key, final char[] array) {
            // For key 96 at index 0 the mask is 25, so the char is XORed with 121; the array is
            // changed in place and interned.
            for (int i = 0, length = array.length; length > i; ++i) {
                int mask;
                switch (i % 7) {
                    case 0: {
                        mask = 25;
                        break;
                    }
                    case 1: {
                        mask = 37;
                        break;
                    }
                    case 2: {
                        mask = 22;
                        break;
                    }
                    case 3: {
                        mask = 75;
                        break;
                    }
                    case 4: {
                        mask = 112;
                        break;
                    }
                    case 5: {
                        mask = 46;
                        break;
                    }
                    default: {
                        mask = 9;
                        break;
                    }
                }
                array[i] = (char) (array[i] ^ (key ^ mask));
            }
            return new String(array).intern();
        }
    }
}
