package com.raltetor.svassist.markers.fields;

import com.raltetor.svassist.core.EcCorePlugin;

import org.eclipse.ui.views.markers.MarkerField;
import org.eclipse.ui.views.markers.MarkerItem;

/**
 * Called to get library type.
 * 
 *
 */
public class LibraryTypeField extends MarkerField {

    @Override
    public String getValue(MarkerItem item) {

        // Read the library type attribute
        return item.getAttributeValue(EcCorePlugin.LIB_TYPE, "");
    }

}
