package com.raltetor.svassist.vfolder.paths;

import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.model.EcVirtualFolder;
import com.raltetor.svassist.core.model.EcVirtualFolderType;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.project.EcVirtualFoldersManager;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.ui.cview.EcView;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class SourcePathResolver {

	private EcVirtualFolder folder;
	private EcVirtualFolder sourceFolder;
	private ICProject project;
	private String path;
	private ICElement element;
	private String[] includePaths;
	private String[] vfPathNames;

	private static int seed;

	private static final String[] lookupNames;

	// Decodes the lookup names from the encoded chunks.
	static {
		String[] decoded = new String[4];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int length = "".length();
		setSeed(7);
		char chunkLength = '\u0004';
		int pos = -1;
		outer: while (length > 0) {
			int key = 62;
			pos++;
			String chunk = encoded.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				String value = decodeString(key, toXorChars(chunk));
				switch (stage) {
					case 0:
						decoded[count++] = value;
						if ((pos += chunkLength) < length) {
							chunkLength = encoded.charAt(pos);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < length) {
							chunkLength = encoded.charAt(pos);
							continue outer;
						}
						encoded = "";
						length = "".length();
						chunkLength = '\u0004';
						pos = -1;
						break;
				}
				key = 25;
				pos++;
				chunk = encoded.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
		lookupNames = decoded;
	}

	public SourcePathResolver(Object obj, ICProject aProject, String aPath) {
		int flag = initialSeed();
		if (obj instanceof EcVirtualFolder) {
			folder = (EcVirtualFolder) obj;
		}
		project = aProject;
		path = aPath;

		if (EcEclipseUiUtils.getStateFlag() == 0) {
			setSeed(flag + 1);
		}
	}

    private static char[] toXorChars(String name) {
        char[] arrayOfChar = name.toCharArray();
        if (arrayOfChar.length == 1)
            arrayOfChar[0] = (char)(arrayOfChar[0] ^ 0x20);
        return arrayOfChar;
    }

    private static String decodeString(int key, char[] arrayOfChar) {
        int n = arrayOfChar.length;
        for (int i = 0; i < n; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 0x69;
                    break;
                case 1:
                    mask = 0x10;
                    break;
                case 2:
                    mask = 0x58;
                    break;
                case 3:
                    mask = 0x33;
                    break;
                case 4:
                    mask = 0x7A;
                    break;
                case 5:
                    mask = 0x2B;
                    break;
                default:
                    mask = 0x20;
                    break;
            }
            arrayOfChar[i] = (char)(arrayOfChar[i] ^ (key ^ mask));
        }
        return new String(arrayOfChar).intern();
    }

	public SourcePathResolver(Object obj, ICProject aProject, String aPath, ICElement anElement) {
		int flag = initialSeed();
		if (obj instanceof EcVirtualFolder) {
			folder = (EcVirtualFolder) obj;
		}
		project = aProject;
		path = aPath;
		element = anElement;
		
		if (path == null || path.length() == 0) {
			deriveFolderFromParent();
		}
		
		if (flag != 0) {
			EcEclipseUiUtils.setCounter(EcEclipseUiUtils.getCounter() + 1);
		}
	}

	private void findSourceFolder() {
		int hasSeed = getSeed();
		// Picks a selected source virtual folder of this project from the view.
		if (project == null) 
			return;
		
		ISelection viewSelection = EcView.findViewByDisplayName(lookupNames[1]).getViewer().getSelection();

		if(viewSelection instanceof IStructuredSelection) {
			
			IStructuredSelection selection = (IStructuredSelection) viewSelection;
			
			for (Iterator<?> iter = selection.iterator(); iter.hasNext(); ) {
				
				Object resource = iter.next();
				
				if (resource instanceof EcVirtualFolder
						&&
                    ((ICElement)resource).getCProject().getProject() == project.getProject()
                    && EcVirtualFolderType.SOURCE.equals(((EcVirtualFolder) resource).getFolderType())) {
										
					sourceFolder = (EcVirtualFolder) resource;
					
					if (hasSeed != 0)
						break;
				}
			}
			
		}
	}
	
	private boolean hasExcludedPrefix() {
		
		if (element == null ) {
			//Files like scripts does not have element assocoated.
			return false;
		}
		
		String elemName = element.getElementName();
		if (    elemName.startsWith(lookupNames[0])
			     || elemName.startsWith(lookupNames[3])
			     || elemName.startsWith(lookupNames[2])
		) {
			return true;
		}
		
		return false;
	}
	
	private void deriveFolderFromParent() {
		
		if (element == null) {
			return;
		}

        if (element.getParent() instanceof ITranslationUnit ) {
        	ITranslationUnit tu = (ITranslationUnit)element.getParent() ;
        	File f =  new File(tu.getLocation().toString());
        	File folder = f.getParentFile();
	    	path = folder.toString();
        
        }
	}

	private String[] getVfFilePaths() {
		
		String[] vfFiles = null;
		
			if (folder != null
					&& EcVirtualFolderType.SOURCE.equals(folder.getFolderType())){
				

				String[] pathToFolder =
						EcVirtualFoldersManager.getFullPathtoFolder(folder);
				if (pathToFolder != null && pathToFolder.length > 0){
					vfFiles =
							EcProjectNative.getInstance().getVFFilePaths(pathToFolder);
				}
			}
				
		return vfFiles;
	}

	private List<String> dedupeAbsolutePaths(List<String> src) {
		List<String> paths = new ArrayList<String>();
		
		for (String path : src) {
			File f = new File(path);
			if (!paths.contains(f.getAbsolutePath())) {
				paths.add(f.getAbsolutePath());
			}
				
		}
		
		return paths;
	}
	
	private List<String> dedupePaths(List<String> src) {
		
		List<String> paths = new ArrayList<String>();
		
		for (String path : src) {	
			if (!paths.contains(path)) {
				paths.add(path);
			}
		}
		
		return paths;
	}

	// Collects the include path candidates in order: the element's folder,
	// the project locations and the file paths of the source virtual folder.
	
	private void computeIncludePaths () {
		List<String> paths = new ArrayList<String>();
		int hasSeed = getSeed();
		// Resolve based on the folder that contains parent
		if (path != null && path.length() != 0) {
			if (!hasExcludedPrefix()) {
				paths.add(path);
			}
		}
		
		// Resolve based on the location of project
		if (project != null) {
			paths.add(EcProjectNative.getInstance().getHardLocationForNewFiles(project.getElementName()));
			paths.add(EcProjectManager.getCerteProjectFolderPath(project.getProject()));
		}
		
		// Resolve based on the location of VF that actually conatins our file
		String[] vfFilePaths = getVfFilePaths();
		if (vfFilePaths != null && vfFilePaths.length != 0) {
			for (String vfPath : vfFilePaths) {
				if (((path == null) || (path.length() == 0)) && (element == null) && (vfFilePaths.length == 1)) {
					// A bit conservative logic: do not make any guesses if file has many VF parent folders.
					
					paths.add(0, vfPath);
	        		if (hasSeed == 0) {
						paths.add(vfPath);
					}
				} else {
					paths.add(vfPath);
				}
			}
		}
		
		// Cleanup work:
		//   1. Make sure to get absolute include paths
		//   2. Dedupe
		includePaths = dedupeAbsolutePaths(paths).toArray(new String[0]);
	}

	private void computeVfPathNames () {
		List<String> paths = new ArrayList<String>();
		if (folder != null && !hasExcludedPrefix()
				&& EcVirtualFolderType.SOURCE.equals(folder.getFolderType())) {
			paths.add(EcEclipseUiUtils.createVFPathName(EcVirtualFoldersManager.getFullPathtoFolder(folder)));
		}
		
		findSourceFolder();
	    if (sourceFolder != null) {
			paths.add(EcEclipseUiUtils.createVFPathName(EcVirtualFoldersManager.getFullPathtoFolder(sourceFolder)));
	      }
		 
		if (project != null) {
						paths.add(project.getElementName());
		}
		
		// Cleanup work:
		//   1. Dedupe
		vfPathNames = dedupePaths(paths).toArray(new String[0]);
	}	
	
	public String[] getIncludePaths () {
		computeIncludePaths();
		return includePaths;
	}
	
	public String[] getVfPathNames () {
		computeVfPathNames();
		return vfPathNames;
	}
	
	public Object getVirtualFolder() {
		
		if (hasExcludedPrefix()) {
			return null;
		}
		
		if ((folder != null
				&& !EcVirtualFolderType.SOURCE.equals(folder.getFolderType()))) {
			return null;
		}
		
		return folder; 
	}

	public ICProject getProject() {
		return project;
	}	
	public static void setSeed(int newSeed) {
	    SourcePathResolver.seed = newSeed;
	}

	public static int getSeed() {
	    return SourcePathResolver.seed;
	}

	public static int initialSeed() {
	if(getSeed()== 0 ) {
		return 81;
	}
	return 0;
	}
}
