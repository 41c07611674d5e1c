package com.raltetor.svassist.markers.fields;

import com.raltetor.svassist.core.EcCorePlugin;

import org.eclipse.ui.views.markers.MarkerField;
import org.eclipse.ui.views.markers.MarkerItem;

/**
 * Returns the resource path attribute.
 * 
 *
 */
public class ResourcePathField extends MarkerField {

    @Override
    public String getValue(MarkerItem item) {

        // Read the resource path attribute
        return item.getAttributeValue(EcCorePlugin.RESOURCE_PATH_ATTRIBUTE, "");

    }
}
