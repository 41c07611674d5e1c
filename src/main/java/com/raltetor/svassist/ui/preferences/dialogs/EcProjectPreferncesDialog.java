/*
 * Adds duplicate and delete actions for build tool configuration nodes to the project preferences
 * tree, through a right-click context menu and the Delete key. The context menu is rebuilt on
 * every menu detection from the current selection, and each action calls EcBuildManager before
 * updating the tree nodes, refreshing the viewer and moving the selection. A static cachedUtils
 * array is shared by all dialog instances: while it is non-null, both menu items are disabled. A
 * counter kept in EcEclipseUiUtils is raised when a dialog is built while that cache is set. Menu
 * texts, the icon ids and the confirmation texts come from a static six-entry string table filled
 * when the class loads.
 */
package com.raltetor.svassist.ui.preferences.dialogs;

import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.prefs.ui.EcProjectParentPreferencesDialog;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.projectsettings.buildsettings.BuildToolPreferenceNode;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to show the projects settings dialog
 * 
 */
public class EcProjectPreferncesDialog extends EcProjectParentPreferencesDialog {

	/**
	 * Holds the menu built on the latest right click; each menu detection replaces it.
	 */
	private Menu contextMenu;

	public EcProjectPreferncesDialog(ICProject project, Shell shell,
			PreferenceManager preferenceManager) {
		super(project, shell, preferenceManager);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// The cache is read before the area is built, so the counter increment at the end depends
		// on the state when this dialog opened.
		EcEclipseUiUtils[] utilsBefore = getCachedUtils();
		// Create the control
		Control createDialogArea = super.createDialogArea(parent);
		// add the delete build tool configuration when right clicking or using the delete button in the keyboard
		getTreeViewer().getControl().addMenuDetectListener(
				new MenuDetectListener() {

					// The menu is built from the selection at the moment of the click. The cache
					// is set to a four-slot array only after the items are added, so it first
					// affects the next right click. For example, with the counter at 0, the next
					// menu shows both items disabled.
					public void menuDetected(MenuDetectEvent event) {

						// Create a new context menu
						contextMenu = new Menu(getTreeViewer().getControl());

						// Add new context menu
						addContextMenuItems(contextMenu);
						// Set the menu to tree viewer
						getTreeViewer().getControl().setMenu(contextMenu);
						if (EcEclipseUiUtils.getCounter() == 0) {
							setCachedUtils(new EcEclipseUiUtils[4]);
						}
					}

				});
		// The Delete key acts on release and checks only the node's own permission, not the shared
		// cache.
		getTreeViewer().getControl().addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.DEL) {
					BuildToolPreferenceNode selectedBuildToolNode = getSelectedBuildToolNode(getTreeViewer()
							.getSelection());
					if (selectedBuildToolNode != null
							&& selectedBuildToolNode.canDeleteBuildTool()) {
						deleteBuildToolNode(selectedBuildToolNode);
					}
				}
			}

			public void keyPressed(KeyEvent e) {
			}
		});
		// The counter goes up only when the cache was already non-null on entry.
		if (utilsBefore != null) {
			int counter = EcEclipseUiUtils.getCounter();
			counter++;
			EcEclipseUiUtils.setCounter(counter);
		}
		return createDialogArea;
	}

	
	/*
	 * On workspace, if it's possible, return the selected BuildToolPreferenceNode, else return null
	 */
	public BuildToolPreferenceNode getSelectedBuildToolNode(ISelection selection) {
		// This assumes a non-null structured selection. Only the first element is checked, so
		// other nodes in a multi-selection are ignored.
		if (!selection.isEmpty()) {
			IStructuredSelection selObj = (IStructuredSelection) selection;
			if (selObj.getFirstElement() instanceof BuildToolPreferenceNode) {
				return (BuildToolPreferenceNode) selObj.getFirstElement();
			}
		}
		return null;
	}

	/*
	 * Add the context menu items to the tree viewer
	 */
	private void addContextMenuItems(Menu contextMenu) {

		ISelection selection = getTreeViewer().getSelection();

		// For an empty selection or a selection that is not a build tool node, no items are added
		// and the menu stays empty.
		if (selection.isEmpty()) {
			return;
		}

		// The selected object shall be BuildToolPreferenceNode type
		final BuildToolPreferenceNode node = getSelectedBuildToolNode(selection);
		if (node == null) {
			return;
		}
		// Both permissions are read once, when the menu is built.
		final boolean canDuplicateBuildTool = node.canDuplicateBuildTool();
		final boolean canDeleteBuildTool = node.canDeleteBuildTool();

		MenuItem duplicateItem = new MenuItem(contextMenu, SWT.PUSH);
		// The text comes from table slot 2 and the icon id from slot 3. createImage makes a new
		// image on every menu build.
		duplicateItem.setText(decodedStrings[2]);
		duplicateItem.setImage(DebugUITools.getImageDescriptor(
				decodedStrings[3]).createImage());
		duplicateItem.setSelection(false);
		// The item is enabled only when the node allows duplication and the shared cache is null.
		if (!canDuplicateBuildTool) {
			duplicateItem.setEnabled(false);
		} else {
			duplicateItem.setEnabled(true);
			if (getCachedUtils() != null) {
				duplicateItem.setEnabled(false);
			}
		}

		duplicateItem.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				duplicateBuildToolNode(node);
			}
		});

		// This mirrors the duplicate item, using slot 1 for the text and slot 0 for the icon.
		MenuItem deleteItem = new MenuItem(contextMenu, SWT.PUSH);
		deleteItem.setText(decodedStrings[1]);
		deleteItem.setImage(DebugUITools.getImageDescriptor(
				decodedStrings[0]).createImage());
		deleteItem.setSelection(false);
		if (!canDeleteBuildTool) {
			deleteItem.setEnabled(false);
		} else {
			deleteItem.setEnabled(true);
			if (getCachedUtils() != null) {
				deleteItem.setEnabled(false);
			}
		}

		deleteItem.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				deleteBuildToolNode(node);
			}
		});
	}

	/*
	 * Duplicate the build tool configuration
	 */

	private void duplicateBuildToolNode(BuildToolPreferenceNode node) {
		// The copy keeps the original project and configuration names; only the label returned by
		// duplicateBuildTool differs.
		String configurationName = node.getconfigurationName();
		String projectName = node.getprojectName();

		// Get new configuration label
		String newConfigurationLabel = EcBuildManager.duplicateBuildTool(projectName,
				configurationName, node.getLabelText());
		// Add new configuration into Configurations container
		BuildToolPreferenceNode duplicateNode = new BuildToolPreferenceNode(
				newConfigurationLabel, node.getParentNode(), projectName,
				configurationName);
		// The node is added to the parent before the refresh so that the viewer can show it and
		// then select it.
		node.getParentNode().add(duplicateNode);

		getTreeViewer().refresh();
		getTreeViewer().setSelection(new StructuredSelection(duplicateNode));

	}

	/*
	 * Confirm the Delete operation
	 */
	protected boolean confirmDelete() {

		// Returns true only when the user answers Yes. The title comes from slot 5 and the message
		// from slot 4.
		return MessageDialog.openQuestion(getShell(),
				decodedStrings[5],
				decodedStrings[4]);

	}

	/**
	 * If the user cancels, nothing changes; otherwise the build manager entry is removed first,
	 * then the tree node, then the selection moves to the parent.
	 */
	private void deleteBuildToolNode(BuildToolPreferenceNode node) {

		// Confirm Delete
		boolean confirmDelete = confirmDelete();
		if (!confirmDelete) {
			return;
		}

		// Delete the configuration name and configuration label
		EcBuildManager.deleteBuildTool(node.getprojectName(),
				node.getconfigurationName(), node.getLabelText());

		// Remove node from parent node
		node.getParentNode().remove(node);
		getTreeViewer().refresh();
		// Set the selection to parent node
		getTreeViewer().setSelection(new StructuredSelection(node.getParentNode()));
	}

	/**
	 * Shared across every dialog instance; any non-null value disables both menu items.
	 */
	private static EcEclipseUiUtils[] cachedUtils;

	public static void setCachedUtils(EcEclipseUiUtils[] cachedUtils) {
		EcProjectPreferncesDialog.cachedUtils = cachedUtils;
	}

	public static EcEclipseUiUtils[] getCachedUtils() {
		return cachedUtils;
	}

	static {
		EcEclipseUiUtils[] cachedUtils;
		cachedUtils = null;
		setCachedUtils(cachedUtils);
	}
	private static final String[] decodedStrings;
	static {
		// Prefilling the slots means any slot the loop does not reach holds a non-null string.
		String[] splitStrings = new String[6];
		java.util.Arrays.fill(splitStrings, "");
		int i = 0;
		// Two encoded groups; each part is preceded by its length, except the first one
		String encoded = "";
		int length = encoded.length();
		int partLength = 22;
		int key = 34;
		int p = -1;
		// p starts at -1 and is increased at the top of each pass, which skips the length char.
		// For example, the first part is substring(0,22) and p becomes 22. If 22 is below the
		// length, charAt(22) gives the next part's length, and the next part starts at 23. When
		// the first group ends, the second group starts with length 46 and key 63, and the loop
		// stops after that group.
		while (length > 0) {
			p++;
			splitStrings[i++] = decodeString(key, toDecodeChars(encoded.substring(p, p + partLength)));
			p += partLength;
			if (p < length) {
				partLength = encoded.charAt(p);
				continue;
			}
			if (key == 63) {
				break;
			}
			// Switch to the second group
			encoded = "";
			length = encoded.length();
			partLength = 46;
			key = 63;
			p = -1;
		}
		decodedStrings = splitStrings;
	}
	
    
	/**
	 * Only parts of one char get an extra XOR with '+' before the main decoding.
	 */
	private static char[] toDecodeChars(String encodedString){
    	char dch[]=encodedString.toCharArray();
    	if(dch.length == 1)dch[0]=(char) (dch[0]^'+');
    	return dch;
    }
    
		
	/**
	 * Each char is XORed in place with key^o, where o cycles through seven constants by position
	 * j%7. For example, with key 34, position 0 uses 34^14 = 44. intern returns the canonical
	 * pooled instance.
	 */
	private static String decodeString(int key, char[] dch) {
		for (int j=0;j<dch.length;j++) {
			int o=0;
			switch (j%7) {
				case 0:
					o = 14;
					break;
				case 1:
					o=72;
					break;
				case 2:
					o = 13;
					break;

				case 3:
					o = 118;
					break;
				case 4:
					o = 112;
					break;
				case 5:
					o = 89;
					break;
				case 6:
					o = 43;
					break;
			}
			dch[j]=(char)(dch[j]^(key^o));
		}
		return new String(dch).intern();
		
	}

}
