package com.raltetor.svassist.ui.menu;

import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.DesignCheckerUiUtils;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcMenuManager;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.CompoundContributionItem;

/**
 * Create the check menu items.
 */
public class CreateChecksMenuItems extends CompoundContributionItem {

	private static final String[] checkMenuStrings = initializeStrings();
	
	@Override
	protected IContributionItem[] getContributionItems() {
        
        boolean projectJustBuilt = RecentProjectsContributions.getEnabledFlag();
    
        String defaultFlags = checkMenuStrings[3];
        ICProject explicitProject = DesignCheckerUiUtils.getProjectToCheck();
        
        if (explicitProject == null) {
            IStructuredSelection sel = EcEclipseUiUtils.getSelection();
            if (sel.size() > 0) {
                Object obj = sel.getFirstElement();
                if (obj instanceof ITranslationUnit) {
                    ITranslationUnit tu = (ITranslationUnit) obj;
                    explicitProject = tu.getCProject();
                }
            }
        }
    
        if (explicitProject != null) {
            EcProject ecp = EcProjectManager.getProject(explicitProject.getProject());
            if (ecp != null) {
                String args = ecp.getPrefValue(checkMenuStrings[1]);
                if (!args.equals("")) {
                    defaultFlags = defaultFlags.concat(checkMenuStrings[0]).concat(args).concat("");
                }
            }
        }
        
        String lintFlags = checkMenuStrings[6];
        if (explicitProject != null) {
            EcProject proj = EcProjectManager.getProject(explicitProject.getProject());
            if (proj != null) {
                String lintArgs = proj.getPrefValue(checkMenuStrings[8]);
                if (!lintArgs.equals("")) {
                    lintFlags = lintFlags.concat(checkMenuStrings[7]).concat(lintArgs).concat("");
                }
            }
        }
        
        // Create the menu items
        IContributionItem[] list = new IContributionItem[4];
        list[0] = EcMenuManager.createCommand(null, checkMenuStrings[4], defaultFlags);
        list[1] = EcMenuManager.createCommand(null, checkMenuStrings[9], lintFlags);
        list[2] = EcMenuManager.createCommand(null, checkMenuStrings[2], null);
        list[3] = EcMenuManager.createCommand(null, checkMenuStrings[5], null);
       
        if (projectJustBuilt) {
            EcEclipseUiUtils.setCounter(EcEclipseUiUtils.getCounter()+1);
        }
        
        return list;
    
    }
    
    private static String[] initializeStrings(){
        String[] result = new String[10];
        java.util.Arrays.fill(result, "");
        int count = 0;
        String encoded = "";
        int length = ""
                .length();
        char chunkLength = '\u0002';
        int index = -1;
        outer: while (length > 0) {
            int key = 71;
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
                        chunkLength = '\u0012';
                        index = -1;
                        break;
                }
                key = 107;
                index++;
                chunk = encoded.substring(index, index + chunkLength);
                stage = 0;
            }
        }
        return result;
    }
    /**
     * Return the char[] which was created from the specified string, xor the
     * character with 0x4E if the string has fewer than 2 chars.
     */
    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0]^=0x4E;
        return c;
    }
    /**
     * Using the specified code value and char[], return an xor-pattern
     * decoded string.
     */
    private static String decodeString(int code, char[] c) {
        for (int i=0,len=c.length; i < len; ++i)
            c[i]^=code^((i%7)==0?0x45:(i%7)==1?0x27:(i%7)==2?0x42:(i%7)==3?0x76:(i%7)==4?0x65:(i%7)==5?0x16:0x4E);
        return new String(c).intern();
    }
}
