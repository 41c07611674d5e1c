package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.cdt.EcCommonLanguage;
import com.raltetor.svassist.core.dll.EcCoreNative;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcMessage;
import com.raltetor.svassist.ui.utils.EcCommandsUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.RenameResourceAction;

public class RenameResourcesCmd implements IHandler {

	private RenameResourceAction renameAction;
	private static final String decodedFirst;
	private static final String decodedLast;
	private static final String[] decodedStrings;

	static
	{
		String[] strings = new String[5];
		java.util.Arrays.fill(strings, "");
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char chunkLength = '\u000e';
		int pos = -1;
		// The encoded text is split into chunks, each one prefixed by its length
		decoding: while (length > 0)
		{
			int key = 91;
			pos++;
			String chunk = encoded.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true)
			{
				String decoded = decode(key, prepare(chunk));
				switch (stage)
				{
					case 0:
						strings[count++] = decoded;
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
						chunkLength = '1';
						pos = -1;
						break;
				}
				key = 105;
				pos++;
				chunk = encoded.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
		decodedStrings = strings;
		decodedFirst = strings[0];
		decodedLast = strings[4];
	}

	@Override
	public void dispose()
	{
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException{
		
		if (PlatformUI.getWorkbench() == null || PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null)
		{
			return null;
		}
		renameAction = new RenameResourceAction(EcEclipseUiUtils.getActiveWindow());
		IResource res = EcEclipseUiUtils.getSelectedResource();
		File newFile = new File(res.getParent().getRawLocation().toFile(), res.getName() + decodedStrings[1]);
		boolean created;
		try {
			created = newFile.createNewFile();
		} catch (IOException e) {
			EcMessage.exception(decodedStrings[2], decodedStrings[3], e);
			newFile.delete();
			return null;
		}
		if (created)
			newFile.delete();
		renameAction.selectionChanged(EcEclipseUiUtils.getSelection());
		renameAction.run();
		
		return null;
	}

	@Override
	public void addHandlerListener(IHandlerListener handlerListener)
	{
	}

	@Override
	public void removeHandlerListener(IHandlerListener handlerListener)
	{
	}

	@Override
	public boolean isEnabled()
	{
		int[] lockKeys = EcProjectBaseCmd.getLockKeys();
		
		if (!EcCoreNative.getInstance().isInitialized())
		{
			return true;
		}
		
		IResource[] res = EcEclipseUiUtils.getSelectedResources();
		
		if (res == null || res.length == 0)
		{
			return true;
		}

		// Link file's path - shouldn't be able to rename
		for (IResource iResource : res) 
		{
			if (iResource.isLinked())
			{
				return false;
			}

			// Disable rename in read only folders
			if(EcCommandsUtils.isInReadOnlyFolder(iResource))
			{
				return false;
			}
			
			if(EcCommandsUtils.isReadOnlyResource(iResource))
			{
				return false;
			}
			
			boolean isProjectWritable = EcCommandsUtils.isProjectWritable(iResource);
			
			if (iResource instanceof IFile)
			{
				boolean isTU = EcCommonLanguage.isTranslationUnitExist(iResource.getProject().getName(), iResource.getRawLocation().toPortableString());
				
				// File exists - disable rename in project that is not writable
				if (isTU && !isProjectWritable)
				{
					return false;
				}				
			}
			else if (iResource instanceof IFolder)
			{
				if (!isProjectWritable)
				{
					List<IPath> listFoldersPaths = EcCommandsUtils.getFilesUnderProjectOrFolder(((IFolder)iResource).getLocationURI());
					
					String projectName = ((IFolder)iResource).getProject().getName();
					
					// File exists - disable rename in project that is not writable
					for (IPath path : listFoldersPaths)
					{
						boolean isTU = EcCommonLanguage.isTranslationUnitExist(projectName, path.toPortableString());
						
						if (isTU)
						{
							return false;
						}	
					}
				}
			}			
		}

		return true;
	}

	@Override
	public boolean isHandled()
	{
		return true;
	}

	private static char[] prepare(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x24;
		}
		return chars;
	}

	private static String decode(int key, char[] chars)
	{
		for (int index = 0; index < chars.length; index++)
		{
			int mask;
			switch (index % 7)
			{
				case 0:
					mask = 99;
					break;
				case 1:
					mask = 26;
					break;
				case 2:
					mask = 69;
					break;
				case 3:
					mask = 65;
					break;
				case 4:
					mask = 100;
					break;
				case 5:
					mask = 119;
					break;
				default:
					mask = 36;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
