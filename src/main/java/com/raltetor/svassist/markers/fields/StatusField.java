/*
 * Shows each marker's status attribute and holds a static int array that NameField reads and may
 * replace.
 */
package com.raltetor.svassist.markers.fields;

import com.raltetor.svassist.core.EcCorePlugin;

import org.eclipse.ui.views.markers.MarkerField;
import org.eclipse.ui.views.markers.MarkerItem;

public class StatusField extends MarkerField {
    
    
    static {
        // Runs at class initialization; buffer has no initializer, so this four-element array is
        // not reset afterwards.
        if(getBuffer() == null) {
            setBuffer(new int[4]);
        }
    }
    
    private static int[] buffer;

    @Override
    public String getValue(MarkerItem item) {

        // Read the status attribute
        return item.getAttributeValue(EcCorePlugin.STATUS_ATTRIBUTE, "");
    }
    
    public static void setBuffer(int[] buff) {
        buffer = buff;
    }
    
    public static int[] getBuffer() {
        return buffer;
    }
}
