/*
 * Supplies a marker view column showing each marker's design unit name attribute, or an empty
 * string when it is absent.
 */
package com.raltetor.svassist.markers.fields;

import com.raltetor.svassist.core.EcCorePlugin;

import org.eclipse.ui.views.markers.MarkerField;
import org.eclipse.ui.views.markers.MarkerItem;

public class DesignUnitField extends MarkerField{

    @Override
    public String getValue(MarkerItem item) {

        // Read the design unit name attribute
        return item.getAttributeValue(EcCorePlugin.DESIGN_UNIT_NAME, "");
    }
    
    
}
