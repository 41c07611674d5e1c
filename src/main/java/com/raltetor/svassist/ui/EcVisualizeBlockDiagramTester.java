/*
 * Enables the block diagram visualization only when the first selected element is a suitable C
 * model element. That means a project whose native property value does not match a stored value, a
 * translation unit the project manager recognises as HDL, or a design element of type entity,
 * configuration, module, program or architecture. The property name and value used for the project
 * check come from four strings decoded at class load from two encoded blocks.
 */
package com.raltetor.svassist.ui;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.base.model.elements.DesignElement;
import com.raltetor.svassist.internal.hdl.model.ElementKeyBuilder;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.core.model.CProject;
import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;

public class EcVisualizeBlockDiagramTester extends PropertyTester {

	private static final String[] propertyNames;
	private static final String diagramKey;
	private static final String diagramLabel;

	static {
		String[] decoded = new String[4];
		java.util.Arrays.fill(decoded, "");
		int index = 0;
		String encoded = "";
		int length = encoded.length();
		char chunkLength = 4;
		int pos = -1;
		int key = 123;
		boolean secondPart = false;
		// Each block starts with a fixed first-chunk length and then reads one length char before
		// every later chunk. index is not reset between blocks, so the second block (key 96, first
		// chunk 8) fills the slots after the first (key 123, first chunk 4).
		while (length > 0) {
			pos++;
			decoded[index++] = decodeString(key, decodeChars(encoded.substring(pos, pos + chunkLength)));
			if ((pos += chunkLength) < length) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			// the remaining entries come from a second block with its own key
			encoded = "";
			length = encoded.length();
			chunkLength = 8;
			pos = -1;
			key = 96;
			secondPart = true;
		}
		// The array itself is kept so that test can read slots 2 and 3, while slots 0 and 1 also
		// get named fields.
		propertyNames = decoded;
		diagramLabel = propertyNames[1];
		diagramKey = propertyNames[0];
	}

	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {

		boolean isApply = false;
		IStructuredSelection selection = EcEclipseUiUtils.getSelection();
		if (selection == null || selection.isEmpty()) {
			return isApply;
		}

		// Only the first selected element is examined, whatever the size of the selection.
		Object selectedObj = selection.getFirstElement();
		if (selectedObj instanceof ICElement) {
			ICElement selectedElemt = (ICElement) selectedObj;

			if (selectedElemt != null) {
				if (selectedElemt instanceof CProject) {
					String projectName = selectedElemt.getElementName();
					// Asks the native model for a project property, passing an empty node name and
					// the name held in slot 3. The project qualifies unless the answer equals slot
					// 2, ignoring case.
					String returnValue = EcModelNative.getInstance()
							.getNodePropertyWithProjectName(projectName, "",
									propertyNames[3]);
					if (!returnValue.equalsIgnoreCase(propertyNames[2])) {
						isApply = true;
					}

				} else if (selectedElemt instanceof ITranslationUnit) {
					IResource res = ((ITranslationUnit) selectedElemt).getResource();
					// Both the file's absolute filesystem path and a key built from the element
					// are passed to the HDL check.
					String fileName = res.getLocation().toOSString();
					String elementName = ElementKeyBuilder.build(selectedElemt);
					if (EcProjectManager.isHdlFile(fileName, elementName)) {
						isApply = true;
					}
				} else if (selectedElemt instanceof DesignElement) {
					final EcElementType type = ((IEcElement) selectedElemt).getType();
					if (EcElementType.ENTITY.equals(type) || EcElementType.CONFIGURATION.equals(type) || EcElementType.MODULE.equals(type)
							|| EcElementType.PROGRAM.equals(type) || EcElementType.ARCHITECTURE.equals(type)) {
						isApply = true;
					}

				}
			}
		}
		return isApply;
	}

	private static char[] decodeChars(String encoded) {
		char[] chars = encoded.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x19;
		}
		return chars;
	}

	private static String decodeString(int key, char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 56;
					break;
				case 1:
					mask = 89;
					break;
				case 2:
					mask = 98;
					break;
				case 3:
					mask = 20;
					break;
				case 4:
					mask = 18;
					break;
				case 5:
					mask = 101;
					break;
				default:
					mask = 25;
					break;
			}
			chars[i] ^= key ^ mask;
		}
		return new String(chars).intern();
	}
}
