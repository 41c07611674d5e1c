package com.raltetor.svassist.ui.browsers;

import com.raltetor.svassist.cmdapi.tree.ElementTypeSpec;
import com.raltetor.svassist.internal.engine.browsers.BrowserDescription;
import com.raltetor.svassist.internal.engine.logging.errors.BrowserErrorReporter;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.cdt.VerilogLanguage;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.EcElementWrraper;
import com.raltetor.svassist.core.model.EcGroupingContainer;
import com.raltetor.svassist.core.model.EcVirtualFolder;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.model.IEcVirtualFolder;
import com.raltetor.svassist.core.preferences.EcPrefs;
import com.raltetor.svassist.core.project.EcVirtualFoldersManager;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcImages;
import com.raltetor.svassist.ui.cdt.NewEcProjectWizard;
import com.raltetor.svassist.ui.cdt.browsers.IColumnAwareBrowser;
import com.raltetor.svassist.ui.commands.OpenCerteProjectWizardCmd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.IViewSite;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.ui.cview.EcView;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * This class contains set of functions which are used by the Ec system browsers.
 */
public class EcBrowsersUtils {

	private static ICElement highlightedElement;
	private static ICElement focusedElement;
	public static boolean firstTime = true;
	public static boolean enabled = true;
	private static final String[] STRINGS = { decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")) };

	/**
	 * Get an item from a specific browser.
	 * 
	 * @param browserName
	 *            The name of the browser that the item is located.
	 * @param nodePath
	 *            The path to the items.
	 * @param checkToExpand
	 *            Try to expand items in the path
	 * @return The TreeItem if it was found in the viewer, or <code>null</code> otherwise.
	 */
	public static TreeItem getTreeItem(String browserName, String[] nodePath, boolean checkToExpand) {
		TreeViewer viewer = getTreeViewer(browserName);
		if (viewer == null)
			return null;

		return getTreeItem(viewer, nodePath, checkToExpand);
	}

	/**
	 * Get the viewer of a specific browser.
	 * 
	 * @param browserName
	 *            The name of the browser that the item is located.
	 * @return The viewer <code>null</code> otherwise.
	 */
	public static TreeViewer getTreeViewer(String browserName) {
		IColumnAwareBrowser browser = EcView.findViewByDisplayName(browserName);
		if (browser == null) {
			return null;
		}

		return browser.getViewer();
	}

	/**
	 * Takes the nodePath and try to expand the given browser view up to this path.
	 * 
	 * @param browserName
	 *            The browser display name
	 * @param nodePath
	 *            The full path of the node
	 * @return true if the the required node was expanded succesfully
	 */
	public static boolean expandToNodePath(String browserName, String[] nodePath) {
		EcEclipseUiUtils.processGuiEvents();
		IColumnAwareBrowser browser = EcView.findViewByDisplayName(browserName);

		if (browser == null) {
			EcLog.error(STRINGS[1] + browserName);
			return false;
		}

		TreeItem treeItem = expandToElement(browser.getViewer(), nodePath);
		if (treeItem == null)
			return false;

		return true;
	}

	/**
	 * Find the tree item that is in the given nodePath. If checkToExpand is true, every level on the way is expanded.
	 * 
	 * @param viewer
	 *            The viewer that we search the item in.
	 * @param nodePath
	 *            The node path to search.
	 * @param checkToExpand
	 *            Whether to expand the items on the path.
	 * @return The TreeItem if it was found in the viewer, <code>null</code> otherwise.
	 */
	public static TreeItem getTreeItem(TreeViewer viewer, String[] nodePath, boolean checkToExpand) {
		EcEclipseUiUtils.processGuiEvents();
		if (nodePath.length == 0)
			return null;

		String[] reconstract = new String[nodePath.length - 1];
		String[] restNodePath;

		// First check the special paths.
		if (isSpecialPath(nodePath)) {
			restNodePath = Arrays.copyOfRange(nodePath, 1, nodePath.length);
		} else {
			restNodePath = Arrays.copyOfRange(nodePath, 0, nodePath.length);
			nodePath = nodePath.clone();
			nodePath[0] = null;
		}

		if (viewer.getTree().isDisposed())
			return null;

		Queue<String> items = new LinkedList<String>(Arrays.asList(restNodePath));
		TreeItem root = null;
		TreeItem[] itemList = viewer.getTree().getItems();
		while (!items.isEmpty() && itemList != null) {
			String subPath = items.poll();
			if (items.isEmpty()) {
				root = findItemInLevel(viewer, itemList, subPath, nodePath[0]);
			} else
				root = findItemInLevel(viewer, itemList, subPath, null);

			if (root == null) {
				return null;
			}

			if (checkToExpand) {
				expandOneLevel(viewer, root);
			}
			itemList = root.getItems();
		}
		return root;
	}

	/**
	 * Checks if the item is relevant.
	 * 
	 * @param nodePath
	 *            The node path
	 * @return true if the item is relevant
	 */
	private static boolean isSpecialPath(String[] nodePath) {

		boolean isProjectType = true;
		String sa[] = new String[2];

		if (nodePath[0] != null) {
			sa = nodePath[0].split(" ");
			if (sa == null) {
				return false;

			} else if (sa.length > 2) {
				return false;
			} else if (sa[0].equals(STRINGS[0])) {
				isProjectType = true;
			}
			try {
				if (sa[0] == null) {
					isProjectType = false;
				}
				if (sa[1] != null) {
					Integer.valueOf(sa[2]);
					return isProjectType;
				}

				if (sa[0] != null) {
					isProjectType = false;
				}
			} catch (Exception e) {

				if (sa.length < 2 || sa[1] == null) {
					isProjectType = false;
				}
			}
		}

		return isProjectType;
	}

	/**
	 * Finds the item with the given name among the given items.
	 * 
	 * @param viewer
	 *            the tree viewer
	 * @param childs
	 *            the items to search
	 * @param objectId
	 *            the item name
	 * @param nodePathAtPos
	 *            the file name and line number of the item, or <code>null</code>
	 * @return the found item, or <code>null</code>
	 */
	private static TreeItem findItemInLevel(TreeViewer viewer, TreeItem[] childs, String objectId, String nodePathAtPos) {
		String tmpobjectId = objectId;
		if (tmpobjectId.startsWith(STRINGS[7]))
			tmpobjectId = tmpobjectId.replace(STRINGS[7], "");

		TreeItem backup = null;
		TreeItem exists = null;
		String[] fileNameAndLineNum = new String[2];
		if (nodePathAtPos != null) {

			fileNameAndLineNum = nodePathAtPos.split(" ");

			for (int i = 0; i < fileNameAndLineNum.length; i++) {
				if (fileNameAndLineNum[i].equals(STRINGS[0])) {
					fileNameAndLineNum[i] = null;
				}
			}

		}

		for (TreeItem treeItem : childs) {

			String curVal;
			curVal = treeItem.getText();
			Object data = treeItem.getData();
			if (data != null && data instanceof ICProject) {
				curVal = ((ICProject) data).getElementName();
			}

			if (curVal.equals(tmpobjectId)) {
				if (nodePathAtPos != null && data != null && data instanceof IEcElement && !(data instanceof IEcVirtualFolder)
						&& !(data instanceof EcGroupingContainer)) {
					ICElement translationUnit = ((IEcElement) data).getTranslationUnit();
					// Skip items whose file name or line number does not match.
					if (translationUnit == null || //
							(fileNameAndLineNum[0] != null && //
									(!translationUnit.getElementName().equals(fileNameAndLineNum[0]) || //
											(fileNameAndLineNum[1] != null
													&& !((IEcElement) data).getStartLineNumber().equals(fileNameAndLineNum[1]))))) {
						continue;
					}
				}

				exists = treeItem;
				return treeItem;

			} else if (data instanceof EcGroupingContainer) {
				TreeItem groupingNode = findChildItem(tmpobjectId, treeItem, viewer);

				if (groupingNode != null) {

					backup = groupingNode;
				}
			}

		}

		if (exists == null && backup != null) {
			exists = backup;
		}

		return exists;

	}

	/**
	 * Finds a direct child item by name under the given item of the given viewer.
	 * 
	 * @param objectId
	 *            the item name.
	 * @param treeItem
	 *            the parent tree item.
	 * @param viewer
	 *            the tree viewer
	 * @return the tree item, null if not found.
	 */
	private static TreeItem findChildItem(String objectId, TreeItem treeItem, TreeViewer viewer) {
		boolean expanded = treeItem.getExpanded();
		expandOneLevel(viewer, treeItem);

		for (TreeItem childTreeItem : treeItem.getItems()) {
			if (childTreeItem.getText().equals(objectId)) {
				TreeItem existingTreeItem = childTreeItem;

				return childTreeItem;
			}

		}

		treeItem.setExpanded(expanded);
		if (viewer != null && treeItem != null) {
			viewer.refresh(treeItem.getData(), false);
		}

		return null;
	}

	/**
	 * Highlight the given element in the given browsers.
	 * 
	 * @param viewer
	 *            the tree viewer
	 * @param element
	 *            the element
	 */
	public static void highlightElement(TreeViewer viewer, ICElement element) {
		highlightedElement = element;
		if (element instanceof IEcElement) {
			((IEcElement) element).setHeighlighted(true);
		}
		viewer.refresh(element);
	}

	/**
	 * Select the given element in the given browsers.
	 * 
	 * @param viewer
	 *            The viewer that we search the item in.
	 * @param element
	 *            element to select
	 */
	public static void selectElement(TreeViewer viewer, ICElement element) {

		setFocusedElement(element, viewer);

		if (viewer != null) {
			List<ICElement> elementToSelect = new ArrayList<ICElement>();
			elementToSelect.add(element);
			viewer.setSelection(new StructuredSelection(elementToSelect));
			viewer.refresh(element);
		}
	}

	/**
	 * Expand node in a given browser by providing the model reference.
	 * 
	 * @param browserName
	 *            the browser name
	 * @param element
	 *            the element
	 */
	@SuppressWarnings("restriction")
	public static void expandNodeInBrowser(String browserName, ICElement element) {

		IColumnAwareBrowser browser = EcView.findViewByDisplayName(browserName);
		if (browser == null) {

			BrowserErrorReporter.reportBrowserNotFound(browserName);
			return;
		}

		TreeViewer viewer = browser.getViewer();
		if (viewer == null) {
			return;
		}
		String[] nodePath = getNodeFullPath(browserName, element);
		if (nodePath == null || nodePath.length == 0)
			return;
		expandToElement(viewer, nodePath); // Actual expand.
		viewer.refresh(element);

	}

	/**
	 * Get Node full path by providing the model element.
	 * 
	 * @param browser
	 *            the browser name
	 * @param element
	 *            the element
	 * @return the node path, or <code>null</code>
	 */
	private static String[] getNodeFullPath(String browser, ICElement element) {
		long refNode;
		String path[] = null;
		IColumnAwareBrowser columnBrowser = EcView.findViewByDisplayName(browser);
		if (columnBrowser == null) {
			BrowserErrorReporter.reportBrowserNotFound(browser);
			return null;
		}

		TreeViewer viewer = columnBrowser.getViewer();
		if (viewer == null)
			return path;
		refNode = 0;
		if (element instanceof IEcElement) {
			refNode = ((IEcElement) element).getRefTreeNode();
		} else if (element instanceof ITranslationUnit) {
			ITranslationUnit tu = (ITranslationUnit) element;
			refNode = VerilogLanguage.getTranslationUnitRefrence(tu);
		}
		if (refNode == 0)
			return path;

		return fetchNodePath(browser, refNode);
	}

	/**
	 * Fetch Node path in a given browser by providing the model refNode.
	 * 
	 * @param browserName
	 *            the browser name
	 * @param refNode
	 *            the node ref
	 * @return the node path
	 */
	private static String[] fetchNodePath(String browserName, long refNode) {

		return EcModelNative.getInstance().getNodeFullPathinBrowser(browserName, refNode, false);
	}

	/**
	 * Try to expand all the parents of the element in the given tree browser.
	 * 
	 * @param element
	 *            the element
	 * @param browser
	 *            the browser name
	 * @param viewer
	 *            the tree viewer
	 */
	/**
	 * Reveals and selects the element in the viewer, all its levels expanded when asked.
	 * 
	 * @throws ExecutionException
	 *             when the viewer is closed
	 */
	public static void expandToElement(IEcElement element, boolean expandAll, TreeViewer viewer) throws ExecutionException {
		if (viewer.getControl().isDisposed())
			throw new ExecutionException("The browser is closed");
		viewer.reveal(element);
		if (expandAll)
			viewer.expandToLevel(element, TreeViewer.ALL_LEVELS);
		viewer.setSelection(new StructuredSelection(element), true);
	}

	/**
	 * Activates the context in the view's site.
	 */
	public static void activateContext(IViewSite site, String contextId) {
		IContextService contextService = site.getService(IContextService.class);
		if (contextService != null)
			contextService.activateContext(contextId);
	}

	public static void expandToElement(IEcElement element, String browser, TreeViewer viewer) {
		if (element == null)
			return;
		expandToElement(element.getRefTreeNode(), browser, viewer);
	}

	/**
	 * Try to expand all the parents of the given node ref in the given tree browser.
	 * 
	 * @param refNode
	 *            the node ref
	 * @param browser
	 *            the browser name
	 * @param viewer
	 *            the tree viewer
	 */
	public static synchronized void expandToElement(long refNode, String browser, TreeViewer viewer) {

		if (refNode == 0)
			return;

		String[] nodePath = fetchNodePath(browser, refNode);
		if (nodePath == null || nodePath.length == 0)
			return;
		expandToElement(viewer, nodePath); // Actual expand.
	}

	/**
	 * Get the parent of the given element in the given browser and reveal it in the browser if such exists.
	 * 
	 * @param element
	 *            the element
	 * @param browser
	 *            the browser name
	 * @param viewer
	 *            the tree viewer
	 * @return the parent element if exists or null otherwise.
	 */
	public static synchronized IEcElement getParentInBrowser(IEcElement element, String browser, TreeViewer viewer) {
		if (element.getRefTreeNode() == 0)
			return null;

		String[] nodePath = EcModelNative.getInstance().getNodeFullPathinBrowser(browser, element.getRefTreeNode(), false);
		if (nodePath == null || nodePath.length < 3)
			return null;

		// Drop the first and the last entries of the path.
		String[] parentPath = Arrays.copyOfRange(nodePath, 1, nodePath.length - 1);
		TreeItem parentItem = expandToElement(viewer, parentPath);
		if (parentItem == null)
			parentItem = expandToElement(viewer, Arrays.copyOfRange(parentPath, 0, parentPath.length - 1));
		if (parentItem == null)
			return null;

		Object o = parentItem.getData();
		if (o instanceof IEcElement) {
			viewer.reveal(o);
			return (IEcElement) o;
		} else {
			return null;
		}
	}

	/**
	 * Expand the given tree path in the given viewer.
	 * 
	 * @param viewer
	 *            The viewer of the target path.
	 * @param nodePath
	 *            The tree path to expand.
	 * 
	 * @return The found treeItem.
	 */
	public static synchronized TreeItem expandToElement(TreeViewer viewer, String[] nodePath) {
		return expandElement(viewer, nodePath, 0);
	}

	/**
	 * Expand the given tree path in the given viewer.
	 * 
	 * @param viewer
	 *            The viewer of the target path.
	 * @param nodePath
	 *            The tree path to expand.
	 * @param level
	 *            The level to expand to (ignore if less the 1).
	 * @return The found treeItem.
	 */
	public static synchronized TreeItem expandElement(TreeViewer viewer, String[] nodePath, int level) {
		EcEclipseUiUtils.processGuiEvents();

		TreeItem treeItem = getTreeItem(viewer, nodePath, true); // This handle expand.

		if (treeItem != null) {
			Object o = treeItem.getData();
			if (o != null) {
				viewer.reveal(o);
			}
			if (level > 0) {
				viewer.expandToLevel(treeItem, level);
			}

			viewer.refresh(treeItem);
		}

		return treeItem;
	}

	/**
	 * collapse the given tree path in the given viewer.
	 * 
	 * @param viewer
	 *            The viewer of the target path.
	 * @param nodePath
	 *            The tree path to collapse.
	 * @param level
	 *            The level to collapse to.
	 * @return The found treeItem.
	 */
	public static synchronized TreeItem collapseElement(TreeViewer viewer, String[] nodePath, int level) {
		EcEclipseUiUtils.processGuiEvents();

		TreeItem treeItem = getTreeItem(viewer, nodePath, true); // This handle expand.

		if (treeItem != null) {

			viewer.collapseToLevel(treeItem, level);

			viewer.refresh(treeItem);
		}

		return treeItem;
	}

	/**
	 * Expands one level in the given tree item.
	 * 
	 * @param viewer
	 *            the viewer
	 * @param treeItem
	 *            the tree item
	 */
	public static synchronized void expandOneLevel(TreeViewer viewer, TreeItem treeItem) {
		EcEclipseUiUtils.processGuiEvents();

		if (treeItem.isDisposed() || treeItem.getExpanded())
			return;
		try {
			// Notify the expand listeners of the tree directly.
			Listener[] listeners = viewer.getTree().getListeners(SWT.Expand);
			for (Listener opListener : listeners) {
				Event e = new Event();
				e.widget = viewer.getTree();
				e.type = SWT.Expand;
				e.item = treeItem;
				opListener.handleEvent(e);
			}

			EcEclipseUiUtils.processGuiEvents();

			treeItem.setExpanded(true);

		} catch (Exception ignore) {
		}
	}

	/**
	 * Open the eC new project wizard.
	 * 
	 * @param libraryName
	 *            The library name
	 * @param libraryMapping
	 *            The library mapping
	 */
	public static synchronized void openNewEcProjectWizard(final String libraryName, final String libraryMapping) {

		UIJob job = new UIJob(STRINGS[8]) {
			private static final String LIBRARY_ARGUMENT = decodeString(decodeChars(""));

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {

				NewEcProjectWizard newCertitudeProjectWizard = new NewEcProjectWizard();
				EcEclipseUiUtils.showWizard(newCertitudeProjectWizard);
				String[] dirs = new String[0];
				if (newCertitudeProjectWizard.getNewProject() != null) {
					EcBuildManager.createNewBuildLibrary(newCertitudeProjectWizard.getNewProject().getName(), libraryName,
							LIBRARY_ARGUMENT, libraryMapping, dirs, "", "");

				}
				return Status.OK_STATUS;

			}

			// Decodes an encoded string constant.
			private static char[] decodeChars(String s) {
				char[] chars = s.toCharArray();
				if (chars.length == 1) {
					chars[0] ^= 0x53;
				}
				return chars;
			}

			private static String decodeString(char[] chars) {
				for (int i = 0; i < chars.length; i++) {
					int key;
					switch (i % 5) {
					case 0:
						key = 66;
						break;
					case 1:
						key = 112;
						break;
					case 2:
						key = 110;
						break;
					case 3:
						key = 73;
						break;
					default:
						key = 83;
						break;
					}
					chars[i] = (char) (chars[i] ^ key);
				}
				return new String(chars).intern();
			}
		};

		job.setSystem(true);
		job.schedule(); // start as soon as possible

	}

	/**
	 * Opens the given eC project.
	 * 
	 * @param topProjectName
	 *            The top project name
	 */
	public static synchronized void openProjectWithProgressBar(final String topProjectName) {
		OpenCerteProjectWizardCmd.openCerteProject(topProjectName);
	}

	/**
	 * Returns array with the full path of names of all expanded virtual folders.
	 * 
	 * @param parentFolder
	 *            the parent folder.
	 * @return the full path of names of all expanded virtual folders, null if the folder is not found.
	 */
	public static synchronized String[] getExpandedVirtualFolders(String parentFolder) {

		if (!EcEclipseUtils.isValidNonWhiteString(parentFolder))
			return null;

		TreeItem root = getTreeItem(STRINGS[6], new String[] { parentFolder }, false);

		if (root == null)
			return null;

		List<String> expandedFolders = new ArrayList<String>();
		if (root.getExpanded()) {
			expandedFolders.add(parentFolder);
			getExpandedVirtualFolders(root, expandedFolders);
		}
		return expandedFolders.toArray(new String[0]);

	}

	/**
	 * Collects the expanded virtual folders.
	 * 
	 * @param parentFolderItem
	 *            the parent folder item.
	 * @param expandedFolders
	 *            the list of expanded folders
	 */
	public static synchronized void getExpandedVirtualFolders(TreeItem parentFolderItem, List<String> expandedFolders) {
		if (parentFolderItem == null)
			return;

		boolean haveExpandedChilds = false;
		for (TreeItem childItem : parentFolderItem.getItems()) {
			if (!childItem.getExpanded())
				continue;
			if (childItem.getData() instanceof EcVirtualFolder) {
				haveExpandedChilds = true;
			} else {
				continue;
			}

			getExpandedVirtualFolders(childItem, expandedFolders);
		}

		if (!haveExpandedChilds) {
			if (parentFolderItem.getData() instanceof EcVirtualFolder) {
				expandedFolders.add(EcEclipseUtils.arrayToTclListString(EcVirtualFoldersManager
						.getFullPathtoFolder(parentFolderItem.getData())));

			}
		}

	}

	/**
	 * Removes cross-browsing highlight feature and update all opened browser views.
	 */
	public static void removeCrossHighLight() {
		clearFocusedElement();
		ICElement currElement = EcBrowsersUtils.getHighlightedElement();
		if (currElement != null) {
			if (currElement instanceof IEcElement) {
				((IEcElement) currElement).setHeighlighted(false);
			}
			EcBrowsersUtils.highlightedElement = null;
			for (BrowserDescription browserDescription : EcBrowserFactory.getOpenedBrowsers()) {
				IColumnAwareBrowser view = EcEclipseUiUtils.findBrowser(browserDescription.getBrowserId());
				if (view == null)
					continue;
				view.maintainExpansion();
				if (EcEclipseUiUtils.isOutline(view)) {
					try {
						view.refresh();
					} catch (Exception e) {
						EcLog.exception(STRINGS[12] + e.getMessage(), e);
					}
				} else {
					view.getViewer().refresh(currElement);
				}
			}

		}

	}

	/**
	 * @return the element which is highlighted by the cross hight-light feature.
	 */
	public static ICElement getHighlightedElement() {
		return highlightedElement;
	}

	/**
	 * @return the element which has the focus in the browsers.
	 */
	public static ICElement getFocusedElement() {
		return focusedElement;
	}

	/**
	 * Checks if highlight remove is enabled.
	 * 
	 * @return true if highlight remove is enabled.
	 */
	public static boolean isRemoveCrossHighlightEnabled() {
		if (highlightedElement != null) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if cross highlight command is enabled.
	 * 
	 * @return true if enabled
	 */
	public static boolean isCrossHighlightEnabled() {

		ICElement element = EcEclipseUiUtils.getSelectedIEcElement();
		if (element instanceof ICElement) {
			return true;
		}
		if (element == null) {
			IStructuredSelection selection = EcEclipseUiUtils.getSelection();
			if (selection != null && selection.getFirstElement() instanceof IFile)
				return true;
		}
		return false;
	}

	/**
	 * Collapse the given item in the tree.
	 * 
	 * @param viewer
	 *            The viewer
	 * @param element
	 *            The item to collapse
	 */
	public static void collapseAllUnderElement(TreeViewer viewer, ICElement element) {
		viewer.getControl().setRedraw(false);
		viewer.collapseToLevel(element, TreeViewer.ALL_LEVELS);
		viewer.getControl().setRedraw(true);
	}

	/**
	 * Add context menus to the tree: the given menu on the header, the element menu on the items and an empty
	 * element menu elsewhere.
	 * 
	 * @param tree
	 *            the tree
	 * @param headerMenu
	 *            the menu of the tree header
	 */
	public static void addHeaderMenu(final Tree tree, final Menu headerMenu) {

		tree.addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(Event event) {
				tree.setMenu(null);

				Display disp = EcEclipseUiUtils.getActiveShell().getDisplay();

				Point elementLocation = disp.map(null, tree, new Point(event.x, event.y));
				Rectangle clientArea = tree.getClientArea();

				// Checking that the header of the tree is selected
				if (clientArea.y <= elementLocation.y && elementLocation.y < (clientArea.y + tree.getHeaderHeight())) {
					tree.setMenu(headerMenu);
					return;
				} else if (tree.getItem(elementLocation) != null) {
					if (tree.getItem(elementLocation) == null) {
						return;
					}

					IStructuredSelection selection = EcEclipseUiUtils.getSelection();
					// Create menu manager.
					MenuManager menuMgr = new MenuManager();

					// For one selected node or nodes of the same type.
					if ((selection.size() == 1) || (EcMenuManager.isSelectedNodesHaveSameType(selection))) {

						if (selection.size() == 1) {
							Object selectedObject = selection.getFirstElement();

							String FullTokenPath = "";
							if (selectedObject instanceof EcElementWrraper) {
								EcElementWrraper traversElement = (EcElementWrraper) selectedObject;
								EcElementWrraper traversParent = (EcElementWrraper) traversElement.getParent();
								FullTokenPath += traversElement.getElementName();
								while (true) {

									if (traversParent == null) {
										break;
									} else {
										FullTokenPath += "" + traversParent.getObject().getElementName();
										traversParent = (EcElementWrraper) traversParent.getParent();
									}
								}

							}

							if (selectedObject != null) {
								if (selectedObject instanceof EcElementWrraper) {
									selectedObject = ((EcElementWrraper) selectedObject).getObject();
								}

								EcMenuManager.getElementContextMenu(selectedObject, menuMgr, EcEclipseUiUtils.getActivePart(),
										selection.size(), FullTokenPath);
							}

						} else {

							EcMenuManager.getElementContextMenu(selection, menuMgr, EcEclipseUiUtils.getActivePart(), selection.size(),
									"");

						}
					}
					// For selected nodes of different types.
					else {
						EcMenuManager.getGeneralContextMenu(menuMgr);
					}

					Menu p = menuMgr.createContextMenu(tree);
					tree.setMenu(p);
					return;
				}

				tree.setSelection(new TreeItem[0]);

				Menu tmpMenu;
				// empty submenu
				MenuManager emptyMenuMgr = new MenuManager();
				EcMenuManager.getElementContextMenu(null, emptyMenuMgr, EcEclipseUiUtils.getActivePart(), 1, "");
				tmpMenu = emptyMenuMgr.createContextMenu(tree);
				tree.setMenu(tmpMenu);
			}
		});

		// dispose menu on browser close
		tree.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				headerMenu.dispose();
			}
		});

	}

	/**
	 * Adds a tool tip to the items of the tree.
	 * 
	 * @param tree
	 *            The tree
	 */
	public static void addToolTip(final Tree tree) {

		Listener treeListener = new Listener() {
			EcToolTip currentTooltip = null;
			private static final String[] STRINGS = { decodeString(decodeChars("")),
					decodeString(decodeChars("")), decodeString(decodeChars("")),
					decodeString(decodeChars("")),
					decodeString(decodeChars("")) };

			public void handleEvent(Event event) {

				TreeItem item;
				switch (event.type) {
				case SWT.MouseDown:
				case SWT.MouseUp:
				case SWT.Dispose:
					item = tree.getItem(new Point(event.x, event.y));
					if (item == null) {
						tree.setSelection(new TreeItem[0]);
					}
				case SWT.KeyDown:
				case SWT.MouseMove:
					if (currentTooltip != null) {
						currentTooltip.hide();
					}
					break;
				case SWT.MouseHover:

					item = tree.getItem(new Point(event.x, event.y));
					TreeItem elemItem = item;
					if (item != null) {
						Object elem = elemItem.getData();
						String text = EcEclipseUiUtils.getNodeToolTip(elem);

						boolean showProperties = false;
						String[] prefValue = EcPrefs.getPreferenceValues(STRINGS[0], STRINGS[3]);
						if (prefValue.length > 0) {
							showProperties = Boolean.parseBoolean(prefValue[0]);

						}

						if (showProperties && elem instanceof IPropertySource) {
							String meta = (String) ((IPropertySource) elem).getPropertyValue(STRINGS[4]);

							if (meta != null && !meta.isEmpty()) {
								text += STRINGS[2] + meta;
							}
						}

						if (currentTooltip != null) {
							currentTooltip.hide();
						}
						if (text == null) {

							return;

						} else {
							currentTooltip = new EcToolTip(tree);

							currentTooltip.setText(text.replace(STRINGS[1], ""));
						}
					} else if (currentTooltip == null) {

					} else {
						currentTooltip.hide();
					}

				}
			}

			// Decodes an encoded string constant.
			private static char[] decodeChars(String s) {
				char[] chars = s.toCharArray();
				if (chars.length == 1) {
					chars[0] ^= 0x78;
				}
				return chars;
			}

			private static String decodeString(char[] chars) {
				for (int i = 0; i < chars.length; i++) {
					int key;
					switch (i % 5) {
					case 0:
						key = 116;
						break;
					case 1:
						key = 65;
						break;
					case 2:
						key = 116;
						break;
					case 3:
						key = 71;
						break;
					default:
						key = 120;
						break;
					}
					chars[i] = (char) (chars[i] ^ key);
				}
				return new String(chars).intern();
			}
		};

		tree.addListener(SWT.Dispose, treeListener);
		tree.addListener(SWT.KeyDown, treeListener);
		tree.addListener(SWT.MouseMove, treeListener);
		tree.addListener(SWT.MouseDown, treeListener);
		tree.addListener(SWT.MouseHover, treeListener);
	}

	/**
	 * Show/Hide OVM/AVM classes from the browsers.
	 */
	public static void showOvmClasses() {
		if (firstTime) {
			firstTime = false;
		} else {
			enabled = !enabled;
		}
		EcModelNative.getInstance().showAvmOvmClasses(enabled);

	}

	/**
	 * Clears focused item if exist
	 */
	public static void clearFocusedElement() {
		if (focusedElement != null) {
			if (focusedElement instanceof IEcElement) {
				((IEcElement) focusedElement).setFocuced(false);
			}

			if (focusedElement instanceof EcElementWrraper) {
				focusedElement = ((EcElementWrraper) focusedElement).getObject();
			}
			focusedElement = null;
			for (BrowserDescription browserDescription : EcBrowserFactory.getOpenedBrowsers()) {
				IColumnAwareBrowser view = EcEclipseUiUtils.findBrowser(browserDescription.getBrowserId());
				if (view != null) {
					view.getViewer().refresh(focusedElement);
				}
			}

		}
	}

	/**
	 * Set the current focused element.
	 * 
	 * @param element
	 *            the element
	 * @param browserName
	 *            the browser name
	 */
	public static void setFocusedElement(ICElement element, String browserName) {

		if (browserName == null || browserName.length() == 0)
			return;

		IColumnAwareBrowser browser = EcView.findViewByDisplayName(browserName);
		if (browser == null) {
			EcLog.error(STRINGS[1] + browserName);
			return;
		}

		TreeViewer viewer = browser.getViewer();
		if (viewer == null) {
			return;
		}

		setFocusedElement(element, viewer);
	}

	/**
	 * set the current focused element.
	 * 
	 * @param element
	 *            the element
	 * @param viewer
	 *            the tree viewer
	 */
	public static void setFocusedElement(ICElement element, TreeViewer viewer) {
		clearFocusedElement();

		focusedElement = element;
		if (focusedElement instanceof IEcElement) {
			((IEcElement) focusedElement).setFocuced(true);
		}

		if (viewer != null) {
			viewer.refresh(element);
		}

	}

	/**
	 * Clears the focused item on mouse down in the given viewer.
	 * 
	 * @param viewer
	 *            the tree viewer
	 */
	public static void removeFocus(TreeViewer viewer) {

		Listener treeListener = new Listener() {

			public void handleEvent(Event event) {

				switch (event.type) {
				case SWT.MouseDown:
					clearFocusedElement();
					break;

				}

			}
		};

		viewer.getTree().addListener(SWT.MouseDown, treeListener);

	}

	/**
	 * Checks if the given element is the current highlighted one.
	 * 
	 * @param element
	 *            the element
	 * @return true if the element is highlighted
	 */
	public static boolean isHighlighted(ICElement element) {

		if (highlightedElement != null) {
			if (element instanceof ITranslationUnit && highlightedElement instanceof ITranslationUnit) {
				if (((ITranslationUnit) highlightedElement).equals(element)) {
					return true;
				}
				return false;
			}

			if (element instanceof ICProject && highlightedElement instanceof ICProject) {
				if (((ICProject) highlightedElement).equals(element)) {
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * Checks if the given element is the current focused one.
	 * 
	 * @param element
	 *            the element
	 * @return true if the element is focused
	 */
	public static boolean isFocused(ICElement element) {
		if (focusedElement != null) {
			if (element instanceof ITranslationUnit && focusedElement instanceof ITranslationUnit) {
				if (((ITranslationUnit) focusedElement).equals(element)) {
					return true;
				}
				return false;
			}
			if (element instanceof ICProject && focusedElement instanceof ICProject) {
				if (((ICProject) focusedElement).equals(element)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Refreshes the browser with the given display name.
	 * 
	 * @param browserName
	 *            the browser name
	 */
	public static void refreshBrowser(String browserName) {
		EcEclipseUiUtils.processGuiEvents();
		IColumnAwareBrowser browser = EcView.findViewByDisplayName(browserName);
		if (browser != null) {
			browser.refresh();
		}
	}

	/**
	 * Add the tool-bar command for the Outline browser.
	 * 
	 * @param windowManager
	 *            the tool-menu window manager to add to the new command.
	 * @param outlineName
	 *            the Outline name.
	 */
	public static void addToolBarCommandsforOutlineBrowser(IToolBarManager windowManager, String outlineName) {

		Map<String, String> parameters = new HashMap<String, String>();

		CommandContributionItemParameter contribParameter = null;

		List<ElementTypeSpec> cmdsList = EcBrowserFactory.getBrowserToolBarCmds(outlineName);
		if (cmdsList != null) {
			for (ElementTypeSpec cmdDeecriptor : cmdsList) {

				List<EcElementType> elementTypesFilter = cmdDeecriptor.getElementTypes();
				parameters = new HashMap<String, String>();
				if (elementTypesFilter.size() > 0) {
					parameters.put(STRINGS[3], "");
					int i = 0;
					for (EcElementType type : elementTypesFilter) {
						parameters.put(STRINGS[10] + i++, type.name());
					}
				}

				int style = CommandContributionItem.STYLE_PUSH;
				if (cmdDeecriptor.isOptional())
					style = CommandContributionItem.STYLE_CHECK;

				contribParameter = new CommandContributionItemParameter(PlatformUI.getWorkbench(), null,
						cmdDeecriptor.getName(), parameters, null, null, null, "", "", cmdDeecriptor.getLabel(), style, "",
						!cmdDeecriptor.isMultiline());

				contribParameter.visibleEnabled = !cmdDeecriptor.isMultiline();
				windowManager.add(new CommandContributionItem(contribParameter));
			}
		}

		contribParameter = new CommandContributionItemParameter(PlatformUI.getWorkbench(), null, STRINGS[9], null, null, null, null,
				"", "", STRINGS[11], CommandContributionItem.STYLE_PUSH, "", true);

		windowManager.add(new CommandContributionItem(contribParameter));

	}

	/**
	 * Create a tool-bar item for the outline according to the given parameters.
	 * 
	 * @param nodeFullPath
	 *            the browser of the item.
	 * @param label
	 *            the item label.
	 * @return the new tool-bar item.
	 */
	public static CommandContributionItem createItem(String nodeFullPath, String label) {

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(STRINGS[3], nodeFullPath);
		parameters.put(STRINGS[2], label);
		String iconName = EcBrowserFactory.getBrowserIconName(nodeFullPath);
		ImageDescriptor imageDesc = null;
		if (iconName != null) {
			imageDesc = EcImages.getCachedDescriptorByFileName(iconName);
		}
		CommandContributionItemParameter contribParameter = new CommandContributionItemParameter(PlatformUI.getWorkbench(), null,
				STRINGS[5], parameters, imageDesc, null, null, label + STRINGS[4], "", "",
				CommandContributionItem.STYLE_PUSH, "", true);

		return new CommandContributionItem(contribParameter);
	}

	// Decodes an encoded string constant.
	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 3;
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 5;
				break;
			case 1:
				key = 30;
				break;
			case 2:
				key = 81;
				break;
			case 3:
				key = 118;
				break;
			default:
				key = 3;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
