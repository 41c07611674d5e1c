package com.raltetor.svassist.ui.findrefs;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.ui.editors.VerilogSearchNode;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * A simple label provider for the verilog search results page .
 */
public class VerilogDescriptionLabelProvider extends LabelProvider {

    private static final String[] resourceStrings;

    // the images of the rows, made once for each kind and released with the provider
    private final ResourceManager images = new LocalResourceManager(JFaceResources.getResources());

    // Decode the encoded resource strings
    static {
        String[] strings = new String[17];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\r';
        int pos = -1;
        decoding: while (encodedLength > 0) {
            int key = 79;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                String decoded = decrypt(key, prepare(chunk));
                switch (stage) {
                    case 0:
                        strings[count++] = decoded;
                        if ((pos += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(pos);
                            break;
                        }
                        break decoding;
                    default:
                        strings[count++] = decoded;
                        if ((pos += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(pos);
                            continue decoding;
                        }
                        encoded = "";
                        encodedLength = ""
                                .length();
                        chunkLength = 'A';
                        pos = -1;
                        break;
                }
                key = 26;
                pos++;
                chunk = encoded.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
        resourceStrings = strings;
    }
    
    /**
     * Returns the text for the specified element
     * @param element Search result to use to determine the text string
     * @return A string value of the result that will be shown to the user 
     * in the results page.
     */
    @Override
	public String getText(Object element) {
    	// Set up some used variables
    	String searchString = VerilogFindRefViewPage.getCurrentSearchText();
    	// The search results description for the user
        String aText;
       
        try {
            // Get the node                
            VerilogReferenceSearchViewTreeNode aFinNode = (VerilogReferenceSearchViewTreeNode) element;         
            // Get the node description
            VerilogSearchNode node = aFinNode.getDescription();
            // Obtain the search string text
            aText = node.getText();       
            // Process the null case
            if (null == aText) {
                aText = "";	//$NON-NLS-1$
                if (null == searchString) {
                    aText = aText.replace(resourceStrings[2], "").replace("\n", "");	//$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$
                }                
            } else {
                // Refine the string text  
                aText = aText.replace(resourceStrings[2], "").replace("\n", "");	//$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$
            }
            // Now we process the node that has just been found, depending on what it is we will return a different value to the user
            if (node.isPrimaryUnit()) {
                // At Primary unit level                
                return node.getName();
            } else {
                // Check if this is a file
                if (node.isFileNode()) {
                    // Pull out and return the file path
                    return node.getFilePath();
                } else {    
                    // Node has a line number 
                    // Return the line content
                    return node.getLineNumber() + resourceStrings[11] + aText;
                }
            }       
        } catch (Exception e) {
            // Problem getting the label details, log this and return parent def (i.e. full resource name and path).
            EcLog.exception(e);
            return super.getText(element);
        }       
    }

    /**
     * Returns the image for the specified element.
     * @param element Search result to use to determine the image to be shown to the user
     * @return An image to show for the element in the results table
     */
    @Override
	public Image getImage(Object element) {
        // Define the image to return
        ImageDescriptor imgDesc;
        URL imgUrl = null;
        try {
         // Get the node                
            VerilogReferenceSearchViewTreeNode aFinNode = (VerilogReferenceSearchViewTreeNode) element;         
            // Get the node description
            VerilogSearchNode node = aFinNode.getDescription();       
            // Pick the image URL by the kind of node
            if (node.isFileNode()) {
                imgUrl = new URL(resourceStrings[5]);
            } else if (node.isPrimaryUnit()) {
                if (node.getPrimaryUnitType().equals(resourceStrings[3])){                    
                    imgUrl = new URL(resourceStrings[1]);
                } else if (node.getPrimaryUnitType().equals(resourceStrings[9])){                    
                    imgUrl = new URL(resourceStrings[6]);
                } else if (node.getPrimaryUnitType().equals(resourceStrings[0])){                    
                    imgUrl = new URL(resourceStrings[10]);
                } else if (node.getPrimaryUnitType().equals(resourceStrings[13])){                    
                    imgUrl = new URL(resourceStrings[8]);
                } else if (node.getPrimaryUnitType().equals(resourceStrings[16])){                    
                    imgUrl = new URL(resourceStrings[14]);
                } else if (node.getPrimaryUnitType().equals(resourceStrings[7])){                    
                    imgUrl = new URL(resourceStrings[12]);
                } else {
                    imgUrl = new URL(resourceStrings[15]);
                }            
            } else {
                imgUrl = new URL(resourceStrings[4]);
            }
            imgDesc = ImageDescriptor.createFromURL(imgUrl);       
            return images.createImageWithDefault(imgDesc);        
        }
        catch (Exception e) {
            // Problem getting the image for the label, log this and return parent def (i.e. default image).
            EcLog.exception(e);
            return super.getImage(element);
        }  
   }

    @Override
    public void dispose() {
        images.dispose();
        super.dispose();
    }

    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    private static String decrypt(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 107;
                    break;
                case 1:
                    mask = 14;
                    break;
                case 2:
                    mask = 81;
                    break;
                case 3:
                    mask = 19;
                    break;
                case 4:
                    mask = 117;
                    break;
                case 5:
                    mask = 118;
                    break;
                default:
                    mask = 110;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
