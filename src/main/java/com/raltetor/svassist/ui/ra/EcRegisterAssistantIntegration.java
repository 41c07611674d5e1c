/*
 * Finds the folder generated for a C project's register assistant, refreshes it in the workspace
 * and mirrors its directory tree into the project as virtual folders. updateAfterGeneration drives
 * the work: it refreshes resources, walks the folder with collectFiles, removes the old virtual
 * root and adds the new files and folders. While the old root is removed, a temporary part
 * listener records editors that get closed, so their tree nodes can be reopened afterwards. Path
 * parts, the file suffix and the skipped extensions come from a string table decoded once in the
 * static initializer; a static flag, shared by all instances, is read through getKeyOffset.
 */
package com.raltetor.svassist.ui.ra;

import com.raltetor.svassist.common.IRegisterAssistantIntegrationConfigurer;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.project.EcVirtualFoldersManager;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class EcRegisterAssistantIntegration implements IRegisterAssistantIntegrationConfigurer {

	/**
	 * Project whose underlying resource supplies the name, folder path and workspace used by every
	 * method.
	 */
	private ICProject cProject;
	/**
	 * Shared by all instances; the static initializer sets it to 11 before anything else runs.
	 */
	private static int flag;
	private static final String[] STRINGS;

	public EcRegisterAssistantIntegration(final ICProject cproject) {
		cProject = cproject;
	}

	/**
	 * Builds the path from the project's folder path, the platform separator and STRINGS[3]; the
	 * flag update below does not change the returned path.
	 */
	public String getRAProjectLocation() {
		int keyOffset = getKeyOffset();
		final String path = 
				 EcProjectManager.getCerteProjectFolderPath(cProject.getProject()) 
				+ File.separator
				+ STRINGS[3];
		if (EcEclipseUiUtils.getFlag() == 0) {
			keyOffset++;
			setFlag(keyOffset);
		}
		return path;
	}

	public String getRAProjectName() {
		return cProject.getProject().getName();
	}

	/**
	 * Project name with STRINGS[5] appended.
	 */
	public String getOVMFileName() {
		return 
				 cProject.getProject().getName()
				+ STRINGS[5];
	}

	/**
	 * Has to run after generation has written files to disk, so the refresh brings them into the
	 * workspace before they are mirrored as virtual folders.
	 */
	public void updateAfterGeneration(final IProgressMonitor monitor) {
		final int keyOffset = getKeyOffset();
		final String raProjectLocation = getRAProjectLocation();
		try {
			// Refreshes the project one level deep and then the resolved folder fully; any
			// exception is swallowed so the virtual-folder update still runs.
			cProject.getProject().refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
			final IResource raProject = EcEclipseUtils.resolvePath(raProjectLocation, cProject.getProject(), cProject.getProject().getWorkspace());
			if (raProject != null) {
				raProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
			}
		} catch (final Exception e) {
		}
		final Map<File,List<String>> folders = new HashMap<File,List<String>>();
		final List<File> files = new ArrayList<File>();
		final File raDirectory = new File(raProjectLocation);
		// listFiles returns null when the folder is missing or unreadable, and an empty array when
		// it has no entries; in both cases nothing is changed.
		if ( raDirectory.listFiles() != null && raDirectory.listFiles().length > 0 ) {
			// The generated root maps to the virtual path [project name, STRINGS[6], STRINGS[10]],
			// and each subfolder extends its parent's path.
			final List<String> virtualFolderPath = new ArrayList<String>();
			virtualFolderPath.add(cProject.getProject().getName());
			virtualFolderPath.add(STRINGS[6]);
			virtualFolderPath.add(STRINGS[10]);
			folders.put(raDirectory, virtualFolderPath);
			final EcProject raProject = EcProjectManager.getProject(cProject.getProject());
			collectFiles(raProject, raDirectory, virtualFolderPath, files, folders);
			// Virtual root left by an earlier run; it is removed before the fresh tree is added,
			// so entries are not duplicated.
			final String [] raRootVFPath = {cProject.getProject().getName(), STRINGS[4], STRINGS[8]};
			final List<String> closingFiles = new ArrayList<String>();
			final List<IEditorInput> closingInputs = new ArrayList<IEditorInput>();
			final IPartListener listener = createPartListener(closingFiles, closingInputs);
			if (EcVirtualFoldersManager.containsVirtualFolder(raProject, raRootVFPath)) {
				// The listener is attached only while the removal runs, and finally detaches it
				// even if the removal throws, so later editor closes are not recorded.
				try {
					addPartListener2(listener);
					raProject.removeVirtualFolderFromProject(raRootVFPath, STRINGS[0]);
				} finally {
					removePartListener2(listener);
				}
			}
			raProject.addFilesAndFolders(files, folders, monitor);
			EcEclipseUiUtils.updateProjectExplorerView(raProject.getName());
			// Editors closed during the removal are reopened: each recorded input is mapped to a
			// native tree-node reference, and a reference of 0 means no node, so it is skipped.
			if (!closingInputs.isEmpty()) {
				if (keyOffset != 0) {
					int uiKeyOffset = EcEclipseUiUtils.getKeyOffset();
					uiKeyOffset++;
					EcEclipseUiUtils.setFlag(uiKeyOffset);
				}
				for (final Iterator iterator = closingInputs.iterator(); iterator.hasNext();) {
					final long treeNodeRef = EcEclipseUiUtils.getInputFileTreeNodeRef((IEditorInput) iterator.next());
					if (treeNodeRef != 0) {
						EcModelNative.getInstance().openTreeNodeRef(treeNodeRef, false);
					}
				}
			}
		}		
	}

	/**
	 * Walks dir depth-first, registering every subdirectory in folders with its full virtual path
	 * and adding entries that pass the extension filter to files.
	 */
	private void collectFiles(final EcProject raProject, final File dir, final List<String> dirPath, final List<File> files, final Map<File, List<String>> folders) {
		final File [] children = dir.listFiles();
		// Read once per call, so one directory level is treated consistently even if the flag
		// changes during recursion.
		final int currentFlag = getFlag();
		if (children != null) {
			for (final File file : children) {
				if (file.isDirectory()) {
					final List<String> pathList = new ArrayList<String>();
					// Copies the parent's path, so sibling folders never share one list; for
					// example [P, STRINGS[6], STRINGS[10]] plus subfolder x gives [P, STRINGS[6],
					// STRINGS[10], x].
					for (final String path : dirPath) {
						pathList.add(path);
					}
					pathList.add(file.getName());
					folders.put(file, pathList);
					collectFiles(raProject, file, pathList, files, folders);
					// with the flag unset, directories also go through the extension filter
					if (currentFlag != 0) {
						continue;
					}
				}
				final String extension = EcEclipseUtils.getFileExtension(file.getName());
				// Comparisons ignore case, and entries with any of the five listed extensions are
				// left out.
				if (!extension.equalsIgnoreCase(STRINGS[7])
						&& !extension.equalsIgnoreCase(STRINGS[9])
						&& !extension.equalsIgnoreCase(STRINGS[1])
						&& !extension.equalsIgnoreCase(STRINGS[2])
						&& !extension.equalsIgnoreCase(STRINGS[11]) ) {
					files.add(file);
				}					
			}
		}
	}

	/**
	 * Listens to editor close events
	 */
	private final IPartListener createPartListener (final List<String> closingFiles, final List<IEditorInput> closingInputs) {
		return new IPartListener() {
			public void partActivated(final IWorkbenchPart part) {}
			public void partBroughtToTop(final IWorkbenchPart part) {}
			public void partClosed(final IWorkbenchPart part) {
				if (part instanceof IEditorPart) {//this is editor
					final String closingFile = EcEclipseUiUtils.getInputFilePath(((IEditorPart)part).getEditorInput());
					closingFiles.add(closingFile);
					closingInputs.add(((IEditorPart)part).getEditorInput());
				}
			}
			public void partDeactivated(final IWorkbenchPart part) {}
			public void partOpened(final IWorkbenchPart part) {}
		};
	}

	/**
	 * Registers on the active page of the active window; removePartListener2 must reach the same
	 * page for the listener to be detached.
	 */
	private void addPartListener2(final IPartListener listener) {
		//add listener
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().addPartListener(listener);
	}
	private void removePartListener2(final IPartListener listener) {
		//remove listener
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().removePartListener(listener);
	}
	
    public static void setFlag(int flag) {
    	EcRegisterAssistantIntegration.flag = flag;
    }
    
    public static int getFlag() {
    	return flag;
    }
    
    /**
     * 36 when the flag is 0 and 0 otherwise; with the initial value 11 it returns 0.
     */
    public static int getKeyOffset() {
    	return getFlag() == 0 ? 36 : 0;
    }

	// decodes the packed string table: each chunk is preceded by its length
	private static int decodeStrings(final String packed, int chunkLength, final int key, final String[] out, int count) {
		int pos = 0;
		while (packed.length() > 0) {
			out[count++] = decode(key, mask(packed.substring(pos, pos + chunkLength)));
			pos += chunkLength;
			if (pos >= packed.length()) {
				return count;
			}
			chunkLength = packed.charAt(pos);
			pos++;
		}
		return count;
	}

	/**
	 * Only one-character chunks get this extra XOR before decoding.
	 */
	private static char[] mask(final String s) {
		final char[] r = s.toCharArray();
		if (r.length == 1) {
			r[0] ^= 0x10;
		}
		return r;
	}

	/**
	 * XORs each char with key combined with a salt that repeats every seven positions, so the same
	 * key gives different results at different offsets.
	 */
	private static String decode(final int key, final char[] r) {
		for (int i = 0; i < r.length; i++) {
			final int salt;
			switch (i % 7) {
				case 0:
					salt = 85;
					break;
				case 1:
					salt = 32;
					break;
				case 2:
					salt = 75;
					break;
				case 3:
					salt = 104;
					break;
				case 4:
					salt = 93;
					break;
				case 5:
					salt = 93;
					break;
				default:
					salt = 16;
					break;
			}
			r[i] = (char) (r[i] ^ (key ^ salt));
		}
		// Interning makes equal decoded strings share one instance.
		return new String(r).intern();
	}

	static {
		setFlag(11);
		final String[] strings = new String[12];
		// Pre-filling means any slot the two decode passes leave unwritten holds an empty string,
		// not null.
		java.util.Arrays.fill(strings, "");
		final int count = decodeStrings("", 8, 53, strings, 0);
		// Starts at the count returned by the first pass, so the two tables fill one array without
		// overlap.
		decodeStrings("", 15, 42, strings, count);
		STRINGS = strings;
	}

}
