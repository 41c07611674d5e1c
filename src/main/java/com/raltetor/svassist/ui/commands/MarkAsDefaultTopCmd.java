package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.internal.hdl.model.ElementKeyBuilder;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.model.EcElementWrraper;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class MarkAsDefaultTopCmd extends EcBrowserCmd {

	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException {
		ICElement selectedIEcElement = EcEclipseUiUtils.getSelectedIEcElement();

		if (selectedIEcElement instanceof EcElementWrraper) {
			if (((EcElementWrraper)selectedIEcElement).isVHDLElementType()) {
				selectedIEcElement = ((EcElementWrraper)selectedIEcElement).getObject();
			}
		}

		if (selectedIEcElement instanceof IEcElement) {
			IEcElement element = (IEcElement)selectedIEcElement;
			String elemKey = ElementKeyBuilder.buildKey(element);
			String filePath = EcCoreUtilities.getFilePath(element);
			String moduleName = element.getElementName();
			String nodeProperty = (String)element.getNodeProperty(propertyKeys[1]);
			boolean mark = true;
			if (propertyKeys[0].equals(nodeProperty)) {
				mark = false;
			}
			this.beginBulkOperation(true);
			try {
				EcModelNative.getInstance().markUnitInFileAsDefaultTop(elemKey, filePath, moduleName, mark);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				this.finishBulkOperation();
			}
		}
		return null;
	}
	private static final String[] propertyKeys;

	// Decodes the packed property keys.
	static {
		String[] keys = new String[2];
		java.util.Arrays.fill(keys, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = '\u0003';
		int pos = -1;
		while (packedLength > 0) {
			pos++;
			String key = decrypt(11, toChars(packed.substring(pos, pos + chunkLength)));
			keys[count++] = key;
			if ((pos += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		propertyKeys = keys;
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x7e;
		}
		return chars;
	}

	private static String decrypt(int seed, char[] chars) {
		for (int idx = 0; idx < chars.length; idx++) {
			int mask;
			switch (idx % 7) {
				case 0:
					mask = 26;
					break;
				case 1:
					mask = 63;
					break;
				case 2:
					mask = 78;
					break;
				case 3:
					mask = 61;
					break;
				case 4:
					mask = 10;
					break;
				case 5:
					mask = 127;
					break;
				default:
					mask = 126;
					break;
			}
			chars[idx] = (char) (chars[idx] ^ (seed ^ mask));
		}
		return new String(chars).intern();
	}

}
