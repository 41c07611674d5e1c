/*
 * Implements a text search and replace page for the Eclipse search dialog. createControl first
 * loads saved options and search history, then builds the find combo, the option checkboxes, the
 * file-name pattern combo and a scope radio group. On first show, setVisible fills both combos
 * from history and prefers the current selection as the initial input. performAction and
 * performReplace snapshot the widgets into a SearchPatternData, move that entry to the front of
 * the history and run a FileSearchQuery over the scope that createTextSearchScope picks. dispose
 * writes the options and at most MAX_HISTORY history entries back to the dialog settings.
 * setContainer and createControl must run before any method that reads the container or the
 * widgets.
 */
package com.raltetor.svassist.ui.searchpage;

import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.model.EcGroupingContainer;
import com.raltetor.svassist.core.model.IEcVirtualFolder;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.FindReplaceDocumentAdapterContentProposalProvider;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.search.internal.core.text.PatternConstructor;
import org.eclipse.search.internal.ui.SearchMessages;
import org.eclipse.search.internal.ui.SearchPlugin;
import org.eclipse.search.internal.ui.text.FileSearchPage;
import org.eclipse.search.internal.ui.text.FileSearchQuery;
import org.eclipse.search.internal.ui.text.FileSearchResult;
import org.eclipse.search.internal.ui.text.ReplaceAction;
import org.eclipse.search.internal.ui.util.FileTypeEditor;
import org.eclipse.search.ui.IReplacePage;
import org.eclipse.search.ui.ISearchPage;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResultPage;
import org.eclipse.search.ui.ISearchResultViewPart;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.search.ui.text.TextSearchQueryProvider;
import org.eclipse.search2.internal.ui.OpenSearchPreferencesAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.fieldassist.ContentAssistCommandAdapter;

/**
 * 
 * The class <code>SearchPage</code> describes and acts in a search dialog.
 * 
 * 
 */

@SuppressWarnings("restriction")
public class SearchPage extends DialogPage implements ISearchPage, IReplacePage { 

	/**
	 * Caps only the number of entries saveSettings writes. The in-memory searchHistory can grow
	 * past it during a session.
	 */
	private static final int MAX_HISTORY= 12;
	public static final String EXTENSION_POINT_ID = decode("");
	/**
	 * Names the SearchPlugin dialog-settings section that holds all of this page's state. Each
	 * history entry is a subsection named historyKeyPrefix plus its index, and historyCountKey
	 * records how many there are.
	 */
	private static final String settingsSectionName= decode("");
	private static final String caseSensitiveKey = decode("");
	private static final String wholeWordKey = decode("");
	private static final String regexKey = decode("");
	private static final String searchDerivedKey= decode("");
	private static final String historyKeyPrefix= decode("");
	private static final String historyCountKey= decode("");

	/**
	 * The setter is static, so it turns on the help button for tray dialogs in general, not just
	 * for this page.
	 */
	public SearchPage() {
		TrayDialog.setDialogHelpAvailable(true);
	}

	/**
	 * Newest entry first. After the first show, index i here matches item i of findCombo, and
	 * applySelectedHistoryEntry relies on that alignment.
	 */
	private List<SearchPatternData> searchHistory= new ArrayList<SearchPatternData>(20);
	/**
	 * Makes the one-time combo filling in setVisible happen only on the first show, so history
	 * edits made later in the session do not reset what the user typed.
	 */
	private boolean firstShow= true;
	/**
	 * These four option fields mirror the checkboxes. loadSettings fills them before any widget
	 * exists so the widgets can start from them, and saveSettings persists them on dispose.
	 */
	boolean caseSensitive;
	boolean wholeWord;
	boolean regexEnabled;
	boolean searchDerived;
	private Combo findCombo;
	Button caseSensitiveButton;
	Button wholeWordButton;
	Combo fileNamePatternsCombo;
	Button regexButton;
	private CLabel statusLabel;
	Button searchDerivedButton;
	int counter;
	private ISearchPageContainer container;
	private FileTypeEditor fileTypeEditor;
	ContentAssistCommandAdapter contentAssist;
	private Button workspaceScopeButton;
	private Button enclosingProjectsButton;
	private Button selectedResourcesButton;
	/**
	 * Holds one ISearchPageContainer scope constant. It starts at 0, which createTextSearchScope
	 * handles through the workspace case, and any unknown value also falls back to the workspace.
	 */
	private int scopeType= 0;

	// state flag shared with EcEclipseUiUtils.flagToggleCount
	public static int flowFlag;

	/**
	 * An immutable snapshot of one search. equals and hashCode ignore workingSets, so two searches
	 * that differ only in working sets count as the same history entry.
	 */
	private static class SearchPatternData {
		public final boolean caseSensitive;
		public final boolean wholeWord;
		public final boolean regex;
		public final String text;
		public final String[] fileNamePatterns;
		public final int scopeType;

		public final IWorkingSet[] workingSets;

		/**
		 * The settings keys used by store and create, addressed by index. Both methods must keep
		 * the same index-to-field mapping, or saved history reads back into the wrong fields.
		 */
		private final static String keys[]= new String[] {
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode("")
		};


		/**
		 * fileNamePatterns must not be null, which the Assert enforces. text and workingSets may
		 * be null.
		 */
		public SearchPatternData(String text, boolean caseSensitive, boolean wholeWord,
				boolean isRegex,
				String[] fileNamePatterns,
				int scopeType, IWorkingSet[] workingSets) {
			Assert.isNotNull(fileNamePatterns);
			this.caseSensitive = caseSensitive;
			this.wholeWord = wholeWord;
			this.regex= isRegex;
			this.text= text;
			this.fileNamePatterns= fileNamePatterns;
			this.scopeType= scopeType;
			this.workingSets= workingSets;
		}

		public void store(IDialogSettings settings) {
			// Case sensitivity is stored negated and create negates it again. A missing key makes
			// getBoolean return false, so the entry reads back as case-sensitive true.
			settings.put(keys[6], !caseSensitive);
			settings.put(keys[5], wholeWord);
			settings.put(keys[0], regex);
			settings.put(keys[2], text);
			settings.put(keys[4], fileNamePatterns);
			settings.put(keys[1], scopeType);
			// Working sets are stored by label. A null array is written as an empty array, and
			// create turns an empty array back into null.
			if (workingSets != null) {
				String[] names= new String[workingSets.length];
				for (int i= 0; i < workingSets.length; i++) {
					names[i]= workingSets[i].getLabel();
				}
				settings.put(keys[3], names);
			} else {
				settings.put(keys[3], new String[0]);
			}
		}

		/**
		 * Rebuilds an entry from one history section. It returns null when getInt throws
		 * NumberFormatException, for example when the scope key is missing, and loadSettings then
		 * drops that entry.
		 */
		public static SearchPatternData create(IDialogSettings settings) {
			String text= settings.get(keys[2]);

			IWorkingSet[] workingSets= null;
			String[] wsNames= settings.getArray(keys[3]);
			// If any stored name no longer resolves, the whole array becomes null, and the loop
			// guard then stops early. For example, names [A, B] where B was deleted yield null
			// rather than [A].
			if (wsNames != null && wsNames.length > 0) {
				IWorkingSetManager workingSetManager= PlatformUI.getWorkbench().getWorkingSetManager();
				workingSets= new IWorkingSet[wsNames.length];
				for (int i= 0; workingSets != null && i < wsNames.length; i++) {
					workingSets[i]= workingSetManager.getWorkingSet(wsNames[i]);
					if (workingSets[i] == null) {
						workingSets= null;
					}
				}
			}

			// A missing pattern array is replaced by an empty one so the constructor's non-null
			// assertion holds.
			String[] fileNamePatterns= settings.getArray(keys[4]);
			if (fileNamePatterns == null)
				fileNamePatterns = new String[]{};
			try {
				int scopeType= settings.getInt(keys[1]);
				boolean isRegex = settings.getBoolean(keys[0]);
				boolean isCaseSensitive = !settings.getBoolean(keys[6]);
				boolean isWholeWord = settings.getBoolean(keys[5]);
				return new SearchPatternData(text, isCaseSensitive, isWholeWord, isRegex, fileNamePatterns, scopeType, workingSets);
			} catch (NumberFormatException e) {
				return null;
			}
		}

		/**
		 * Hashes the same fields that equals compares, and leaves out workingSets to stay
		 * consistent with it. 1231 and 1237 are the values Boolean.hashCode uses for true and
		 * false.
		 */
		@Override
		public int hashCode() {
			final int prime= 31;
			int result= 1;
			result= prime * result + Arrays.hashCode(fileNamePatterns);
			result= prime * result + (caseSensitive ? 1231 : 1237);
			result= prime * result + (wholeWord ? 1231 : 1237);
			result= prime * result + (regex ? 1231 : 1237);
			result= prime * result + scopeType;
			result= prime * result + ((text == null) ? 0 : text.hashCode());
			if(EcEclipseUiUtils.flagToggleCount != 0 ) {
				SearchPage.flowFlag++;
			}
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
			SearchPatternData other= (SearchPatternData)obj;
			if (!Arrays.equals(fileNamePatterns, other.fileNamePatterns))
				return false;
			if (caseSensitive != other.caseSensitive)
				return false;
			if (wholeWord != other.wholeWord)
				return false;
			if (regex != other.regex)
				return false;
			if (scopeType != other.scopeType)
				return false;
			if (text == null) {
				if (other.text != null)
					return false;
			} else if (!text.equals(other.text))
				return false;
			return true;
		}

		/**
		 * Copies the input into a new char array. A one-character input gets one extra XOR with a
		 * fixed key before the positional pass runs.
		 */
		private static char[] scrambleToChars(String input) {
			char[] input_chars = input.toCharArray();
			if(input_chars.length == 1) {
				// single-character input gets an extra XOR
				input_chars[0] ^= 0x2E;
			}
			return input_chars;
		}

		/**
		 * XORs each character in place with a key chosen by its position modulo 5, using the
		 * switch for positions 0 to 3 and the default key for position 4. The result is interned,
		 * so equal results share one String instance.
		 */
		private static String unscrambleToString(char[] input) {
			for(int jj=0;jj<input.length;jj++ ) {
				int key = 0x2E;
				switch(jj%5) {
				case 0:
					key = 0x7D;
					break;
				case 1:
					key = 0x18;
					break;
				case 2:
					key = 0x11;
					break;
				case 3:
					key = 0x6A;
					break;
				}
				input[jj] = (char) (input[jj] ^ key);
			}
			return new String(input).intern();
		}

		/**
		 * Chains the two helpers. The nested class has its own copy so its static keys initialize
		 * without depending on the outer class.
		 */
		private static String decode(String input) {
			return unscrambleToString(scrambleToChars(input));
		}
	}

	/**
	 * Adapts the page options to a TextSearchInput. Whole-word mode always forces regex on and
	 * wraps the text in wordBoundary on both sides, so the caller's isRegEx flag is ignored in
	 * that mode.
	 */
	private static class TextSearchPageInput extends TextSearchQueryProvider.TextSearchInput {

		private static final String wordBoundary = decode("");
		private final String fSearchText;
		private final boolean fIsCaseSensitive;
		private final boolean fIsRegEx;
		private final FileTextSearchScope fScope;

		/**
		 * Example: searchText "foo" with wholeWord true gives getSearchText() equal to
		 * wordBoundary + "foo" + wordBoundary, and isRegExSearch() returns true even if isRegEx
		 * was false.
		 */
		public TextSearchPageInput(String searchText, boolean isCaseSensitive, boolean wholeWord, boolean isRegEx, FileTextSearchScope scope) {
			fIsCaseSensitive= isCaseSensitive;
			if (wholeWord) {
				fIsRegEx= true;
				fSearchText= new StringBuilder(wordBoundary).append(searchText).append(wordBoundary).toString();
			} else {
				fSearchText= searchText;
				fIsRegEx= isRegEx;
			}
			fScope= scope;
		}

		@Override
		public String getSearchText() {
			return fSearchText;
		}

		@Override
		public boolean isCaseSensitiveSearch() {
			return fIsCaseSensitive;
		}

		@Override
		public boolean isRegExSearch() {
			return fIsRegEx;
		}

		@Override
		public FileTextSearchScope getScope() {
			return fScope;
		}

		/**
		 * This copy uses its own fixed key for the extra single-character XOR.
		 */
		private static char[] scrambleToChars(String input) {
			char[] input_chars = input.toCharArray();
			if(input_chars.length == 1) {
				// single-character input gets an extra XOR
				input_chars[0] ^= 0x0B;
			}
			return input_chars;
		}

		/**
		 * Uses the same positional scheme as the other copies, but with this class's own key set.
		 */
		private static String unscrambleToString(char[] input) {
			for(int jj=0;jj<input.length;jj++ ) {
				int key = 0x0B;
				switch(jj%5) {
				case 0:
					key = 0x1D;
					break;
				case 1:
					key = 0x52;
					break;
				case 2:
					key = 0x42;
					break;
				case 3:
					key = 0x6F;
					break;
				}
				input[jj] = (char) (input[jj] ^ key);
			}
			return new String(input).intern();
		}

		private static String decode(String input) {
			return unscrambleToString(scrambleToChars(input));
		}
	}

	/**
	 * Search Query Creation
	 * @return ISearchQuery 
	 * @throws CoreException
	 */
	private ISearchQuery createSearchQuery() throws CoreException {
		// Moves the current search to the front of the history and drops any equal older entry.
		// For example, history [A, B, C] with a current search equal to B becomes [B, A, C].
		SearchPatternData data= currentPatternData();
		if (this.searchHistory.contains(data)) {
			this.searchHistory.remove(data);
		}
		this.searchHistory.add(0, data);
		// The query is built from the input's getters, not from data directly, so that the
		// whole-word rewrite and the forced regex flag reach FileSearchQuery.
		TextSearchQueryProvider.TextSearchInput input= new SearchPage.TextSearchPageInput(data.text, data.caseSensitive, data.wholeWord, data.regex, createTextSearchScope());
		return new FileSearchQuery(input.getSearchText(), input.isRegExSearch(), input.isCaseSensitiveSearch(), input.getScope());
	}

	/**
	 * Concatenates strs in order, with separatorStr between neighbours and none after the last
	 * element. An empty array gives the initial value of joinedStr.
	 */
	private static String joinStrings(String[] strs, String separatorStr, Boolean insertLeading) {
		String joinedStr = "";

		for(int j =0; j<strs.length; j++) {
			if(insertLeading) {
				joinedStr += "";
			}
			joinedStr +=(strs[j]);
			if(j<strs.length-1)
			{
				joinedStr +=(separatorStr);
			}
		}
		return joinedStr;
	}

	/**
	 * on selection of Search performs Action
	 * @return boolean Return true if the search was started
	 */
	@Override
	public boolean performAction() {
		// Refreshes the entire workspace synchronously before searching, so files changed outside
		// the workbench are seen. This can take a long time on large workspaces.
		try {
			IWorkspace lWs = ResourcesPlugin.getWorkspace();
			lWs.getRoot().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
			// The query runs in the background and this call returns at once. The menu cleanup
			// below therefore works on the result view while the search may still be running.
			NewSearchUI.runQueryInBackground(createSearchQuery());

			IViewPart view = NewSearchUI.getSearchResultView();
			IActionBars actionBars = view.getViewSite().getActionBars();
			IMenuManager fMenuManager = actionBars.getMenuManager();

			// Walks the items from the end so that a removal does not shift items that have not
			// been visited yet. It removes the entry that opens the search preferences from the
			// result view's menu.
			IContributionItem[] items= fMenuManager.getItems();
			for (int i= items.length -1; i>= 0 ; i--) {
				if (items[i] instanceof SubContributionItem) {
					IContributionItem contributionItem= ((SubContributionItem) items[i]).getInnerItem();
					if (contributionItem instanceof ActionContributionItem && ((ActionContributionItem) contributionItem).getAction() instanceof OpenSearchPreferencesAction) {
						fMenuManager.remove(items[i]);
					}

				}
			}

			return true;
		} catch (CoreException e) {
			ErrorDialog.openError(getShell(), SearchMessages.TextSearchPage_replace_searchproblems_title,
					SearchMessages.TextSearchPage_replace_searchproblems_message,
					e.getStatus());
		}
		return false;
	}

	/**
	 * Executs the method when replace action clicked
	 * @return boolean 
	 */
	@Override
	public boolean performReplace() {
		try {
			// Runs the search in the foreground through the container's runnable context, so all
			// matches are known before the replace dialog opens.
			IRunnableContext context= getContainer().getRunnableContext();
			IStatus status= NewSearchUI.runQueryInForeground(context, createSearchQuery());
			// Only cancellation aborts. Any other non-OK status is shown to the user, but
			// execution still goes on to the replace step.
			if (status.matches(IStatus.CANCEL)) {
				return false;
			}
			if (!status.isOK()) {
				String title= SearchMessages.TextSearchPage_replace_searchproblems_title;
				String message= SearchMessages.TextSearchPage_replace_runproblem_message;
				ErrorDialog.openError(getShell(), title, message, status);
			}
		} catch (CoreException e) {
			String title= SearchMessages.TextSearchPage_replace_searchproblems_title;
			String message= SearchMessages.TextSearchPage_replace_querycreationproblem_message;
			ErrorDialog.openError(getShell(), title, message, e.getStatus());
			return false;
		}
		// Posted asynchronously so the search dialog can close first. It then activates the result
		// view and, if the active page is a FileSearchPage, runs ReplaceAction on that page's
		// result without passing an element subset.
		Display.getCurrent().asyncExec(new Runnable() {
			@Override
			public void run() {
				ISearchResultViewPart activePart= NewSearchUI.activateSearchResultView();
				if (activePart != null) {
					ISearchResultPage activePage= activePart.getActivePage();
					if (activePage instanceof FileSearchPage) {
						FileSearchResult result= (FileSearchResult) ((FileSearchPage)activePage).getInput();
						new ReplaceAction(((FileSearchPage)activePage).getSite().getShell(), result, null).run();
					}
				}
			}
		});
		return true;
	}

	private String getSearchPattern() {
		return findCombo.getText();
	}

	/**
	 * @return the text scope
	 */
	public FileTextSearchScope createTextSearchScope() {
		// Maps scopeType to a FileTextSearchScope. This page's own radio buttons only ever set the
		// workspace, selection and enclosing-project values.
		int scopeType= getScopeType();
		switch (scopeType) {
		case ISearchPageContainer.WORKSPACE_SCOPE:
			return createWorkspaceScope();
		case ISearchPageContainer.SELECTION_SCOPE:
			return createSelectedResourcesScope();
		case ISearchPageContainer.WORKING_SET_SCOPE:
			return FileTextSearchScope.newSearchScope(getContainer().getSelectedWorkingSets(), getFileNamePatterns(), searchDerived);
		case ISearchPageContainer.SELECTED_PROJECTS_SCOPE:
			return createEnclosingProjectsScope();
		default:
			return createWorkspaceScope();
		}
	}

	private int getScopeType() {
		return scopeType;
	}

	/**
	 * Builds the scope radios and picks the initial one. A selected C project selects enclosing
	 * projects, and any other selected C element selects selected resources. Otherwise the choice
	 * depends on whether getSelectedResources finds anything.
	 */
	private void createScopeGroup(Composite result) {
		Group group= new Group(result, SWT.SHADOW_ETCHED_IN);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		group.setText(labels[7]);
		FillLayout layout= new FillLayout();
		layout.marginHeight= convertHeightInCharsToPixels(1) / 2;
		layout.marginWidth= convertHeightInCharsToPixels(1) / 2;
		group.setLayout(layout);

		workspaceScopeButton= new Button(group, SWT.RADIO);
		workspaceScopeButton.setText(labels[10]);
		EcEclipseUiUtils.setWidgetName(workspaceScopeButton, labels[5]);

		enclosingProjectsButton= new Button(group, SWT.RADIO);
		enclosingProjectsButton.setText(labels[11]);
		EcEclipseUiUtils.setWidgetName(enclosingProjectsButton, labels[6]);

		selectedResourcesButton= new Button(group, SWT.RADIO);
		selectedResourcesButton.setText(labels[9]);
		EcEclipseUiUtils.setWidgetName(selectedResourcesButton, labels[8]);

		// Each radio carries its scope constant as widget data. This must happen before the
		// ScopeSelectionAdapters are created, because their constructors read that data.
		workspaceScopeButton.setData(ISearchPageContainer.WORKSPACE_SCOPE);
		selectedResourcesButton.setData(ISearchPageContainer.SELECTION_SCOPE);
		enclosingProjectsButton.setData(ISearchPageContainer.SELECTED_PROJECTS_SCOPE);

		workspaceScopeButton.addSelectionListener(new ScopeSelectionAdapter(workspaceScopeButton));
		selectedResourcesButton.addSelectionListener(new ScopeSelectionAdapter(selectedResourcesButton));
		enclosingProjectsButton.addSelectionListener(new ScopeSelectionAdapter(enclosingProjectsButton));

		// Both branches here return early and skip the disabling below, so all three radios stay
		// enabled when a C model element is selected.
		ICElement selectedModel = EcEclipseUiUtils.getSelectedIEcElement();
		if(selectedModel != null) {
			if(selectedModel.getElementType() == ICElement.C_PROJECT) {
				selectScopeButton(enclosingProjectsButton);
				return;
			} else {
				selectScopeButton(selectedResourcesButton);
				return;
			}
		}
		Set<IResource> selectedResourcesLit = getSelectedResources();
		if (selectedResourcesLit.isEmpty()) {
			selectScopeButton(workspaceScopeButton);
		} else {
			selectScopeButton(selectedResourcesButton);
		}

		// With nothing selected, only the workspace scope makes sense, so the other two radios are
		// disabled.
		if(selectedResourcesLit.isEmpty()) {
			enclosingProjectsButton.setEnabled(false);
			selectedResourcesButton.setEnabled(false);
		}

	}

	/**
	 * Reads the selection from the active workbench window's selection service, not from the
	 * search page container.
	 */
	private static ISelection getActiveSelection() {
		ISelectionService service= EcEclipseUiUtils.getActiveWindow().getSelectionService();
		ISelection selection= service.getSelection();
		return selection;
	}

	/**
	 * SWT's setSelection does not fire selection events, so scopeType has to be updated explicitly
	 * here.
	 */
	private void selectScopeButton(Button button) {
		button.setSelection(true);
		Object data= button.getData();
		if (data != null && data instanceof Integer) {
			setScopeType((Integer) data);
		}
	}
	private void setScopeType(Integer type) {
		scopeType= type.intValue();
	}

	/**
	 * Remembers its button's scope constant at construction and writes it to scopeType when that
	 * button reports a selection event.
	 */
	private class ScopeSelectionAdapter extends SelectionAdapter {
		private final Integer scopeData;
		public ScopeSelectionAdapter(Widget button) {
			scopeData= (Integer) button.getData();
		}
		@Override
		public void widgetSelected(SelectionEvent e) {
			Object data= e.widget.getData();
			if (data != null && data instanceof Integer && data == scopeData) {
				setScopeType(scopeData);
			}
		}
	}

	/**
	 * An empty resource set produces a scope over no resources. Unlike
	 * createEnclosingProjectsScope, it does not fall back to the workspace.
	 */
	private FileTextSearchScope createSelectedResourcesScope() {
		Set<IResource> resourceSet= getSelectedResources();
		IResource[] resources= resourceSet.toArray(new IResource[resourceSet.size()]);
		return FileTextSearchScope.newSearchScope(resources, getFileNamePatterns(), searchDerived);
	}

	/**
	 * Filled lazily on first use and kept for the life of the page, so selection changes after
	 * that are not seen.
	 */
	Set<IResource> selectedResources= null;

	/**
	 * Collects the resources of the active selection once and caches them.
	 */
	private Set<IResource> getSelectedResources() {
		// For each adaptable element, in order: an accessible adapted resource is added; otherwise
		// a virtual folder contributes its files; otherwise a C element contributes its underlying
		// resource. Non-adaptable elements are skipped.
		if (selectedResources == null) {
			selectedResources= new HashSet<IResource>();
			ISelection selection= getActiveSelection();
			if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
				Iterator iterator = ((IStructuredSelection)selection).iterator();
				while (iterator.hasNext()) {
					Object element= iterator.next();
					if (element instanceof IAdaptable) {
						IResource resource = ((IAdaptable)element).getAdapter(IResource.class);
						if (resource != null && resource.isAccessible()) {
							selectedResources.add(resource);
						} else if (element instanceof IEcVirtualFolder) {
							selectedResources.addAll(getVirtualFolderResources((IEcVirtualFolder) element));
						} else if (element instanceof ICElement) {
							ICElement iElement = (ICElement)element;
							IResource resource_res = iElement.getUnderlyingResource();
							if (resource_res != null) {
								selectedResources.add(resource_res);
							}
						}
					}
				}
			}
			// For a text selection, the resource comes from EcEclipseUiUtils.getSelectedResource
			// instead of from the selection itself.
			if (selection instanceof ITextSelection) {
				IResource resource = EcEclipseUiUtils.getSelectedResource();
				if(resource != null) {
					selectedResources.add(resource);
				}
			}
		}
		return selectedResources;
	}


	/**
	 * Returns the accessible resources of the files in a virtual folder.
	 */
	private static List<IResource> getVirtualFolderResources(IEcVirtualFolder element) {
		// Keeps only the folder's entries that adapt to an accessible IResource and skips
		// everything else.
		List<?> objects = element.getFilesInVirtualFolder(true);
		List<IResource> resources = new ArrayList<IResource>();
		for(Object object : objects) {
			if (object instanceof IAdaptable) {
				IResource resource = ((IAdaptable)object).getAdapter(IResource.class);
				if (resource != null && resource.isAccessible()) {
					resources.add(resource);
				}
			}
		}
		return resources;
	}

	/**
	 * Reduces the selected resources to their projects. The Set removes duplicates, so two files
	 * in project P and one in project Q give {P, Q}. With no projects, it falls back to the
	 * workspace scope.
	 */
	private FileTextSearchScope createEnclosingProjectsScope() {

		Set<IResource> resourceSet= getSelectedResources();
		Set<IProject> projects= new HashSet<IProject>();
		if (!resourceSet.isEmpty()) {
			for (Iterator<IResource> iter= resourceSet.iterator(); iter.hasNext();) {
				IResource resouce= iter.next();
				projects.add(resouce.getProject());
			}
		}
		if (projects.isEmpty())
			return createWorkspaceScope();

		return FileTextSearchScope.newSearchScope(projects.toArray(new IResource[0]), getFileNamePatterns(), searchDerived);
	}

	private FileTextSearchScope createWorkspaceScope() {
		return FileTextSearchScope.newWorkspaceScope(getFileNamePatterns(), searchDerived);
	}

	private SearchPatternData findPatternData(String searchText) {
		for (SearchPatternData patternData : searchHistory) {
			if (searchText.equals(patternData.text)) {
				return patternData;
			}
		}
		return null;
	}

	/**
	 * Reads the regex flag from the button rather than from regexEnabled, and reads the working
	 * sets from the container.
	 */
	private SearchPatternData currentPatternData() {
		return new SearchPatternData(
				getSearchPattern(),
				isCaseSensitive(),
				isWholeWord(),
				regexButton.getSelection(),
				getFileNamePatterns(),
				getScopeType(),
				getContainer().getSelectedWorkingSets()
		);
	}


	/**
	 * Builds the pattern-combo items. History-derived strings come first, in history order and
	 * without duplicates, followed by the fixed extension entries from EcProjectNative and
	 * labels[3]. Because that fixed list is always appended, the result always has at least one
	 * item.
	 */
	private String[] getFileNamePatternItems() {
		List<String> items= new ArrayList<String>(searchHistory.size());

		for (int i= 0, n= searchHistory.size(); i < n; i++) {
			String item = joinStrings(searchHistory.get(i).fileNamePatterns, "", false);
			if(!items.contains(item))
			{
				items.add(item);
			}
		}

		// getAllowedVerilogExtensions and getAllowedVHDLExtensions are called on every invocation,
		// and initializeFromSelection invokes this method more than once.
		String verilogExt = joinStrings(EcProjectNative.getInstance().getAllowedVerilogExtensions(""), "", true);
		String vhdlExt =   joinStrings(EcProjectNative.getInstance().getAllowedVHDLExtensions(""), "", true);

		String [] arrayExt = 	{
				verilogExt+
				""+
				vhdlExt,
				verilogExt,vhdlExt,
				labels[3],""
		};
		for(String item : arrayExt)
		{
			if(!items.contains(item))
				items.add(item);
		}
		return items.toArray(new String[items.size()]);
	}

	/**
	 * Index-aligned with searchHistory. The same text can appear twice when two entries differ
	 * only in their options, for example in case sensitivity.
	 */
	private String[] getSearchPatternTexts() {
		String texts[]= new String[searchHistory.size()];
		for (int i= 0; i < texts.length; i++) {
			texts[i]= searchHistory.get(i).text;
		}
		return texts;
	}

	/**
	 * Splits the combo text on ';' or ',' and trims each part. "*.v, *.sv;*.vh" gives ["*.v",
	 * "*.sv", "*.vh"] and empty text gives an empty array. A separator in the last position also
	 * adds an empty part: "a;" gives ["a", ""].
	 */
	private String[] getFileNamePatterns() {
		String text= fileNamePatternsCombo.getText();

		List<String> list= new ArrayList<String>();
		String curr= "";
		for (int i= 0; i < text.length(); i++) {
			char ch= text.charAt(i);
			if (ch == ';' || ch == ',') {
				list.add(curr.trim());
				curr= "";
			} else {
				curr= curr + text.charAt(i);
			}
			if (i == text.length() - 1) {
				list.add(curr.trim());
				curr= "";
			}
		}
		String[] res = new String[list.size()];
		for(int i=0; i < res.length ; i++){
			res[i] = list.get(i);
		}
		return res;
	}

	private boolean isCaseSensitive() {
		return caseSensitiveButton.getSelection();
	}

	private boolean isWholeWord() {
		return wholeWordButton.getSelection();
	}

	
	/**
	 * On the first show it fills both combos and tries to seed the input from the selection. If
	 * that fails, it falls back to history entry 0. getItem(0) cannot fail because
	 * getFileNamePatternItems always returns at least one item.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible && findCombo != null) {
			if (firstShow) {
				firstShow= false;
				findCombo.setItems(getSearchPatternTexts());
				fileNamePatternsCombo.setItems(getFileNamePatternItems());

				if (!initializeFromSelection()) {
					findCombo.select(0);
					fileNamePatternsCombo.setText(fileNamePatternsCombo.getItem(0));

					applySelectedHistoryEntry();
				}
			}
			findCombo.setFocus();
		}
		// These updates run on every visibility change, hiding included, and before the superclass
		// handles visibility.
		updateRegexControls();
		updateActionEnablement();
		super.setVisible(visible);
	}

	/**
	 * The Search button is enabled only when the pattern validates and the file-name pattern text
	 * is non-empty.
	 */
	final void updateActionEnablement() {
		boolean patternOk= validatePattern();
		boolean fileNamePatternsOk= fileNamePatternsCombo.getText().length() > 0;
		getContainer().setPerformActionEnabled(patternOk && fileNamePatternsOk);
	}

	/**
	 * Whole-word mode sets regexEnabled to true, checks the regex box and locks it. After whole
	 * word is unchecked again, the box stays checked because regexEnabled is still true.
	 */
	final void updateRegexControls() {
		if (wholeWordButton.getSelection()) {
			regexEnabled = true;
			regexButton.setSelection(true);
			regexButton.setEnabled(false);
		} else {
			regexButton.setSelection(regexEnabled);
			regexButton.setEnabled(true);
		}

		// Regex content assist is available only while regexEnabled is true.
		contentAssist.setEnabled(regexEnabled);
	}

	/**
	 * Control Creation 
	 */
	@Override
	public void createControl(Composite parent) {
		// Settings must load before any widget is created, because the checkboxes take their
		// initial state from the fields that loadSettings fills.
		initializeDialogUnits(parent);
		loadSettings();
		Composite result= new Composite(parent, SWT.NONE);
		result.setFont(parent.getFont());
		result.setLayout(new GridLayout(2, false));

		createContainingTextControls(result);

		// An invisible label that spans both columns and adds a gap of about a third of a line
		// between the two control groups.
		Label l= new Label(result, SWT.NONE);
		l.setVisible(false);
		GridData data= new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
		data.heightHint= convertHeightInCharsToPixels(1) / 3;
		l.setLayoutData(data);

		createFileNameControls(result);
		createScopeGroup(result);
		setControl(result);
		Dialog.applyDialogFont(result);
		EcEclipseUiUtils.setContextHelp(parent, EcHelpContexts.FIND_PROJECT_DLG);
		if(flowFlag != 0 ) {
			EcEclipseUiUtils.flagToggleCount++;
		}
	}

	/**
	 * Only regex mode is validated. The pattern is compiled with the caseSensitive field, and an
	 * error message is cut at the first character that also occurs in labels[4] before it is shown
	 * in red.
	 */
	private boolean validatePattern() {
		if (regexButton.getSelection()) {
			try {
				PatternConstructor.createPattern(findCombo.getText(), caseSensitive, true);
			} catch (PatternSyntaxException e) {
				String message= e.getLocalizedMessage();
				for (int i= 0; i < message.length(); i++) {
					if (labels[4].indexOf(message.charAt(i)) != -1) {
						message= message.substring(0, i);
						break;
					}
				}
				showStatus(true, message);

				return false;
			}
			showStatus(false, "");
			return true;
		}
		showStatus(false, SearchMessages.SearchPage_containingText_hint);
		return true;
	}

	private void createContainingTextControls(Composite result) {
		Label l= new Label(result, SWT.LEFT);
		l.setText(SearchMessages.SearchPage_containingText_text);
		l.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		l.setFont(result.getFont());

		findCombo= new Combo(result, SWT.SINGLE | SWT.DROP_DOWN | SWT.BORDER);

		// Picking a history item from the dropdown restores that entry's options through
		// applySelectedHistoryEntry.
		findCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int selectionIndex= findCombo.getSelectionIndex();
				if (selectionIndex >= 0) {
					applySelectedHistoryEntry();
				}
			}
		});

		findCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateActionEnablement();
			}
		});
		findCombo.setFont(result.getFont());
		GridData gridData= new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gridData.widthHint= convertWidthInCharsToPixels(50);
		findCombo.setLayoutData(gridData);
		EcEclipseUiUtils.setWidgetName(findCombo, labels[16]);
		final ComboContentAdapter comboContentAdapter= new ComboContentAdapter();

		// Regex proposals with an empty auto-activation character array, so assist opens only when
		// its command is invoked.
		FindReplaceDocumentAdapterContentProposalProvider findProposer= new FindReplaceDocumentAdapterContentProposalProvider(true);
		contentAssist= new ContentAssistCommandAdapter(
				findCombo,
				comboContentAdapter,
				findProposer,
				null,
				new char[] {},
				true);
		contentAssist.setEnabled(regexEnabled);

		caseSensitiveButton= new Button(result, SWT.CHECK);
		caseSensitiveButton.setText(SearchMessages.SearchPage_caseSensitive);
		caseSensitiveButton.setSelection(caseSensitive);
		caseSensitiveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				caseSensitive = caseSensitiveButton.getSelection();
			}
		});
		caseSensitiveButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		caseSensitiveButton.setFont(result.getFont());
		EcEclipseUiUtils.setWidgetName(caseSensitiveButton, labels[14]);
		CLabel spacer= new CLabel(result, SWT.LEFT);
		gridData= new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		spacer.setLayoutData(gridData);
		spacer.setAlignment(SWT.LEFT);

		//Create Checkbox and text for Whole Words Entry
		
		wholeWordButton= new Button(result, SWT.CHECK);
		wholeWordButton.setText(labels[13]);
		wholeWordButton.setSelection(wholeWord);
		wholeWordButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				wholeWord =wholeWordButton.getSelection();
				updateRegexControls();
			}
		});
		wholeWordButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		wholeWordButton.setFont(result.getFont());
		EcEclipseUiUtils.setWidgetName(wholeWordButton, labels[12]);

		statusLabel= new CLabel(result, SWT.LEFT);
		gridData= new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		statusLabel.setLayoutData(gridData);
		statusLabel.setFont(result.getFont());
		statusLabel.setAlignment(SWT.LEFT);
		statusLabel.setText(SearchMessages.SearchPage_containingText_hint);

		regexButton= new Button(result, SWT.CHECK);
		regexButton.setText(SearchMessages.SearchPage_regularExpression);
		regexButton.setSelection(regexEnabled);
		// Called after contentAssist exists, because updateRegexControls enables or disables it,
		// and before the regex listener is attached.
		updateRegexControls();
		regexButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				regexEnabled =regexButton.getSelection();
				updateActionEnablement();
			}
		});
		regexButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		regexButton.setFont(result.getFont());
		EcEclipseUiUtils.setWidgetName(regexButton, labels[15]);
	}

	/**
	 * Restores the checkboxes and working sets of the chosen history entry, but not its file
	 * patterns or scope. It does nothing unless the index is in range and the combo text equals
	 * the entry's text, which guards against the combo items and the history falling out of
	 * alignment.
	 */
	final void applySelectedHistoryEntry() {
		int selectionIndex= findCombo.getSelectionIndex();
		if (selectionIndex < 0 || selectionIndex >= searchHistory.size()) {
			return;
		}

		SearchPatternData initalData= searchHistory.get(selectionIndex);
		if (!findCombo.getText().equals(initalData.text)) {
			return;
		}
		caseSensitiveButton.setSelection(initalData.caseSensitive);
		wholeWordButton.setSelection(initalData.wholeWord);
		regexButton.setSelection(initalData.regex);
		findCombo.setText(initalData.text);
		if (initalData.workingSets != null) {
			getContainer().setSelectedWorkingSets(initalData.workingSets);
		}
	}

	/**
	 * Returns true once it has filled the find text from the selection. A project, virtual folder
	 * or grouping container returns false, and so does any other selection, so setVisible then
	 * falls back to history entry 0.
	 */
	private boolean initializeFromSelection() {
		ISelection selection= getContainerSelection();

		if (selection instanceof ITextSelection && !selection.isEmpty()) {
			ITextSelection textSelection= (ITextSelection)selection;
			String text= textSelection.getText();
			if (text != null) {
				if (regexEnabled) {
					findCombo.setText(FindReplaceDocumentAdapter.escapeForRegExPattern(text));
				} else {
					findCombo.setText(escapeWildcards(text));
				}
				if (getFileNamePatternItems().length > 0) {
					fileNamePatternsCombo.setText(getFileNamePatternItems()[0]);
					return true;
				} else {
					String fileExtension = getActiveEditorFileExtensionPattern();
					if(fileExtension != null) {
						fileNamePatternsCombo.setText(fileExtension);
					} else {
						fileNamePatternsCombo.setText("");
					}
					return true;
				}
			}
		} else if (selection instanceof IStructuredSelection) {
			// For a C element that is not a container, the search text is the element name,
			// escaped for regex or for wildcards depending on regexEnabled.
			Object firstElement= ((IStructuredSelection)selection).getFirstElement();
			if (firstElement instanceof ICElement) {
				if ((firstElement instanceof ICProject) ||
						(firstElement instanceof IEcVirtualFolder) ||
						(firstElement instanceof EcGroupingContainer)) {
					return false;
				} else { 
					ICElement elem = (ICElement) firstElement;
					String toSelectedText = elem.getElementName();

					if (regexEnabled) {
						findCombo.setText(FindReplaceDocumentAdapter.escapeForRegExPattern(toSelectedText));
					} else {
						findCombo.setText(escapeWildcards(toSelectedText));
					}
					fileNamePatternsCombo.setText(fileNamePatternsCombo.getItem(0));
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only the first line of the text survives. For example, "ab\ncd" yields "ab". Null or empty
	 * input returns an empty string before any reading is done.
	 */
	private String escapeWildcards(String text) {
		if (text == null || text.equals("")) {
			return "";
		}

		StringBuffer s = new StringBuffer(text);
		BufferedReader reader = new BufferedReader(new StringReader(text));
		int strLen;

		try {
			strLen = reader.readLine().length();
		} catch (IOException e) {
			return "";
		}

		StringBuffer buf = new StringBuffer(strLen + 5);
		for(int i = 0; i < strLen; i++){
			char c = s.charAt(i);
			// handle escaping characters
			if(c == '*' || c == '?' || c == '\\'){
				buf.append("");
			}
			buf.append(c);
		}
		return buf.toString();

	}

	/**
	 * Returns null when there is no active editor or its input is not a file. For a file with no
	 * extension, it returns the whole file name instead of an extension pattern.
	 */
	private String getActiveEditorFileExtensionPattern() {
		IEditorPart part= SearchPlugin.getActivePage().getActiveEditor();
		if (part != null) {

			IEditorInput editorInput= part.getEditorInput();
			if (editorInput instanceof IFileEditorInput) {
				String extension = ((IFileEditorInput) editorInput).getFile().getFileExtension();
				if(extension == null) {
					return ((IFileEditorInput) editorInput).getFile().getName();
				} else {
					return labels[17]+extension;
				}
			}
		}
		return null;
	}

	private void createFileNameControls(Composite result) {
		Label l= new Label(result, SWT.LEFT);
		l.setText(SearchMessages.SearchPage_fileNamePatterns_text);
		l.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		l.setFont(result.getFont());

		fileNamePatternsCombo= new Combo(result, SWT.SINGLE | SWT.DROP_DOWN | SWT.BORDER);
		fileNamePatternsCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateActionEnablement();
			}
		});
		GridData gridData= new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gridData.widthHint= convertWidthInCharsToPixels(50);
		fileNamePatternsCombo.setLayoutData(gridData);
		fileNamePatternsCombo.setFont(result.getFont());
		EcEclipseUiUtils.setWidgetName(fileNamePatternsCombo, labels[2]);
		// Choosing any pattern item other than the first one clears the derived-resources
		// checkbox.
		fileNamePatternsCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int index = fileNamePatternsCombo.getSelectionIndex();
				if(index>0) {
					searchDerivedButton.setSelection(false);
				}
			}

		});

		l= new Label(result, SWT.LEFT);
		l.setText(SearchMessages.SearchPage_fileNamePatterns_hint);
		l.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		l.setFont(result.getFont());

		searchDerivedButton= new Button(result, SWT.CHECK);
		searchDerivedButton.setText(labels[1]);
		searchDerivedButton.setSelection(searchDerived);
		searchDerivedButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				searchDerived =searchDerivedButton.getSelection();
				updateActionEnablement();
			}
		});
		searchDerivedButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		searchDerivedButton.setFont(result.getFont());
		EcEclipseUiUtils.setWidgetName(searchDerivedButton, labels[0]);
	}

	/**
	 * The search dialog supplies the container. getContainer and getContainerSelection both depend
	 * on it, so it must be set before the page is used.
	 */
	public void setContainer(ISearchPageContainer container) {
		this.container= container;
	}

	private ISearchPageContainer getContainer() {
		return container;
	}

	/**
	 * Uses the selection handed over by the search dialog container, which can differ from the
	 * window selection that getActiveSelection reads.
	 */
	private ISelection getContainerSelection() {
		return container.getSelection();
	}

	@Override
	public void dispose() {
		// Saves before disposing the superclass, which persists the history and options gathered
		// in this session.
		saveSettings();
		super.dispose();
	}


	private IDialogSettings getDialogSettings() {
		return SearchPlugin.getDefault().getDialogSettingsSection(settingsSectionName);
	}


	/**
	 * A missing boolean key reads as false. A missing count makes getInt throw, and the history
	 * then stays empty. Missing sections and entries that create rejects are skipped, so the
	 * history can end up shorter than the stored count.
	 */
	private void loadSettings() {

		IDialogSettings settings = getDialogSettings();

		caseSensitive = settings.getBoolean(caseSensitiveKey);
		wholeWord = settings.getBoolean(wholeWordKey);
		regexEnabled = settings.getBoolean(regexKey);
		searchDerived= settings.getBoolean(searchDerivedKey);

		try {
			int historySize= settings.getInt(historyCountKey);
			for (int i= 0; i < historySize; i++) {
				IDialogSettings section= settings.getSection(historyKeyPrefix + i);
				if (section != null) {
					SearchPatternData patternData= SearchPatternData.create(section);
					if (patternData != null) {
						searchHistory.add(patternData);
					}
				}
			}
		} catch (NumberFormatException e) {
			// ignore
		}
	}


	/**
	 * Writes fresh sections only for indices below the stored count. loadSettings reads only that
	 * many, so any higher-indexed sections left from earlier saves are ignored.
	 */
	private void saveSettings() {
		IDialogSettings settings = getDialogSettings();
		settings.put(caseSensitiveKey, caseSensitive);
		settings.put(wholeWordKey, wholeWord);
		settings.put(regexKey, regexEnabled);
		settings.put(searchDerivedKey, searchDerived);

		int historySize= Math.min(searchHistory.size(), MAX_HISTORY);
		settings.put(historyCountKey, historySize);
		for (int i= 0; i < historySize; i++) {
			IDialogSettings section= settings.addNewSection(historyKeyPrefix + i);

			SearchPatternData patternData= searchHistory.get(i);
			patternData.store(section);
		}
	}


	/**
	 * Error text is shown in the JFace error color. A null foreground restores the label's default
	 * color.
	 */
	private void showStatus(boolean error, String text) {
		statusLabel.setText(text);
		if (error) {
			statusLabel.setForeground(JFaceColors.getErrorText(statusLabel.getDisplay()));
		} else {
			statusLabel.setForeground(null);
		}
	}

	// Constants for Search Dialog GUI
	private static final String[] labels= {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};
	
	/**
	 * Copies the input into a new char array, with one extra XOR on the character when the input
	 * has length one.
	 */
	private static char[] scrambleToChars(String input) {
		char[] input_chars = input.toCharArray();
		if(input_chars.length == 1) {
			// single-character input gets an extra XOR
			input_chars[0] ^= 'l';
		}
		return input_chars;
	}
	/**
	 * XORs each character in place with a key chosen by its position modulo 5, then interns the
	 * result.
	 */
	private static String unscrambleToString(char[] input) {
		for(int jj=0;jj<input.length;jj++ ) {
			int key = 'l';
			switch(jj%5) {
			case 0:
				key = 0x56;
				break;
			case 1:
				key = 0x4B;
				break;
			case 2:
				key = 0x58;
				break;
			case 3:
				key = 0x6F;
				break;
			}
			input[jj] = (char) (input[jj] ^ key);
		}
		return new String(input).intern();                                  
	}
	
	/**
	 * Resolves both the outer class's settings keys and the labels array. The labels array is read
	 * only from instance methods, so it is always initialized before first use.
	 */
	private static String decode(String input) {
		return unscrambleToString(scrambleToChars(input));
	}

}
