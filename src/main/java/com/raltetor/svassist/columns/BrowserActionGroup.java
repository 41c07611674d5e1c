/*
 * Provides the toolbar, menu and key handling for a column-aware C view browser. On key release,
 * DEL runs a virtual-folder or resource delete command chosen by the type of the first selected
 * element, and space toggles that element's expansion in the view's viewer. fillActionBars adds a
 * command item to the toolbar for each element type spec returned for this browser, then a fixed
 * extra item; updateActionBars clears both managers before refilling them. All instances share one
 * static selected name, which the static initializer and fillActionBars reset to an empty string.
 */
package com.raltetor.svassist.columns;

import com.raltetor.svassist.cmdapi.tree.ElementTypeSpec;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.EcMissingFile;
import com.raltetor.svassist.core.model.EcVirtualFolder;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcImages;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;
import com.raltetor.svassist.ui.browsers.EcMenuManager;
import com.raltetor.svassist.ui.cdt.browsers.IColumnAwareBrowser;
import com.raltetor.svassist.ui.commands.DeleteResourceCmd;
import com.raltetor.svassist.ui.commands.RemoveVirtualFolderCmd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.ui.cview.CView;
import org.eclipse.cdt.internal.ui.cview.MainActionGroup;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

public class BrowserActionGroup extends MainActionGroup
{
    /**
     * Taken from the part at construction time.
     */
    private String                    browserId;
    /**
     * Static, so every browser instance reads and writes the same value.
     */
    private static String selectedName;


    public BrowserActionGroup( CView part )
    {
        super( part );
        // The part must also implement IColumnAwareBrowser, otherwise this cast throws
        // ClassCastException.
        browserId = ( ( IColumnAwareBrowser )part ).getId();
    }


    /**
     * Presses do nothing here; all key handling happens in handleKeyReleased.
     */
    @Override
    public void handleKeyPressed( final KeyEvent event )
    {}


    /**
     * Removes the selected virtual folder or file on DEL and toggles the
     * expansion of the selected node on space.
     * 
     * @param event -
     *            KeyEvent.
     */
    @Override public void handleKeyReleased( final KeyEvent event )
    {
        // Read once; the key branches below test it for null only to decide whether to return
        // early.
        final String name= getSelectedName();
        IStructuredSelection selection = EcEclipseUiUtils.getSelection();
        // With no selection, or with selected nodes of different types, no command runs; otherwise
        // only the first element's type picks the action.
        if( selection == null 
            || ! EcMenuManager.isSelectedNodesHaveSameType( selection )) 
        {
            return;
        }
        Object o = selection.getFirstElement();
        if( event.character == SWT.DEL )
        {
            if( o instanceof EcVirtualFolder )
            {
                RemoveVirtualFolderCmd cmd = new RemoveVirtualFolderCmd();
                try {
                    // The command receives a null execution event.
                    cmd.execute( null );
                    // Returning after success skips the file-deletion check below.
                    return;
                } catch (ExecutionException e) {
                    EcLog.exception(e);
                    if(name != null)
                    return;
                }
            } 
            // Translation units, workspace files and missing-file entries are all removed through
            // the same delete command.
            if( o instanceof ITranslationUnit ||
                     o instanceof IFile ||
                     o instanceof EcMissingFile  ) 
            {
                DeleteResourceCmd cmd = new DeleteResourceCmd();
                try {
                    cmd.execute( null );
                } catch (ExecutionException e) {
                    EcLog.exception(e);
                    if(name == null)
                    return;
                }
            }
        }
        else if( event.character == ' ' ) 
        {
            // A collapsed node is expanded; when name is non-null, the return below keeps the
            // collapse at the end from running, and an already expanded node is collapsed.
            if( !cview.getViewer().getExpandedState( o )) 
            {
                cview.getViewer().setExpandedState( o, true );
                if(name != null)
                return;
            }
            cview.getViewer().setExpandedState( o, false );
        }
    }


    /**
     * Leaving this empty without calling super means the inherited context menu contributions are
     * not added.
     */
    @Override
    public void fillContextMenu( IMenuManager menu )
    {
    }


    @Override
    public void fillActionBars( final IActionBars actionBars )
    {
        final String name= getSelectedName();
        IMenuManager dropDownMenu = actionBars.getMenuManager();
        //Get the toolbar.
        IToolBarManager toolBar = actionBars.getToolBarManager();
        // A null list means no spec-driven items are added, but the fixed item below is still
        // added.
        List<ElementTypeSpec> toolBarCmds = EcBrowserFactory.getBrowserToolBarCmds( stringTable[5] );
        if( toolBarCmds != null ) {
            for( ElementTypeSpec cmdElement: toolBarCmds ) {
                Map<String,String> map = null;
                List<EcElementType> modelTypes = cmdElement.getElementTypes();
                // A parameter map is only built when the spec names element types; otherwise the
                // command gets a null map. It holds one fixed pair, plus one entry per type, keyed
                // by stringTable[2] with a running index. For example, two types give keys ending
                // in 0 and 1, whose values are the types' enum names.
                if( modelTypes.size() > 0 ) {
                    map = new HashMap<String,String>();
                    //Get a map of the action element types.
                    map.put(stringTable[4], stringTable[1]);
                    int i=0;
                    for( EcElementType aType: modelTypes )
                        map.put(stringTable[2] + i++, aType.name());
                }
                //Fill in the commands that get displayed in the toolbar.
                String icon = cmdElement.getDescription();
                ImageDescriptor cmdImage = null;
                if( icon != null )
                    cmdImage = EcImages.getCachedDescriptorByFileName(icon);
                // Optional specs become toggle (check) items, and all others become push items.
                int item_style = cmdElement.isOptional() == false ? CommandContributionItem.STYLE_PUSH : CommandContributionItem.STYLE_CHECK ;
                // The label is empty, so the item shows its icon and uses the spec's label as
                // tooltip text.
                CommandContributionItemParameter itemParam = new CommandContributionItemParameter(
                        PlatformUI.getWorkbench(), //the IServiceLocator for the command.    
                        null,       //id
                        cmdElement.getName(),   //the string id given in the commands extension. 
                        map,  //map of parameters
                        cmdImage, //icon for the item
                        null,            //icon for the disabled style
                        null,            //icon for the hover style.
                        "",            //label for the command
                        "",              //mnemonic for the command
                        cmdElement.getLabel(),        //tooltip for the command
                        item_style,             //style for the command
                        "",              //help context id
                        !cmdElement.isMultiline());               //visible enabled.
                 // Sets the same value that was passed as the last constructor argument.
                 itemParam.visibleEnabled = !cmdElement.isMultiline();
                 toolBar.add(new CommandContributionItem( itemParam ) );
            }
        }

        dropDownMenu.add(new Separator() );
        // This fixed push item is always appended after the spec-driven items. Its command id and
        // tooltip come from the string table.
        CommandContributionItemParameter itemParam = new CommandContributionItemParameter(PlatformUI.getWorkbench(), null, 
                stringTable[3], null, null, null, null, 
                "", "", stringTable[0], CommandContributionItem.STYLE_PUSH, "", true);
        toolBar.add(new CommandContributionItem(itemParam));

        // The shared selected name is cleared only when the status reported by EcEclipseUiUtils is
        // 0.
        if(EcEclipseUiUtils.getStatus() == 0)
        setSelectedName("");
    }

    /**
     * Fills the view's tool bar and pull down menu again.
     */
    public void updateActionBars( final IActionBars actionBars )
    {
        // fillActionBars only adds items, so clearing both managers first stops items from piling
        // up on each refresh.
        actionBars.getToolBarManager().removeAll();
        actionBars.getMenuManager().removeAll();
        fillActionBars( actionBars );
        // Makes the cleared and refilled managers show their new contents.
        actionBars.updateActionBars();
    }

    public static void setSelectedName(String name)
    {
        selectedName = name;
    }

    public static String getSelectedName()
    {
        return selectedName;
    }

    // Decoded string table of this class.
    private static final String[] stringTable;

    /**
     * Fills the six-entry string table. Every slot starts as an empty string. The encoded text is
     * read as segments, each preceded by a character that gives its length. Alternating segments
     * are decoded with key 8 and key 100, and counter moves to the next slot after each one.
     */
    static 
    {
        String[] table = new String[6];
        java.util.Arrays.fill(table, "");
        int counter = 0;
        // Gives the shared selected name a non-null starting value before any instance exists.
        setSelectedName("");
        String encoded = "";
        int length = "".length();
        // Length of the first segment; later lengths are read from the character after each
        // segment.
        char size = '\u001a';
        int num = -1;
        outer:
        while(length > 0)
        {
            int key = 8;
            num++;
            String part = encoded.substring(num, num + size);
            int stage = -1;
            while(true)
            {
                String decoded = decryptString(key, toCharBuffer(part));
                switch(stage)
                {
                case 0:
                    table[counter++] = decoded;
                    // Advances past the decoded segment; if text remains, the next character is
                    // the next segment's length.
                    if((num += size) < length)
                    {
                        size = encoded.charAt(num);
                        break;
                    }
                    break outer;
                default:
                    table[counter++] = decoded;
                    if((num += size) < length)
                    {
                        size = encoded.charAt(num);
                        continue outer;
                    }
                    encoded = "";
                    length = "".length();
                    size = ' ';
                    num = -1;
                    break;
                }
                key = 100;
                num++;
                part = encoded.substring(num, num + size);
                stage = 0;
            }
        }
        stringTable = table;
    }

    private static ExecutionException passThrough(ExecutionException ex)
    {
        return ex; 
    }

    /**
     * Works on a copy of the string's characters; a one-character string has its character XORed
     * with 26 before decoding.
     */
    private static char[] toCharBuffer(String _string)
    {
        char[] szBuffer = _string.toCharArray();
        if (szBuffer.length == 1)
        {
            szBuffer[0] ^= 26;
        }
        return szBuffer;
    }

    /**
     * XORs each character with key ^ mask, where the mask cycles through seven values by position
     * (i % 7). For example, with key 8 the first character is XORed with 8 ^ 84 = 92. Because XOR
     * undoes itself, applying the same key again restores the input. The result is interned.
     */
    private static String decryptString(int key, char[] szString)
    {
        int i, keyMask;
        i = 0;
        keyMask = -1;
        while(i < szString.length)
        {
            switch(i % 7) 
            {
            case 0:
                keyMask = 84;
                break;
            case 1:
                keyMask = 31;
                break;
            case 2:
                keyMask = 51;
                break;
            case 3:
                keyMask = 95;
                break;
            case 4:
                keyMask = 17;
                break;
            case 5:
                keyMask = 11;
                break;
            default:
                keyMask = 26;
                break;
            }

            // The compound assignment narrows the int result back to char.
            szString[i] ^= key ^ keyMask;
            i++;
        } 
        return new String(szString).intern();
    }
}
