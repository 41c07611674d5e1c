/*
 * Shows a marker's name attribute, or a second attribute whose name is computed at class load when
 * the name is empty, and colors every cell of the row from the status attribute. It shares
 * StatusField's static int buffer. getValue may replace that buffer with a new two-element array
 * when EcEclipseUiUtils.getCheckFlag() is nonzero. update reads the buffer to choose how its
 * column loop and colors behave, and bumps the shared check counter when the buffer is null.
 */
package com.raltetor.svassist.markers.fields;

import com.raltetor.svassist.core.EcCorePlugin;
import com.raltetor.svassist.cmdapi.ColorPalette;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.ui.views.markers.MarkerField;
import org.eclipse.ui.views.markers.MarkerItem;

/**
 * Used to display the name of the entity.
 * 
 * Also overriding update to change status indicator.
 * 
 *
 */
public class NameField extends MarkerField{

    private static final String fallbackAttribute = decodeString(55, decodeChars(""));
    
    @Override
    public String getValue(MarkerItem item) {

        int[] buff = StatusField.getBuffer();
        
        String modName = item.getAttributeValue(EcCorePlugin.NAME_ATTRIBUTE, "");
        
        // A null or empty name selects the fallback attribute and returns before the buffer is
        // touched.
        if (modName == null || modName.isEmpty()) {
            return item.getAttributeValue(fallbackAttribute, "");
        } 
        
        // The fresh zeroed array replaces the buffer for every later caller of
        // StatusField.getBuffer, including update.
        if (EcEclipseUiUtils.getCheckFlag() != 0) {
            int[] temp = new int[2];
            StatusField.setBuffer(temp);
        }
        
        return modName;
    }
    
    @Override
    public void update(ViewerCell cell) {
        
        super.update(cell);

        int[] buff = StatusField.getBuffer();
        
        
        String status = ((MarkerItem) cell.getElement()).getAttributeValue(EcCorePlugin.STATUS_ATTRIBUTE, "");
        ViewerRow row = cell.getViewerRow();
        int size = row.getColumnCount();
        boolean conRef = (buff != null);
        
        // Without a buffer the first column is styled without checking the column count
        boolean checkSize;
        // A null buffer makes checkSize start false, so the loop below styles column 0 once even
        // when the row reports zero columns.
        if (!conRef) {
            int counter = EcEclipseUiUtils.getCheckCounter();
            EcEclipseUiUtils.setCheckCounter(counter + 1);
            checkSize = false;
        } else {
            checkSize = true;
        }
        
        // With a buffer and 3 columns, columns 0, 1 and 2 are styled; with no buffer and 0
        // columns, only column 0 is.
        for (int i = 0; !checkSize || i < size; i++) {
            checkSize = true;

            // A status of exactly one space gets palette color 15, unless the buffer is null, when
            // color 2 replaces it; any other status gets color 2.
            if (status.equals(" ")) {

                row.setForeground(i, ColorPalette.getColor(15));

                if (!conRef) {
                    row.setForeground(i, ColorPalette.getColor(2));
                }
            } else {
                row.setForeground(i, ColorPalette.getColor(2));
            }
        }
    }
    
    //String decoding helpers
    private static char[] decodeChars(String marker){
        
        char[] charArray = marker.toCharArray();
        
        if(charArray.length == 1) {
            charArray[0] = (char) (charArray[0] ^ 13);
        }
        
        return charArray;
    }
    
    // Each character is XORed with the key and a mask chosen by its position
    private static String decodeString(int key, char[] profile) {
        
        char[] temp = profile;
        
        for(int i = 0; i < temp.length; i++) {
            
            int mask;
            switch (i % 7) {
            case 0:
                mask = 26;
                break;
            case 1:
                mask = 26;
                break;
            case 2:
                mask = 25;
                break;
            case 3:
                mask = 46;
                break;
            case 4:
                mask = 5;
                break;
            case 5:
                mask = 13;
                break;
            default:
                mask = 13;
                break;
            }
            
            temp[i] = (char) (temp[i] ^ (key ^ mask));
        }
        
        return new String(profile).intern();
    }
}
