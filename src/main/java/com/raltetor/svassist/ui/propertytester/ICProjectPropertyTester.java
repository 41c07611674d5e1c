package com.raltetor.svassist.ui.propertytester;

import com.raltetor.svassist.core.dll.EcModelNative;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.expressions.PropertyTester;

/**
 * Property tester for {@link ICProject} project type. Compares a node property
 * of the project with the expected value.
 * 
 */
public class ICProjectPropertyTester extends PropertyTester {
    private final static String[] propertyNames;
    private final static String nodeProperty;
    
    /** Suppresses the enablement reported by {@link #isEnabled()}. */
    private static boolean suppressed;
    

    /**
     * Constructor.
     */
    public ICProjectPropertyTester() {
        super();
    }
	
    /** 
	 * {@inheritDoc}
	 */	
	public boolean test(Object object, String property, Object[] args, Object expectedValue) {
		if(object != null && object instanceof ICProject) {
			ICProject project = (ICProject) object;
			if (propertyNames[1].equalsIgnoreCase(property) && expectedValue != null) {
			    String compareProperty = expectedValue.toString();			    		    
	            String propertyValue = EcModelNative.getInstance().getNodePropertyWithProjectName(project.getElementName(), "", propertyNames[0]);
	            if(propertyValue !=null && compareProperty != null)
	            	return propertyValue.equals(compareProperty);
			}
		}
		return false;
	}

    //----------------------------------------------------------------------------
    // Key for decoding the constant strings
    private static final int _Key[] = { 118, 32, 58, 85, 91, 86, 97};

    // The packed string holds length-prefixed segments; the first segment length is given separately.
    static{
    	final String _TempIds[] = new String[3];
    	java.util.Arrays.fill(_TempIds, "");
    	int id = 0;
    	String packed = "";
    	int length = packed.length();
    	char segmentLength = '\f';
    	int pos = -1;
    	setSuppressed(false);
    	while (length > 0) {
    		pos++;
    		_TempIds[id++] = buildString(20, toPaddedChars(packed.substring(pos, pos + segmentLength)));
    		if ((pos += segmentLength) >= length)
    			break;
    		segmentLength = packed.charAt(pos);
    	}
    	propertyNames = _TempIds;
    		

        nodeProperty = propertyNames[2];
    }


    /**
     * Sets the suppressed flag.
     * 
     * @param value the suppress flag
     */
    public static void setSuppressed(final boolean value) {
        suppressed = value;

    }

    /**
     * Retrieves the suppressed flag.
     * 
     * @return the suppress flag
     */
    public static boolean isSuppressed() {
        return suppressed;
    }

    /**
     * Checks if the nodes should be enabled.
     * 
     * @return <code>true</code> unless suppressed
     */
    public static boolean isEnabled() {
        return !isSuppressed();
    }

    //----------------------------------------------------------------------------
    private static char[] toPaddedChars(final String str) {
    	char chars[] = str.toCharArray();
    	if (chars.length == 1) {
    		chars[0] ^= 'a';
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
