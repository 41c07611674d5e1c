/*
 * Supplies a marker view column showing each marker's project attribute, or an empty string when
 * it is absent.
 */
package com.raltetor.svassist.markers.fields;

import com.raltetor.svassist.core.EcCorePlugin;

import org.eclipse.ui.views.markers.MarkerField;
import org.eclipse.ui.views.markers.MarkerItem;

public class ProjectField extends MarkerField{

    @Override
    public String getValue(MarkerItem item) {

        // Read the project attribute
        return item.getAttributeValue(EcCorePlugin.PROJECT_ATTRIBUTE, "");
    }
    
    
}
