/*
 * Tests whether an IEcElement's type equals the enum constant named by the expected value. The
 * check applies only when the property name matches propertyNames[1] ignoring case; any other
 * receiver or property yields false. The static block fills propertyNames once when the class
 * loads.
 */
package com.raltetor.svassist.ui.propertytester;

import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.IEcElement;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Property tester for {@link IEcElement}. Compares the element type with the
 * expected value.
 * 
 */
public class IEcElementPropertyTester extends PropertyTester {
    private final static String typeName;
    private final static String[] propertyNames;

    /**
     * Constructor.
     */
    public IEcElementPropertyTester() {
        super();
    }
	
    /** 
	 * {@inheritDoc}
	 */	
	public boolean test(Object object, String property, Object[] args, Object expectedValue) {
		if(object != null && object instanceof IEcElement) {
			IEcElement ecELement = (IEcElement) object;
			// A null expected value fails this check, so toString below is never called on null.
			if (propertyNames[1].equalsIgnoreCase(property) && expectedValue != null) {
			    String compareProperty = expectedValue.toString();
			    // Enum valueOf throws IllegalArgumentException when the string is not an exact
			    // constant name, and it never returns null. The null check below therefore matters
			    // only for getType.
			    EcElementType expectedValueType = EcElementType.valueOf(compareProperty);
			    EcElementType objectElementType = ecELement.getType();
			    
	            if(objectElementType !=null && expectedValueType != null)
	            	return objectElementType.equals(expectedValueType);
			}
		}
		return false;
	}

    //----------------------------------------------------------------------------
    // Key for decoding the constant strings
    private static final int _Key[] = { 68, 71, 35, 47, 43, 74, 79 };

    // The packed string holds length-prefixed segments; the first segment length is given separately.
    static{
    	// The array is pre-filled so both slots are non-null even if the loop produces fewer
    	// strings, letting test call equalsIgnoreCase on propertyNames[1].
    	final String _TempIds[] = new String[2];
    	java.util.Arrays.fill(_TempIds, "");
    	int id = 0;
    	String packed = "";
    	int length = packed.length();
    	char segmentLength = 4;
    	// The first segment length is set above; each later one is read from the character just
    	// after the previous segment.
    	int pos = -1;
    	while (length > 0) {
    		pos++;
    		_TempIds[id++] = buildString(105, toPaddedChars(packed.substring(pos, pos + segmentLength)));
    		if ((pos += segmentLength) >= length)
    			break;
    		segmentLength = packed.charAt(pos);
    	}
    	propertyNames = _TempIds;
        
        typeName = propertyNames[0];
    }

    //----------------------------------------------------------------------------
    private static char[] toPaddedChars(final String str) {
    	char chars[] = str.toCharArray();
    	if (chars.length == 1) {
    		chars[0] ^= 'O';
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
