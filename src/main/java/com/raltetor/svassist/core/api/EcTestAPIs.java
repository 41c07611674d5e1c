/*
 * Declares the browser, editor and file operations that test scripts drive; an implementation is
 * registered with and fetched from EcTestAPIsAccess. Browsers are addressed by an alias string and
 * nodes by a String array path, and most calls hand back their outcome as a boolean, int, String
 * or array.
 */
package com.raltetor.svassist.core.api;

/**
 * Browser and editor operations that test scripts call on the user interface
 */
public interface EcTestAPIs {

	/**
	 * There are two overloads: one takes two path strings, the other two aliases plus a boolean
	 * flag.
	 */
	boolean diffBrowser(String firstPath, String secondPath);
	boolean diffBrowser(String alias1, String alias2, boolean setTrueDiff);
	boolean checkNodeExists(String currentBrowser, String[] pathItem);
	boolean expandAllUnderNodePath(String browserAlias, String[] pathToItem);
	boolean showHideBrowser(String browserAlias, boolean toHide);
	boolean expandToLevel(String browserAlias, int levelToExpand, String[] expandItem);
	int isExpanded(String alias, String[] isExpandedPath);
	int getExpandedToLevel(String alias, String[] expandedPath);
	boolean collapseAllInBrowser(String alias);
	boolean expandAllInBrowser(String browserAlias);
	boolean showHideBrowserColumn(String Property, String compAlias, boolean shouldHide);
	boolean exploreNode(String alias, String[] path);
	int checkNodeCrossHighlight(String browserAlias, String[] nodePath);
	boolean setGroupsAndFilters(String name, String[] filterSettings);
	void buildViolationsBrowser(String project);
	String getBrowserNodeColumnValue(String alias, String[] nodePath, String colName);
	String getBrowserNodeIcon(String browserAlias, String[] nodePath);
	int getNumberOfRoots(String alias);
	boolean showClassHierarchyOfBrNode(String alias, String[] itemPath);
	boolean showInheritedContents(String alias, String[] itemPath);
	/**
	 * updateGUI, getCurrentLineNumber and getSelectedText take no browser alias, unlike the calls
	 * around them.
	 */
	void updateGUI();
	int getCurrentLineNumber();
	String getSelectedText();
	boolean isBrowserOpened(String alias);
	boolean createNewBrowser(String theName);
	boolean createCopyBrowser(String theAlias, String theName);
	/**
	 * The dump methods write to a file path that the caller gives and return a boolean.
	 */
	boolean dumpBrowser(String browserAlias, String fileWithPath);
	boolean dumpFilesMarkers(String fileToDump);
	boolean dumpReportMarkers(String alias, String pathAndFileNameToDump);
	boolean dumpBrowserNodeTooltip(String browserAlias, String[] path, String filePath);
	boolean compareToolTip(String browserAlias, String[] path, String expectedTooltipText);
	/**
	 * getPropertiesOfNode and getNodeChildren return string arrays, the same shape used to address
	 * nodes.
	 */
	String[] getPropertiesOfNode(String theAlias, String[] thePath);
	boolean filterProjectbrowser(String comma2stringInput);
	void refreshAllBrowsers(boolean refreshProject);
	/**
	 * The file operations return void, so no outcome comes back from these calls.
	 */
	void deleteFile(String browserAlias, String filePath);
	void moveFile(String browserAlias, String filePathTo, String filePathFrom);
	void renameFile(String browserAlias, String selectedProject, String filePath);
	void copyPasteFile(String browserAlias, String fromPath, String toPath);
	void addFileToProject(String browserAlias, String projectPath, String sourcePath);
	void addAllFilesToProject(String browserAlias, String projectPath, String folderOfFiles);
	String[] getNodeChildren(String browserAlias, String[] pathToItem);
	String[] getDropStatements(String browserAlias, int linenumber, String[] elementTypes);
	void switchContentOutlineView();
}
