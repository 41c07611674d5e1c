/*
 * Supplies a marker view column whose text is one marker attribute, falling back to an empty
 * string when it is absent. The attribute name is computed once at class initialization:
 * decodeChars builds a character array, decodeString then changes it in place and interns the
 * result.
 */
package com.raltetor.svassist.markers.fields;

import org.eclipse.ui.views.markers.MarkerField;
import org.eclipse.ui.views.markers.MarkerItem;

public class AttributeField extends MarkerField {

    private static final String attributeName = decodeString(59, decodeChars(""));
    
    @Override
    public String getValue(MarkerItem item) {

        // Read the decoded attribute
        return item.getAttributeValue(attributeName, "");
    }
    
    private static char[] decodeChars(String marker){
        
        char[] charArray = marker.toCharArray();
        
        // Only a one-character array is altered here; arrays of any other length pass through
        // unchanged.
        if(charArray.length == 1) {
            charArray[0] = (char) (charArray[0] ^ 54);
        }
        
        return charArray;
    }
    
    // Each character is XORed with the key and a mask chosen by its position
    private static String decodeString(int key, char[] profile) {
        
        char[] temp = profile;
        
        for(int i = 0; i < temp.length; i++) {
            
            int mask;
            // The mask repeats every seven positions, so index 9 gives 9 % 7 = 2, mask 121, and
            // that character is XORed with 59 ^ 121 = 66.
            switch (i % 7) {
            case 0:
                mask = 30;
                break;
            case 1:
                mask = 22;
                break;
            case 2:
                mask = 121;
                break;
            case 3:
                mask = 118;
                break;
            case 4:
                mask = 73;
                break;
            case 5:
                mask = 112;
                break;
            default:
                mask = 54;
                break;
            }
            
            // temp is the same array as profile, so these writes are what the returned String
            // contains.
            temp[i] = (char) (temp[i] ^ (key ^ mask));
        }
        
        return new String(profile).intern();
    }
}
