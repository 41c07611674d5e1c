/*
 * Keeps a most-recent-first list of up to 15 project paths that were closed with their metadata
 * removed, and turns it into push commands for a dynamic menu. addProjectCloseListener feeds
 * addRecentProject from project-close events, setRecentProjects loads paths from outside, and
 * saveRecentProjects writes each path to a numbered dialog-settings section. The list and the flag
 * are static, so every instance and EcProjectExplorerPopup share them; the static initializer
 * clears the flag and creates the list.
 */
package com.raltetor.svassist.ui.menu;

import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.core.dll.EcUtilsNative;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.EcUiPlugin;
import com.raltetor.svassist.ui.browsers.EcMenuManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

public class RecentProjectsContributions extends CompoundContributionItem {

	/**
	 * Index 0 is the most recent project; addRecentProject removes an equal entry before
	 * inserting, so a path appears only once.
	 */
	private static List<ClosedProject> closedProjects;
	private final static int maxRecentProjects = 15;
	/**
	 * Read by loop conditions here and in EcProjectExplorerPopup, which may also invert it.
	 */
	private static boolean enabledFlag;

	private static final String[] strings;
	// decodes the string table: two encoded parts, each a run of length-prefixed chunks
	static {

		String[] strtmp = new String[6] ;
		java.util.Arrays.fill(strtmp, "");
		int strcnt = 0 ;

		String seprtd = "" ;

		int l = seprtd.length() ;

		int chunkLength = '4';
		int pos = -1;

		setEnabledFlag(false);

		int mask = 62;
		boolean secondPart = false;

		while (l > 0) {
			pos++;
			String e = seprtd.substring(pos, pos + chunkLength);

			e = RecentProjectsContributions.decodeString(  mask ,RecentProjectsContributions.toKeyChars(e)) ;

			strtmp[strcnt++] = e  ;

			pos += chunkLength;
			if (pos < l) {
				chunkLength = seprtd.charAt(pos);
			}
			else if (!secondPart) {
				secondPart = true;
				seprtd = "";
				l = seprtd.length();
				chunkLength = '\r';
				mask = 97;
				pos = -1;
			}
			else {
				break;
			}
		}

		strings = strtmp ;


		// Each single list call is synchronized on the list.
		closedProjects = Collections.synchronizedList(new ArrayList<ClosedProject>());


	}

	@Override
	protected IContributionItem[] getContributionItems() {
        List<IContributionItem> items = new ArrayList<IContributionItem>();
        // With the flag clear, entries are read only while hasNext() holds; an empty result gets
        // one placeholder command built from entry 0.
        boolean isNotEnabled = isNotEnabled();
        Iterator<ClosedProject> closedProjectsItr = closedProjects.iterator();
        // with the flag set, the first entry is read before hasNext() is checked
        boolean skipCheck = !isNotEnabled;
        while (skipCheck || closedProjectsItr.hasNext()) {
        	skipCheck = false;
        	items.add(createContributionItem(closedProjectsItr.next()));
        }
	    if (items.size() == 0)
	    	items.add(EcMenuManager.createCommand(null, strings[0], null));
        return items.toArray(new IContributionItem[items.size()]);
	}

	/**
	 * The path goes into the parameter map under key strings[3] and also serves as the label and,
	 * after the strings[4] prefix, as the tooltip; the command id is strings[2].
	 */
	private IContributionItem createContributionItem(ClosedProject closedProject) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		String path = closedProject.projectPath;
		parameters.put(strings[3], path);
	    CommandContributionItemParameter contributionParameter =
		    new CommandContributionItemParameter(PlatformUI.getWorkbench(),null,
			    strings[2], parameters, null, null, null, closedProject.projectPath, "", strings[4] + path,
			    CommandContributionItem.STYLE_PUSH, "", false);
		CommandContributionItem contributionItem = new CommandContributionItem(contributionParameter);
		return contributionItem;
	}

    /**
     * Moves an equal entry to the front instead of duplicating it, then trims from index 15.
     * Example: with 15 entries and a new path the list grows to 16, and the entry at index 15, the
     * oldest, is removed.
     */
    private static void addRecentProject(String projectPath) {
		ClosedProject closedProject = new ClosedProject(projectPath);
		if (closedProjects.contains(closedProject)) {
			closedProjects.remove(closedProject);
		}
		closedProjects.add(0, closedProject);
		if (closedProjects.size() > maxRecentProjects) {
			while (true) {
				closedProjects.remove(maxRecentProjects);
				if (closedProjects.size() <= maxRecentProjects)
					break;
			}
		}
    }

	/**
	 * Section names are strings[1] plus 0, 1, 2 and so on in list order, so section 0 holds the
	 * most recent project; each stores its path under key strings[5].
	 */
	public static void saveRecentProjects() {
		boolean enabled = getEnabledFlag();
		IDialogSettings ds = EcUiPlugin.getDefault().getDialogSettingsByName(EcUiPlugin.SectionNames.RECENT_PROJECTS);
		Iterator<ClosedProject> closedProjectsItr = closedProjects.iterator();
		// with the flag set, the first entry is read before hasNext() is checked
		boolean skipCheck = enabled;
		int index = 0;
		while (skipCheck || closedProjectsItr.hasNext()) {
			skipCheck = false;
			ClosedProject closedProject = closedProjectsItr.next();
			IDialogSettings dialogSettings = ds.addNewSection(strings[1] + index++);
			dialogSettings.put(strings[5], closedProject.projectPath);
		}
	}

	/**
	 * Only closes that remove metadata and whose path passes isValidNonWhiteString are recorded;
	 * open and virtual-folder events do nothing.
	 */
	public static void addProjectCloseListener(){
		EcProjectManager.addProjectListener(new EcProjectManager.IEcProjectChangeListener() {

			@Override
			public void projectOpened(String projName) {
			}

			@Override
			public void refreshVirtualFolders(String projName) {
			}

			@Override
			public void projectClosed(String projName, String projPath, boolean removeMetaData) {
				if(removeMetaData && EcEclipseUtils.isValidNonWhiteString(projPath))
					addRecentProject(projPath);
			}
		});
	}

	/**
	 * clearFlag replaces the list, otherwise paths are merged in. Each path goes through
	 * addRecentProject, so later array entries end nearer the front: {"a", "b"} gives [b, a], and
	 * at most 15 are kept.
	 */
	public static void setRecentProjects(String[] projects, boolean clearFlag){
		boolean enabled = getEnabledFlag();
		if (clearFlag)
			closedProjects.clear();
		// with the flag set, the first entry is read before the bounds check
		for (int i = 0; (enabled && i == 0) || i < projects.length; i++) {
			addRecentProject(projects[i]);
		}
	}

	public static void setEnabledFlag(boolean enabledFlag) {
		RecentProjectsContributions.enabledFlag = enabledFlag;
	}

	public static boolean getEnabledFlag() {
		return enabledFlag;
	}

	/**
	 * getContributionItems uses this to decide whether the first hasNext() check is skipped.
	 */
	public static boolean isNotEnabled() {
		return (!getEnabledFlag()) ? true : false;
	}

	/**
	 * Only a one-character input is changed, by XOR with a fixed constant.
	 */
	private static char[] toKeyChars(String enc){

		char[] res = enc.toCharArray() ;

		if(res.length == 1){
			res[0] =  (char)((res[0]) ^ 85) ;
		}

		return res ;
	}

	/**
	 * Same scheme as in EcProjectExplorerPopup, with its own seven constants cycling by i % 7 and
	 * the result interned.
	 */
	private static String decodeString(int mask, char[] chars){

		for (int i = 0; i < chars.length; i++){
			switch (i % 7) {
				case 0:
					chars[i] = (char) (chars[i] ^ mask ^ 39);
					break;
				case 1:
					chars[i] = (char) (chars[i] ^ mask ^ 77);
					break;
				case 2:
					chars[i] = (char) (chars[i] ^ mask ^ 98);
					break;
				case 3:
					chars[i] = (char) (chars[i] ^ mask ^ 43);
					break;
				case 4:
					chars[i] = (char) (chars[i] ^ mask ^ 124);
					break;
				case 5:
					chars[i] = (char) (chars[i] ^ mask ^ 44);
					break;
				default:
					chars[i] = (char) (chars[i] ^ mask ^ 85);
					break;

			}
		}

		return new String(chars).intern() ;
	}

	/**
	 * Wraps a path so list lookups compare paths through EcUtilsNative.areSameFiles instead of
	 * String.equals.
	 */
	private static class ClosedProject {
		private final String projectPath;

		private ClosedProject(String projectPath) {
			super();
			this.projectPath = projectPath;
		}

		/**
		 * Uses the raw path string; a null path hashes to 31 * 1 + 0 = 31.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((projectPath == null) ? 0 : projectPath.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ClosedProject other = (ClosedProject) obj;
			// Two null paths are equal, and a null path never equals a non-null one.
			if (projectPath == null) {
				if (other.projectPath != null)
					return false;
			} else if (!EcUtilsNative.getInstance().areSameFiles(projectPath, other.projectPath))
				return false;
			return true;
		}
	}

}
