/*
 * Deletes the build libraries selected in the browser. Each selected library element is collected
 * by name. The project of the first such library is looked up once, and each library is removed
 * from that project except one whose name matches libraryName, ignoring case. All collected names,
 * that one included, are then passed together to EcBuildManager.deleteBuildLibraries for that
 * project, and every opened browser is refreshed.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;

public class DeleteBuildLibraryCmd extends EcBrowserCmd {
	/**
	 * Compared case-insensitively in the loop. A library with this name stays in the project model
	 * but is still sent to deleteBuildLibraries.
	 */
	private static final String libraryName = decode(52, toKeyChars(""));
	
	
	/**
	 * @see com.raltetor.svassist.ui.EcBrowserCmd#baseExecute(org.eclipse.core.commands.ExecutionEvent,
	 *      org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected Object baseExecute(final ExecutionEvent event,
			final IProgressMonitor monitor) throws ExecutionException {
		EcProjectBaseCmd.getLockKeys();
		IStructuredSelection selection = EcEclipseUiUtils.getSelection();
		Object selectedElementList[] = selection.toArray();
		// An empty selection stops the command before any project lookup.
		if (selectedElementList == null
				|| selectedElementList.length <= 0) {
			return null;
		}
		boolean first = true;
		String projectName = "";
		EcProject selProject = null;
		List<String> libNameList = new ArrayList<String>();
		// Items that are not IEcElement libraries are skipped. When libraries come from several
		// projects, only the first library's project is used, both for removal and for the build
		// deletion.
		for (Object selectedElement : selectedElementList) {
			if (!(selectedElement instanceof IEcElement)) {
				continue;
			}

			if (!((IEcElement) selectedElement).getType().equals(
					EcElementType.LIBRARY)) {
				continue;
			}

			String name = ((IEcElement) selectedElement)
					.getElementName();
			libNameList.add(name);
			if (first) {
				projectName = ((IEcElement) selectedElement)
						.getCProject().getElementName();
				// May be null when no EcProject has that name; the loop then only collects names
				// and removes nothing from the model.
				selProject = EcProjectManager.getProject(projectName);
				first = false;
			}

			if (name.equalsIgnoreCase(libraryName)
					|| selProject == null) {
				continue;
			}

			selProject.removeLibrary(name);
		}

		// Without a library in the selection nothing was collected, so no build deletion is
		// requested.
		if (projectName.isEmpty() == true) {
			return null;
		}

		if (libNameList.isEmpty() == true) {
			return null;
		}

		// Copies the names in selection order into an array. For example, selecting libraries A
		// then B gives {"A", "B"}.
		String libNames[] = new String[libNameList.size()];
		int j = 0;
		Iterator<String> libNameIt = libNameList.iterator();
		while (libNameIt.hasNext()) {
			libNames[j++] = libNameIt.next();
		}
		EcBuildManager.deleteBuildLibraries(projectName, libNames);
		// Runs only after the build deletion, so opened views pick up the changed libraries.
		EcBrowserFactory.refreshAllOpenedBrowsers();
		return null;
	}

	private static char[] toKeyChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x6b;
		}
		return chars;
	}

	/**
	 * For example, at position 0 with key 52 each char is XORed with 52 ^ 43 = 31.
	 */
	private static String decode(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 43;
				break;
			case 1:
				mask = 43;
				break;
			case 2:
				mask = 97;
				break;
			case 3:
				mask = 102;
				break;
			case 4:
				mask = 33;
				break;
			case 5:
				mask = 14;
				break;
			default:
				mask = 107;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
