/*
 * Ignores the receiver and arguments and checks the project currently selected in the workbench.
 * It asks the native model for that project's node property named propertyNames[1]. The test
 * passes when the property is absent or differs, ignoring case, from propertyNames[0]. It fails
 * when no project is selected.
 */
package com.raltetor.svassist.ui.propertytester;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.expressions.PropertyTester;

/**
 * Property tester that checks a node property of the currently selected
 * ICProject against a fixed value.
 * 
 */
public class IEcElementUnderProjectTester extends PropertyTester {
    private final static String[] propertyNames;

    /**
     * Constructor.
     */
    public IEcElementUnderProjectTester() {
        super();
    }
	
    /** 
	 * {@inheritDoc}
	 */	
	public boolean test(Object object, String property, Object[] args, Object expectedValue) {
        // Only the selection matters here; receiver, property, args and expectedValue are never
        // read.
        ICProject selectedICProject = EcEclipseUiUtils.getSelectedProject();
        if (selectedICProject != null) {
            String propertyValue = EcModelNative.getInstance().getNodePropertyWithProjectName(selectedICProject.getElementName(), "", propertyNames[1]);
            if (propertyValue != null) {
                // For example, a value equal to propertyNames[0] except for case still returns
                // false.
                return !propertyValue.equalsIgnoreCase(propertyNames[0]);
            } else {
                // A missing property counts as passing, not failing.
                return true;
            }
        }
        
        return false;
	}

    //----------------------------------------------------------------------------
    // Key for decoding the constant strings
    private static final int _Key[] = { 63, 75, 12, 13, 29, 51, 117};

    // The packed string holds length-prefixed segments; the first segment length is given separately.
    static{
    	// The array is pre-filled so both names read in test are non-null.
    	final String _TempIds[] = new String[2];
    	java.util.Arrays.fill(_TempIds, "");
    	int id = 0;
    	String packed = "";
    	int length = packed.length();
    	char segmentLength = '\b';
    	int pos = -1;
    	while (length > 0) {
    		pos++;
    		_TempIds[id++] = buildString(78, toPaddedChars(packed.substring(pos, pos + segmentLength)));
    		if ((pos += segmentLength) >= length)
    			break;
    		segmentLength = packed.charAt(pos);
    	}
    	propertyNames = _TempIds;
    }

    //----------------------------------------------------------------------------
    private static char[] toPaddedChars(final String str) {
    	char chars[] = str.toCharArray();
    	if (chars.length == 1) {
    		chars[0] ^= 'u';
    	}
    	return chars;
    }
    
    private static String buildString(final int key, final char[] data) {
    	for (int i = 0, len = data.length; i < len; i++) {
    		data[i] ^= key ^ _Key[i % _Key.length];
    	}
    	return new String(data).intern();
    }
}
