package com.raltetor.svassist.columns;

import org.eclipse.swt.graphics.Image;

/**
 * The interface providing the image and text for the column.
 */
public interface ItemLabelProvider
{

    /**
     * @param element
     *            The element to get the image of.
     * @return The image for the given element.
     */
    Image getImage( Object element );


    /**
     * @param element
     *            the element to get the text of.
     * @return The string to be displayed for the given element.
     */
    String getText( Object element );


    /**
     * @return The title.
     */
    String getTitle();


    boolean isMovable();

}
