/*
 * Command handler that replaces one selected resource with an earlier local-history state. It
 * first tries to create a sibling file, named after the resource plus a decoded suffix, in the
 * parent folder, and reports an error if that creation throws. The command id then picks between
 * the local-history replace action and the replace-with-previous-edition action. A static
 * initializer fills a table of decoded strings that gives the suffix, the dialog texts and the
 * command id to compare against. isEnabled allows only a single selection whose resource is not
 * read-only.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcMessage;
import com.raltetor.svassist.ui.utils.EcCommandsUtils;

import java.io.File;
import java.io.IOException;

import org.eclipse.compare.internal.ReplaceWithPreviousEditionAction;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.team.internal.ui.history.ReplaceLocalHistory;

public class ReplaceLocalHistoryCmd implements IHandler {

	/**
	 * Both actions are created once per handler and reused on every execute; selectionChanged is
	 * called right before run so each run acts on the current selection.
	 */
	private ReplaceLocalHistory replaceLocalHistory = new ReplaceLocalHistory();
	private ReplaceWithPreviousEditionAction replacePreviousAction = new ReplaceWithPreviousEditionAction();
	private static final String decodedLast;
	private static final String decodedSecond;
	private static final String[] decodedStrings;

	static
	{
		// Every slot is prefilled with an empty string, so an index that decoding never reaches
		// yields "" instead of null.
		String[] strings = new String[6];
		java.util.Arrays.fill(strings, "");
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char chunkLength = '\u0012';
		int pos = -1;
		// The encoded text is split into chunks, each one prefixed by its length
		decoding: while (length > 0)
		{
			int key = 91;
			pos++;
			// Each chunk starts one char after pos; the char at pos holds its length, except for
			// the first chunk, whose length is the initial chunkLength.
			String chunk = encoded.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true)
			{
				String decoded = decode(key, prepare(chunk));
				switch (stage)
				{
					case 0:
						strings[count++] = decoded;
						// After a chunk, pos lands on the next length char; once pos reaches the
						// end of the text, decoding stops.
						if ((pos += chunkLength) < length)
						{
							chunkLength = encoded.charAt(pos);
							break;
						}
						break decoding;
					default:
						strings[count++] = decoded;
						if ((pos += chunkLength) < length)
						{
							chunkLength = encoded.charAt(pos);
							continue decoding;
						}
						encoded = "";
						length = encoded.length();
						chunkLength = '6';
						pos = -1;
						break;
				}
				key = 78;
				pos++;
				chunk = encoded.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
		decodedStrings = strings;
		decodedSecond = strings[1];
		decodedLast = strings[5];
	}

	@Override
	public void addHandlerListener(IHandlerListener handlerListener)
	{
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		int[] lockKeys = EcProjectBaseCmd.getLockKeys();
		IStructuredSelection selection = EcEclipseUiUtils.getSelection();
		if(selection != null)
		{
			IResource res = EcEclipseUiUtils.getSelectedResource();
			if (res == null)
				return null;
			// The probe file sits next to the resource in the parent's raw file-system location.
			File newFile = new File(res.getParent().getRawLocation().toFile(), res.getName() + decodedStrings[2]);

			boolean created;
			try
			{
				
				// createNewFile returns false when the file already exists; only a file created
				// here is deleted again, so an existing file of that name is kept.
				created = newFile.createNewFile();
			}
			catch (IOException e)
			{
				EcMessage.exception(decodedStrings[0], decodedStrings[4], e);
				newFile.delete();
				return null;
			}

			if (created)
				newFile.delete();
			
			// The comparison is with the executing command's id, so one handler serves two
			// commands.
			if (event.getCommand().getId().equals(decodedStrings[3]))
			{
				replaceLocalHistory.selectionChanged(null, selection);
				replaceLocalHistory.run(null);
			}
			else
			{
				replacePreviousAction.selectionChanged(null, selection);
				replacePreviousAction.run(null);
			}
		}

		return null;
	}
	
	@Override
	public void removeHandlerListener(IHandlerListener handlerListener)
	{
	}

	@Override
	public boolean isEnabled()
	{
		// More than one selected resource disables the command, because execute acts only on a
		// single resource.
		if (EcEclipseUiUtils.getSelectedResources().length > 1)
		{
			return false;
		}

		IResource res = EcEclipseUiUtils.getSelectedResource();

		// With no resource selected the command stays enabled; execute then returns without
		// acting.
		if (res != null)
		{
			if(EcCommandsUtils.isReadOnlyResource(res))
			{
				return false;
			}
		}  

		return true;
	}
	
	@Override
	public boolean isHandled()
	{
		return true;
	}

	@Override
	public void dispose()
	{
	}

	private static char[] prepare(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1)
		{
			// A one-char chunk gets an extra XOR with 0x47 before the common decode step.
			chars[0] ^= 0x47;
		}
		return chars;
	}

	private static String decode(int key, char[] chars)
	{
		for (int index = 0; index < chars.length; index++)
		{
			int mask;
			// The mask cycles through seven values by index; each char is XORed with key ^ mask,
			// so index 0 with key 91 uses 91 ^ 75 = 16, and index 7 reuses that mask.
			switch (index % 7)
			{
				case 0:
					mask = 75;
					break;
				case 1:
					mask = 104;
					break;
				case 2:
					mask = 72;
					break;
				case 3:
					mask = 89;
					break;
				case 4:
					mask = 99;
					break;
				case 5:
					mask = 24;
					break;
				default:
					mask = 71;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
	
}
