/*
 * Cross-highlights one chosen element in every open browser that can show it.
 * executeCrossHeighLightCmd first clears the old highlight, then branches on the element's type.
 * An IEcElement is opened through the native model or as an editor tab, then expanded and
 * highlighted in each open browser. A translation unit is first resolved to a native tree
 * reference, and a project is only highlighted. Keys and browser names come from the strings
 * table, which the static initializer fills once when the class loads, using toXorCharArray and
 * decodeString.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.common.XtextUtils;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.cdt.VerilogLanguage;
import com.raltetor.svassist.core.dll.EcEditorNative;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.model.EcElementWrraper;
import com.raltetor.svassist.core.model.EcTemplateFile;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.cmdapi.tree.NodeProperties;
import com.raltetor.svassist.base.model.elements.DesignElement;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;
import com.raltetor.svassist.ui.browsers.EcBrowsersUtils;
import com.raltetor.svassist.ui.cdt.browsers.IColumnAwareBrowser;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * The Utils class for the commands
 */
@SuppressWarnings({ "restriction", "deprecation" })
public class EcEclipseCommandUtils {

	// The previous cross highlight is removed before any type check, so an element of an unhandled
	// type just clears the current highlight and does nothing more.
	public static void executeCrossHeighLightCmd(Object element, ExecutionEvent event) {
		int[] lockKeys = EcProjectBaseCmd.getLockKeys();
		IColumnAwareBrowser activeBrowser = EcEclipseUiUtils.getActiveBrowser();
		EcBrowsersUtils.removeCrossHighLight();
		if (element instanceof IEcElement) {
			IEcElement ecElement = (IEcElement) element;
			if (element instanceof EcElementWrraper) {
				EcElementWrraper wrraper = (EcElementWrraper) element;
				// A wrapper that holds no object ends the command here, after the old highlight
				// was cleared, without touching any browser.
				if (wrraper.getObject() == null)
					return;

				// The cast assumes any wrapped object is a DesignElement; another type would throw
				// ClassCastException.
				DesignElement node = (DesignElement) wrraper.getObject();
				if (node.isVHDLElementType()) {
					// VHDL element
					XtextUtils.getInstance().doCrossHighlightelement(node);
					// When an event is given, the VHDL node is also stored in its parameter map
					// under the first table key; VHDL elements then return and skip the browser
					// loop below.
					if (event != null) {
						event.getParameters().put(strings[0], node);
					}

					return;
				}
			}
			if (element instanceof EcTemplateFile) {
				EcTemplateFile template = (EcTemplateFile) element;
				// A template with no resource or no raw location opens nothing, but the browser
				// loop below still runs for it.
				if (template.getResource() != null && template.getResource().getRawLocation() != null) {
					String templatePath = template.getResource().getRawLocation().toPortableString();
					String projectName = ((EcTemplateFile) element).getTemplateProjectName();
					EcEditorNative.getInstance().openEditorTab(templatePath, projectName);
				}
			} else {
				long treeRefNode = ecElement.getRefTreeNode();
				// A zero reference means there is no native tree node to open. processGuiEvents
				// lets the UI handle the events queued by the native open before browsers are
				// expanded.
				if (treeRefNode != 0) {
					EcModelNative.getInstance().openTreeNodeRef(treeRefNode, true);
					EcEclipseUiUtils.processGuiEvents();
				}
			}

			// find all browsers to that element
			for (NodeProperties nodeProp : EcBrowserFactory.getOpenedBrowsers()) {
				// An opened browser whose name equals strings[1] is looked up under strings[4]
				// instead of its own name.
				String browserName = strings[1].equals(nodeProp.getElementName()) ? strings[4]
						: nodeProp.getElementName();
				IColumnAwareBrowser browser = EcEclipseUiUtils.findBrowser(browserName);

				// if found, expand the element in the tree (unless it is the active non-outline browser)
				if (browser != null) {
					// Only an active browser that is not an outline skips the expansion;
					// highlighting below still happens for it.
					if (activeBrowser == null || EcEclipseUiUtils.isOutline(browser)
							|| !activeBrowser.equals(browser)) {
						EcBrowsersUtils.expandToElement(ecElement, nodeProp.getPath(), browser.getViewer());
					}
					EcBrowsersUtils.highlightElement(browser.getViewer(), ecElement);

					// Refresh outlines
					if (EcEclipseUiUtils.isOutline(browser)) {
						// A refresh failure is logged and not rethrown, so the remaining browsers
						// are still processed.
						try {
							browser.refresh();
						} catch (Exception e) {
							EcLog.exception(strings[3] + e.getMessage(), e); //$NON-NLS-1$
						}
					}
				}
			}
		} else if (element instanceof ITranslationUnit) {
			// cdt element
			long refTreeNode = VerilogLanguage.getTranslationUnitRefrence((ITranslationUnit) element);
			// With a zero reference, nothing is opened or highlighted for the file.
			if (refTreeNode != 0) {
				// open the file's tree node
				EcModelNative.getInstance().openTreeNodeRef(refTreeNode, true);

				for (NodeProperties nodeProp : EcBrowserFactory.getOpenedBrowsers()) {
					IColumnAwareBrowser browser = EcEclipseUiUtils.findBrowser(nodeProp.getElementName());
					if (browser != null) {
						// if found expand and highlight to the element
						EcBrowsersUtils.expandToElement(refTreeNode, nodeProp.getPath(), browser.getViewer());
						EcBrowsersUtils.highlightElement(browser.getViewer(), (ICElement) element);
					} else if (nodeProp.getElementName().matches(strings[5])) {
						EcBrowsersUtils.highlightElement(EcBrowserFactory.getBrowser(strings[2]).getView(false)
								.getAdapter(CommonViewer.class), (ICElement) element);

						EcBrowserFactory.refreshFileBrowser();
					}
				}
			}
		} else if (element instanceof ICProject) {
			// CDT element
			for (NodeProperties nodeProp : EcBrowserFactory.getOpenedBrowsers()) {
				// Projects are only highlighted, never expanded, and only in browsers that are
				// found.
				IColumnAwareBrowser browser = EcEclipseUiUtils.findBrowser(nodeProp.getElementName());
				if (browser != null)
					EcBrowsersUtils.highlightElement(browser.getViewer(), (ICElement) element);

			}

		}

	}

	// Six entries, read by index 0 to 5 in executeCrossHeighLightCmd; written once, by the static
	// initializer.
	private static final String strings[];
	// decodes the string table used by this class
	static {
		String[] s = new String[6];
		// Slots that are never written keep the filler value rather than null.
		java.util.Arrays.fill(s, "");
		int stringscounter = 0;
		String encodedString = "";
		int keyLength = 7;
		int stringsLength = encodedString.length();
		int offset = -1;
		// Each run of characters starts one position past offset. The first run is keyLength 7
		// long; after a run, the character at the new offset gives the length of the next run, so
		// each later entry is prefixed by its length.
		decode: for (; stringsLength > 0;) {
			int i = 67;
			offset++;
			String subKey = encodedString.substring(offset, offset + keyLength);
			int part = -1;
			// With part at -1, the default branch decodes the first source with base 67. When that
			// source runs out, it switches to a second source with base 36 and a first run length
			// of 35, and part 0 decodes that source until its end breaks out of decode.
			for (;;) {
				switch (part) {
				case 0:
					String newString = decodeString(i, toXorCharArray(subKey));

					s[stringscounter++] = newString;
					offset = offset + keyLength;
					if (offset < stringsLength) {
						keyLength = encodedString.charAt(offset);
						break;
					}
					break decode;
				default:
					String aString = decodeString(i, toXorCharArray(subKey));
					s[stringscounter++] = aString;
					offset = offset + keyLength;
					if (offset < stringsLength) {
						keyLength = encodedString.charAt(offset);
						continue decode;
					}
					encodedString = "";
					stringsLength = encodedString.length();
					keyLength = 35;
					offset = -1;
					break;
				}
				i = 36;
				offset++;
				subKey = encodedString.substring(offset, offset + keyLength);
				part = 0;
			}
		}
		strings = s;
	}

	// A one-character key gets an extra XOR with 0x65; longer keys come back unchanged.
	private static char[] toXorCharArray(String key) {
		char[] keySplit = key.toCharArray();
		if (keySplit.length == 1)
			keySplit[0] ^= 0x65;

		return keySplit;
	}

	// Each character is XORed with (cipher ^ baseKey), where cipher cycles through seven constants
	// by position i % 7. For example, with base 67, position 0 uses 100 ^ 67 = 39. The result is
	// interned, so equal entries share one instance.
	private static String decodeString(int baseKey, char[] keySplit) {
		int i = 0;
		while (keySplit.length > i) {
			int cipher;
			switch (i % 7) {
			case 0:
				cipher = 100;
				break;
			case 1:
				cipher = 76;
				break;
			case 2:
				cipher = 42;
				break;
			case 3:
				cipher = 54;
				break;
			case 4:
				cipher = 127;
				break;
			case 5:
				cipher = 48;
				break;
			default:
				cipher = 101;
				break;
			}
			keySplit[i] = (char) (keySplit[i] ^ (cipher ^ baseKey));
			++i;
		}
		return new String(keySplit).intern();
	}

}
