/*
 * Keeps a registry of the plug-in's browsers in static maps and lists guarded by the class lock,
 * and opens each browser in a view of the generic browser. Start-up runs initialize, loadBrowsers
 * and loadCustomBrowsers, then loadBrowserStates and initCustomViews once the workbench has
 * restored its views. Custom browsers look up their kind among the basic ones, so the basic
 * browsers must be loaded first. createBrowser and createOrBringtoFrontBrowser register new
 * browsers and write their kind to the dialog settings, and the from-here methods open a browser
 * on a given element and remember it as that browser's input.
 */
package com.raltetor.svassist.cmdapi.tree;

import com.raltetor.svassist.cmdapi.views.ViewLayouts;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.ui.EcUiPlugin;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;
import com.raltetor.svassist.ui.cdt.browsers.EcGenericBrowser;
import com.raltetor.svassist.ui.cdt.browsers.IColumnAwareBrowser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * The browsers of the plug-in: the basic browsers, one for each way the engine
 * builds a design tree, and the browsers the user creates from them; each is
 * described by a {@link NodeProperties} kept under its eclipse id and shown in a
 * view of the generic browser whose secondary id is the browser's name. The
 * browsers the user creates are kept in the dialog settings. Every browser has
 * the same tool bar: the commands of the browser tool bar category.
 */
public class BrowserManager {

	/** The category of the commands on the browsers' tool bar. */
	public static final String TOOLBAR_CATEGORY = "com.raltetor.svassist.browserToolBar";

	/**
	 * Key, in each browser's settings section, that holds its strategy id; sections without it are
	 * not read as browsers.
	 */
	private static final String TYPE_KEY = "type";

	/**
	 * Every registered browser, basic and custom, by eclipse id. The map keeps insertion order, so
	 * lookups that stop at the first match find basic browsers before custom ones.
	 */
	private static final Map<String, NodeProperties> browsers = new LinkedHashMap<String, NodeProperties>();
	/**
	 * The kinds a new browser can be made from; only loadBrowsers fills it, and createBrowser
	 * searches it.
	 */
	private static final List<NodeProperties> basicViewsIds = new ArrayList<NodeProperties>();
	/**
	 * The browsers registered after start, which are also held in browsers; getBasicViews
	 * subtracts this list.
	 */
	private static final List<NodeProperties> customBrowsers = new ArrayList<NodeProperties>();
	/**
	 * The roots last given to each browser by setBrowserInput, which restorebrowser hands back.
	 */
	private static final Map<String, Object[]> inputs = new LinkedHashMap<String, Object[]>();
	/**
	 * Tool bar entries shared by every browser, rebuilt by loadToolBars.
	 */
	private static final List<ElementTypeSpec> toolBar = new ArrayList<ElementTypeSpec>();

	/**
	 * Clears all state; loadBrowsers only appends, so without this a second load would list every
	 * basic kind twice.
	 */
	public static synchronized void initialize() {
		browsers.clear();
		basicViewsIds.clear();
		customBrowsers.clear();
		inputs.clear();
		toolBar.clear();
	}

	/**
	 * Registers the basic browsers and the kinds of browser the user can create.
	 */
	public static synchronized void loadBrowsers() {
		// Each row holds a display name and its strategy id.
		String[][] basics = {
				{ EcBrowserFactory.VIEWS_BUILD_LIBRARIES_DISP_NAME, EcBrowserFactory.VIEWS_BUILD_LIBRARIES_STRAGY_ID },
				{ EcBrowserFactory.VIEWS_DESIGN_OBJECTS_DISP_NAME, EcBrowserFactory.VIEWS_DESIGN_OBJECTS_STRAGY_ID },
				{ EcBrowserFactory.VIEWS_DESIGN_HIERARCHY_DISP_NAME, EcBrowserFactory.VIEWS_DESIGN_HIERARCHY_STRAGY_ID },
				{ EcBrowserFactory.VIEWS_CLASS_HIERARCHY_DISP_NAME, EcBrowserFactory.VIEWS_CLASS_HIERARCHY_STRAGY_ID },
				{ EcBrowserFactory.VIEWS_PROJECTS_DISP_NAME, EcBrowserFactory.VIEWS_PROJECTS_STRAGY_ID },
				{ EcBrowserFactory.VIEWS_FILE_CONTENTS_DISP_NAME, EcBrowserFactory.VIEWS_FILE_CONTENTS_STRAGY_ID } };
		for (String[] basic : basics) {
			// The eclipse id is derived from the strategy id, and the view's secondary id is the
			// strategy id itself.
			String eclipseId = EcBrowserFactory.getEclipseID(basic[1]);
			createBasicBrowser(eclipseId, basic[0], basic[1]);
			// A second description of the same browser is kept as a kind to create from; it is a
			// different object from the one held in browsers.
			basicViewsIds.add(new NodeProperties(eclipseId, basic[1], basic[0], true, true, false, false, true, false, true, 1, false));
		}
	}

	public static synchronized void createBasicBrowser(String eclipseId, String name, String strategyId) {
		browsers.put(eclipseId, describe(eclipseId, name, strategyId, strategyId));
	}

	/**
	 * @param secondaryId the secondary id of the browser's view
	 * @param strategyId the engine strategy that builds the browser's tree
	 */
	private static NodeProperties describe(String eclipseId, String name, String secondaryId, String strategyId) {
		// Every browser, basic or custom, gets the same flags; only the ids, the name and the path
		// differ.
		NodeProperties browser = new NodeProperties(eclipseId, secondaryId, name, true, true, false, false, false, true, false, 0, false);
		browser.setPath(strategyId);
		return browser;
	}

	/**
	 * Puts the commands of the browser tool bar category on the browsers' tool
	 * bar; a command with a toggle state shows as a check item.
	 */
	public static synchronized void loadToolBars() {
		// Cleared first so that a reload replaces the entries instead of adding to them.
		toolBar.clear();
		for (Command command : commandService().getDefinedCommands()) {
			try {
				// getCategory throws NotDefinedException for an undefined command; the exception
				// is logged and the loop goes on with the next command.
				if (TOOLBAR_CATEGORY.equals(command.getCategory().getId())) {
					// This is the workbench's toggle state id, so a command that carries that
					// state becomes a check item.
					boolean toggle = command.getState("org.eclipse.ui.commands.toggleState") != null;
					toolBar.add(new ElementTypeSpec(command.getId(), Collections.<String>emptyList(), command.getName(),
							null, false, toggle));
				}
			} catch (NotDefinedException e) {
				EcLog.exception(e);
			}
		}
	}

	public static synchronized List<ElementTypeSpec> getBrowserToolBarCmds(String eclipseId) {
		// Returns a copy so callers cannot change the shared list; every browser gets the same
		// entries.
		return new ArrayList<ElementTypeSpec>(toolBar);
	}

	/**
	 * @return the parameters of the given tool bar command.
	 */
	public static List<ParamDescriptor> getBrowserToolBarActions(String actionId) {
		List<ParamDescriptor> parameters = new ArrayList<ParamDescriptor>();
		try {
			// For an unknown id the service returns an undefined command whose getParameters
			// throws, which leaves the list empty. A parameter counts as required when it is not
			// optional, and its name also serves as its description.
			IParameter[] commandParameters = commandService().getCommand(actionId).getParameters();
			if (commandParameters != null) {
				for (IParameter parameter : commandParameters)
					parameters.add(new ParamDescriptor(parameter.getId(), parameter.getName(), !parameter.isOptional(), parameter.getName()));
			}
		} catch (NotDefinedException e) {
			EcLog.exception(e);
		}
		return parameters;
	}

	/**
	 * Registers the browsers the user created, as the dialog settings keep them.
	 */
	public static synchronized void loadCustomBrowsers() {
		// Each section's name is a browser name. A name that is already registered is skipped, and
		// restoring is true so the settings are not written again.
		for (IDialogSettings browser : settings().getSections()) {
			if (browser.get(TYPE_KEY) != null && !browsers.containsKey(EcBrowserFactory.getEclipseID(browser.getName())))
				createBrowser(browser.getName(), browser.get(TYPE_KEY), true, false);
		}
	}

	/**
	 * Marks the browsers whose views the workbench shows as selected.
	 */
	public static synchronized void loadBrowserStates() {
		// A browser counts as selected exactly when its view is in the active page, so without a
		// workbench window every browser is cleared.
		for (NodeProperties browser : browsers.values())
			browser.setSelected(findView(browser) != null);
	}

	/**
	 * Gives the views the workbench restored for the browsers the user created
	 * their browser and title.
	 */
	public static synchronized void initCustomViews() {
		for (NodeProperties browser : customBrowsers) {
			IViewReference view = findView(browser);
			// getView(false) does not create a view that has not been restored yet, so such views
			// are skipped.
			IViewPart part = view == null ? null : view.getView(false);
			// The view is initialized with its own secondary id and titled with the browser's
			// label.
			if (part instanceof EcGenericBrowser) {
				((EcGenericBrowser) part).initialize(view.getSecondaryId());
				((EcGenericBrowser) part).setNameTitle(browser.getLabel());
			}
		}
	}

	/**
	 * Creates a browser of the given kind.
	 * 
	 * @param name the new browser's name
	 * @param type the kind: the id or name of a basic browser, else a strategy id
	 * @param restoring true when the browser is registered again at start
	 * @param show true to open the browser's view
	 */
	public static synchronized void createBrowser(String name, String type, boolean restoring, boolean show) {
		NodeProperties kind = null;
		// A type matches a kind by generic id or by label; the loop does not stop at a match, so
		// the last match wins.
		for (NodeProperties basic : basicViewsIds) {
			if (basic.getGenericId().equals(type) || type.equals(basic.getLabel()))
				kind = basic;
		}
		// A type that names no basic browser is taken as the strategy id itself.
		String strategyId = kind == null ? type : kind.getPath();
		String eclipseId = EcBrowserFactory.getEclipseID(name);
		// The name serves as both the label and the view's secondary id.
		NodeProperties browser = describe(eclipseId, name, name, strategyId);
		if (kind != null)
			browser.setIcon(kind.getIcon());
		browsers.put(eclipseId, browser);
		customBrowsers.add(browser);
		// Restoring skips the write, since the section it was read from already holds the kind.
		if (!restoring)
			keep(name, strategyId);
		// The browser is already in browsers at this point, so the call below only opens its view.
		if (show)
			createOrBringtoFrontBrowser(null, name, name, null, null, strategyId, true, false);
	}

	/**
	 * Keeps the browser in the dialog settings, where {@link #loadCustomBrowsers()} finds it at start.
	 */
	private static void keep(String name, String strategyId) {
		// The section is created on first use, and an existing section has its kind overwritten.
		IDialogSettings section = settings().getSection(name);
		(section == null ? settings().addNewSection(name) : section).put(TYPE_KEY, strategyId);
	}

	/**
	 * @return whether a new browser may take the name: it is not blank, holds no
	 *         ':' and no browser has it yet.
	 */
	public static synchronized boolean nameAllowed(String name) {
		// The name becomes a view's secondary id, which may not contain ':'.
		if (name == null || name.trim().isEmpty() || name.contains(":"))
			return false;
		for (NodeProperties browser : browsers.values()) {
			// Labels are compared without regard to case, so "Designs" is refused when "designs"
			// exists.
			if (name.equalsIgnoreCase(browser.getLabel()) || EcBrowserFactory.getEclipseID(name).equals(browser.getElementName()))
				return false;
		}
		return true;
	}

	public static synchronized List<NodeProperties> getBasicViewsIds() {
		return new ArrayList<NodeProperties>(basicViewsIds);
	}

	public static synchronized List<NodeProperties> getBasicViews() {
		List<NodeProperties> basics = new ArrayList<NodeProperties>(browsers.values());
		// What remains, in registration order, is the basic browsers.
		basics.removeAll(customBrowsers);
		return basics;
	}

	public static synchronized List<NodeProperties> getCreatedNonGenericCustomBrowsers() {
		return new ArrayList<NodeProperties>(customBrowsers);
	}

	/**
	 * @return the browsers whose views are open.
	 */
	public static synchronized List<NodeProperties> getOpenedBrowsers() {
		// This is decided by the views now in the active page, not by the selected flag.
		List<NodeProperties> opened = new ArrayList<NodeProperties>();
		for (NodeProperties browser : browsers.values()) {
			if (findView(browser) != null)
				opened.add(browser);
		}
		return opened;
	}

	public static synchronized NodeProperties getBrowsersDescription(String eclipseId) {
		return browsers.get(eclipseId);
	}

	/**
	 * @return the browser of that name or eclipse id, or null.
	 */
	public static synchronized NodeProperties findNode(String name) {
		// Returns the first match in registration order; the name must not be null.
		for (NodeProperties browser : browsers.values()) {
			if (name.equals(browser.getLabel()) || name.equals(browser.getElementName()))
				return browser;
		}
		return null;
	}

	public static synchronized String getBrowserIconName(String id) {
		NodeProperties browser = findNode(id);
		return browser == null ? null : browser.getIcon();
	}

	public static synchronized String getEclipseIdFromDisplayName(String name) {
		// The label must match exactly, with case, unlike in nameAllowed.
		for (NodeProperties browser : browsers.values()) {
			if (browser.getLabel() != null && browser.getLabel().equals(name))
				return browser.getElementName();
		}
		return null;
	}

	public static synchronized String getBrowserBasicIdFromDisplayName(String name) {
		// Does the same search as getEclipseIdFromDisplayName but returns the generic id, which
		// findView uses as the view's secondary id.
		for (NodeProperties browser : browsers.values()) {
			if (browser.getLabel() != null && browser.getLabel().equals(name))
				return browser.getGenericId();
		}
		return null;
	}

	/**
	 * Opens the view of a browser, registering the browser first when it is
	 * new, and brings it to the front.
	 * 
	 * @param browserId the browser's name, the secondary id of its view
	 * @param browserName the title of the view
	 * @param input the roots the browser shows, or null for its usual content
	 * @param viewSid the secondary id of the view when it differs from the browser's name
	 * @param pid the strategy of a new browser
	 * @param sync true to open the view before returning when called outside the display's thread
	 * @return the browser's view, or null when it could not be opened
	 */
	public static IColumnAwareBrowser createOrBringtoFrontBrowser(Object context, final String browserId,
			final String browserName, final Object[] input, String viewSid, String pid, boolean updateViewMenu, boolean sync) {
		final String secondaryId = viewSid == null ? browserId : viewSid;
		// Only the registration holds the class lock. The view is opened after the lock is
		// released, so waiting in syncExec never keeps the lock from code on the display thread.
		synchronized (BrowserManager.class) {
			String eclipseId = EcBrowserFactory.getEclipseID(browserId);
			if (!browsers.containsKey(eclipseId)) {
				// A new browser's strategy is pid, or the browser's own id when pid is null.
				NodeProperties browser = describe(eclipseId, browserName, secondaryId, pid == null ? browserId : pid);
				browsers.put(eclipseId, browser);
				customBrowsers.add(browser);
				if (input == null) // a browser of its own (a script's): kept as createBrowser keeps its browsers
					keep(browserId, browser.getPath());
			}
			// The browser is marked selected at once, even if its view then fails to open.
			browsers.get(eclipseId).setSelected(true);
		}
		// A one-element array lets the Runnable hand the part back.
		final IColumnAwareBrowser[] result = new IColumnAwareBrowser[1];
		Runnable open = new Runnable() {
			public void run() {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				try {
					// showView reuses an open view with the same secondary id, and VIEW_ACTIVATE
					// brings it to the front.
					IViewPart part = page.showView(ViewLayouts.BROWSER, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
					if (part instanceof EcGenericBrowser) {
						EcGenericBrowser browser = (EcGenericBrowser) part;
						// setBrowserInput initializes the browser itself before it takes the
						// roots.
						if (input != null)
							setBrowserInput(input, browser, browserId);
						else
							browser.initialize(browserId);
						browser.setNameTitle(browserName);
					}
					// Any other kind of part leaves the result null.
					if (part instanceof IColumnAwareBrowser)
						result[0] = (IColumnAwareBrowser) part;
				} catch (PartInitException e) {
					EcLog.exception(e);
				}
			}
		};
		// On the display thread the view opens at once. Otherwise sync waits for it, and without
		// sync the call returns null because the Runnable has not yet run, even when the view
		// opens later.
		if (PlatformUI.getWorkbench().getDisplay().getThread() == Thread.currentThread())
			open.run();
		else if (sync)
			PlatformUI.getWorkbench().getDisplay().syncExec(open);
		else
			PlatformUI.getWorkbench().getDisplay().asyncExec(open);
		return result[0];
	}

	/**
	 * Marks the browser as opened again.
	 * 
	 * @return the roots the browser was last given, or null when it was given none.
	 */
	public static synchronized Object[] restorebrowser(NodeProperties properties, String pid) {
		if (properties == null)
			return null;
		properties.setSelected(true);
		// The input stays in the map, and a browser never given roots yields null.
		return inputs.get(properties.getElementName());
	}

	/**
	 * Shows the given roots in the browser.
	 */
	public static void setBrowserInput(Object[] input, EcGenericBrowser browser, String browserBasicId) {
		// The browser is initialized before its input is kept and set.
		browser.initialize(browserBasicId);
		synchronized (BrowserManager.class) {
			// Keyed by the eclipse id of browserBasicId, so a later call for the same browser
			// replaces its roots.
			inputs.put(EcBrowserFactory.getEclipseID(browserBasicId), input);
		}
		// Only the first root becomes the tree input, and only if it is an ICElement; an empty
		// array just initializes the browser.
		if (input.length > 0 && input[0] instanceof ICElement)
			browser.setInput((ICElement) input[0]);
	}

	/**
	 * Opens a browser of the active browser's kind on the element.
	 */
	public static void createExplorerFromHereBrowser(Object element) {
		// The element must be an ICElement, since it is cast here; the new browser is named after
		// it.
		String name = ((ICElement) element).getElementName();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// The kind comes from the active part when that part is a generic browser; any other
		// active part gives the design hierarchy strategy.
		NodeProperties kind = page.getActivePart() instanceof EcGenericBrowser
				? getBrowsersDescription(EcBrowserFactory.getEclipseID(((EcGenericBrowser) page.getActivePart()).getId()))
				: null;
		createOrBringtoFrontBrowser(element, name, name, new Object[] { element }, null,
				kind == null ? EcBrowserFactory.VIEWS_DESIGN_HIERARCHY_STRAGY_ID : kind.getPath(), true, true);
	}

	public static IColumnAwareBrowser createClassHierarchyFromHere(Object element) {
		// The browser id is fixed, so every call reuses the one class hierarchy view and replaces
		// its roots.
		return createOrBringtoFrontBrowser(element, EcBrowserFactory.GenericClassHierID,
				EcBrowserFactory.VIEWS_CLASS_HIERARCHY_DISP_NAME, new Object[] { element }, null,
				EcBrowserFactory.VIEWS_CLASS_HIERARCHY_STRAGY_ID, true, true);
	}

	public static void createInhertedContentsFromhere(Object element) {
		// The id is also fixed and serves as both browser name and strategy; the title is the
		// element's name, and the element must be an ICElement.
		createOrBringtoFrontBrowser(element, EcBrowserFactory.InheritanceContentsID,
				((ICElement) element).getElementName(), new Object[] { element }, null,
				EcBrowserFactory.InheritanceContentsID, true, true);
	}

	private static IViewReference findView(NodeProperties browser) {
		// With no workbench or no active window this returns null instead of failing, so it can be
		// called during start-up and shutdown.
		if (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null)
			return null;
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Views are matched using the browser's generic id as the secondary id.
		return page == null ? null : page.findViewReference(ViewLayouts.BROWSER, browser.getGenericId());
	}

	private static IDialogSettings settings() {
		// All custom browsers are kept in this one section, with one subsection per browser.
		return EcUiPlugin.getDefault().getDialogSettingsByName(EcUiPlugin.SectionNames.CUSTOME_BROWSER);
	}

	private static ICommandService commandService() {
		return PlatformUI.getWorkbench().getService(ICommandService.class);
	}
}
