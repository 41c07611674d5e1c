package com.raltetor.svassist.ui.findrefs;

import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcMenuManager;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.search.internal.ui.text.FileSearchPage;
import org.eclipse.search2.internal.ui.SearchView;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

/**
 * Search results page with its own right click menu
 */


public class SearchResultsView extends FileSearchPage {

    /** Widget for right click menu contents */
    Menu contextMenu;

    private static final String[] resourceStrings;

    // Decode the encoded resource strings
    static {
        String[] strings = new String[5];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\n';
        int pos = -1;
        decoding: while (encodedLength > 0) {
            int key = 20;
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
                        encodedLength = "".length();
                        chunkLength = '\u000e';
                        pos = -1;
                        break;
                }
                key = 108;
                pos++;
                chunk = encoded.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
        resourceStrings = strings;
    }

    /**
     * Override the createControl function to add a contextMenu
     * @param parent parent composite of the control
     */
    @Override
	public void createControl(Composite parent) {
         // Set the standard composite
        super.createControl(parent);        
        // add right click actions to the GUI
        this.addContextMenu(parent);
    }

    /**
     * Over-ride for Eclipse set layout
     */
    @Override
	public void setLayout(int arg0) {
    	super.setLayout(arg0);
        // Use the tables and panes parent composite to add the right click menu         
    	Composite aParent = this.getViewer().getControl().getParent();
        // Add the right click menu
        this.addContextMenu(aParent);

    }
    
   /**
    * Function to set up the right click menus
    * @param aParent is the composite we're dealing with
    */
   private void addContextMenu(Composite aParent) {
       // Set up the right click menu description 
       final MenuManager menuMgr = new MenuManager(resourceStrings[2], resourceStrings[4]);
       menuMgr.setRemoveAllWhenShown(true);        
       // Set a listener for our menu manager   
       menuMgr.addMenuListener(new IMenuListener() {
               public void menuAboutToShow(IMenuManager mgr) {
                   fillContextMenu(mgr);
               }
           });

       // Create the context menu for the parent composite
       contextMenu = menuMgr.createContextMenu(aParent); 
       // Set the menu to the control
       SearchResultsView.this.getViewer().getControl().setMenu(contextMenu);
       // Re-attach the menu whenever a menu is requested on the control
       SearchResultsView.this.getViewer().getControl().addMenuDetectListener(new  MenuDetectListener() {

           public void menuDetected(MenuDetectEvent arg0) {
               SearchResultsView.this.getViewer().getControl().setMenu(contextMenu);
           }
       });
   }
   
   /**
    * Build up the menu to display
    */
   @Override
   public void fillContextMenu(IMenuManager mgr) {
       // Query the current find reference search string
       String currentSearchText = VerilogFindRefViewPage.getCurrentSearchText();
       
       // Define our menu manager      
       IMenuManager standardMenu = new MenuManager();
       // Set up the context manager groups to get the contextual menu items
       SearchView.createContextMenuGroups(standardMenu);
       
       // add standard actions to the GUI
       super.fillContextMenu(standardMenu);
       // add right click actions to the GUI
       this.getViewPart().fillContextMenu(standardMenu);
       String currentMenuId;
       
       // Flag to include or exclude the context menu item
       boolean useThisMenuItem  = false;

       // Obtain all current menu items
       IContributionItem[] currentMenuItems = standardMenu.getItems();
    
       // loop through all menu items to exclude some from being added         
       for (IContributionItem item : currentMenuItems) {
           // Get the menu id
           // First check if we should include the current menu item
           currentMenuId = item.getId();
           if (resourceStrings[0].equals(currentMenuId)) {
               // Start including menu items from here on
               useThisMenuItem = true;
               if (null == currentSearchText && resourceStrings[3].equals(currentMenuId)) {
                   useThisMenuItem = false;
               }
           } else if (resourceStrings[3].equals(currentMenuId)) {
               // Stop including menu items from here on
               useThisMenuItem = false;
           }
           // Now we check if we should exclude the current menu item
           if (!useThisMenuItem) {
               // Skip this, proceed to the next one
               continue;
           }
           
           // Add the menu option to the manager
           mgr.add(item);
       }
       
       // Now add the element's own context menu entries
       EcMenuManager.getElementContextMenu(EcEclipseUiUtils.getSelection().getFirstElement(), mgr, this.getViewPart(), 1, "");             //$NON-NLS-1$
       mgr.remove(resourceStrings[1]);
       if (EcEclipseUiUtils.getStateFlag() != 0){   
           VerilogFindRefViewPage.setCurrentSearchText("");	//$NON-NLS-1$
       }
   }

    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    private static String decrypt(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 51;
                    break;
                case 1:
                    mask = 25;
                    break;
                case 2:
                    mask = 105;
                    break;
                case 3:
                    mask = 103;
                    break;
                case 4:
                    mask = 33;
                    break;
                case 5:
                    mask = 115;
                    break;
                default:
                    mask = 69;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
