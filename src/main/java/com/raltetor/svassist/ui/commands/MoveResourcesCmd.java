/*
 * Asks the user for a destination container and hands the selected resources to a
 * MoveFilesAndFoldersOperation, showing any validation message in an error dialog. execute creates
 * the operation, stores it in moveOperation and then calls doExecute, so doExecute depends on
 * execute having run first. isEnabled separately disables the command when the selection holds a
 * translation unit in a project that EcCommandsUtils reports as not writable. The dialog prompt
 * and error title come from the messages table, which the static initializer unpacks from
 * length-prefixed parts.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.cdt.EcCommonLanguage;
import com.raltetor.svassist.core.dll.EcCoreNative;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcMessage;
import com.raltetor.svassist.ui.utils.EcCommandsUtils;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.MoveFilesAndFoldersOperation;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

/**
 * Moves the selected resources into a container chosen by the user.
 *
 */
public class MoveResourcesCmd implements IHandler 
{

	/**
	 * Rebuilt against the active window's shell on every execute call; doExecute reads it, so it
	 * must be set before doExecute runs.
	 */
	protected MoveFilesAndFoldersOperation moveOperation;

	public Object execute(ExecutionEvent event) throws ExecutionException {
		int []key = EcProjectBaseCmd.getLockKeys();

		// Without a workbench or an active window there is no shell for the operation or the
		// dialog, so the command returns at once.
		if (PlatformUI.getWorkbench() == null
		|| PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null) {
			return null;
		}

		IResource resources[] = EcEclipseUiUtils.getSelectedResources();

		IWorkspaceRoot root = EcProjectManager.getWorkspaceRoot();

		moveOperation = new MoveFilesAndFoldersOperation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		// The dialog lists containers under the workspace root, the true argument lets the user
		// type a new container name, and messages[3] is its prompt.
		ContainerSelectionDialog dialog = new ContainerSelectionDialog(
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), root, true, messages[3]);
		dialog.showClosedProjects(false);
		dialog.open();
		Object result[] = dialog.getResult();
		// The result is used only when it is non-null and holds exactly one path.
		if (result != null && result.length == 1) {
			IPath resultPath = (IPath) result[0];
			IContainer destination = null;

			// nothing is moved while lock keys are set
			if (key == null) {
				// The chosen path is resolved back to a workspace member and cast to IContainer.
				destination = (IContainer)root.findMember(resultPath);

				doExecute(resources, destination);
			}

		}

		return null;
	}

	public Object doExecute(IResource[] sourceResources, IContainer destination) {
		// validateDestination returns null when the destination can accept the resources; any
		// other value is shown as an error titled by messages[0] and nothing is copied.
		String message = moveOperation.validateDestination(destination, sourceResources);

		if (message != null) {
			EcMessage.error(messages[0], message);
			return null;
		}

		moveOperation.copyResources(sourceResources, destination);
		return null;
	}

	public void addHandlerListener(IHandlerListener handlerListener) {

	}

	public void dispose() {

	}

	/**
	 * Returns true when the native core is not initialized or nothing is selected; otherwise
	 * returns false as soon as a resource in a non-writable project is, or as a folder contains, a
	 * known translation unit.
	 */
	public boolean isEnabled() {
		int []key = EcProjectBaseCmd.getLockKeys();
		if (EcCoreNative.getInstance().isInitialized()) {
			IResource resources[] = EcEclipseUiUtils.getSelectedResources();
			if (resources == null || resources.length == 0) {
				return true;
			}

			for (IResource resource : resources) {
				boolean updateable = EcCommandsUtils.isProjectWritable(resource);
				if (resource instanceof IFile) {

					// A file counts only if the language layer knows it as a translation unit of
					// its project, looked up by project name and raw location in portable form.
					if (((EcCommonLanguage.isTranslationUnitExist(
						((IFile)resource).getProject().getName(),
						((IFile)resource).getRawLocation().toPortableString())))
							&& updateable == false) {
						return false;
					}
				} else if (resource instanceof IFolder) {

					// Folder contents are scanned only for non-writable projects, because a
					// writable project never disables the command.
					if (updateable == false) {
						List<IPath> filesUnderFolder = EcCommandsUtils.getFilesUnderProjectOrFolder(
							((IFolder)resource).getLocationURI());
						for (IPath file : filesUnderFolder) {

							if (EcCommonLanguage.isTranslationUnitExist(
									((IFolder)resource).getProject().getName(),
									file.toPortableString()) == true) {
								return false;
							}
						}
					}
				}

			}
		}

		return true;
	}

	public boolean isHandled() {
		return true;
	}

	public void removeHandlerListener(IHandlerListener handlerListener) {

	}

	static
	{
		// Four slots hold the parts of both packed groups below, filled in order by ibasStr.
		String[] basStr = new String[4];
		java.util.Arrays.fill(basStr, "");
		int ibasStr = 0;
		String packed = "";
		int packedLength = "".length();
		// The first part's length is this char's code, 13; each later length is read from packed
		// itself.
		char partLength = '\r';
		int pos = -1;

		// each part is prefixed by its length
		while (packedLength > 0) {
			// Trace with a length of 3: pos goes from -1 to 0, the part is packed[0..3), pos
			// becomes 3, the char at 3 is the next length, and the next part starts at 4.
			pos++;
			basStr[ ibasStr++ ] = decodeString(60, prepareChars(packed.substring(pos, pos + partLength)));
			if ((pos += partLength) >= packedLength) {
				break;
			}
			partLength = packed.charAt(pos);
		}

		// The second group reuses the cursor variables, but ibasStr keeps counting, so its parts
		// land after the first group's and use key 19 instead of 60.
		packed = "";
		packedLength = "".length();
		partLength = '\r';
		pos = -1;

		while (packedLength > 0) {
			pos++;
			basStr[ ibasStr++ ] = decodeString(19, prepareChars(packed.substring(pos, pos + partLength)));
			if ((pos += partLength) >= packedLength) {
				break;
			}
			partLength = packed.charAt(pos);
		}

		messages	 = basStr;
		// stringTwo and stringOne alias entries 2 and 1, so they must be assigned after messages.
		stringTwo	 = MoveResourcesCmd.messages[2];
		stringOne	 = MoveResourcesCmd.messages[1];
	}

	private static char[] prepareChars(String in)
	{
		char[] chars = in.toCharArray();

		if (chars.length == 1) {
			// Single-character parts get an extra XOR with 0x45 before decodeString.
			chars[0] ^= 0x45;
		}

		return chars;
	}

	private static String decodeString(int key, char[] in)
	{
		// The mask repeats every 7 positions and each char is XORed with key ^ mask; for i = 8, 8
		// % 7 = 1 gives mask 73, and with key 60 the char is XORed with 117.
		for (int i = 0; i < in.length; i++) {
			int mask;

			switch (i % 7) {

			case 0: mask = 66; break;
			case 1: mask = 73; break;
			case 2: mask = 58; break;
			case 3: mask = 111; break;
			case 4: mask = 64; break;
			case 5: mask = 88; break;
			default: mask = 69; break;
			}

			in[ i ] = (char) (in[ i ] ^ (key ^ mask));
		}

		// Interning makes equal decoded strings share one instance.
		return new String(in).intern();
	}

	private static final String stringOne;
	private static final String stringTwo;
	private static final String [] messages;

}
