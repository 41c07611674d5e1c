package com.raltetor.svassist.ui.browsers;

import com.raltetor.svassist.base.model.naming.ReservedElementNames;
import com.raltetor.svassist.browserprefs.BrowserItemPrefs;
import com.raltetor.svassist.browserprefs.ElementDescriptor;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.cdt.VerilogLanguage;
import com.raltetor.svassist.core.dll.EcBuildManagerNative;
import com.raltetor.svassist.core.dll.EcDesignCheckerNative;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.EcElementWrraper;
import com.raltetor.svassist.core.model.EcGroupingContainer;
import com.raltetor.svassist.core.model.EcModelUtils;
import com.raltetor.svassist.core.model.EcTemplateFile;
import com.raltetor.svassist.core.model.EcVirtualFolder;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.model.IEcVirtualFolder;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.editors.EcNlViewInterface;
import com.raltetor.svassist.ui.grouping.EcGroups;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.internal.ObjectActionContributorManager;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

public class EcMenuManager {

	/**
	 * Compared with the active browser's id and with the view preference id, it limits the
	 * hide/show command and the function, class and task commands to one view.
	 */
	private static final String activeViewId;
	/**
	 * This field and the other fields named after a group are separator ids. addSeparators creates
	 * one separator for each id, and addItemToGroup looks the id up to place items, so an id with
	 * no separator in the menu sends its items to the end.
	 */
	private static final String buildGroup;
	private static final String classGroup;
	private static final String commonGroup;
	private static final String contextGroup;
	/**
	 * Table of command ids, labels, parameter keys, file suffixes and property values, read only
	 * by index. The meaning of each index is fixed by the places that use it, so entries must keep
	 * their positions.
	 */
	private static final String decodedStrings[];
	private static final String fileGroup;
	private static final String generalGroup;
	private static final String groupingGroup;
	/**
	 * Label given to the hide/show command when the selected items are currently hidden in the NL
	 * view; otherwise decodedStrings[42] is used.
	 */
	private static final String hiddenState;
	private static final String infoGroup;
	private static final String libraryGroup;
	private static final String moduleGroup;
	private static final String navigationGroup;
	private static final String parserGroup;
	private static final String portGroup;
	private static final String projectGroup;
	private static final String sourceGroup;
	private static final String teamGroup;
	private static final String toolsGroup;
	private static final String variableGroup;
	/**
	 * Written every time an exclusion submenu is built, set true when every considered element was
	 * an excluded file, and read through commandEditJusitifcationIsEnabled. Being public and
	 * static, it holds whatever the most recently built menu stored.
	 */
	public static boolean commandEditJustificationEnabled;

	static {
		// Sized to the highest index read anywhere in the class, 185, plus one. Entries are filled
		// one by one and the array is published as decodedStrings only at the end of the block.
		String str[] = new String[186];
		// Every constant is produced the same way: toCharArrayXor first, then decodeString, and
		// both steps are needed to get the value.
		teamGroup = decodeString(toCharArrayXor(""));
		libraryGroup = decodeString(toCharArrayXor(""));
		sourceGroup = decodeString(toCharArrayXor(""));
		fileGroup = decodeString(toCharArrayXor(""));
		moduleGroup = decodeString(toCharArrayXor(""));
		classGroup = decodeString(toCharArrayXor(""));
		portGroup = decodeString(toCharArrayXor(""));
		groupingGroup = decodeString(toCharArrayXor(""));
		buildGroup = decodeString(toCharArrayXor(""));
		generalGroup = decodeString(toCharArrayXor(""));
		variableGroup = decodeString(toCharArrayXor(""));
		hiddenState = decodeString(toCharArrayXor(""));
		projectGroup = decodeString(toCharArrayXor(""));
		infoGroup = decodeString(toCharArrayXor(""));
		parserGroup = decodeString(toCharArrayXor(""));
		activeViewId = decodeString(toCharArrayXor(""));
		toolsGroup = decodeString(toCharArrayXor(""));
		commonGroup = decodeString(toCharArrayXor(""));
		contextGroup = decodeString(toCharArrayXor(""));
		navigationGroup = decodeString(toCharArrayXor(""));
		str[0] = decodeString(toCharArrayXor(""));
		str[1] = decodeString(toCharArrayXor(""));
		str[2] = decodeString(toCharArrayXor(""));
		str[3] = decodeString(toCharArrayXor(""));
		str[4] = decodeString(toCharArrayXor(""));
		str[5] = decodeString(toCharArrayXor(""));
		str[6] = decodeString(toCharArrayXor(""));
		str[7] = decodeString(toCharArrayXor(""));
		str[8] = decodeString(toCharArrayXor(""));
		str[9] = decodeString(toCharArrayXor(""));
		str[10] = decodeString(toCharArrayXor(""));
		str[11] = decodeString(toCharArrayXor(""));
		str[12] = decodeString(toCharArrayXor(""));
		str[13] = decodeString(toCharArrayXor(""));
		str[14] = decodeString(toCharArrayXor(""));
		str[15] = decodeString(toCharArrayXor(""));
		str[16] = decodeString(toCharArrayXor(""));
		str[17] = decodeString(toCharArrayXor(""));
		str[18] = decodeString(toCharArrayXor(""));
		str[19] = decodeString(toCharArrayXor(""));
		str[20] = decodeString(toCharArrayXor(""));
		str[21] = decodeString(toCharArrayXor(""));
		str[22] = decodeString(toCharArrayXor(""));
		str[23] = decodeString(toCharArrayXor(""));
		str[24] = decodeString(toCharArrayXor(""));
		str[25] = decodeString(toCharArrayXor(""));
		str[26] = decodeString(toCharArrayXor(""));
		str[27] = decodeString(toCharArrayXor(""));
		str[28] = decodeString(toCharArrayXor(""));
		str[29] = decodeString(toCharArrayXor(""));
		str[30] = decodeString(toCharArrayXor(""));
		str[31] = decodeString(toCharArrayXor(""));
		str[32] = decodeString(toCharArrayXor(""));
		str[33] = decodeString(toCharArrayXor(""));
		str[34] = decodeString(toCharArrayXor(""));
		str[35] = decodeString(toCharArrayXor(""));
		str[36] = decodeString(toCharArrayXor(""));
		str[37] = decodeString(toCharArrayXor(""));
		str[38] = decodeString(toCharArrayXor(""));
		str[39] = decodeString(toCharArrayXor(""));
		str[40] = decodeString(toCharArrayXor(""));
		str[41] = decodeString(toCharArrayXor(""));
		str[42] = decodeString(toCharArrayXor(""));
		str[43] = decodeString(toCharArrayXor(""));
		str[44] = decodeString(toCharArrayXor(""));
		str[45] = decodeString(toCharArrayXor(""));
		str[46] = decodeString(toCharArrayXor(""));
		str[47] = decodeString(toCharArrayXor(""));
		str[48] = decodeString(toCharArrayXor(""));
		str[49] = decodeString(toCharArrayXor(""));
		str[50] = decodeString(toCharArrayXor(""));
		str[51] = decodeString(toCharArrayXor(""));
		str[52] = decodeString(toCharArrayXor(""));
		str[53] = decodeString(toCharArrayXor(""));
		str[54] = decodeString(toCharArrayXor(""));
		str[55] = decodeString(toCharArrayXor(""));
		str[56] = decodeString(toCharArrayXor(""));
		str[57] = decodeString(toCharArrayXor(""));
		str[58] = decodeString(toCharArrayXor(""));
		str[59] = decodeString(toCharArrayXor(""));
		str[60] = decodeString(toCharArrayXor(""));
		str[61] = decodeString(toCharArrayXor(""));
		str[62] = decodeString(toCharArrayXor(""));
		str[63] = decodeString(toCharArrayXor(""));
		str[64] = decodeString(toCharArrayXor(""));
		str[65] = decodeString(toCharArrayXor(""));
		str[66] = decodeString(toCharArrayXor(""));
		str[67] = decodeString(toCharArrayXor(""));
		str[68] = decodeString(toCharArrayXor(""));
		str[69] = decodeString(toCharArrayXor(""));
		str[70] = decodeString(toCharArrayXor(""));
		str[71] = decodeString(toCharArrayXor(""));
		str[72] = decodeString(toCharArrayXor(""));
		str[73] = decodeString(toCharArrayXor(""));
		str[74] = decodeString(toCharArrayXor(""));
		str[75] = decodeString(toCharArrayXor(""));
		str[76] = decodeString(toCharArrayXor(""));
		str[77] = decodeString(toCharArrayXor(""));
		str[78] = decodeString(toCharArrayXor(""));
		str[79] = decodeString(toCharArrayXor(""));
		str[80] = decodeString(toCharArrayXor(""));
		str[81] = decodeString(toCharArrayXor(""));
		str[82] = decodeString(toCharArrayXor(""));
		str[83] = decodeString(toCharArrayXor(""));
		str[84] = decodeString(toCharArrayXor(""));
		str[85] = decodeString(toCharArrayXor(""));
		str[86] = decodeString(toCharArrayXor(""));
		str[87] = decodeString(toCharArrayXor(""));
		str[88] = decodeString(toCharArrayXor(""));
		str[89] = decodeString(toCharArrayXor(""));
		str[90] = decodeString(toCharArrayXor(""));
		str[91] = decodeString(toCharArrayXor(""));
		str[92] = decodeString(toCharArrayXor(""));
		str[93] = decodeString(toCharArrayXor(""));
		str[94] = decodeString(toCharArrayXor(""));
		str[95] = decodeString(toCharArrayXor(""));
		str[96] = decodeString(toCharArrayXor(""));
		str[97] = decodeString(toCharArrayXor(""));
		str[98] = decodeString(toCharArrayXor(""));
		str[99] = decodeString(toCharArrayXor(""));
		str[100] = decodeString(toCharArrayXor(""));
		str[101] = decodeString(toCharArrayXor(""));
		str[102] = decodeString(toCharArrayXor(""));
		str[103] = decodeString(toCharArrayXor(""));
		str[104] = decodeString(toCharArrayXor(""));
		str[105] = decodeString(toCharArrayXor(""));
		str[106] = decodeString(toCharArrayXor(""));
		str[107] = decodeString(toCharArrayXor(""));
		str[108] = decodeString(toCharArrayXor(""));
		str[109] = decodeString(toCharArrayXor(""));
		str[110] = decodeString(toCharArrayXor(""));
		str[111] = decodeString(toCharArrayXor(""));
		str[112] = decodeString(toCharArrayXor(""));
		str[113] = decodeString(toCharArrayXor(""));
		str[114] = decodeString(toCharArrayXor(""));
		str[115] = decodeString(toCharArrayXor(""));
		str[116] = decodeString(toCharArrayXor(""));
		str[117] = decodeString(toCharArrayXor(""));
		str[118] = decodeString(toCharArrayXor(""));
		str[119] = decodeString(toCharArrayXor(""));
		str[120] = decodeString(toCharArrayXor(""));
		str[121] = decodeString(toCharArrayXor(""));
		str[122] = decodeString(toCharArrayXor(""));
		str[123] = decodeString(toCharArrayXor(""));
		str[124] = decodeString(toCharArrayXor(""));
		str[125] = decodeString(toCharArrayXor(""));
		str[126] = decodeString(toCharArrayXor(""));
		str[127] = decodeString(toCharArrayXor(""));
		str[128] = decodeString(toCharArrayXor(""));
		str[129] = decodeString(toCharArrayXor(""));
		str[130] = decodeString(toCharArrayXor(""));
		str[131] = decodeString(toCharArrayXor(""));
		str[132] = decodeString(toCharArrayXor(""));
		str[133] = decodeString(toCharArrayXor(""));
		str[134] = decodeString(toCharArrayXor(""));
		str[135] = decodeString(toCharArrayXor(""));
		str[136] = decodeString(toCharArrayXor(""));
		str[137] = decodeString(toCharArrayXor(""));
		str[138] = decodeString(toCharArrayXor(""));
		str[139] = decodeString(toCharArrayXor(""));
		str[140] = decodeString(toCharArrayXor(""));
		str[141] = decodeString(toCharArrayXor(""));
		str[142] = decodeString(toCharArrayXor(""));
		str[143] = decodeString(toCharArrayXor(""));
		str[144] = decodeString(toCharArrayXor(""));
		str[145] = decodeString(toCharArrayXor(""));
		str[146] = decodeString(toCharArrayXor(""));
		str[147] = decodeString(toCharArrayXor(""));
		str[148] = decodeString(toCharArrayXor(""));
		str[149] = decodeString(toCharArrayXor(""));
		str[150] = decodeString(toCharArrayXor(""));
		str[151] = decodeString(toCharArrayXor(""));
		str[152] = decodeString(toCharArrayXor(""));
		str[153] = decodeString(toCharArrayXor(""));
		str[154] = decodeString(toCharArrayXor(""));
		str[155] = decodeString(toCharArrayXor(""));
		str[156] = decodeString(toCharArrayXor(""));
		str[157] = decodeString(toCharArrayXor(""));
		str[158] = decodeString(toCharArrayXor(""));
		str[159] = decodeString(toCharArrayXor(""));
		str[160] = decodeString(toCharArrayXor(""));
		str[161] = decodeString(toCharArrayXor(""));
		str[162] = decodeString(toCharArrayXor(""));
		str[163] = decodeString(toCharArrayXor(""));
		str[164] = decodeString(toCharArrayXor(""));
		str[165] = decodeString(toCharArrayXor(""));
		str[166] = decodeString(toCharArrayXor(""));
		str[167] = decodeString(toCharArrayXor(""));
		str[168] = decodeString(toCharArrayXor(""));
		str[169] = decodeString(toCharArrayXor(""));
		str[170] = decodeString(toCharArrayXor(""));
		str[171] = decodeString(toCharArrayXor(""));
		str[172] = decodeString(toCharArrayXor(""));
		str[173] = decodeString(toCharArrayXor(""));
		str[174] = decodeString(toCharArrayXor(""));
		str[175] = decodeString(toCharArrayXor(""));
		str[176] = decodeString(toCharArrayXor(""));
		str[177] = decodeString(toCharArrayXor(""));
		str[178] = decodeString(toCharArrayXor(""));
		str[179] = decodeString(toCharArrayXor(""));
		str[180] = decodeString(toCharArrayXor(""));
		str[181] = decodeString(toCharArrayXor(""));
		str[182] = decodeString(toCharArrayXor(""));
		str[183] = decodeString(toCharArrayXor(""));
		str[184] = decodeString(toCharArrayXor(""));
		str[185] = decodeString(toCharArrayXor(""));
		decodedStrings = str;
		// Starts false, so commandEditJusitifcationIsEnabled reports false until an exclusion
		// submenu has been built.
		commandEditJustificationEnabled = false;
	}

	/**
	 * Every member is static, and instances carry no state.
	 */
	public EcMenuManager()
	{
	}

	/**
	 * Browser context menu: the groups must exist before items are routed into them, and the
	 * variable-sequence command comes last. browserMenu is true and visualizationMenu false, and
	 * displayName feeds the hide/show state lookup.
	 */
	public static void getElementContextMenu(Object selection, IMenuManager menuManager, IWorkbenchPart workbenchPart, int selectionCount, String displayName) {
		addSeparators(menuManager);
		addElementMenuItems(selection, menuManager, true, false, workbenchPart, selectionCount, false, displayName);
		addVariableSeqMenuItem(selection, menuManager);
	}

	/**
	 * Offers the variable-sequence command only for real model elements, not virtual folders or
	 * grouping containers, and only when the element has a non-zero tree-node reference that the
	 * native model accepts.
	 */
	private static void addVariableSeqMenuItem(Object selection, IMenuManager menuManager) {
		if (selection != null && (selection instanceof IEcElement) && !(selection instanceof IEcVirtualFolder) && !(selection instanceof EcGroupingContainer)) {
			long refTreeNode = ((IEcElement) selection).getRefTreeNode();
			// Because of short-circuit evaluation, a zero reference means no native node and the
			// native query is never made.
			if (refTreeNode != 0L && EcModelNative.getInstance().canAddVariableSeqItem(refTreeNode, false))
				addItemToGroup(menuManager, variableGroup, createCommand(null, decodedStrings[121], null));
		}
	}

	/**
	 * Puts an item into a named group when a group marker with that id exists, and otherwise
	 * appends it at the end. With flowSwitch set, an item placed in a group is also appended at
	 * the end, so it appears in the menu twice.
	 */
	private static void addItemToGroup(IMenuManager menuManager, String groupId, IContributionItem item) {
		// find can return any item with that id. Only a separator or group marker passes
		// isGroupMarker, and any other item with the same id counts as absent.
		IContributionItem groupMarker = menuManager.find(groupId);
		if (groupMarker != null && groupMarker.isGroupMarker()) {
			menuManager.appendToGroup(groupId, item);
			if (!EcBrowserFactory.flowSwitch)
				return;
		}
		menuManager.add(item);
	}

	/**
	 * Dispatcher shared by every element menu. browserMenu and visualizationMenu select which
	 * items apply, selectionCount separates single- from multi-selection items, restricted drops
	 * some class commands, and displayName is used to look up the hidden state.
	 */
	private static void addElementMenuItems(Object selection, IMenuManager menuManager, boolean browserMenu, boolean visualizationMenu, IWorkbenchPart workbenchPart, int selectionCount, boolean restricted, String displayName) {
		boolean flowSwitch = EcBrowserFactory.flowSwitch;
		Object firstElement = null;
		// A structured selection is reduced to its first element. If that selection is empty,
		// selected becomes the selection object itself, which matches none of the type branches
		// below.
		if (selection instanceof IStructuredSelection)
			firstElement = ((IStructuredSelection) selection).getFirstElement();
		Object selected;
		if (firstElement != null)
			selected = firstElement;
		else
			selected = selection;

		IEditorPart activeEditor = EcEclipseUiUtils.getActiveEditor();
		// The multi-selection hide/show command is offered only in an NL view editor and only when
		// more than one item is selected.
		if (selectionCount > 1 && activeEditor instanceof EcNlViewInterface) {
			EcNlViewInterface nlView = (EcNlViewInterface) activeEditor;

			if (selection instanceof IStructuredSelection) {
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				if (structuredSelection != null) {
					// names collects the display text of every wrapper, in selection order with
					// nothing inserted between entries, and becomes the command's
					// decodedStrings[140] parameter.
					String names = "";
					Object[] elements = structuredSelection.toArray();
					int hiddenCount = 0;
					int shownCount = 0;
					if (elements != null) {
						int length = elements.length;
						int index = 0;
						// with the flow switch set, the first element is handled before the bound is checked
						int checkBound = flowSwitch ? 0 : 1;
						while (true) {
							if (checkBound != 0) {
								if (index >= length)
									break;
								checkBound = 0;
							} else {
								Object element = elements[index];
								// Only EcElementWrraper entries are counted. Any other entry
								// leaves both counters unchanged, which keeps both totals below
								// selectionCount.
								if (element instanceof EcElementWrraper) {
									EcElementWrraper wrraper = (EcElementWrraper) element;
									String text = getElementDisplayText(wrraper, wrraper.getName());
									names = (new StringBuilder(String.valueOf(names))).append(text).toString();
									if (nlView.isHidden(text)) {
										hiddenCount++;
										// With flowSwitch set, a hidden item also counts as shown,
										// so shownCount reaches selectionCount whenever every
										// entry is a wrapper.
										if (flowSwitch)
											shownCount++;
									} else {
										shownCount++;
									}
								}
								index++;
								checkBound = 1;
							}
						}
					}
					// The command is offered only when every selected item is in the same state.
					// Example: three wrappers with two hidden and one shown give counts 2 and 1,
					// neither equal to 3, so nothing is added. With all three hidden, hiddenCount
					// is 3 and the hiddenState label is used.
					if (hiddenCount == selectionCount || shownCount == selectionCount) {
						Boolean allHidden = Boolean.valueOf(false);
						if (hiddenCount == selectionCount)
							allHidden = Boolean.valueOf(true);
						HashMap parameters = new HashMap();
						parameters.put(decodedStrings[140], names);
						String label = decodedStrings[42];
						if (allHidden.booleanValue())
							label = hiddenState;
						addItemToGroup(menuManager, commonGroup, createCommand(parameters, decodedStrings[139], label));
					}
				}
			}
		}
		// Read once here and then used by the empty-space, project and element branches to decide
		// which items belong to the view.
		String viewPreferenceId = EcEclipseUiUtils.getActiveViewPrefrenceId();
		boolean diagnostic = false;
		// A click on empty space in a browser offers only project-level items. The second command
		// is added only in the view whose preference id equals decodedStrings[22], ignoring case.
		if (selected == null && browserMenu) {
			addItemToGroup(menuManager, projectGroup, createCommand(null, decodedStrings[135], null));
			if (!viewPreferenceId.equalsIgnoreCase(decodedStrings[22]))
				return;
			addItemToGroup(menuManager, commonGroup, createCommand(null, decodedStrings[141], null));
			if (!flowSwitch)
				return;
		}
		// A grouping container gets only a filter item and a grouping item. Each label is a prefix
		// followed by the group's label, using the same prefixes that addElementTypeMenuItems uses
		// for the visible and enabled states.
		if (selected instanceof EcGroupingContainer) {
			ElementDescriptor group = EcGroups.getGroupFromGroupId(((EcGroupingContainer) selected).getGroupId());
			StringBuilder stringbuilder = new StringBuilder(decodedStrings[41]);
			String label = stringbuilder.append(group.getLabel()).toString();
			addItemToGroup(menuManager, groupingGroup, createCommand(null, decodedStrings[63], label));
			stringbuilder = new StringBuilder(decodedStrings[67]);
			label = stringbuilder.append(group.getLabel()).toString();
			addItemToGroup(menuManager, groupingGroup, createCommand(null, decodedStrings[40], label));
			if (!flowSwitch)
				return;
		}
		// Workspace files and template files have their own builder and skip everything below,
		// unless flowSwitch is set.
		if (selected instanceof EcTemplateFile || selected instanceof IFile) {
			addTemplateFileMenuItems(selected, menuManager, browserMenu, workbenchPart, selectionCount);
			if (!flowSwitch)
				return;
		}
		// General command for browser menus; visualization and editor menus leave it out.
		if (browserMenu && !visualizationMenu)
			addItemToGroup(menuManager, generalGroup, createCommand(null, decodedStrings[136], decodedStrings[137]));
		// Type dispatch: the first matching kind builds its items and leaves the block. With
		// flowSwitch set, the later checks also run for the same object.
		typeItems: {
			if (selected instanceof IEcVirtualFolder) {
				addVirtualFolderMenuItems(selected, menuManager, browserMenu, visualizationMenu, selectionCount);
				if (!flowSwitch)
					break typeItems;
			}
			if (selected instanceof ICProject) {
				addProjectMenuItems(selected, menuManager, selectionCount, viewPreferenceId, workbenchPart);
				if (!flowSwitch)
					break typeItems;
			}
			if (selected instanceof ITranslationUnit) {
				addTranslationUnitMenuItems(selected, menuManager, browserMenu, workbenchPart, selectionCount);
				if (!flowSwitch)
					break typeItems;
			}
			if (selected instanceof IEcElement) {
				EcElementType elementType = ((IEcElement) selected).getType();
				// Checker errors, warnings and notes count as diagnostics and get a reduced menu.
				// The flag is read again after the block to hold back the final context item.
				diagnostic = EcElementType.DC_ERROR.equals(elementType) || EcElementType.DC_WARNING.equals(elementType) || EcElementType.DC_NOTE.equals(elementType);
				addElementTypeMenuItems(selected, menuManager, browserMenu, visualizationMenu, selectionCount, viewPreferenceId, diagnostic, restricted, displayName);
			}
		}
		// This trailing context command is also reached after the virtual folder, project and
		// translation unit builders. It is left out for visualization and editor menus and for
		// diagnostics.
		if (browserMenu && !visualizationMenu && !diagnostic)
			addItemToGroup(menuManager, contextGroup, createCommand(null, decodedStrings[138], null));
	}

	/**
	 * Builds the text an NL view uses to identify an element for hiding. object is cast to
	 * IEcElement without a check. Outside an NL view editor, or with an empty name when the view
	 * is not in UML mode, the result stays empty.
	 */
	private static String getElementDisplayText(Object object, String name) {
		boolean flowSwitch = EcBrowserFactory.flowSwitch;
		IEcElement element = (IEcElement) object;
		String text = "";
		IEditorPart activeEditor = EcEclipseUiUtils.getActiveEditor();
		if (activeEditor != null && (activeEditor instanceof EcNlViewInterface)) {
			// In UML visualization a fixed prefix plus the element's own name identifies the
			// element, and the remaining rules are skipped.
			if (((EcNlViewInterface) activeEditor).isUmlVis()) {
				text = new StringBuilder(decodedStrings[120]).append(element.getElementName()).append("").toString();
				if (!flowSwitch)
					return text;
			}
			if (!name.isEmpty()) {
				// An AVM port is identified by its parent's full path, a space and the port name,
				// so it needs a wrapper that has a parent. Without one, the text built so far is
				// returned unchanged.
				if (EcModelNative.getInstance().isAvmPort(element.getRefTreeNode())) {
					IStructuredSelection selection = EcEclipseUiUtils.getSelection();
					// The wrapper is the element itself if it is one, and otherwise the first
					// element of the current workbench selection.
					EcElementWrraper wrraper = null;
					if (element instanceof EcElementWrraper)
						wrraper = (EcElementWrraper) element;
					else if (selection.getFirstElement() instanceof EcElementWrraper)
						wrraper = (EcElementWrraper) selection.getFirstElement();
					if (wrraper == null)
						return text;
					EcElementWrraper parent = (EcElementWrraper) wrraper.getParent();
					if (parent == null)
						return text;
					text = new StringBuilder(decodedStrings[119]).append(parent.getFullPathName()).append(" ")
							.append(wrraper.getObject().getElementName()).append("").toString();
					if (!flowSwitch)
						return text;
				}
				// Default form: a prefix followed by the wrapper's full path, or by name when the
				// element is not a wrapper.
				String path = name;
				if (element instanceof EcElementWrraper)
					path = ((EcElementWrraper) element).getFullPathName();
				text = new StringBuilder(decodedStrings[118]).append(path).append("").toString();
			}
		}
		return text;
	}

	/**
	 * Adds the items for one model element. The one parameters map, holding the element's
	 * tree-node reference under decodedStrings[72], is handed to every element-scoped command so
	 * the handler can find the node.
	 */
	private static void addElementTypeMenuItems(Object selected, IMenuManager menuManager, boolean browserMenu, boolean visualizationMenu, int selectionCount, String viewPreferenceId, boolean diagnostic, boolean restricted, String displayName)
	{
		final IEcElement element = (IEcElement) selected;
		final long refTreeNode = element.getRefTreeNode();
		final EcElementType elementType = element.getType();
		// Computed over the whole workbench selection, not only this element. It gates the
		// grouping, filter and function/class/task items for multi-selections.
		boolean sameType = isSelectionOfSameElementType();
		// Library locations get no element items at all, although the caller still adds its
		// trailing items.
		if (EcElementType.LIBRARY_LOCATION.equals(elementType))
			return;
		HashMap parameters = new HashMap();
		parameters.put(decodedStrings[72], String.valueOf(refTreeNode));
		// A single class or object handle, in the browser whose id equals activeViewId and with an
		// editor open, gets a hide/show command whose label shows the element's current state in
		// the NL view.
		if (selectionCount == 1 && (elementType.equals(EcElementType.CLASS) || elementType.equals(EcElementType.OBJECT_HANDLE))) {
			String browserId = null;
			if (EcEclipseUiUtils.getActiveBrowser() != null)
				browserId = EcEclipseUiUtils.getActiveBrowser().getId();
			if (browserId != null && browserId.equals(activeViewId)) {
				IEditorReference editorReference = EcEclipseUiUtils.getActiveEditorReference();
				// A PartInitException from reading the editor input leaves out the hide/show item
				// and lets the rest of the menu be built.
				if (editorReference != null)
					try {
						String inputFilePath = EcEclipseUiUtils.getInputFilePath(editorReference.getEditorInput());
						if (inputFilePath != null) {
							String property = (String) element.getProperty(decodedStrings[59]);
							if (property != null)
								inputFilePath = inputFilePath.concat(property);
							String text = "";
							boolean hidden = false;

							IEditorPart activeEditor = EcEclipseUiUtils.getActiveEditor();
							if (activeEditor != null && (activeEditor instanceof EcNlViewInterface)) {
								EcNlViewInterface nlView = (EcNlViewInterface) activeEditor;
								// displayName is passed as the name, so an empty displayName gives
								// empty text unless the view is in UML mode.
								text = getElementDisplayText(element, displayName);
								hidden = nlView.isHidden(text);
							}
							String label = decodedStrings[42];
							if (hidden)
								label = hiddenState;
							HashMap hideParameters = new HashMap();
							if ((String) element.getProperty(decodedStrings[59]) == null) {
								element.getElementName();
							}
							// The text used for the isHidden lookup is the same text sent to the
							// command, so the state shown on the label matches the element acted
							// on.
							hideParameters.put(decodedStrings[68], text);
							CommandContributionItem hideItem = createCommand(hideParameters, decodedStrings[64], label);
							addItemToGroup(menuManager, commonGroup, hideItem);
						}
					} catch (PartInitException partInitException) {
					}
			}
		}
		// A single non-diagnostic element gets the element-scoped context command, and every
		// element gets the following one.
		if (selectionCount == 1 && !diagnostic)
			addItemToGroup(menuManager, contextGroup, createCommand(parameters, decodedStrings[31], null));
		addItemToGroup(menuManager, contextGroup, createCommand(null, decodedStrings[15], null));
		// Grouping and filter toggles appear in browser menus for one element, or for a selection
		// whose elements all have one type.
		if (browserMenu && !visualizationMenu && (selectionCount == 1 || sameType)) {
			String groupLabel = null;
			String filterLabel = null;
			// Only element types that BrowserItemPrefs treats as default for this view, and that
			// have a group, get toggles. The label prefix switches with the enabled state and with
			// the visible state.
			if (BrowserItemPrefs.isDefault(viewPreferenceId, elementType.toString())) {
				ElementDescriptor group = EcGroups.getGroup(elementType);
				if (group != null) {
					if (BrowserItemPrefs.isEnabled(viewPreferenceId, elementType.toString())) {
						groupLabel = new StringBuilder(decodedStrings[67]).append(group.getLabel()).toString();
					} else {
						groupLabel = new StringBuilder(decodedStrings[34]).append(group.getLabel()).toString();
					}
					if (BrowserItemPrefs.isVisible(viewPreferenceId, elementType.toString())) {
						filterLabel = new StringBuilder(decodedStrings[41]).append(group.getLabel()).toString();
					} else {
						filterLabel = new StringBuilder(decodedStrings[55]).append(group.getLabel()).toString();
					}
				}
			}
			if (filterLabel != null) {
				addItemToGroup(menuManager, groupingGroup, createCommand(null, decodedStrings[63], filterLabel));
			}
			if (groupLabel != null) {
				addItemToGroup(menuManager, groupingGroup, createCommand(null, decodedStrings[40], groupLabel));
			}
		}
		// The blocks that follow add single-selection items, chosen by element type.
		if (selectionCount == 1) {
			// The info page command depends on a native check of the node.
			if (EcModelNative.getInstance().hasInfoPage(refTreeNode)) {
				addItemToGroup(menuManager, infoGroup, createCommand(parameters, decodedStrings[49], null));
			}
			if (EcElementType.MODULE.equals(elementType)) {
				addItemToGroup(menuManager, moduleGroup, createCommand(parameters, decodedStrings[73], null));
				addItemToGroup(menuManager, variableGroup, createCommand(parameters, decodedStrings[62], null));
				addItemToGroup(menuManager, variableGroup, createCommand(parameters, decodedStrings[71], null));
				// Two node properties choose the labels of the two port commands: a value equal to
				// decodedStrings[45] switches that command to its other label, and otherwise null
				// is passed. The property read second sets the label of the command added first.
				String firstProperty = (String) element.getNodeProperty(decodedStrings[56]);
				String secondProperty = (String) element.getNodeProperty(decodedStrings[46]);
				String secondLabel = null;
				if (decodedStrings[45].equals(secondProperty))
					secondLabel = decodedStrings[35];
				addItemToGroup(menuManager, portGroup, createCommand(parameters, decodedStrings[44], secondLabel));
				String firstLabel = null;
				if (decodedStrings[45].equals(firstProperty))
					firstLabel = decodedStrings[57];
				addItemToGroup(menuManager, portGroup, createCommand(parameters, decodedStrings[33], firstLabel));
			}
			if (EcElementType.CLASS.equals(elementType)) {
				// restricted drops the three variable commands for classes but keeps both
				// class-group commands.
				if (!restricted) {
					addItemToGroup(menuManager, variableGroup, createCommand(parameters, decodedStrings[52], null));
					addItemToGroup(menuManager, variableGroup, createCommand(parameters, decodedStrings[65], null));
					addItemToGroup(menuManager, variableGroup, createCommand(parameters, decodedStrings[47], null));
				}
				addItemToGroup(menuManager, classGroup, createCommand(parameters, decodedStrings[25], null));
				addItemToGroup(menuManager, classGroup, createCommand(parameters, decodedStrings[69], null));
			}
			if (EcElementType.PACKAGE.equals(elementType) || EcElementType.PACKAGE_IMPORT.equals(elementType)) {
				// The imported-in list is computed each time the submenu is shown, from the
				// tree-node reference captured here.
				CompoundContributionItem importedInItems = new CompoundContributionItem() {
					protected IContributionItem[] getContributionItems() {
						return createIsImportedInMenuItems(refTreeNode);
					}
				};
				IMenuManager importedInMenu = new MenuManager(decodedStrings[43]);
				importedInMenu.add(importedInItems);
				addItemToGroup(menuManager, parserGroup, importedInMenu);
			}
		}
		// Left out of visualization menus and for libraries.
		if (!visualizationMenu && !elementType.equals(EcElementType.LIBRARY)) {
			addItemToGroup(menuManager, commonGroup, createCommand(null, decodedStrings[50], null));
		}
		// Function, class and task elements in the activeViewId browser, with a selection of one
		// type, get an extra command, and functions and tasks get a second one.
		if (browserMenu && !visualizationMenu && (EcElementType.FUNCTION.equals(elementType) || EcElementType.CLASS.equals(elementType) || EcElementType.TASK.equals(elementType)) && viewPreferenceId != null && viewPreferenceId.equalsIgnoreCase(activeViewId) && sameType) {
			addItemToGroup(menuManager, commonGroup, createCommand(null, decodedStrings[36], decodedStrings[54]));
			if (EcElementType.FUNCTION.equals(elementType) || EcElementType.TASK.equals(elementType)) {
				addItemToGroup(menuManager, commonGroup, createCommand(null, decodedStrings[60], decodedStrings[51]));
			}
		}
		// Left out for libraries and for diagnostics.
		if (!EcElementType.LIBRARY.equals(elementType) && !diagnostic) {
			CommandContributionItem item = createCommand(null, decodedStrings[39], null);
			addItemToGroup(menuManager, commonGroup, item);
		}
		if (selectionCount == 1) {
			// Build submenu for modules, programs, and classes whose decodedStrings[58] node
			// property equals decodedStrings[38].
			String nodeProperty = (String) element.getNodeProperty(decodedStrings[58]);
			if (EcElementType.CLASS.equals(elementType) && nodeProperty != null && nodeProperty.equals(decodedStrings[38]) || EcElementType.MODULE.equals(elementType) || EcElementType.PROGRAM.equals(elementType)) {
				IMenuManager buildMenu = createBuildMenu(refTreeNode);
				if (buildMenu.getItems().length > 0)
					addItemToGroup(menuManager, buildGroup, buildMenu);
			}
			// A library that is not external gets a common command. External libraries, and
			// libraries whose property equals decodedStrings[37], stop here. The rest get one
			// library-group command and then also stop, so libraries reach the navigation menus
			// only when flowSwitch is set.
			if (elementType.equals(EcElementType.LIBRARY)) {
				String libraryProperty = (String) element.getNodeProperty(decodedStrings[66]);
				boolean externalLibraries = EcModelUtils.isExternalLibraries(selected);
				if (!externalLibraries) {
					addItemToGroup(menuManager, commonGroup, createCommand(null, decodedStrings[48], null));
				}
				if (libraryProperty.equals(decodedStrings[37]) || externalLibraries)
					return;
				addItemToGroup(menuManager, libraryGroup, createCommand(parameters, decodedStrings[61], null));
				if (!EcBrowserFactory.flowSwitch)
					return;
			}
			if (!diagnostic) {
				// Navigation: a go-to submenu filled on demand, plus an enclosing-package submenu
				// when the element carries a non-empty package string.
				CompoundContributionItem goToItems = new CompoundContributionItem() {
					protected IContributionItem[] getContributionItems() {
						return createGoToSubMenuItems(refTreeNode, elementType);
					}
				};
				IMenuManager goToMenu = new MenuManager(decodedStrings[70]);
				goToMenu.add(goToItems);
				addItemToGroup(menuManager, navigationGroup, goToMenu);
				final String packageString = getPackageString(element);
				if (packageString != null && !packageString.isEmpty()) {
					IMenuManager packageMenu = new MenuManager(decodedStrings[53]);
					packageMenu.add(new CompoundContributionItem() {
						protected IContributionItem[] getContributionItems() {
							return createGotoEnclosingPackageItems(element, packageString);
						}
					});
					addItemToGroup(menuManager, navigationGroup, packageMenu);
				}
			}
		}
	}

	/**
	 * Builds the items for a source file in a browser or an editor. Items are added in stages with
	 * several early exits, so the file suffix, control-file status, template project and native
	 * node property decide how far the method gets.
	 */
	private static void addTranslationUnitMenuItems(Object selected, IMenuManager menuManager, boolean browserMenu, IWorkbenchPart workbenchPart, int selectionCount) {
		boolean flowSwitch = EcBrowserFactory.flowSwitch;
		// Native tree-node reference of the file, sent as the decodedStrings[72] parameter and
		// used by the dialect, build and included-in submenus.
		final long translationUnitRef = VerilogLanguage.getTranslationUnitRefrence((ITranslationUnit) selected);
		HashMap parameters = new HashMap();
		parameters.put(decodedStrings[72], String.valueOf(translationUnitRef));
		addItemToGroup(menuManager, commonGroup, createCommand(null, decodedStrings[50], null));
		addItemToGroup(menuManager, commonGroup, createCommand(null, decodedStrings[39], null));
		addItemToGroup(menuManager, commonGroup, createCommand(null, decodedStrings[116], decodedStrings[2]));
		addItemToGroup(menuManager, libraryGroup, createCommand(null, decodedStrings[106], null));
		MenuManager teamMenu = createTeamMenu(workbenchPart);
		addItemToGroup(menuManager, teamGroup, teamMenu);
		String filePath = EcCoreUtilities.getFilePath((ITranslationUnit) selected);
		// A file ending in any of the six listed suffixes keeps only the common, library and team
		// items added above.
		if (filePath != null && (filePath.endsWith(decodedStrings[97]) || filePath.endsWith(decodedStrings[95]) || filePath.endsWith(decodedStrings[102]) || filePath.endsWith(decodedStrings[105]) || filePath.endsWith(decodedStrings[99]) || filePath.endsWith(decodedStrings[98])))
			return;
		// A control file selected on its own gets at most one parser command, and only if that
		// command is registered in the workbench. Nothing more is added.
		if (EcEclipseUiUtils.isCtrlFile(translationUnitRef) && selectionCount == 1) {
			if (commandExists(parameters, decodedStrings[115])) {
				addItemToGroup(menuManager, parserGroup, createCommand(parameters, decodedStrings[115], null));
			}
			return;
		}
		// A single file gets the context command, and in browsers also the toggle submenu whose
		// parameter comes from browserMenu.
		if (selectionCount == 1) {
			addItemToGroup(menuManager, contextGroup, createCommand(parameters, decodedStrings[31], null));
			if (browserMenu) {
				addItemToGroup(menuManager, teamGroup, createToggleMenu(browserMenu));
			}
		}
		addItemToGroup(menuManager, contextGroup, createCommand(null, decodedStrings[15], null));
		String projectName = ((ITranslationUnit) selected).getCProject().getElementName();
		// A file with suffix decodedStrings[96] outside a template project gets one file command
		// and nothing more.
		if (filePath.endsWith(decodedStrings[96]) && !EcProjectManager.isTemplateProject(projectName)) {
			addItemToGroup(menuManager, fileGroup, createCommand(null, decodedStrings[107], null));
			return;
		}
		// The native node property decides whether the file gets no further items, only the
		// dialect submenu, or the full set below.
		String nodeProperty = EcModelNative.getInstance().getNodeProperty(translationUnitRef, decodedStrings[108]);
		if (nodeProperty.equalsIgnoreCase(decodedStrings[103]))
			return;
		if (nodeProperty.equalsIgnoreCase(decodedStrings[94])) {
			addItemToGroup(menuManager, parserGroup, createDialectMenu(translationUnitRef));
			return;
		}
		if (selectionCount == 1) {
			addItemToGroup(menuManager, classGroup, createCommand(parameters, decodedStrings[25], null));
		}
		// Exclusion submenu: its label and its decodedStrings[79] parameter value depend on
		// whether every element of the current workbench selection is an excluded translation
		// unit. The same result is stored in commandEditJustificationEnabled.
		HashMap exclusionParameters = new HashMap();
		boolean allExcluded = areAllFilesExcluded(EcEclipseUiUtils.getSelection().toArray());
		commandEditJustificationEnabled = allExcluded;
		String exclusionLabel;
		if (allExcluded) {
			exclusionLabel = decodedStrings[86];
			exclusionParameters.put(decodedStrings[79], decodedStrings[80]);
		} else {
			exclusionLabel = decodedStrings[82];
			exclusionParameters.put(decodedStrings[79], decodedStrings[85]);
		}
		MenuManager exclusionMenu;
		try {
			// The submenu icon comes from a URL. If the URL is malformed, the submenu is built
			// without an icon.
			exclusionMenu = new MenuManager(decodedStrings[84], ImageDescriptor.createFromURL(new URL(decodedStrings[16])), "");
		}
		catch (MalformedURLException malformedUrlException) {
			exclusionMenu = new MenuManager(decodedStrings[84]);
		}
		exclusionMenu.add(createCommand(exclusionParameters, decodedStrings[89], exclusionLabel));
		exclusionMenu.add(createCommand(null, decodedStrings[88], decodedStrings[87]));
		addItemToGroup(menuManager, buildGroup, exclusionMenu);
		addItemToGroup(menuManager, buildGroup, new Separator());
		// The enclosing-package submenu needs a single project, so it is offered for one selected
		// item or for a multi-selection whose elements share a project name.
		if (selectionCount > 1 && isSelectionInSingleProject() || selectionCount == 1) {
			addItemToGroup(menuManager, buildGroup, createEnclosingPackageMenu(projectName));
		}
		addItemToGroup(menuManager, buildGroup, createCommand(null, decodedStrings[83], null));
		addItemToGroup(menuManager, parserGroup, createDialectMenu(translationUnitRef));
		if (selectionCount == 1) {
			addItemToGroup(menuManager, buildGroup, createBuildMenu(translationUnitRef));
			try {
				// For a single file a second submenu with the same label and icon is added, with
				// its own id and a named separator that contributions can target. A malformed URL
				// is logged and this submenu is left out.
				IMenuManager checkMenu = new MenuManager(decodedStrings[84], ImageDescriptor.createFromURL(new URL(decodedStrings[16])), decodedStrings[112]);
				checkMenu.add(new Separator(decodedStrings[104]));
				addItemToGroup(menuManager, buildGroup, checkMenu);
			}
			catch (MalformedURLException malformedUrlException) {
				EcLog.exception(malformedUrlException);
			}
			// The parser type string from the native project layer picks which parse command is
			// offered.
			String fileParserType = EcProjectNative.getInstance().getFileParserType(projectName, filePath);
			EcProjectNative.getInstance().getForceParseType(projectName, filePath);
			// Without flowSwitch exactly one parse command is added: a type containing
			// decodedStrings[113] gets the value decodedStrings[109], and any other type gets
			// decodedStrings[101]. For example, a type containing only decodedStrings[114] takes
			// the second branch. With flowSwitch set, the first branch falls through and the
			// decodedStrings[114] branch adds its command twice.
			parseItems: {
				if (fileParserType.contains(decodedStrings[113])) {
					// These puts update the same map object that the context and class commands
					// above were built with.
					parameters.put(decodedStrings[110], decodedStrings[109]);
					addItemToGroup(menuManager, parserGroup, createCommand(parameters, decodedStrings[111], decodedStrings[93]));
					if (!flowSwitch)
						break parseItems;
				}
				if (fileParserType.contains(decodedStrings[114])) {
					parameters.put(decodedStrings[110], decodedStrings[101]);
					addItemToGroup(menuManager, parserGroup, createCommand(parameters, decodedStrings[111], decodedStrings[92]));
					if (flowSwitch) {
						parameters.put(decodedStrings[110], decodedStrings[101]);
						addItemToGroup(menuManager, parserGroup, createCommand(parameters, decodedStrings[111], decodedStrings[92]));
					}
				} else {
					parameters.put(decodedStrings[110], decodedStrings[101]);
					addItemToGroup(menuManager, parserGroup, createCommand(parameters, decodedStrings[111], decodedStrings[92]));
				}
			}
			// The included-in submenu, filled when shown, is offered only for parser types
			// containing decodedStrings[114].
			if (fileParserType.contains(decodedStrings[114])) {
				CompoundContributionItem includedInItems = new CompoundContributionItem() {
					protected IContributionItem[] getContributionItems() {
						return createIsIncludedInMenuItems(translationUnitRef);
					}
				};
				IMenuManager includedInMenu = new MenuManager(decodedStrings[100]);
				includedInMenu.add(includedInItems);
				addItemToGroup(menuManager, parserGroup, includedInMenu);
			}
		}
	}

	/**
	 * Builds the items for a project. A native project property decides whether the project gets
	 * the full set of file, class, build and project commands or only the context, tools and team
	 * items.
	 */
	private static void addProjectMenuItems(Object selected, IMenuManager menuManager, int selectionCount, String viewPreferenceId,
			IWorkbenchPart workbenchPart) {
		boolean flowSwitch = EcBrowserFactory.flowSwitch;
		// Looked up by project name with an empty second argument. A value equal to
		// decodedStrings[28], ignoring case, limits the menu to the basic items.
		String projectProperty = EcModelNative.getInstance().getNodePropertyWithProjectName(((ICElement) selected).getElementName(), "", decodedStrings[26]);
		if (selectionCount == 1) {
			addItemToGroup(menuManager, fileGroup, createCommand(null, decodedStrings[12], null));
			addItemToGroup(menuManager, fileGroup, createCommand(null, decodedStrings[27], null));
			if (viewPreferenceId.equalsIgnoreCase(decodedStrings[22])) {
				addItemToGroup(menuManager, fileGroup, createCommand(null, decodedStrings[19], null));
			}
			addItemToGroup(menuManager, contextGroup, createCommand(null, decodedStrings[31], decodedStrings[14]));
			addItemToGroup(menuManager, sourceGroup, createCommand(null, decodedStrings[24], decodedStrings[8]));
		}
		addItemToGroup(menuManager, contextGroup, createCommand(null, decodedStrings[15], decodedStrings[17]));
		if (!projectProperty.equalsIgnoreCase(decodedStrings[28])) {
			if (selectionCount == 1) {
				addItemToGroup(menuManager, fileGroup, createCommand(null, decodedStrings[23], null));
				addItemToGroup(menuManager, fileGroup, createCommand(null, decodedStrings[13], null));
				addItemToGroup(menuManager, fileGroup, createCommand(null, decodedStrings[29], null));
				addItemToGroup(menuManager, fileGroup, createCommand(null, decodedStrings[30], null));
				addItemToGroup(menuManager, classGroup, createCommand(null, decodedStrings[25], null));
				addItemToGroup(menuManager, classGroup, createCommand(null, decodedStrings[9], null));
				// Build submenu: one fixed command, a named separator, then one build item per
				// target that the native build manager reports for this project, each sending the
				// target name as the decodedStrings[32] parameter.
				IMenuManager buildMenu = new MenuManager(decodedStrings[6]);
				buildMenu.add(createCommand(null, decodedStrings[20], null));
				buildMenu.add(new Separator(decodedStrings[1]));
				String targets[] = EcBuildManagerNative.getInstance().getProjBldMenuTargets(((ICProject) selected).getElementName());
				int length = targets.length;
				int index = 0;
				int checkBound = flowSwitch ? 0 : 1;
				while (true) {
					if (checkBound != 0) {
						if (index >= length)
							break;
						checkBound = 0;
					} else {
						buildMenu.add(createBuildItem(decodedStrings[10], targets[index], decodedStrings[32]));
						index++;
						checkBound = 1;
					}
				}
				addItemToGroup(menuManager, buildGroup, buildMenu);
				try {
					// When the project's preference value is non-empty, decodedStrings[7] and that
					// value are added to the label; an empty value keeps the plain label. The
					// command carries an icon, and a malformed icon URL is logged and the command
					// left out.
					String label = decodedStrings[21];
					String prefValue = EcProjectManager.getProject(EcProjectManager.getProjectHandle(((ICElement) selected).getElementName())).getPrefValue(decodedStrings[0]);
					if (!prefValue.equals("")) {
						label = label.concat(decodedStrings[7]).concat(prefValue).concat("");
					}
					addItemToGroup(menuManager, buildGroup, createCommand(null, decodedStrings[4], label, ImageDescriptor.createFromURL(new URL(decodedStrings[16]))));
				}
				catch (MalformedURLException malformedUrlException) {
					EcLog.exception(malformedUrlException);
				}
				addItemToGroup(menuManager, projectGroup, createCommand(null, decodedStrings[3], null));
			}
			// Added for any project not limited by the property, whatever the selection count.
			addItemToGroup(menuManager, fileGroup, createCommand(null, decodedStrings[11], decodedStrings[2]));
		}
		// Tools command and team submenu are added for every project.
		addItemToGroup(menuManager, toolsGroup, createCommand(null, decodedStrings[18], decodedStrings[5]));
		MenuManager teamMenu = createTeamMenu(workbenchPart);
		addItemToGroup(menuManager, teamGroup, teamMenu);
	}

	/**
	 * Builds the items for a virtual folder. Referenced template folders get nothing and special
	 * folders get only the library command. Other folders get file commands for a single
	 * selection, plus the exclusion and enclosing-package items, with the exclusion state taken
	 * from the files inside every selected folder.
	 */
	private static void addVirtualFolderMenuItems(Object selected, IMenuManager menuManager, boolean browserMenu, boolean visualizationMenu,
		int selectionCount) {
		ICProject project = ((IEcVirtualFolder) selected).getCProject();
		String projectName = project.getElementName();
		if (EcModelUtils.isReferencedTemplateFolder((ICElement) selected))
			return;
		addItemToGroup(menuManager, libraryGroup, createCommand(null, decodedStrings[81], null));

		if (isSpecialElement((ICElement) selected))
			return;
		if (selectionCount == 1) {
			addItemToGroup(menuManager, fileGroup, createCommand(null, decodedStrings[12], null));
			addItemToGroup(menuManager, fileGroup, createCommand(null, decodedStrings[27], null));
			addItemToGroup(menuManager, fileGroup, createCommand(null, decodedStrings[19], null));
			addItemToGroup(menuManager, fileGroup, createCommand(null, decodedStrings[23], null));
			addItemToGroup(menuManager, fileGroup, createCommand(null, decodedStrings[29], null));
		}
		// Files of every virtual folder in the selection, so the exclusion label reflects the
		// whole selection.
		List files = getSelectedVirtualFolderFiles();
		HashMap exclusionParameters = new HashMap();
		boolean allExcluded = areAllFilesExcluded(files.toArray());
		commandEditJustificationEnabled = allExcluded;
		String exclusionLabel;
		if (allExcluded) {
			exclusionLabel = decodedStrings[86];
			exclusionParameters.put(decodedStrings[79], decodedStrings[80]);
		} else {
			exclusionLabel = decodedStrings[82];
			exclusionParameters.put(decodedStrings[79], decodedStrings[85]);
		}
		MenuManager exclusionMenu;
		try {
			exclusionMenu = new MenuManager(decodedStrings[84], ImageDescriptor.createFromURL(new URL(decodedStrings[16])), "");
		}
		catch (MalformedURLException malformedUrlException) {
			exclusionMenu = new MenuManager(decodedStrings[84]);
		}
		exclusionMenu.add(createCommand(exclusionParameters, decodedStrings[89], exclusionLabel));
		exclusionMenu.add(createCommand(null, decodedStrings[88], decodedStrings[87]));
		addItemToGroup(menuManager, buildGroup, exclusionMenu);
		addItemToGroup(menuManager, buildGroup, new Separator());
		// Same single-project rule as for translation units.
		if (selectionCount > 1 && isSelectionInSingleProject() || selectionCount == 1) {
			IMenuManager enclosingPackageMenu = createEnclosingPackageMenu(projectName);
			addItemToGroup(menuManager, buildGroup, enclosingPackageMenu);
		}
		addItemToGroup(menuManager, buildGroup, createCommand(null, decodedStrings[83], null));
	}

	/**
	 * Gathers the files of every EcVirtualFolder in the current workbench selection, in selection
	 * order. Other entries are ignored, and an empty selection gives an empty list.
	 */
	private static List<Object> getSelectedVirtualFolderFiles() {
		boolean flowSwitch = EcBrowserFactory.flowSwitch;
		List files = new ArrayList();
		Object selection[] = EcEclipseUiUtils.getSelection().toArray();
		int length = selection.length;
		int index = 0;
		int checkBound = flowSwitch ? 0 : 1;
		while (true) {
			if (checkBound != 0) {
				if (index >= length)
					return files;
				checkBound = 0;
				continue;
			}
			Object element = selection[index];
			if (element instanceof EcVirtualFolder) {
				files.addAll(((EcVirtualFolder) element).getFilesInVirtualFolder(true));
			}
			index++;
			checkBound = 1;
		}
	}

	/**
	 * True when the first element is an ICElement and every element is an ICElement whose project
	 * name matches it, ignoring case. An empty selection has no first element and gives false, and
	 * any entry that is not an ICElement also gives false.
	 */
	private static boolean isSelectionInSingleProject() {
		boolean flowSwitch = EcBrowserFactory.flowSwitch;
		IStructuredSelection selection = EcEclipseUiUtils.getSelection();
		Object elements[] = selection.toArray();
		Object firstElement = selection.getFirstElement();
		if (!(firstElement instanceof ICElement))
			return false;
		String projectName = ((ICElement) firstElement).getCProject().getElementName();
		int length = elements.length;
		int index = 0;
		int checkBound = flowSwitch ? 0 : 1;
		while (true) {
			if (checkBound != 0) {
				if (index >= length)
					return true;
				checkBound = 0;
				continue;
			}
			Object element = elements[index];
			if (!(element instanceof ICElement))
				return false;
			if (!projectName.equalsIgnoreCase(((ICElement) element).getCProject().getElementName()))
				return false;
			index++;
			checkBound = 1;
		}
	}

	/**
	 * Counts the excluded translation units and compares the count with the number of all
	 * elements, so any element that is not a translation unit makes the result false. Example: two
	 * excluded files and one folder give 2 against 3, so false. An empty array gives 0 against 0,
	 * so true.
	 */
	private static boolean areAllFilesExcluded(Object elements[]) {
		int excludedCount = 0;
		int length = elements.length;
		for (int index = 0; index < length; index++) {
			Object element = elements[index];
			if (element instanceof ITranslationUnit) {
				// The native design checker decides exclusion for each file path and workspace
				// project name.
				String filePath = EcCoreUtilities.getFilePath((ITranslationUnit) element);
				String projectName = ((ITranslationUnit) element).getCProject().getProject().getName();
				if (EcDesignCheckerNative.getInstance().fileIsExcluded(filePath, projectName))
					excludedCount++;
			}
		}
		if (elements.length == excludedCount)
			return true;
		return false;
	}

	/**
	 * Builds the items for a workspace file or a template file. The file's project name and
	 * location feed a native lookup of its tree-node reference. Template files get one file
	 * command and skip the selection-dependent context and library items, while workspace files
	 * get those instead.
	 */
	private static void addTemplateFileMenuItems(Object selected, IMenuManager menuManager, boolean browserMenu, IWorkbenchPart workbenchPart, int selectionCount) {
		String projectName;
		String location;
		if (selected instanceof IFile) {
			IFile file = (IFile) selected;
			projectName = file.getProject().getName();
			// Workspace files use their portable location path, and template files use their
			// location URI as a string.
			location = file.getLocation().toPortableString();
		} else {
			EcTemplateFile templateFile = (EcTemplateFile) selected;
			projectName = templateFile.getTemplateProjectName();
			location = templateFile.getLocationURI().toString();
		}
		long treeNodeRef = EcModelNative.getInstance().getTranslationUnitTreeNodeRef(location, projectName);
		HashMap parameters = new HashMap();
		parameters.put(decodedStrings[72], String.valueOf(treeNodeRef));
		if (selectionCount == 1) {
			addItemToGroup(menuManager, contextGroup, createCommand(null, decodedStrings[31], null));
		}
		addItemToGroup(menuManager, contextGroup, createCommand(null, decodedStrings[15], null));
		fileItems: {
			if (selected instanceof EcTemplateFile) {
				addItemToGroup(menuManager, fileGroup, createCommand(null, decodedStrings[107], null));
				if (!EcBrowserFactory.flowSwitch)
					break fileItems;
			}
			if (selectionCount == 1) {
				addItemToGroup(menuManager, contextGroup, createCommand(null, decodedStrings[138], null));
			}
			addItemToGroup(menuManager, libraryGroup, createCommand(null, decodedStrings[106], null));
		}
		addItemToGroup(menuManager, commonGroup, createCommand(null, decodedStrings[50], null));
		addItemToGroup(menuManager, commonGroup, createCommand(null, decodedStrings[116], decodedStrings[2]));
		addItemToGroup(menuManager, generalGroup, createCommand(null, decodedStrings[136], decodedStrings[137]));
		// The toggle submenu is offered only in browsers and only for a single file.
		if (browserMenu && selectionCount == 1) {
			addItemToGroup(menuManager, teamGroup, createToggleMenu(browserMenu));
		}
		MenuManager teamMenu = createTeamMenu(workbenchPart);
		addItemToGroup(menuManager, teamGroup, teamMenu);
	}

	/**
	 * Creates the team submenu with id decodedStrings[142] and a fixed layout of named separators:
	 * ten numbered ones, decodedStrings[143] followed by 1 through 10, then two more. Given a
	 * workbench part, object contributions for the part's selection are resolved against a
	 * temporary parent holding this submenu, so those that target it by id and separator land in
	 * the returned menu.
	 */
	public static MenuManager createTeamMenu(IWorkbenchPart workbenchPart) {
		boolean flowSwitch = EcBrowserFactory.flowSwitch;
		MenuManager teamMenu = new MenuManager(decodedStrings[145], decodedStrings[142]);
		// index runs from 1 to 10, both included, because the loop stops only once index exceeds
		// 10.
		int index = 1;
		int checkBound = flowSwitch ? 0 : 1;
		while (true) {
			if (checkBound != 0) {
				if (index > 10)
					break;
				checkBound = 0;
			} else {
				teamMenu.add(new Separator(new StringBuilder(decodedStrings[143]).append(index).toString()));
				index++;
				checkBound = 1;
			}
		}
		teamMenu.add(new Separator(decodedStrings[144]));
		teamMenu.add(new Separator(decodedStrings[146]));
		if (workbenchPart != null) {
			MenuManager contributionMenu = new MenuManager();
			contributionMenu.add(teamMenu);
			// Uses the internal ObjectActionContributorManager, so the part needs a site with a
			// selection provider. The temporary parent is dropped after the contributions are
			// made.
			ObjectActionContributorManager.getManager().contributeObjectActions(workbenchPart, contributionMenu, workbenchPart.getSite().getSelectionProvider(), new HashSet<>());
		}
		return teamMenu;
	}

	/**
	 * True for an element whose name matches, ignoring case, one of three fixed names or any name
	 * from ReservedElementNames. A null element gives false.
	 */
	private static boolean isSpecialElement(ICElement iCElement) {
		boolean flowSwitch = EcBrowserFactory.flowSwitch;
		if (iCElement == null)
			return false;
		if (iCElement.getElementName().equalsIgnoreCase(decodedStrings[147]) || iCElement.getElementName().equalsIgnoreCase(decodedStrings[149]) || iCElement.getElementName().equalsIgnoreCase(decodedStrings[148]))
			return true;
		String names[] = ReservedElementNames.getNames();
		int length = names.length;
		int index = 0;
		int checkBound = flowSwitch ? 0 : 1;
		while (true) {
			if (checkBound != 0) {
				if (index >= length)
					return false;
				checkBound = 0;
				continue;
			}
			if (iCElement.getElementName().equalsIgnoreCase(names[index]))
				return true;
			index++;
			checkBound = 1;
		}
	}

	/**
	 * True when every selected object has exactly the same runtime class as the first, so a
	 * subclass does not match. An empty selection has no first element and gives false.
	 */
	public static boolean isSelectedNodesHaveSameType(IStructuredSelection selection) {
		boolean flowSwitch = EcBrowserFactory.flowSwitch;
		Object elements[] = selection.toArray();
		Object firstElement = selection.getFirstElement();
		if (firstElement == null || firstElement.getClass() == null)
			return false;
		Class firstClass = firstElement.getClass();
		int length = elements.length;
		int index = 0;
		int checkBound = flowSwitch ? 0 : 1;
		while (true) {
			if (checkBound != 0) {
				if (index >= length)
					return true;
				checkBound = 0;
				continue;
			}
			if (!elements[index].getClass().equals(firstClass))
				return false;
			index++;
			checkBound = 1;
		}
	}

	/**
	 * Same check by model type: the first element must be an IEcElement, and every element must be
	 * an IEcElement whose getType() returns the same reference as the first one's. An empty
	 * selection gives false.
	 */
	private static boolean isSelectionOfSameElementType() {
		boolean flowSwitch = EcBrowserFactory.flowSwitch;
		IStructuredSelection selection = EcEclipseUiUtils.getSelection();
		Object elements[] = selection.toArray();
		Object firstElement = selection.getFirstElement();
		if (!(firstElement instanceof IEcElement))
			return false;
		EcElementType elementType = ((IEcElement) firstElement).getType();
		int length = elements.length;
		int index = 0;
		int checkBound = flowSwitch ? 0 : 1;
		while (true) {
			if (checkBound != 0) {
				if (index >= length)
					return true;
				checkBound = 0;
				continue;
			}
			Object element = elements[index];
			if (!(element instanceof IEcElement))
				return false;
			if (elementType != ((IEcElement) element).getType())
				return false;
			index++;
			checkBound = 1;
		}
	}

	/**
	 * Menu for a click outside any element: the group separators and a single general command.
	 */
	public static void getGeneralContextMenu(IMenuManager menuManager) {
		addSeparators(menuManager);
		CommandContributionItem item = createCommand(null, decodedStrings[136], decodedStrings[137]);
		addItemToGroup(menuManager, generalGroup, item);
	}

	/**
	 * Splits the package string with decodedStrings[76] as a regular expression and makes one
	 * navigation command per package, each carrying the project name and the package name.
	 * String.split drops trailing empty parts, so a string made only of separators yields no parts
	 * and the single fallback item decodedStrings[77].
	 */
	public static IContributionItem[] createGotoEnclosingPackageItems(ICElement element, String packageString) {
		boolean flowSwitch = EcBrowserFactory.flowSwitch;
		ArrayList items = new ArrayList();
		String packages[] = packageString.split(decodedStrings[76]);
		String projectName = element.getCProject().getElementName();
		if (packages.length > 0) {
			int length = packages.length;
			int index = 0;
			int checkBound = flowSwitch ? 0 : 1;
			while (true) {
				if (checkBound != 0) {
					if (index >= length)
						break;
					checkBound = 0;
				} else {
					String packageName = packages[index];
					HashMap parameters = new HashMap();
					parameters.put(decodedStrings[78], projectName);
					parameters.put(decodedStrings[75], packageName);
					items.add(createCommand(parameters, decodedStrings[74], packageName));
					index++;
					checkBound = 1;
				}
			}
		} else {
			items.add(createCommand(null, decodedStrings[77], null));
		}
		return (IContributionItem[]) items.toArray(new IContributionItem[items.size()]);
	}

	/**
	 * The library list is built on demand by LibraryMenuItems for the given project each time the
	 * submenu opens.
	 */
	private static IMenuManager createEnclosingPackageMenu(final String projectName) {
		IMenuManager menu = new MenuManager(decodedStrings[181]);
		menu.add(new LibraryMenuItems(projectName));
		return menu;
	}

	/**
	 * Builds an editor context menu in menuManager, only reading items from menuManager1. The
	 * layout is fixed: two blocks of copied items, four fixed commands, the element items, the
	 * parser submenu, the toggle and team submenus, and a final command whose parameter depends on
	 * the editor class.
	 */
	public static void getEditorContextMenu(ICElement iCElement,
			IMenuManager menuManager, IMenuManager menuManager1,
			IWorkbenchPart workbenchPart) {

		boolean flowSwitch = EcBrowserFactory.flowSwitch;
		// Each copy is skipped when menuManager1 has no item with that id.
		IContributionItem iContributionItem = menuManager1.find(decodedStrings[162]);
		if (iContributionItem != null)
			menuManager.add(iContributionItem);
		iContributionItem = menuManager1.find(decodedStrings[153]);
		if (iContributionItem != null)
			menuManager.add(iContributionItem);
		iContributionItem = menuManager1.find(decodedStrings[161]);
		if (iContributionItem != null)
			menuManager.add(iContributionItem);
		menuManager.add(new Separator());
		iContributionItem = menuManager1.find(decodedStrings[157]);
		if (iContributionItem != null)
			menuManager.add(iContributionItem);
		iContributionItem = menuManager1.find(decodedStrings[179]);
		if (iContributionItem != null)
			menuManager.add(iContributionItem);
		iContributionItem = menuManager1.find(decodedStrings[156]);
		if (iContributionItem != null)
			menuManager.add(iContributionItem);
		menuManager.add(new Separator());
		menuManager.add(createCommand(null, decodedStrings[163], decodedStrings[152]));
		menuManager.add(createCommand(null, decodedStrings[159], decodedStrings[165]));
		menuManager.add(new Separator());
		menuManager.add(createCommand(null, decodedStrings[173], decodedStrings[170]));
		menuManager.add(createCommand(null, decodedStrings[151], decodedStrings[171]));
		menuManager.add(new Separator());

		// addSeparators has not run yet, so the variable group is missing here and addItemToGroup
		// appends the item to the end of the menu built so far. The dirty-editor item below is
		// placed the same way.
		if (iCElement != null && (iCElement instanceof IEcElement)) {
			long refTreeNode = ((IEcElement) iCElement).getRefTreeNode();
			if (EcModelNative.getInstance().canAddVariableSeqItem(refTreeNode, false)
					&& !(iCElement instanceof IEcVirtualFolder)) {
				addItemToGroup(menuManager, variableGroup, createCommand(null, decodedStrings[124], null));
			}
		}
		addDirtyEditorMenuItem(iCElement, menuManager);
		// The group separators come after the fixed block, so the element items land below it.
		addSeparators(menuManager);
		// Editor menus pass browserMenu false, a selection count of one and an empty displayName.
		addElementMenuItems(iCElement, menuManager, false, false, workbenchPart, 1, false, "");
		IMenuManager parserMenu = new MenuManager(decodedStrings[113]);
		// The parser submenu's item depends on the active editor's site id: decodedStrings[168],
		// decodedStrings[172] and decodedStrings[166] each have their own command, and any other
		// id gets decodedStrings[178]. All of them use the label decodedStrings[174].
		String editorId = EcEclipseUiUtils.getActiveEditor().getEditorSite().getId();
		editorItems: {
			if (editorId.equals(decodedStrings[168])) {
				parserMenu.add(createCommand(null, decodedStrings[154], decodedStrings[174]));
				if (!flowSwitch)
					break editorItems;
				// Counted only with flowSwitch set. A non-zero count makes createGoToSubMenuItems
				// flip flowSwitch every time it runs.
				EcEclipseUiUtils.flagToggleCount++;
			}
			if (editorId.equals(decodedStrings[172])) {
				parserMenu.add(createCommand(null, decodedStrings[178], decodedStrings[174]));
				if (!flowSwitch)
					break editorItems;
			}
			if (editorId.equals(decodedStrings[166])) {
				parserMenu.add(createCommand(null, decodedStrings[164], decodedStrings[174]));
				if (flowSwitch) {
					parserMenu.add(createCommand(null, decodedStrings[178], decodedStrings[174]));
				}
			} else {
				parserMenu.add(createCommand(null, decodedStrings[178], decodedStrings[174]));
			}
		}
		menuManager.add(parserMenu);
		menuManager.add(createToggleMenu(false));
		menuManager.add(createTeamMenu(workbenchPart));
		menuManager.add(new Separator());
		// The final command gets a decodedStrings[175] parameter whose value depends on the active
		// editor's fully qualified class name, compared ignoring case. An unmatched class leaves
		// the map empty.
		HashMap parameters = new HashMap();
		IEditorPart activeEditor = EcEclipseUiUtils.getActiveEditor();
		if (activeEditor != null && activeEditor.getClass() != null) {
			if (activeEditor.getClass().getName().equalsIgnoreCase(decodedStrings[158])) {
				parameters.put(decodedStrings[175], decodedStrings[177]);
			}
			if (activeEditor.getClass().getName().equalsIgnoreCase(decodedStrings[155])) {
				parameters.put(decodedStrings[175], decodedStrings[169]);
			}
			if (activeEditor.getClass().getName().equalsIgnoreCase(decodedStrings[160])) {
				parameters.put(decodedStrings[175], decodedStrings[176]);
			}
		}
		menuManager.add(createCommand(parameters, decodedStrings[167], null));
	}

	/**
	 * Offers the variable-sequence command for an unsaved editor when no element is given. The
	 * editor's file must map to a native tree node, and the native scope at the current line must
	 * accept the item.
	 */
	private static void addDirtyEditorMenuItem(ICElement iCElement, IMenuManager menuManager) {

		IEditorPart activeEditor = EcEclipseUiUtils.getActiveEditor();
		if (activeEditor == null)
			return;
		String inputFilePath = EcEclipseUiUtils.getInputFilePath(activeEditor.getEditorInput());
		// Looked up by the editor's input path with an empty project name, and a zero result means
		// the file has no node.
		long treeNodeRef = EcModelNative.getInstance().getTranslationUnitTreeNodeRef(inputFilePath, "");
		if (treeNodeRef != 0 && iCElement == null && EcEclipseUiUtils.getActiveEditor().isDirty()) {
			// The current line plus one is passed to the native scope lookup; for example, 9 from
			// getCurrentLineNumber is sent as 10.
			int lineNumber = EcEclipseUiUtils.getCurrentLineNumber() + 1;
			long scopeRef = EcModelNative.getInstance().focusPerScope(lineNumber, treeNodeRef);
			if (EcModelNative.getInstance().canAddVariableSeqItem(scopeRef, true)) {
				addItemToGroup(menuManager, variableGroup, createCommand(null, decodedStrings[124], null));
			}
		}
	}

	/**
	 * Visualization menu: an extra command first unless restricted, then a plain separator, the
	 * group separators, and the element items with visualizationMenu set, a count of one and
	 * restricted passed through.
	 */
	public static void getVisualizationContextMenu(Object selection,
			IMenuManager menuManager, boolean restricted, IWorkbenchPart workbenchPart) {
		if (!restricted) {
			menuManager.add(createCommand(null, EcMenuManager.decodedStrings[180], null));
		}
		menuManager.add(new Separator());
		addSeparators(menuManager);
		addElementMenuItems(selection, menuManager, false, true, workbenchPart, 1, restricted, "");
	}

	/**
	 * One-item submenu whose command's decodedStrings[184] parameter holds the negation of state
	 * as text, so true sends "false" and false sends "true".
	 */
	private static IMenuManager createToggleMenu(boolean state) {
		IMenuManager toggleMenu = new MenuManager(EcMenuManager.decodedStrings[183]);

		HashMap parameters = new HashMap();
		parameters.put(EcMenuManager.decodedStrings[184], Boolean
				.toString(!state));
		CommandContributionItem item = createCommand(
				parameters, EcMenuManager.decodedStrings[182],
				EcMenuManager.decodedStrings[185]);
		toggleMenu.add(item);

		return toggleMenu;
	}

	/**
	 * The build commands are read once, when the submenu is created. The items are rebuilt each
	 * time it is shown, one build item per command, and a null array gives no items.
	 */
	private static IMenuManager createBuildMenu(final long treeNode) {
		final String buildCommands[] = EcBuildManager.getBuildCommandsForTreeNode(treeNode);
		IMenuManager buildMenu = new MenuManager(decodedStrings[6]);
		buildMenu.add(new CompoundContributionItem() {
			protected IContributionItem[] getContributionItems() {
				if (buildCommands == null)
					return new IContributionItem[0];
				IContributionItem items[] = new IContributionItem[buildCommands.length];
				for (int index = 0; index < buildCommands.length; index++)
					items[index] = createBuildItem(decodedStrings[10], buildCommands[index], decodedStrings[32]);
				return items;
			}
		});
		return buildMenu;
	}

	/**
	 * The dialect list and current dialect are captured when the submenu is created, the current
	 * one from the active view strategy. When shown, the submenu lists every dialect except the
	 * current one, each command carrying the file's tree node and the dialect name; a null or
	 * empty list gives the fallback item. Example: dialects A, B and C with B current give items
	 * for A and C.
	 */
	private static IMenuManager createDialectMenu(final long fileTreeNode) {
		final String dialects[] = EcProjectNative.getInstance().getAllDialects();
		final String currentDialect = EcModelNative.getInstance().getDialectOfSelection(EcEclipseUiUtils.getActiveViewStrategyId());
		IMenuManager dialectMenu = new MenuManager(decodedStrings[117]);
		dialectMenu.add(new CompoundContributionItem() {
			protected IContributionItem[] getContributionItems() {
				ArrayList items = new ArrayList();
				if (dialects != null && dialects.length > 0) {
					for (int index = 0; index < dialects.length; index++) {
						if (dialects[index].equals(currentDialect))
							continue;
						HashMap parameters = new HashMap();
						parameters.put(decodedStrings[72], String.valueOf(fileTreeNode));
						parameters.put(decodedStrings[110], dialects[index]);
						items.add(createCommand(parameters, decodedStrings[111], dialects[index]));
					}
				} else {
					items.add(createCommand(null, decodedStrings[77], null));
				}
				return (IContributionItem[]) items.toArray(new IContributionItem[items.size()]);
			}
		});
		return dialectMenu;
	}

	/**
	 * Reads node property decodedStrings[126]. The element must be an IEcElement, and the result
	 * may be null, which addElementTypeMenuItems checks before use.
	 */
	public static String getPackageString(ICElement element) {
		return (String) ((IEcElement) element)
				.getNodeProperty(decodedStrings[126]);
	}

	/**
	 * Go-to items for one element: the first command is always present, then parent, master,
	 * slave, instance and connection items depending on the element type and on native queries
	 * about the node. Every command shares one parameters map holding the reference.
	 */
	public static IContributionItem[] createGoToSubMenuItems(final long ref, EcElementType elementType) {
		boolean flowSwitch = EcBrowserFactory.flowSwitch;
		ArrayList items = new ArrayList();
		HashMap parameters = new HashMap();
		parameters.put(decodedStrings[72], String.valueOf(ref));
		items.add(createCommand(parameters, decodedStrings[134], null));
		if (EcModelNative.getInstance().hasParent(ref)) {
			items.add(createCommand(parameters, decodedStrings[132], null));
		}
		// Include references, package bodies and package imports get a master command when the
		// node has a master. Its label is set for include references and imports and stays null
		// for package bodies.
		if (EcElementType.INCLUDE_REF.equals(elementType) || EcElementType.PACKAGE_BODY.equals(elementType) || EcElementType.PACKAGE_IMPORT.equals(elementType)) {
			String label = null;
			if (EcElementType.INCLUDE_REF.equals(elementType))
				label = decodedStrings[133];
			if (EcElementType.PACKAGE_IMPORT.equals(elementType))
				label = decodedStrings[126];
			if (EcModelNative.getInstance().hasMaster(ref)) {
				items.add(createCommand(parameters, decodedStrings[128], label));
			}
		}
		// Prototype kinds get the slaves command only when the node is itself a master and has
		// slaves.
		if ((EcElementType.TFPROTOTYPE_FUNCTION.equals(elementType) || EcElementType.TFPROTOTYPE_TASK.equals(elementType)
				|| EcElementType.TFPROTOTYPE_IMPORT_FUNCTION.equals(elementType)
				|| EcElementType.TFPROTOTYPE_IMPORT_TASK.equals(elementType)
				|| EcElementType.TFPROTOTYPE_EXPORT_FUNCTION.equals(elementType) || EcElementType.TFPROTOTYPE_EXPORT_TASK
				.equals(elementType))
				&& EcModelNative.getInstance().isMaster(ref)
				&& EcModelNative.getInstance().hasSlaves(ref)) {
			items.add(createCommand(parameters, decodedStrings[130], null));
		}
		if (EcElementType.OBJECT_HANDLE.equals(elementType)) {
			if (EcModelNative.getInstance().hasMaster(ref)) {
				items.add(createCommand(parameters, decodedStrings[125], decodedStrings[131]));
			}
			if (EcModelNative.getInstance().hasInstance(ref)) {
				items.add(createCommand(parameters, decodedStrings[129], null));
			}
			// An object handle that has a decodedStrings[58] property and is an AVM port gets a
			// connections submenu, filled when shown.
			if (EcModelNative.getInstance().getNodeProperty(ref, decodedStrings[58]) != null
					&& EcModelNative.getInstance().isAvmPort(ref))
			{
				CompoundContributionItem connectionItems = new CompoundContributionItem() {
					protected IContributionItem[] getContributionItems() {
						return EcMenuManager.createOvmConnectionsMenuItems(ref);
					}
				};
				IMenuManager connectionsMenu = new MenuManager(decodedStrings[127]);
				connectionsMenu.add(connectionItems);
				items.add(connectionsMenu);
			}
		}
		if (items.size() == 0) {
			items.add(createCommand(null, decodedStrings[77], null));
		}

		IContributionItem contributionItems[] = (IContributionItem[]) items.toArray(new IContributionItem[items.size()]);
		// With a non-zero flagToggleCount, flowSwitch is set to the opposite of the value read at
		// entry. This changes how every later menu build behaves, since all the builders read it.
		if (EcEclipseUiUtils.flagToggleCount != 0)
			EcBrowserFactory.flowSwitch = !flowSwitch;
		return contributionItems;
	}

	/**
	 * One item per connected element: its tree node and start line become parameters, and the
	 * label is its parent's name, when it has a parent, followed by its own name. A null or empty
	 * array gives the fallback item.
	 */
	public static IContributionItem[] createOvmConnectionsMenuItems(final long ref) {
		boolean flowSwitch = EcBrowserFactory.flowSwitch;
		ArrayList items = new ArrayList();
		Object connections[] = EcModelNative.getInstance().getOvmConnections(ref);
		if (connections != null && connections.length > 0) {
			int length = connections.length;
			int index = 0;
			int checkBound = flowSwitch ? 0 : 1;
			while (true) {
				if (checkBound != 0) {
					if (index >= length)
						break;
					checkBound = 0;
				} else {
					Object connection = connections[index];
					// instanceof is false for null, so null entries and entries that are not
					// elements are skipped with or without flowSwitch.
					if ((connection != null || flowSwitch) && connection instanceof IEcElement) {
						IEcElement element = (IEcElement) connection;
						HashMap parameters = new HashMap();
						long refTreeNode = element.getRefTreeNode();
						parameters.put(decodedStrings[72], String.valueOf(refTreeNode));
						int lineNumber = Integer.valueOf(element.getStartLineNumber());
						parameters.put(decodedStrings[90], String.valueOf(lineNumber));
						String label = new String("");
						ICElement parent = element.getParent();
						if (parent != null)
							label = label.concat(parent.getElementName()).concat("");
						String fullLabel = label.concat(element.getName());
						items.add(createCommand(parameters, decodedStrings[91], fullLabel));
					}
					index++;
					checkBound = 1;
				}
			}
		} else {
			items.add(createCommand(null, decodedStrings[77], null));
		}
		return (IContributionItem[]) items.toArray(new IContributionItem[items.size()]);
	}

	public static IContributionItem[] createIsImportedInMenuItems(long ref) {
		boolean flowSwitch = EcBrowserFactory.flowSwitch;

		ArrayList items = new ArrayList();
		HashMap parameters = new HashMap();
		// slaves come in pairs of element and line number
		Object slaves[] = EcModelNative.getInstance().getSlaves(ref);
		if (slaves.length > 0) {
			int index = 0;
			int checkBound = flowSwitch ? 0 : 1;
			while (true) {
				if (checkBound != 0) {
					// Without flowSwitch the list is returned here, without the fallback item. The
					// fallback is appended below only for an empty array or when flowSwitch ends
					// the loop.
					if (index >= slaves.length) {
						if (flowSwitch)
							break;
						return (IContributionItem[]) items.toArray(new IContributionItem[items.size()]);
					}
					checkBound = 0;
				} else {
					Object slave = slaves[index];
					// An entry that is not an element moves the index on by one slot only.
					if (slave instanceof IEcElement) {
						String fileName = ((IEcElement) slave).getTranslationUnit().getElementName();
						long refTreeNode = ((IEcElement) slave).getRefTreeNode();
						parameters.put(decodedStrings[72], String.valueOf(refTreeNode));
						index++;
						int lineNumber = Integer.valueOf(slaves[index].toString());
						parameters.put(decodedStrings[90], String.valueOf(lineNumber));
						items.add(createCommand(parameters, decodedStrings[91], fileName));
					}
					index++;
					checkBound = 1;
				}
			}
		}
		items.add(createCommand(null, decodedStrings[77], null));
		return (IContributionItem[]) items.toArray(new IContributionItem[items.size()]);
	}

	/**
	 * One item per source path that includes the file, labelled with the file-name part of the
	 * path and carrying the full path under decodedStrings[123]. No sources gives the fallback
	 * item. Every item is built with the same parameters map, updated before each one.
	 */
	public static IContributionItem[] createIsIncludedInMenuItems(long fileTreeNode) {
		boolean flowSwitch = EcBrowserFactory.flowSwitch;
		ArrayList items = new ArrayList();
		HashMap parameters = new HashMap();
		String sources[] = EcModelNative.getInstance().getSources(fileTreeNode);
		if (sources.length > 0) {
			int length = sources.length;
			int index = 0;
			int checkBound = flowSwitch ? 0 : 1;
			while (true) {
				if (checkBound != 0) {
					if (index >= length)
						break;
					checkBound = 0;
				} else {
					String source = sources[index];
					File file = new File(source);
					parameters.put(decodedStrings[123], source);
					items.add(createCommand(parameters, decodedStrings[122], file.getName()));
					index++;
					checkBound = 1;
				}
			}
		} else
		{
			items.add(createCommand(null, decodedStrings[77], null));
		}

		return (IContributionItem[]) items.toArray(new IContributionItem[items.size()]);
	}


	/**
	 * Creates one named separator per group in this order, which fixes the order of the groups in
	 * the menu. It must run before addItemToGroup is used for any group, because an item whose
	 * group is missing is appended at the end instead.
	 */
	private static void addSeparators(IMenuManager menuManager) {
		Separator separator = new Separator(fileGroup);
		menuManager.add(separator);
		separator = new Separator(commonGroup);
		menuManager.add(separator);
		separator = new Separator(groupingGroup);
		menuManager.add(separator);
		separator = new Separator(parserGroup);
		menuManager.add(separator);
		separator = new Separator(variableGroup);
		menuManager.add(separator);
		separator = new Separator(portGroup);
		menuManager.add(separator);
		separator = new Separator(buildGroup);
		menuManager.add(separator);
		separator = new Separator(classGroup);
		menuManager.add(separator);
		separator = new Separator(teamGroup);
		menuManager.add(separator);
		separator = new Separator(moduleGroup);
		menuManager.add(separator);
		separator = new Separator(navigationGroup);
		menuManager.add(separator);
		separator = new Separator(generalGroup);
		menuManager.add(separator);
		separator = new Separator(libraryGroup);
		menuManager.add(separator);
		separator = new Separator(projectGroup);
		menuManager.add(separator);
		separator = new Separator(contextGroup);
		menuManager.add(separator);
		separator = new Separator(sourceGroup);
		menuManager.add(separator);
		separator = new Separator(toolsGroup);
		menuManager.add(separator);
		separator = new Separator(infoGroup);
		menuManager.add(separator);
	}

	/**
	 * Push-style command item with no icon.
	 */
	public static CommandContributionItem createCommand(Map<String, String> map, String commandId, String label) {
		return createCommand(map, commandId, label, null);
	}

	/**
	 * The command id is also the contribution item id, so find calls can locate items by command
	 * id. Mnemonic, tooltip and help id are empty and visibleEnabled is false, so the item stays
	 * visible while disabled, and a null label leaves the label to the command.
	 */
	public static CommandContributionItem createCommand(
			Map<String, String> map, String commandId, String label,
			ImageDescriptor imageDescriptor) {
		CommandContributionItemParameter parameter = new CommandContributionItemParameter(
				PlatformUI.getWorkbench(), commandId, commandId, map, imageDescriptor, null,
				null, label, "", "", CommandContributionItem.STYLE_PUSH, "", false);
		CommandContributionItem item = new CommandContributionItem(
				parameter);
		return item;
	}

	/**
	 * Builds a throwaway item, never added to a menu, and reports whether the workbench found a
	 * command for the id.
	 */
	public static boolean commandExists(Map<String, String> map, String commandId) {
		CommandContributionItemParameter parameter = new CommandContributionItemParameter(
				PlatformUI.getWorkbench(), commandId, commandId, map, null, null, null, "", "",
				"", CommandContributionItem.STYLE_PUSH, "", false);
		CommandContributionItem item = new CommandContributionItem(
				parameter);
		if (item.getCommand() == null)
			return false;
		else
			return true;
	}

	/**
	 * Build target item: every build item gets the fixed contribution id decodedStrings[150],
	 * while the command id is passed in. The label is also the value of parameterName, and it is
	 * set after construction. visibleEnabled is true, so the item is shown only while its command
	 * is enabled.
	 */
	public static CommandContributionItem createBuildItem(String commandId, String label, String parameterName) {
		HashMap parameters = new HashMap(2);
		parameters.put(parameterName, label);
		CommandContributionItemParameter parameter = new CommandContributionItemParameter(PlatformUI.getWorkbench(),
				decodedStrings[150], commandId, parameters, null, null, null, "", "", "", CommandContributionItem.STYLE_PUSH, "", true);
		parameter.label = label;
		return new CommandContributionItem(parameter);
	}

	/**
	 * Returns the exclusion state recorded by the most recently built exclusion submenu.
	 */
	public static boolean commandEditJusitifcationIsEnabled() {
		return commandEditJustificationEnabled;
	}
	/**
	 * Only a one-character input is changed here: its character is XORed with a fixed constant,
	 * and longer inputs come back as their plain char array. decodeString then applies its own
	 * XOR, so a one-character input is transformed twice.
	 */
	private static char[] toCharArrayXor(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x61;
		}
		return chars;
	}

	/**
	 * XORs each character in place with a key that cycles through five values by position: index i
	 * uses case i % 5, so index 7 uses the third key. The result is interned, so equal results
	 * share one String instance.
	 */
	private static String decodeString(char[] chars) {
		final int length = chars.length;
		int keyInt;
		for (int i = 0; i < length; i++) {
			switch (i % 5) {
			case 0:
				keyInt = 10;
				break;
			case 1:
				keyInt = 15;
				break;
			case 2:
				keyInt = 7;
				break;
			case 3:
				keyInt = 76;
				break;
			default:
				keyInt = 97;
				break;
			}
			chars[i] ^= keyInt;
		}

		return new String(chars).intern();
	}

	/**
	 * Library menu inner class 
	 */
	private static class LibraryMenuItems extends CompoundContributionItem {
		/**
		 * projectName
		 */
		private final String projectName;

		/**
		 * Constructor for Compound contribution items
		 * 
		 * @param projectName
		 *            projectName
		 */
		LibraryMenuItems(final String projectName) {
			super();
			this.projectName = projectName;
		}

		/**
		 * Providing the compound Contribution Items
		 * 
		 * @return array of IContributionItems.
		 */
		protected IContributionItem[] getContributionItems() {
			// Rebuilt every time the submenu is shown, so the list follows the build manager's
			// current libraries for the project.
			final List<IContributionItem> temp = new ArrayList<IContributionItem>();

			final String[] libraryArray =
				EcBuildManager.getAllLibraryNamesForProject(this.projectName);
			// Each library becomes a command whose strings[1] parameter and label are both the
			// library name. An empty array gives an empty submenu.
			for (final String libraryName : libraryArray) {
				final Map<String, String> params = new HashMap<String, String>();
				params.put(strings[1], libraryName);
				temp.add(EcMenuManager.createCommand(params,
					strings[0],
					libraryName));
			}

			return temp.toArray(new IContributionItem[temp.size()]);

		}

		/**
		 * Encoded strings
		 */
		private static final String[] strings = new String[] {
			decodeStrings(xorChars("")),
			decodeStrings(xorChars(""))
		};

		/**
		 * Same one-character rule as toCharArrayXor, with this class's own constant.
		 */
		private static char[] xorChars(String s) {
			final char[] data = s.toCharArray();
			if (data.length == 1) {
				data[0] ^= 86;
			}
			return data;
		}

		/**
		 * Cyclic five-key XOR like decodeString, with this class's own keys, and the results are
		 * interned.
		 */
		private static String decodeStrings(char[] data) {
			final int mask_len = 5;
			final int s_len = data.length;
			int p;
			for (int i = 0; i < s_len; i++) {
				switch (i % mask_len) {
				case 0:
					p = 113;
					break;
				case 1:
					p = 118;
					break;
				case 2:
					p = 28;
					break;
				case 3:
					p = 54;
					break;
				default:
					p = 86;
					break;
				}
				data[i] ^= p;
			}
			return new String(data).intern();
		}
	}
}
