/*
 * Supplies the build-command entries of an editor menu. getContributionItems asks the native build
 * manager for the menu targets of the selected project and wraps each target in a build item
 * through EcMenuManager. The project name is passed only when the native model reports a property
 * for that project that differs, ignoring case, from one stored menu string; otherwise null is
 * passed. The menu strings come from a static table built once by initializeStrings and are read
 * by index in both methods.
 */
package com.raltetor.svassist.ui.menu;

import com.raltetor.svassist.core.dll.EcBuildManagerNative;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcMenuManager;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.actions.CompoundContributionItem;

/**
 * Creates the editor menu items for build commands.
 */
public class CreateBuildMenuItems extends CompoundContributionItem{

    /**
     * Filled once when the class loads; index 0 is the property key, 1 and 2 are shared build item
     * arguments, and 3 is the value that withholds the project name.
     */
    private static final String[] buildMenuStrings = initializeStrings();
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.actions.CompoundContributionItem#isVisible()
     */
    @Override
    public boolean isVisible() {
        // Defers entirely to the superclass; the override adds no condition of its own.
        return super.isVisible();
    }

    /**
     * Retrieve the currently selected project's name.
     * 
     * @return the selected project's name, or null if there is none to use
     */
    private String getSelectedProjectName() {
        String projectName = null;
        ICProject selectedProject = EcEclipseUiUtils.getSelectedProject();
        
        // With no selected project the method returns null, and the build manager is then asked
        // for targets with a null name.
        if (selectedProject != null) {
            EcModelNative modelNative = EcModelNative.getInstance();
            String ret = modelNative.getNodePropertyWithProjectName(
            	selectedProject.getElementName(),
            	"",
            	buildMenuStrings[0]);
            
            // A null property also leaves the name null, so only a present, non-matching value
            // selects the project.
            if (ret != null && !ret.equalsIgnoreCase(buildMenuStrings[3]))
            	projectName = selectedProject.getElementName();
        }
        
        return projectName;
    }

    @Override
    protected IContributionItem[] getContributionItems() {
    
        String[] targets = EcBuildManagerNative.getInstance().getProjBldMenuTargets(getSelectedProjectName());
        boolean projectRebuilt = RecentProjectsContributions.isNotEnabled();
    
        // One menu item per target, kept in the order the build manager returns them.
        IContributionItem[] list = new IContributionItem[targets.length];
    
        // Unless the flag is set, the first item is created before the bounds check
        boolean checkBounds = projectRebuilt;
        int i = 0;
		while(true) {
			if (checkBounds && i >= list.length)
				break;
			// Every item shares the same first and third arguments; only the target differs
			// between items.
			list[i] = EcMenuManager.createBuildItem(
					buildMenuStrings[1], 
					targets[i],
					buildMenuStrings[2]);
			++i;
			checkBounds = true;
		}
   
        return list;
    }
    
    /**
     * Fills a four-slot array whose slots start as the empty string and keep it unless the loop
     * writes them. Each chunk's length is read from the char just before it, and the switch moves
     * from the first key to a second data set once the first is used up.
     */
    private static String[] initializeStrings(){
        String[] result = new String[4];
        java.util.Arrays.fill(result, "");
        int count = 0;
        String encoded = "";
        int length = ""
                .length();
        char chunkLength = '\f';
        int index = -1;
        outer: while (length > 0) {
            int key = 58;
            index++;
            String chunk = encoded.substring(index, index + chunkLength);
            int stage = -1;
            while (true) {
                String decoded = decodeString(key, toXorChars(chunk));
                switch (stage) {
                    case 0:
                        result[count++] = decoded;
                        if ((index += chunkLength) < length) {
                            chunkLength = encoded.charAt(index);
                            break;
                        }
                        break outer;
                    default:
                        result[count++] = decoded;
                        if ((index += chunkLength) < length) {
                            chunkLength = encoded.charAt(index);
                            continue outer;
                        }
                        encoded = "";
                        length = ""
                                .length();
                        chunkLength = '5';
                        index = -1;
                        break;
                }
                key = 5;
                index++;
                chunk = encoded.substring(index, index + chunkLength);
                stage = 0;
            }
        }
        return result;
    }
    /**
     * Return the char[] which was created from the specified string, xor the
     * character with 0x2F if the string has fewer than 2 chars.
     */
    private static char[] toXorChars(String s) {
        // Only a one-char array gets the extra XOR; longer arrays are returned unchanged.
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0]^=0x2F;
        return c;
    }
    /**
     * Using the specified code value and char[], return an xor-pattern
     * decoded string.
     */
    private static String decodeString(int code, char[] c) {
        // Each char is XORed with code combined with a mask chosen by i mod 7, so the mask pattern
        // repeats every seven chars.
        for (int i=0,len=c.length; i < len; ++i)
            c[i]^=code^((i%7)==0?0x52:(i%7)==1?0x73:(i%7)==2?0x60:(i%7)==3?0x55:(i%7)==4?0x68:(i%7)==5?0x50:0x2F);
        // intern returns the pooled instance, so equal results share one String object.
        return new String(c).intern();
    }

}
