package com.raltetor.svassist.ui;

import com.raltetor.svassist.browsertools.BrowserCommands;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.api.EcTestAPIs;
import com.raltetor.svassist.core.dll.EcBuildManagerNative;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.UIJob;

/**
 * Implementing the script API. 
 * 
 *
 */
public class EcTestAPIsImpl implements EcTestAPIs {

	private static final String[] messages;

	// the message table is stored encoded and decoded once when the class is loaded
	static {
		String[] table = new String[4];
		java.util.Arrays.fill(table, "");
		int count = 0;
		String encoded = "";
		int length = ""
				.length();
		char chunkLength = '(';
		int position = -1;
		outer: while (length > 0) {
			int seed = 14;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int state = -1;
			while (true) {
				String decoded = decode(seed, toChars(chunk));
				switch (state) {
				case 0:
					table[count++] = decoded;
					if ((position += chunkLength) < length) {
						chunkLength = encoded.charAt(position);
						break;
					}
					break outer;
				default:
					table[count++] = decoded;
					if ((position += chunkLength) < length) {
						chunkLength = encoded.charAt(position);
						continue outer;
					}
					encoded = "";
					length = ""
							.length();
					chunkLength = ' ';
					position = -1;
					break;
				}
				seed = 26;
				position++;
				chunk = encoded.substring(position, position + chunkLength);
				state = 0;
			}
		}
		messages = table;
	}

	/**
	 * Shows diff between 2 browser items, given their paths.
	 * @param firstPath path of 1st element
	 * @param secondPath path of 2nd element
	 * @return true if successful
	 */
	public boolean diffBrowser(String firstPath, String secondPath) {		
		return diffBrowser(firstPath, secondPath, false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#diffBrowser(java.lang.String, java.lang.String,
	 * boolean)
	 */
	public boolean diffBrowser(String alias1, String alias2, boolean setTrueDiff) {

		return BrowserCommands.runModelCommand(alias1, alias2, setTrueDiff);
	}

	/**
	 * This method check if a browser node exist
	 * 
	 * @param currentBrowser
	 *            string
	 * @param pathItem
	 *            , the path to item string[]
	 * @return boolean
	 */
	public boolean checkNodeExists(String currentBrowser, String[] pathItem) {
		return BrowserCommands.hasTreeItem(currentBrowser, pathItem);
	}

	/**
	 * Expand all items under the given node path
	 */
	public boolean expandAllUnderNodePath(String browserAlias,
			String[] pathToItem) {
		return BrowserCommands.expandTreeToElement(browserAlias, pathToItem);
	}

	/**
	 * @param browserAlias
	 * @param toHide
	 */
	public boolean showHideBrowser(String browserAlias, boolean toHide) {
		return BrowserCommands.showHideBrowser2(browserAlias, toHide);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#expandToLevel(java.lang.String, int,
	 * java.lang.String[])
	 */
	public boolean expandToLevel(String browserAlias, int levelToExpand,
			String[] expandItem) {

		if (levelToExpand < 0) {
			EcLog.error(messages[2]);
			return false;
		}
		return BrowserCommands.expandTreeToLevel(browserAlias, levelToExpand,
				expandItem);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#isExpanded(java.lang.String, java.lang.String[])
	 */
	public int isExpanded(String alias, String[] isExpandedPath) {
		return BrowserCommands.isTreeItemExpanded(alias, isExpandedPath);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#getExpandedToLevel(java.lang.String,
	 * java.lang.String[])
	 */
	public int getExpandedToLevel(String alias, String[] expandedPath) {
		return BrowserCommands.getTreeItemDepth(alias, expandedPath);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#collapseAllInBrowser(java.lang.String)
	 */
	public boolean collapseAllInBrowser(String alias) {		
		return BrowserCommands.collapseAllItems(alias);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#expandAllInBrowser(java.lang.String)
	 */
	public boolean expandAllInBrowser(String browserAlias) {
		return BrowserCommands.expandAllItems(browserAlias);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#showHideBrowserColumn(java.lang.String,
	 * java.lang.String, boolean)
	 */
	public boolean showHideBrowserColumn(String Property, String compAlias,
			boolean shouldHide) {
		return BrowserCommands.showHideBrowserColumn2(Property, compAlias,
				shouldHide);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#exploreNode(java.lang.String, java.lang.String[])
	 */
	public boolean exploreNode(String alias, String[] path) {
		return BrowserCommands.openTreeItemInExplorer(alias, path);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#checkNodeCrossHighlight(java.lang.String,
	 * java.lang.String[])
	 */
	public int checkNodeCrossHighlight(String browserAlias, String[] nodePath) {
		return BrowserCommands.getTreeItemState(browserAlias, nodePath);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#setGroupsAndFilters(java.lang.String,
	 * java.lang.String[])
	 */
	public boolean setGroupsAndFilters(String name, String[] filterSettings) {
		return BrowserCommands.applyElementTypeSettings(name, filterSettings);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#buildViolationsBrowser(java.lang.String)
	 */
	public void buildViolationsBrowser(final String project) {

		UIJob violationsJob = new UIJob(messages[1]) {

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {

				EcBuildManagerNative.getInstance().buildViolationsBrowser(
						project);

				return Status.OK_STATUS;
			}
		};
		violationsJob.setPriority(Job.SHORT);
		violationsJob.schedule();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#getBrowserNodeColumnValue(java.lang.String,
	 * java.lang.String[], java.lang.String)
	 */
	public String getBrowserNodeColumnValue(String alias, String[] nodePath,
			String colName) {
		return BrowserCommands.getColumnText(alias, nodePath, colName);
	}

	/**
	 * Get the icon value of a desired item in the browser
	 */
	public String getBrowserNodeIcon(String browserAlias, String[] nodePath) {
		return BrowserCommands.getTreeItemValue(browserAlias, nodePath);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#getNumberOfRoots(java.lang.String)
	 */
	public int getNumberOfRoots(String alias) {
		return BrowserCommands.getBrowserItemCount(alias);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#showClassHierarchyOfBrNode(java.lang.String,
	 * java.lang.String[])
	 */
	public boolean showClassHierarchyOfBrNode(String alias, String[] itemPath) {
		return BrowserCommands.openClassHierarchy(alias, itemPath);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * EcTestAPIs#showInheritedContents(java.lang.String,
	 * java.lang.String[])
	 */
	public boolean showInheritedContents(String alias, String[] itemPath) {
		return BrowserCommands.openInheritedContents(alias, itemPath);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#updateGUI()
	 */
	public void updateGUI() {
		BrowserCommands.processEvents();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#getCurrentLineNumber()
	 */
	public int getCurrentLineNumber() {
		return BrowserCommands.getCurrentLine();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#getSelectedText()
	 */
	public String getSelectedText() {
		return BrowserCommands.getSelectedText();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#isBrowserOpened(java.lang.String)
	 */
	public boolean isBrowserOpened(String alias) {
		return BrowserCommands.browserExists(alias);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#createNewBrowser(java.lang.String)
	 */
	public boolean createNewBrowser( String theName ) {
		
		final String[] stringTable = EcBrowserCmd.getStringTable();

		// create the browser via browser factory if its name is allowed
		if (EcBrowserFactory.nameAllowed(theName)) {

			EcBrowserFactory.createCustomeBrowser(theName);

			if (stringTable == null) {
				return true;
			}
		}

		EcLog.error(messages[0] + theName + "");
		return false;	
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#createCopyBrowser(java.lang.String, java.lang.String)
	 */
	public boolean createCopyBrowser( String theAlias, String theName ) {
		
		final String[] stringTable = EcBrowserCmd.getStringTable();

		String copyName = theName;
		String alias = theAlias;
		
		// create the copy via browser factory if its name is allowed
		if (EcBrowserFactory.nameAllowed(copyName)) {

			EcBrowserFactory.createBrowser(copyName, alias);

			if (stringTable == null) {
				return true;
			}
		}

		EcLog.error(messages[3] + copyName + "");
		return false;	
	}

	/**
	 * Dump browser as text content
	 */
	public boolean dumpBrowser(String browserAlias, String fileWithPath) {
		return BrowserCommands.exportTreeItems(browserAlias, fileWithPath);
	}

	/**
	 * Dump the file markers to a file
	 */
	public boolean dumpFilesMarkers(String fileToDump) {
		return BrowserCommands.exportProblemMarkers(fileToDump);
	}

	/**
	 * Dump the report markers of a browser to a file
	 */
	public boolean dumpReportMarkers(String alias, String pathAndFileNameToDump) {		
		return BrowserCommands.saveBrowserContents(alias, pathAndFileNameToDump);
	}

	/**
	 * Export the treeItem under the given path item tooltip to a file
	 * 
	 * @param browserAlias
	 * @param path
	 * @param filePath
	 */
	public boolean dumpBrowserNodeTooltip(String browserAlias, String[] path,
			String filePath) {
		return BrowserCommands.saveTreeItemTooltip(browserAlias, path,
				filePath);
	}

	/**
	 * Compare the tooltip of a TreeItem with a given text
	 * 
	 * @param browserAlias
	 * @param path
	 * @param expectedTooltipText
	 */
	public boolean compareToolTip(String browserAlias, String[] path,
			String expectedTooltipText) {
		return BrowserCommands.hasTreeItemTooltip(browserAlias, path,
				expectedTooltipText);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#getPropertiesOfNode(java.lang.String,
	 * java.lang.String[])
	 */
	public String[] getPropertiesOfNode( String theAlias, String[] thePath) {
		
		return BrowserCommands.getPropertyNames(theAlias, thePath);	
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#filterProjectbrowser(java.lang.String)
	 */
	public boolean filterProjectbrowser(String comma2stringInput) {
		return BrowserCommands.setFilterText(comma2stringInput);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#refreshAllBrowsers(boolean)
	 */
	public void refreshAllBrowsers(boolean refreshProject) {
		EcEclipseUiUtils.refreshBrowsers(refreshProject);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#deleteFile(java.lang.String, java.lang.String)
	 */
	public void deleteFile(String browserAlias, String filePath) {
		 BrowserCommands.deleteResource(browserAlias, filePath);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#moveFile(java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	public void moveFile(String browserAlias, String filePathTo,
			String filePathFrom) {
		BrowserCommands.moveResource(browserAlias, filePathTo, filePathFrom);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#renameFile(java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	public void renameFile(String browserAlias, String selectedProject,
			String filePath) {
		BrowserCommands.renameResource(browserAlias, selectedProject, filePath);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#copyPasteFile(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	public void copyPasteFile(String browserAlias, String fromPath,
			String toPath) {
		BrowserCommands.copyResource(browserAlias, fromPath, toPath);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#addFileToProject(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	public void addFileToProject(String browserAlias, String projectPath,
			String sourcePath) {
		BrowserCommands.addToProject(browserAlias, projectPath, sourcePath);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#addAllFilesToProject(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	public void addAllFilesToProject(String browserAlias, String projectPath,
			String folderOfFiles) {
		BrowserCommands.addAllFilesToProject(browserAlias, projectPath,
				folderOfFiles);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see EcTestAPIs#getNodeChildren(java.lang.String,
	 * java.lang.String[])
	 */
	public String[] getNodeChildren(String browserAlias, String[] pathToItem) {
		return BrowserCommands.getChildNames(browserAlias, pathToItem);
	}

	public String[] getDropStatements(String browserAlias, int linenumber,
			String[] elementTypes) {
		return BrowserCommands.getTemplateDropStatements(browserAlias,
				linenumber, elementTypes);
	}

	/**
	 * Selects the content outline view
	 */
	public void switchContentOutlineView() {
		BrowserCommands.switchOutlineView();
	}

	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x77;
		}
		return chars;
	}

	private static String decode(int seed, char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 7) {
			case 0:
				key = 96;
				break;
			case 1:
				key = 36;
				break;
			case 2:
				key = 1;
				break;
			case 3:
				key = 42;
				break;
			case 4:
				key = 110;
				break;
			case 5:
				key = 94;
				break;
			default:
				key = 119;
				break;
			}
			chars[index] = (char) (chars[index] ^ (seed ^ key));
		}
		return new String(chars).intern();
	}
}
