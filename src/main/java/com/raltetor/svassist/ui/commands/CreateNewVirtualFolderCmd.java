package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.model.IEcVirtualFolder;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.project.EcVirtualFoldersManager;
import com.raltetor.svassist.ui.EcAsk;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Creates a virtual folder under the selected project or virtual folder. A static block fills a
 * three-entry string table that supplies the prompt texts, EcAsk collects the new name through a
 * validator that rejects a leading space, and the selection then decides the parent path handed to
 * the project's createVirtualFolder. The project explorer is refreshed afterwards. The name is
 * requested before the selection is examined, so that order decides whether the prompt appears for
 * a selection that is later rejected.
 */
public class CreateNewVirtualFolderCmd extends EcBrowserCmd{
	
	/**
	 * Three entries, filled once by the static block and read by baseExecute as the arguments to
	 * EcAsk.askString.
	 */
	private static final String strings[];
	// Decodes the packed string table
	static {
		{
			 String[] arr = new String[3];
			 // Pre-filling guarantees that any slot the loop never reaches holds a non-null string
			 // rather than null.
			 java.util.Arrays.fill(arr, "");
	            String st = "";
	            int ix = 0;
	            int B0 = st.length();
	            // j holds the length of the next chunk, starting at 18, and i sits one position
	            // before that chunk.
	            char j = 18; int i = -1;
	            // Each pass decodes one chunk with key 27, stores it, and reads the next chunk's
	            // length from the character right after it. With a first length of 18, characters
	            // 0 to 17 are taken, the next length is read at index 18, and the next chunk
	            // starts at 19. The loop stops once that index reaches the end of st.
	            while (B0 > 0) {
	                i++;
	                String s = decode(27, toChars(st.substring(i, i + j)));
	                arr[ix++] = s;
	                i += j;
	                if (i >= B0) break;
	                j = st.charAt(i);
	            }
	            strings = arr;
		}
	}
	
	public CreateNewVirtualFolderCmd()
	{
		editableCheckEnabled= true;
	}
	
	@Override
	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException {
		// The prompt is shown even when the selection is then rejected, because the selection is
		// only checked after this call returns.
		String virtualFolder = EcAsk.askString(strings[1], strings[0], strings[2],
			    new IInputValidator() {
			      public String isValid(String newText) {
			        // A returned message marks the input invalid and null accepts it; only a
			        // leading space is refused, so empty text is accepted.
			        if(newText.startsWith(" "))
			        	return message;
			        return null;
			      }
			      // Built once when the anonymous validator class loads, using its own key 86 and
			      // mask table.
			      private static final String message = decodeString(86, toXoredChars(""));
			      private static char[] toXoredChars(String val){
			    	        char[] chars = val.toCharArray();
			    	        if (chars.length == 1) {
			    	            chars[0] ^= ('u');
			    	        }
			    	        return chars;		      
			      }
			    	    // Uses the same in-place scheme as decode below, but with a different mask
			    	    // table and a different one-character adjustment.
			    	    private static String decodeString(int key, char[] chars) {
			    	        for (int i = 0; i < chars.length; i++) {
			    	            int mask;
			    	        	switch (i % 7) {
			    	                case 0: mask = ('\177'); break;
			    	                case 1: mask = ('\002'); break;
			    	                case 2: mask = ('~'); break;
			    	                case 3: mask = ('r'); break;
			    	                case 4: mask = ('9'); break;
			    	                case 5: mask = ('k'); break;
			    	                default: mask = ('u'); break;
			    	            }
			    	            chars[i] = (char) (chars[i] ^ (key ^ mask));
			    	        }
			    	        String s = new String(chars);
			    	        s = s.intern();
			    	        return s;
			    	    }
			    	});
		IStructuredSelection sel = EcEclipseUiUtils.getSelection();
		// Only a single C model element is accepted; unlike the new-file command, a bare IProject
		// is not adapted here.
		if(sel.size()!=1 || !(sel.getFirstElement() instanceof ICElement))
			return null;
		String[] folderNames = null;
		Object selectedTreeElement = sel.getFirstElement();
		// Both the project and its name are taken from the element's C project, so the lookup
		// works for folders and projects alike.
		EcProject project = EcProjectManager.getProject(((ICElement)selectedTreeElement).getCProject().getProject());
		String projectName = ((ICElement)selectedTreeElement).getCProject().getProject().getName();
		// A virtual folder supplies its full chain of names and a project supplies only its own
		// name. Any other element leaves folderNames null, and that null is what
		// createVirtualFolder receives.
		if( selectedTreeElement instanceof IEcVirtualFolder){
			folderNames = EcVirtualFoldersManager.getFullPathtoFolder(selectedTreeElement);
		}else if(selectedTreeElement instanceof ICProject){
			folderNames = new String[]{projectName};
		}
		project.createVirtualFolder(virtualFolder,folderNames);
		EcEclipseUiUtils.updateProjectExplorerView(projectName);
		return null;
	}

	private static char[] toChars(String val) {
		char[] c = val.toCharArray();
		// A one-character chunk is XORed with '%' here and then again in decode, where index 0
		// uses '/' together with the key.
		if (c.length == 1) {
			c[0] ^= ('%');
		}
		return c;
	}

	private static String decode(int key, char[] c) {
		for (int i2 = 0; i2 < c.length; i2++) {
			int mask;
			switch (i2 % 7) {
				case 0: mask = ('/'); break;
				case 1: mask = ('B'); break;
				case 2: mask = ('\024'); break;
				case 3: mask = ('`'); break;
				case 4: mask = ('M'); break;
				case 5: mask = ('1'); break;
				default: mask = ('%'); break;
			}
			// Each character is XORed with key ^ mask, and the mask cycles through seven values by
			// index; with key 27 at index 2 that is 27 ^ 20 = 15.
			c[i2] = (char) (c[i2] ^ (key ^ mask));
		}
		return new String(c).intern();
	}
}
