/*
 * Computes the text decoration for a model tree node from the active editor's visualization, based
 * on whether the node's instance is hidden and whether it has a callout box. getDecoration
 * combines isHiddenElement and hasCallout into one of three labels, or null. Both checks take the
 * instance name from EcEclipseUiUtils.getVisInstanceName, fed with getQualifiedName, and in a UML
 * visualization only class elements count. The labels table is filled once at class load from two
 * length-prefixed packed strings, each decoded with its own key. getInstanceName asks the native
 * model for a callout name using the node's id path.
 */
package com.raltetor.svassist.cmdapi.tree;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.EcElementWrraper;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.editors.EcNlViewInterface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.part.EditorPart;

@SuppressWarnings("nls")
public class CalloutDecorator {
  
    private static Map<Object,String> hiddenLabels; 
    private static Map<Object,String> shownLabels;
	/**
	 * Ten slots: the first loop fills them from index 0 and the second continues where the first
	 * stopped; any slot left unfilled stays "".
	 */
	private static final String[] labels;
	private static final String separator;
	private static final String labelPrefix;
	private static final String labelSuffix;
	static{
		String[] parts=new String[10];
		Arrays.fill(parts, "");
        int j=0;
        String s="";
        int l=s.length();
        // The first chunk length is given here rather than read from the string; every later
        // length is the character just after the previous chunk.
        char n=(char)11;
        int i=-1;
        // each chunk is prefixed by its length
        while(l > 0){
            i++;
            // Trace with n = 11: i goes from -1 to 0, the chunk is s[0..11), i moves to 11 and n
            // is read from s[11]; the next pass starts the chunk at 12.
            parts[j++]=xorDecode(0x4c, toXorChars(s.substring(i,i+n)));
            if((i+=n)>=l) break;
            n=s.charAt(i);
        }
        // the remaining strings are decoded with another key
        s="";
        l=s.length();
        // The second string uses the same layout, with a first chunk of 7 characters and key 0x2b,
        // and j keeps counting from where the first loop left off.
        n=(char)7;
        i=-1;
        while(l > 0){
            i++;
            parts[j++]=xorDecode(0x2b, toXorChars(s.substring(i,i+n)));
            if((i+=n)>=l) break;
            n=s.charAt(i);
        }
        labels=parts;
        // These are aliases into labels at fixed indexes 9, 7 and 2.
        separator=labels[9];
        labelPrefix=labels[7];
        labelSuffix=labels[2];
        hiddenLabels = new HashMap<Object,String>(); 
        shownLabels = new HashMap<Object,String>();
	}
	/**
	 * Create call out name form node path
	 * 
	 * @param node
	 * @param envi
	 */
	private static String getInstanceName(Object node, EcNlViewInterface envi) {

		String name = "";
		String callOutName = null;
		// The path comes back as Long ids, which are turned into strings for the native call.
		Long[] nodePath  = EcElementWrraper.getFullPath((IEcElement)node);
		if (nodePath.length != 0) {
			String[] newNodePath  = new String[nodePath.length];
			for (int i = 0; i < nodePath.length; i++) {
				newNodePath[i] = nodePath[i]+"";	
			}
			// labels[1] is passed as the command name together with the id path.
			String[] res = EcModelNative.getInstance().getSelectVisCmd(labels[1], newNodePath);
			// The first entry of the native result is dropped and the next one becomes the callout
			// name, so a result of length one falls back to the class branch.
			if (res.length > 1) {		
				res = Arrays.copyOfRange(res, 1, res.length);
				callOutName = res[0];
				if(!callOutName.contains("")) callOutName = "" + callOutName + "";
				return callOutName;
			}else {
				IEcElement element = ((IEcElement)node);
				// In a UML visualization, a class is named as labels[8] plus its element name; any
				// other element gets "".
				if(isClassElement(element) && envi.isUmlVis()) {
				 return labels[8] + element.getElementName() + "";
				}
				return name;
			}
		}
		// Reached only for an empty id path, so the caller gets null here and not "".
		return callOutName;
	}

	public static EcNlViewInterface getActiveViewer() {
	    // Returns null unless the active editor implements EcNlViewInterface.
	    EditorPart editor = (EditorPart) EcEclipseUiUtils.getActiveEditor();
		if ((editor instanceof EcNlViewInterface))
			return (EcNlViewInterface) editor;
		return null;
	}

	/**
	 * return true if the node has a callout box in the view
	 */
	private static boolean hasCallout(Object object ,EcNlViewInterface envi) {
		boolean hasCallout = false;
		if (envi != null) {
			String instNameFromNode = EcEclipseUiUtils.getVisInstanceName(object, getQualifiedName(object));
			// A null or empty instance name means there is no callout.
			if (instNameFromNode != null && !instNameFromNode.isEmpty()) {

				// In a UML visualization, a callout counts only on a class element.
				if (envi.isUmlVis()) {
					if (envi.hasCalloutBox(instNameFromNode) && isClassElement(object)) {
						hasCallout = true;
					}
				} else {
					hasCallout = envi.hasCalloutBox(instNameFromNode);
				}
			}
		}
		return hasCallout;
	}

	private static String getQualifiedName(Object object) {

		String name ="";
		if (object instanceof EcElementWrraper)
		{
			EcElementWrraper wrapper = (EcElementWrraper) object;
			// Walks the parent chain, appending each ancestor's name after the node's own; for
			// example, member m in class C in namespace N gives m, then C, then N.
			EcElementWrraper parent =  (EcElementWrraper) wrapper.getParent();
			name = name + wrapper.getElementName();
			while (true) {
				if (parent != null)
				{
					name = name + "" + parent.getObject().getElementName();
					parent = (EcElementWrraper) parent.getParent();
				}else
				{
					 break;
				}
			}
		}
		return name;
	}

	private static boolean isClassElement(Object object) {
		boolean isClass = false;
		// A null type counts as not a class; an object that is not an IEcElement throws
		// ClassCastException at this cast.
		EcElementType type = ((IEcElement) object).getType();
		if (type != null) {
			isClass = type.equals(EcElementType.CLASS);
		}
		return isClass;
	}

	/**
	 * Returns true if the node is hidden in the current visualization
	 * 
	 * @param object 
	 *            - Tree node
	 * @param environment
	 *            - Current view
	 */
	public static boolean isHiddenElement(Object object ,EcNlViewInterface environment) {
		if (environment == null) {
			return false;
		}
		boolean hiddenElement = false;
		String instNameFromNode = EcEclipseUiUtils.getVisInstanceName(object, getQualifiedName(object));
		boolean isUmlFlag = environment.isUmlVis();
		if (instNameFromNode != null) {
			// Computed before the branch but used only in a UML visualization.
			boolean hiddenClass = environment.isHidden(instNameFromNode) && isClassElement(object);
			if (isUmlFlag) {
				hiddenElement = hiddenClass;
			} else if (instNameFromNode.contains(labels[5])|| instNameFromNode.contains(labels[3])){
				if(!instNameFromNode.contains("")) instNameFromNode = "" + instNameFromNode + "";
				hiddenElement = environment.isHidden(instNameFromNode);
			}
		}
		return hiddenElement;
	}

	/**
	 * Returns text to append next to text label for this node.
	 * 
	 * @param object - selected node.
	 */
	public static String getDecoration(Object object ,EcNlViewInterface envi) {

		String decoration = null;
		// A missing view or a node that is not a wrapper gets no decoration.
		if (envi == null || !(object instanceof EcElementWrraper)) {
			return decoration;
		}
		boolean isHidden = isHiddenElement(object, envi);
		// Precedence: hidden with a callout gives labels[4], a callout alone gives labels[0],
		// hidden alone gives labels[6], and neither gives null; hasCallout may run twice.
		if (isHidden && hasCallout(object, envi)) {
			decoration = labels[4];
		} else if (hasCallout(object, envi)) {
			decoration = labels[0];
		} else if (isHidden) {
			decoration = labels[6];
		}
		return decoration;
	}

	/**
	 * Returns text to append next to text label for this node.
	 * 
	 * @param object
	 *            - selected node.
	 */
	public static String getActiveDecoration(Object object) {
		// Uses the active editor as the view, so the result is null when that editor is not an
		// EcNlViewInterface.
		return getDecoration(object, getActiveViewer());
	}
	
	private static char[] toXorChars(String s) {
        char[] c=s.toCharArray();
        // Only a one-character array is flipped, here with 0x1e.
        if(c.length==1) c[0]^=(char)0x1e;
        return c;
    }
    
    // Decodes an obfuscated string literal with the key and a rotating mask.
    private static String xorDecode(int k, char[] c) {
        char KC[]={0x2c,0x5c,0x30,0x53,0x76,0x79,0x1e};
        // The mask cycles through the seven table entries, combined with k for each character.
        for(int i=0,l=c.length;i<l;++i)c[i]^=(char)k^KC[i%7];
        return (new String(c)).intern();
    }
}
