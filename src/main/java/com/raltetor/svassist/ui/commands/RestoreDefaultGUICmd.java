package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

public class RestoreDefaultGUICmd extends EcBrowserCmd
{
	static private final String[] dialogTexts;

	static
	{
		String[] strings = new String[3];
		java.util.Arrays.fill(strings, "");
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char chunkLength = '\u0005';
		int pos = -1;
		// The encoded text is split into chunks, each one prefixed by its length
		while (length > 0)
		{
			pos++;
			strings[count++] = decode( 77, prepare( encoded.substring( pos, pos + chunkLength ) ) );
			if ((pos += chunkLength) >= length)
			{
				break;
			}
			chunkLength = encoded.charAt(pos);
		}
		dialogTexts = strings;
	}
	
	@Override
	public Object baseExecute( ExecutionEvent event, IProgressMonitor monitor ) throws ExecutionException
	{
		Shell shell = EcEclipseUiUtils.getActiveShell();
		ErrorDialog dialog = new ErrorDialog( shell, dialogTexts[ 2 ], dialogTexts[ 1 ],
			new Status( IStatus.INFO, dialogTexts[ 0 ], null ),IStatus.INFO );
		dialog.open();
		return null;
	}

	private static char[] prepare( String s )
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x32;
		}
		return chars;
	}

	private static String decode( int key, char[] chars )
	{
		for (int index = 0; index < chars.length; index++)
		{
			int mask;
			switch (index % 7)
			{
				case 0:
					mask = 36;
					break;
				case 1:
					mask = 35;
					break;
				case 2:
					mask = 37;
					break;
				case 3:
					mask = 67;
					break;
				case 4:
					mask = 66;
					break;
				case 5:
					mask = 74;
					break;
				default:
					mask = 50;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
