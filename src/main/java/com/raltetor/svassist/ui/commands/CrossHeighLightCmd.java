/*
 * Handles the cross-highlight command for the element picked in the UI. The C element from the
 * event, or else the C project of a selected workspace project, is unwrapped to a design element
 * where possible. VHDL design elements are handed to extensions through one string from
 * commandStrings. Other elements go through the common cross-highlight call, the block-diagram
 * editor selection update, and a reveal in a browser view looked up by another string. The strings
 * are built once in the static initializer by splitting packed data into parts and running each
 * part through decode.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.base.model.elements.DesignElement;
import com.raltetor.svassist.core.model.EcElementWrraper;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.navigator.CommonViewer;

public class CrossHeighLightCmd extends EcBaseNavigateableCmd {

	/**
	 * Index 0 is the browser key given to EcBrowserFactory.getBrowser, and index 1 is the
	 * extension key used for VHDL elements.
	 */
	private static final String[] commandStrings;

	static {
		// the packed data holds length-prefixed encoded parts
		String[] strings = new String[2];
		// Pre-filling keeps every slot non-null even when fewer parts are decoded than there are
		// slots.
		java.util.Arrays.fill(strings, "");
		int index = 0;
		String packed = "";
		int length = packed.length();
		char partLength = ',';
		int pos = -1;
		// pos starts at -1, so the first increment lands on index 0. The first part's length is
		// the initial partLength ',' (44), and each later length is the char just after the
		// previous part, which the next pos++ then steps over.
		while (length > 0) {
			pos++;
			strings[index++] = decode(75,
					toKeyChars(packed.substring(pos, pos + partLength)));
			if ((pos += partLength) >= length) {
				break;
			}
			partLength = packed.charAt(pos);
		}
		commandStrings = strings;
	}

	@Override
	public Object doExecute(ExecutionEvent event, final IProgressMonitor monitor)
			throws ExecutionException {
		EcProjectBaseCmd.getLockKeys();
		ICElement e = getSelectedICElement(event);
		// Falls back to the workspace selection when the event carries no C element, mapping a
		// selected IProject to its C project by name.
		if (e == null) {
			IStructuredSelection selection = EcEclipseUiUtils.getSelection();
			final Object o = selection.getFirstElement();
			if (o instanceof IProject) {
				IProject project = (IProject) o;
				String projectName = project.getName();
				e = EcProjectManager.getCProject(projectName);
			}
		}

		if (e != null) {
			DesignElement designElement = null;
			if (e instanceof DesignElement) {
				designElement = (DesignElement) e;
			} else if (e instanceof EcElementWrraper) {
				Object object = ((EcElementWrraper) e).getObject();
				designElement = (DesignElement) object;
			}
			if (designElement != null && designElement.isVHDLElementType()) {
				triggerExtensions(event, commandStrings[1]);
			} else {
				EcEclipseCommandUtils.executeCrossHeighLightCmd(e, event);
				EcEclipseUiUtils.updateBdEditorSelectedElement(e);
				// trying to apply cross-highlight basic functionality for
				// non-supported elements on CCC
				IViewReference viewReference = EcBrowserFactory
						.getBrowser(commandStrings[0]);
				// A reveal needs both a browser view and a workspace resource, so elements without
				// a resource skip this step.
				if (viewReference != null && e.getResource() != null) {
					CommonViewer cViewer = viewReference
							.getView(false).getAdapter(CommonViewer.class);
					cViewer.reveal(e.getResource());
				}
			}
			// This also runs for VHDL elements, which get no other editor selection update.
			EcEclipseUiUtils.updateBdEditorSelectedElement(e);
		}
		return null;
	}

	/**
	 * Returns the chars of s, XORing with 0x36 only when s is a single character; longer parts
	 * pass through unchanged. decode then changes this array in place.
	 */
	private static char[] toKeyChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x36;
		}
		return chars;
	}

	/**
	 * XORs each char with key ^ mask, where mask cycles through seven fixed values by position,
	 * and interns the result. For example, at position 0 with key 75 the char is XORed with 75 ^
	 * 119 = 60.
	 */
	private static String decode(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 119;
				break;
			case 1:
				mask = 93;
				break;
			case 2:
				mask = 11;
				break;
			case 3:
				mask = 45;
				break;
			case 4:
				mask = 18;
				break;
			case 5:
				mask = 34;
				break;
			default:
				mask = 54;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
