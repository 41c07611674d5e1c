/*
 * Adjusts the other items of a popup menu each time the menu is filled, based on the current
 * workbench selection. The static block builds a table of strings, and fill() compares item texts,
 * data keys and action ids against entries of that table to find submenus, hide or show items of
 * the menu manager stored on the menu, swap actions for commands built by EcMenuManager, and drop
 * actions at fixed positions. It reads the flag held by RecentProjectsContributions first and,
 * when the toggle state is nonzero, writes the inverse back at the end.
 */
package com.raltetor.svassist.ui.menu;

import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcMenuManager;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.actions.NewProjectAction;

public class EcProjectExplorerPopup extends ContributionItem {

	private final String menuLabel;
	private final String dataKey;
	private final String commandId;
	private final String altCommandId;
	private final String altMenuLabel;
	private final String menuItemText;

	/**
	 * Filled once by the static initializer; the constructors and fill() index into it, so every
	 * index used there must stay below its length of 24.
	 */
	private static final String[] strings;
	// decodes the string table: two encoded parts, each a run of length-prefixed chunks
	static {

		// Slots start as empty strings rather than null, so a slot the loop never reaches still
		// works with equals() in fill().
		String[] strtmp = new String[24] ;
		java.util.Arrays.fill(strtmp, "");
		int strcnt = 0 ;

		String seprtd = "" ;

		int l = seprtd.length() ;

		int chunkLength = '-';
		int pos = -1;
		int mask = 68;
		boolean secondPart = false;

		// Each pass takes chunkLength characters starting one past pos, then reads the next
		// chunk's length from the character right after that chunk. At the end of the first part
		// the loop restarts on the second part with its own first length and mask, and it ends
		// after the second part.
		while (l > 0) {
			pos++;
			String e = seprtd.substring(pos, pos + chunkLength);

			// toKeyChars alters only a one-character chunk; decodeString then applies the
			// position-based XOR to every character.
			e = EcProjectExplorerPopup.decodeString(  mask ,EcProjectExplorerPopup.toKeyChars(e)) ;

			strtmp[strcnt++] = e  ;

			pos += chunkLength;
			if (pos < l) {
				chunkLength = seprtd.charAt(pos);
			}
			else if (!secondPart) {
				secondPart = true;
				seprtd = "";
				l = seprtd.length();
				chunkLength = '\n';
				mask = 122;
				pos = -1;
			}
			else {
				break;
			}
		}

		strings = strtmp ;
	}


	/**
	 * Fills the six fields from one set of table slots; the id-taking constructor uses a different
	 * set.
	 */
	public EcProjectExplorerPopup(){
		menuLabel = strings[15];
		dataKey = strings[3];
		commandId = strings[16];
		altCommandId = strings[22];
		altMenuLabel = strings[10];
		menuItemText = strings[18];
	}

	/**
	 * The id goes to ContributionItem so a contribution manager can find this item by id.
	 */
	public EcProjectExplorerPopup(String id) {
		super(id);
		menuLabel = strings[17];
		dataKey = strings[2];
		commandId = strings[23];
		altCommandId = strings[11];
		altMenuLabel = strings[5];
		menuItemText = strings[4];
	}


	@Override
	public void fill(Menu menu, int index) {
		// Local copy of the shared flag: every loop condition and early exit below reads this
		// copy, and only the last statement may change the stored flag.
		boolean disableNewProjectAction = RecentProjectsContributions.getEnabledFlag();

		boolean showCommand = true;
		// With no selection, the submenu whose text matches entry 15 gets a command, and up to
		// three items of the menu manager stored on the menu under the data key are hidden.
		if (EcEclipseUiUtils.getSelection() == null || EcEclipseUiUtils.getSelection().isEmpty()) {
			int itemCount = menu.getItems().length;
			// with the flag set, the first item is visited before the bounds check
			for (int i = 0; (disableNewProjectAction && i == 0) || i < itemCount; i++) {
				if (menu.getItem(i).getText().equals(strings[15])) {
					MenuManager subMenuManager = (MenuManager)(menu.getItem(i).getData());
					// indexOf returns -1 when no item has that id, so the command is added at most
					// once per submenu even when fill() runs again.
					if (subMenuManager.indexOf(strings[7]) == -1)
						subMenuManager.add(EcMenuManager.createCommand(null, strings[8], null));
				}
			}
			// The command stays hidden unless the third item is found while the flag is set, in
			// which case the block below shows it again.
			showCommand = false;
			MenuManager svaMenuManager = (MenuManager) menu.getData(strings[3]);
			if (svaMenuManager != null) {
				IContributionItem contributionItem = svaMenuManager.find(strings[16]);
				if (contributionItem != null)
					contributionItem.setVisible(false);
				contributionItem = svaMenuManager.find(strings[22]);
				if (contributionItem != null)
					contributionItem.setVisible(false);
				contributionItem = svaMenuManager.find(strings[10]);
				if (contributionItem != null) {
					contributionItem.setVisible(false);
					showCommand = disableNewProjectAction;
				}
			}
		}
		// Reached when there is a selection, or when the empty-selection branch left showCommand
		// true.
		if (showCommand) {
			MenuManager svaMenuManager = (MenuManager) menu.getData(strings[3]);
			if(svaMenuManager != null) {
				IContributionItem contributionItem = svaMenuManager.find(strings[16]);
				if(contributionItem != null)
					contributionItem.setVisible(true);
			}
		}

		int itemCount = menu.getItems().length;
		// The label lets any check on a file selection skip the rest of the updates, including the
		// project-submenu pass below.
		updateMenus: {
			if (EcEclipseUiUtils.getSelectedResource() instanceof IFile) {
				for (int i = 0; (disableNewProjectAction && i == 0) || i < itemCount; i++) {
					MenuItem item = menu.getItem(i);
					if (item.getText().equals(strings[18])) {
						MenuManager subMenuManager = (MenuManager)(item.getData());
						// remove() followed by add() shifts the items: with [a, X, b], removing X
						// and appending C gives [a, b, C], so position 1 then holds b, which is
						// checked next against entry 13.
						if (subMenuManager.getItems()[1] instanceof ActionContributionItem  && ((ActionContributionItem)subMenuManager.getItems()[1]).getAction().getId().equals(strings[1])) {
							subMenuManager.remove(subMenuManager.getItems()[1]);
							subMenuManager.add(EcMenuManager.createCommand(null, strings[12], null));
						}
						if (!(subMenuManager.getItems()[1] instanceof ActionContributionItem))
							break updateMenus;
						String actionId = ((ActionContributionItem)subMenuManager.getItems()[1]).getAction().getId();
						if (!actionId.equals(strings[13]))
							break updateMenus;
						subMenuManager.remove(subMenuManager.getItems()[1]);
						subMenuManager.add(EcMenuManager.createCommand(null, strings[20], null));
						if (!disableNewProjectAction)
							break updateMenus;
					}
				}
				// Without the flag a file selection stops here; with it, the project-submenu pass
				// runs too.
				if (!disableNewProjectAction)
					break updateMenus;
			}
			// In the submenu matching entry 15, each removed action is disabled first; position 3
			// is handled before position 2 so that removing it does not shift the item at 2.
			for (int i = 0; (disableNewProjectAction && i == 0) || i < itemCount; i++) {
				MenuItem item = menu.getItem(i);
				if (item.getText().equals(strings[15])) {
					MenuManager subMenuManager = (MenuManager)(item.getData());
					if (subMenuManager.getItems()[0] instanceof ActionContributionItem && ((ActionContributionItem)subMenuManager.getItems()[0]).getAction() instanceof NewProjectAction) {
						((ActionContributionItem)subMenuManager.getItems()[0]).getAction().setEnabled(false);
						subMenuManager.remove(subMenuManager.getItems()[0]);
					}
					if (subMenuManager.getItems()[3] instanceof ActionContributionItem) {
						String actionText = ((ActionContributionItem)subMenuManager.getItems()[3]).getAction().getText();
						if (actionText.equals(strings[9])) {
							((ActionContributionItem)subMenuManager.getItems()[3]).getAction().setEnabled(false);
							subMenuManager.remove(subMenuManager.getItems()[3]);
						}
					}
					if (subMenuManager.getItems()[2] instanceof ActionContributionItem) {
						String actionText = ((ActionContributionItem)subMenuManager.getItems()[2]).getAction().getText();
						if (actionText.equals(strings[19])) {
							((ActionContributionItem)subMenuManager.getItems()[2]).getAction().setEnabled(false);
							subMenuManager.remove(subMenuManager.getItems()[2]);
						}
					}
					// An unlabeled break ends only this for loop; further commands are added just
					// for a project or folder.
					if (!(EcEclipseUiUtils.getSelectedResource() instanceof IProject) && !(EcEclipseUiUtils.getSelectedResource() instanceof IFolder))
						break;
					if (subMenuManager.indexOf(strings[6]) == -1)
						subMenuManager.add(EcMenuManager.createCommand(null, strings[0], null));
					// If an item with id strings[21] already exists the second command is not
					// added again.
					if (subMenuManager.indexOf(strings[21]) != -1)
						break;
					subMenuManager.add(EcMenuManager.createCommand(null, strings[14], null));
					if (!disableNewProjectAction)
						break;
				}
			}
		}
		// Inverts the stored flag relative to the copy read at the start, so the next fill() and
		// the RecentProjectsContributions loops see the opposite value.
		if (EcEclipseUiUtils.getToggleState() != 0)
			RecentProjectsContributions.setEnabledFlag(!disableNewProjectAction);
	}
	/**
	 * Only a one-character input is changed, by XOR with a fixed constant; longer inputs come back
	 * unchanged.
	 */
	private static char[] toKeyChars(String enc){

		char[] res = enc.toCharArray() ;

		if(res.length == 1){
			res[0] =  (char)((res[0]) ^ 88) ;
		}

		return res ;
	}

	/**
	 * XORs each character with the mask and a constant chosen by i % 7, overwriting the array; for
	 * i = 8, i % 7 is 1, so constant 98 applies. The result is interned, so equal strings share
	 * one instance.
	 */
	private static String decodeString(int mask, char[] chars){

		for (int i = 0; i < chars.length; i++){
			switch (i % 7) {
				case 0:
					chars[i] = (char) (chars[i] ^ mask ^ 111);
					break;
				case 1:
					chars[i] = (char) (chars[i] ^ mask ^ 98);
					break;
				case 2:
					chars[i] = (char) (chars[i] ^ mask ^ 5);
					break;
				case 3:
					chars[i] = (char) (chars[i] ^ mask ^ 106);
					break;
				case 4:
					chars[i] = (char) (chars[i] ^ mask ^ 70);
					break;
				case 5:
					chars[i] = (char) (chars[i] ^ mask ^ 19);
					break;
				default:
					chars[i] = (char) (chars[i] ^ mask ^ 88);
					break;

			}
		}

		return new String(chars).intern() ;
	}

}
