package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.model.EcElementWrraper;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.internal.hdl.model.ElementKeyBuilder;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Marks the selected element as a top unit in its file, or unmarks it,
 * depending on the element's current node property.
 *
 */
public class MarkAsTopCmd extends EcBrowserCmd
{
	@Override
	public Object baseExecute(ExecutionEvent a_event, IProgressMonitor a_monitor)
	throws ExecutionException
	{
		ICElement l_selectedCElement = EcEclipseUiUtils.getSelectedIEcElement();

		if (l_selectedCElement instanceof EcElementWrraper)
		{
			EcElementWrraper l_wrraper = (EcElementWrraper) l_selectedCElement;

			if (l_wrraper.isVHDLElementType())
			{
				l_selectedCElement = l_wrraper.getObject();
			}
		}

		boolean l_canTop = false;

		if (l_selectedCElement instanceof IEcElement)
		{
			IEcElement l_tempElement = (IEcElement) l_selectedCElement;

			String l_key = ElementKeyBuilder.buildKey(l_tempElement);
			String l_filePath = EcCoreUtilities.getFilePath(l_tempElement);

			String l_nodeProperty = (String) l_tempElement.getNodeProperty(nodeProperties[1]);

			if (!nodeProperties[0].equals(l_nodeProperty))
			{
				l_canTop = true;
			}

			beginBulkOperation(true);

			try
			{
				EcModelNative.getInstance().markUnitInFileAsTop(l_key, l_filePath, l_tempElement.getElementName(), l_canTop);
			}
			catch (Exception e)
			{
				EcLog.exception(e);
			}
			finally
			{
				finishBulkOperation();
			}
		}

		return null;
	}

	static
	{
		String[] basStr = new String[2];
		java.util.Arrays.fill(basStr, "");
		int ibasStr = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0003';
		int pos = -1;

		// each part is prefixed by its length
		while (packedLength > 0) {
			pos++;
			basStr[ ibasStr++ ] = decodeString(34, prepareChars(packed.substring(pos, pos + partLength)));
			if ((pos += partLength) >= packedLength) {
				break;
			}
			partLength = packed.charAt(pos);
		}

		nodeProperties	 = basStr;
	}

	private static char[] prepareChars(String in)
	{
		char[] chars = in.toCharArray();

		if (chars.length == 1) {
			chars[0] ^= 0x6d;
		}

		return chars;
	}

	private static String decodeString(int key, char[] in)
	{
		for (int i = 0; i < in.length; i++) {
			int mask;

			switch (i % 7) {

			case 0: mask = 13; break;
			case 1: mask = 27; break;
			case 2: mask = 13; break;
			case 3: mask = 50; break;
			case 4: mask = 110; break;
			case 5: mask = 27; break;
			default: mask = 109; break;
			}

			in[ i ] = (char) (in[ i ] ^ (key ^ mask));
		}

		return new String(in).intern();
	}

	private static final String [] nodeProperties;

}
