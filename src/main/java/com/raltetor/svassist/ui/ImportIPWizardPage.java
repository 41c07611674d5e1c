package com.raltetor.svassist.ui;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.svassist.common.util.EcContentTypes;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.ui.browsers.labelProviders.EcIconDecorator;
import com.raltetor.svassist.vendor.Vendor;
import com.raltetor.svassist.vendor.VendorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * 
 * This is the UI page of the import Vendor IPs wizard.<br>
 * Use this UI Page for dual lists of known files and selected files. 
 */
public class ImportIPWizardPage extends WizardPage 
{
    TableViewer sourceViewer;
    TableViewer targetViewer;
    Button addButton;
    Button addAllButton;
    Button removeButton;
    Button removeAllButton;
    Button importHdlButton;
    Set<String> hdlExtensions;
    Set<String> ipFileTypes;
    String[] fileNames;
    String[] secondaryFileNames;
    String preferenceName;
    boolean importHdlFiles;
    private static final String[] labels;

    // decodes the scrambled labels, stored in two packed strings of length-prefixed chunks
    static {
        String[] decoded = new String[10];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0010';
        int pos = -1;
        outer: while (packedLength > 0) {
            int key = 70;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                String value = decodeString(key, decodeChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            continue outer;
                        }
                        packed = "";
                        packedLength = ""
                                .length();
                        chunkLength = '\u0018';
                        pos = -1;
                        break;
                }
                key = 30;
                pos++;
                chunk = packed.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
        labels = decoded;
    }

    protected ImportIPWizardPage( String pageName, String [] entries, String[] secondaryFileNames, String preferenceName )  
    {
        super( pageName );
        this.fileNames = entries;
        this.secondaryFileNames = secondaryFileNames;
        this.preferenceName = preferenceName;
        this.ipFileTypes = new HashSet<String>(
                Arrays.asList( EcPreferencesStoreMgr.getInstance().getPreferenceValues( 
                             ImportIPWizardPage.labels[8], preferenceName )  ) );
        this.hdlExtensions = new HashSet<String>( Arrays.asList ( EcEclipseUtils.getAllowedVHDLExtensions() ) ); 
        this.importHdlFiles = true;
        setMessage( ImportIPWizardPage.labels[5] );
        setTitle( ImportIPWizardPage.labels[3] );
        setPageComplete( false );
    }
    
    @Override
    public void createControl( Composite parent )
    {
        // create the composite to hold the widgets
        Composite composite =new Composite(parent,SWT.NONE);
        // create the desired layout for this wizard page 
        GridLayout gl =new GridLayout();
        gl.numColumns=3;
        gl.makeColumnsEqualWidth = false;
        gl.horizontalSpacing = 5;
        gl.verticalSpacing = 10;
        composite.setLayout( gl );
        //add HDL checkbox
        createImportHdlCheckbox( gl, composite );
        //add sourcepanel
        createSourcePanel( composite );
        // add button panel
        createButtonPanel( composite );
        // add targetpanel
        createTargetPanel( composite );
        setControl(composite);
        // set the context help
       setHelpContext( composite );
    }

    private void setHelpContext(Composite composite) 
    {
		VendorImportCmdWizard wizard = (VendorImportCmdWizard) getWizard();
		Vendor vendor = wizard.getVendor();
    	switch( vendor )
    	{
    		case Vivado:
    	        EcEclipseUiUtils.setContextHelp( composite, 
    	        		EcHelpContexts.DLG_SVA_VIVADO_IMPORT_FILES  );
    	        break;
    		case Libero:
    	        EcEclipseUiUtils.setContextHelp( composite, 
    	        		EcHelpContexts.PREFS_MICROSEMI_IMPORT_DLG  );
    	        break;
    	}
	}

	/**
     * Create the sourcepanel: The selectable vendor IP files are located and added to the table viewer
     * @param parent - the parent composite
     */
    private Composite createSourcePanel( Composite parent )
    {
        Composite composite = new Composite( parent, SWT.NONE );
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        composite.setLayout(gridLayout);
        composite.setLayoutData( new GridData(GridData.FILL_BOTH ) );
        Label label = new Label( composite, SWT.NONE );
        label.setText( ImportIPWizardPage.labels[2] );
        Table table =new Table(composite,SWT.MULTI|SWT.BORDER|SWT.V_SCROLL);
        GridData gridData = new GridData( GridData.FILL_BOTH );
        gridData.widthHint = 200;
        gridData.grabExcessHorizontalSpace = true;
        table.setLayoutData( gridData );
        //add selectionListener
        table.addSelectionListener( new SelectionAdapter(){
            public void widgetSelected( SelectionEvent e ) 
            {
                addAllButton.setEnabled( true );
            }} );
        //instantiate tableviewer
        sourceViewer = new TableViewer(table);
        //set labelProvider and Content Provider and SOrter
        sourceViewer.setLabelProvider( new importIPsWizardLabelProvider() );
        sourceViewer.setContentProvider( ArrayContentProvider.getInstance() );
        sourceViewer.setSorter( new importFilesSorter() );
        FileEntry[] entries = new FileEntry[this.fileNames.length];
        for(int i=0;i<entries.length;i++)
        {
            entries[i] = new FileEntry( new String[]{this.fileNames[i]}, true );
        }
        sourceViewer.setInput( entries );
        return composite;
    }
    
    /**
     * Create the targetpanel, a copy of the sourcepanel
     * @param parent - the parent composite
     */
    protected Composite createTargetPanel( Composite parent )
    {
        Composite composite = new Composite( parent, SWT.NONE );
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        composite.setLayout(gridLayout);
        composite.setLayoutData( new GridData(GridData.FILL_BOTH ) );
        Label label = new Label( composite, SWT.NONE );
        label.setText( ImportIPWizardPage.labels[1] );
        Table table =new Table(composite,SWT.MULTI|SWT.BORDER|SWT.V_SCROLL);
        GridData gridData = new GridData( GridData.FILL_BOTH );
        gridData.widthHint = 200;
        table.setLayoutData( gridData );
        table.addSelectionListener( new SelectionAdapter(){
            public void widgetSelected( SelectionEvent e )
            {
                removeButton.setEnabled( true );
            }});
        targetViewer = new TableViewer( table );
        targetViewer.setLabelProvider( new importIPsWizardLabelProvider() );
        targetViewer.setContentProvider( ArrayContentProvider.getInstance() );
        targetViewer.setSorter( new importFilesSorter() );
        return composite;
    }
    
    private Composite createButtonPanel( Composite parent )
    {
        Composite composite = new Composite( parent, SWT.NONE );
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 30;
        composite.setLayout( layout );
        GridData gridData = new GridData(GridData.FILL_VERTICAL );
        gridData.verticalIndent = 30;
        composite.setLayoutData( gridData );
        //button add 
        addButton = new Button( composite, SWT.PUSH );
        addButton.setText( ImportIPWizardPage.labels[9] );
        addButton.setLayoutData( new GridData(GridData.FILL_HORIZONTAL) );
        addButton.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e ) {
                addSelected();
            }} );
        //addAll Button
        addAllButton = new Button( composite, SWT.PUSH );
        addAllButton.setText( ImportIPWizardPage.labels[7] );
        addAllButton.setLayoutData( new GridData(GridData.FILL_HORIZONTAL) );
        addAllButton.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e ){
                addAll();
            }} );
        //RemoveButton
        removeButton = new Button( composite, SWT.PUSH );
        removeButton.setText( ImportIPWizardPage.labels[6] );
        removeButton.setLayoutData( new GridData(GridData.FILL_HORIZONTAL) );
        removeButton.setEnabled( false );
        removeButton.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                removeSelected();
            }} );
        //RemoveAllButton
        removeAllButton = new Button( composite, SWT.PUSH );
        removeAllButton.setText( ImportIPWizardPage.labels[4] );
        removeAllButton.setLayoutData( new GridData(GridData.FILL_HORIZONTAL) );
        removeAllButton.setEnabled( false );
        removeAllButton.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                removeAll();
            }} );
        return composite;
    }
    
    private Composite createImportHdlCheckbox( GridLayout layout, Composite parent )
    {
        if(!this.importHdlFiles)
        {
            return parent;
        }
        layout.marginWidth = 0;
        layout.marginHeight = 30;
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.horizontalSpan = 3;
        this.importHdlButton = new Button( parent, SWT.CHECK );
        this.importHdlButton.setText( ImportIPWizardPage.labels[0] );
        this.importHdlButton.setLayoutData(gd);
        this.importHdlButton.setEnabled( true );
        this.importHdlButton.addSelectionListener( new SelectionAdapter(){
            public void widgetSelected( SelectionEvent e )
            {
                updateFileLists();
            }});
        return parent;
    }

    /** 
     * 
     * Adds the selected items to the target IP list on the right
     */
    private void addSelected()
    {
        IStructuredSelection selection =(IStructuredSelection)sourceViewer.getSelection();
        if(selection.size()>0)
        {
            sourceViewer.getTable();
            moveToTarget( selection.toList() );
            updatePageComplete();
        }
    }
    
    /**
     * 
     * Adds all items of the source IP list to the target IP list
     */
    private void addAll()
    {
        TableItem[] items = sourceViewer.getTable().getItems();
        Table sourceTable = sourceViewer.getTable();
        List<Object> toAdd = new ArrayList<Object>();
        for( TableItem item : items ) 
        {
            toAdd.add( item.getData() );
        }
        if ( toAdd.size() > 0 )
        {
            moveToTarget( toAdd );
            sourceTable.select( 0 );
            sourceTable.setSelection( 0 );
            updatePageComplete();
        }
    }
    
    /**
     * 
     * Removes selected items from target IP list
     */
    private void removeSelected()
    {
        IStructuredSelection selection = ( IStructuredSelection ) targetViewer.getSelection();
        if ( selection.size() > 0 )
        {
            targetViewer.getTable();
            moveToSource( selection.toList() );
            updatePageComplete();
        }
    }
    
    /**
     * 
     * Remove all items from the target IP list
     */
    private void removeAll()
    {
        TableItem[] items = targetViewer.getTable().getItems();
        Table targetTable = targetViewer.getTable();
        List<Object> toRemove = new ArrayList<Object>();
        for ( TableItem item : items )
        {
            toRemove.add( item.getData() );
        }
        if ( toRemove.size() > 0 )
        {
            moveToSource( toRemove );
            targetTable.select( 0 );
            targetTable.setSelection( 0 );
            updatePageComplete();
        }
    }
    
    /**
     * Updates the Sourcefile- and Targetfile-lists.<br>
     * Adds/removes HDL-files to the lists.
     */
    private void updateFileLists()
    {
        TableItem[] targetItems = targetViewer.getTable().getItems();
        TableItem[] allItemsExisting = sourceViewer.getTable().getItems();
        if( this.importHdlFiles && this.importHdlButton.getSelection() )
        {
            //Add the HDL entries to the source list
            FileEntry[] entries = new FileEntry[this.secondaryFileNames.length];
            for(int i=0;i<entries.length;i++)
            {
                entries[i] = new FileEntry( new String[]{this.secondaryFileNames[i]}, false );
            }
            this.sourceViewer.add( entries );
            this.updatePageComplete();
        }
        else
        {
            //produce the Lists of deleted HDL Items.
            List<Object> deletedTargetItems = new ArrayList<Object>();
            List<Object> deletedSourceItems = new ArrayList<Object>();
            //Collect the HDL items of the target list.
            for ( TableItem item : targetItems )
            {
                String name = item.getText();
                if(VendorUtils.getInstance().getIsHdlFile(name, this.ipFileTypes, this.hdlExtensions))
                {
                	deletedTargetItems.add( item.getData() );
                }
            }
            //Delete the items from the Lists
			this.targetViewer.remove(deletedTargetItems.toArray());
            //Get all Items from the Existing List
            for ( TableItem item : allItemsExisting )
            {
                String name = item.getText();
                if(VendorUtils.getInstance().getIsHdlFile(name, this.ipFileTypes, this.hdlExtensions))
                {
                	deletedSourceItems.add( item.getData() );
                }
            }
            //Delete them
            this.sourceViewer.remove(deletedSourceItems.toArray());
            this.updatePageComplete();
        }
    }
    
    private void moveToTarget( List<Object> toMove )
    {
        targetViewer.add( toMove.toArray());
        sourceViewer.remove( toMove.toArray());
    }
    
    private void moveToSource( List<Object> toMove )
    {
        targetViewer.remove( toMove.toArray());
        sourceViewer.add( toMove.toArray());
    }
    
    protected void updatePageComplete()
    {
        updateButtons();
        setPageComplete( targetViewer.getTable().getItemCount()>0 );
    }
    
    /**
     * 
     * Updates the add- and remove-buttons depending on the contents of the lists.
     */
    private void updateButtons()
    {
        int sourceCount = sourceViewer.getTable().getItemCount();
        int targetCount = targetViewer.getTable().getItemCount(); 
        if(sourceCount > 0)
        {
            addButton.setEnabled(true);
            addAllButton.setEnabled(true);
        }
        else
        {
            addButton.setEnabled(false);
            addAllButton.setEnabled(false);
        }
        if(targetCount > 0)
        {
            removeButton.setEnabled(true);
            removeAllButton.setEnabled(true);
        }
        else
        {
            removeButton.setEnabled(false);
            removeAllButton.setEnabled(false);
        }
    }
    
    public void setImportHdlFiles(boolean importHdlFiles)
    {
        this.importHdlFiles = importHdlFiles;
    }
    
    private static char[] decodeChars( String s )
    {
        char[] chars = s.toCharArray();
        if ( chars.length == 1 )
        {
            chars[0] ^= 0x27;
        }
        return chars;
    }

    private static String decodeString( int key, char[] chars )
    {
        for ( int index = 0; index < chars.length; index++ )
        {
            int mask;
            switch ( index % 7 )
            {
                case 0:
                    mask = 47;
                    break;
                case 1:
                    mask = 119;
                    break;
                case 2:
                    mask = 115;
                    break;
                case 3:
                    mask = 100;
                    break;
                case 4:
                    mask = 1;
                    break;
                case 5:
                    mask = 55;
                    break;
                default:
                    mask = 39;
                    break;
            }
            chars[index] = (char) ( chars[index] ^ ( key ^ mask ) );
        }
        return new String( chars ).intern();
    }
    
    /**
     * This class represents the content of the tableviewer.<br> 
     * Each entry contains a file name and a flag that controls its sort order.
     */
    class FileEntry
    {
        private String[] names;
        private boolean hdl;
        
        /**
         * Creates a new FileEntry.
         * @param names - The file names being referred to.
         * @param hdl - entries with this flag set are sorted before the others
         */
        FileEntry(String[] names, boolean hdl )
        {
            this.names = names;
            this.hdl = hdl;
        }
        
        String getFileName(int index)
        {
            return this.names[index];
        }
        
        boolean isHdl()
        {
            return this.hdl;
        }
    }

    class importIPsWizardLabelProvider extends LabelProvider implements ITableLabelProvider 
    {   
        private static final String imageNames[];

        // decodes the scrambled image file names
        static {
            String[] decoded = new String[3];
            Arrays.fill(decoded, "");
            int count = 0;
            String packed = "";
            int packedLength = ""
                    .length();
            char chunkLength = '\u000f';
            int pos = -1;
            while (packedLength > 0) {
                pos++;
                String value = decodeString(44, decodeChars(packed.substring(pos, pos + chunkLength)));
                decoded[count++] = value;
                if ((pos += chunkLength) >= packedLength) {
                    break;
                }
                chunkLength = packed.charAt(pos);
            }
            imageNames = decoded;
        }

        private EcIconDecorator iconDecorator;
        public importIPsWizardLabelProvider() 
        { 
            this.iconDecorator=new EcIconDecorator();
        }

        @Override
        public String getColumnText( Object element, int columnIndex ) {
            return ((FileEntry)element).getFileName(columnIndex);
        }

        @Override
        public Image getColumnImage( Object element, int columnIndex ) 
        {
            String fileName=((FileEntry)element).getFileName(0);
            if(VendorUtils.getInstance().isFileType( fileName, ipFileTypes ))
            {
                return EcImages.getByFileName(imageNames[0]);
            }
            else if ( VendorUtils.getInstance().isFileType( fileName, hdlExtensions ) )
            {
                return EcImages.getByFileName(imageNames[1]);
            }
            else {
                Image i = EcImages.getByFileName(imageNames[2]);
                return this.iconDecorator.decorateImage( i,EcContentTypes.IP);
            }
            
        }

        private static char[] decodeChars( String s )
        {
            char[] chars = s.toCharArray();
            if ( chars.length == 1 )
            {
                chars[0] ^= 0x28;
            }
            return chars;
        }

        private static String decodeString( int key, char[] chars )
        {
            for ( int index = 0; index < chars.length; index++ )
            {
                int mask;
                switch ( index % 7 )
                {
                    case 0:
                        mask = 70;
                        break;
                    case 1:
                        mask = 7;
                        break;
                    case 2:
                        mask = 8;
                        break;
                    case 3:
                        mask = 52;
                        break;
                    case 4:
                        mask = 27;
                        break;
                    case 5:
                        mask = 60;
                        break;
                    default:
                        mask = 40;
                        break;
                }
                chars[index] = (char) ( chars[index] ^ ( key ^ mask ) );
            }
            return new String( chars ).intern();
        }
        
    }
    
    class importFilesSorter extends ViewerSorter
    {
        @Override
        public int compare( Viewer viewer, Object e1, Object e2 )
        {
            if(((FileEntry)e1).getFileName(0)==null || 
              ((FileEntry)e2).getFileName(0)==null) 
            {
                return 0;
            }
            // entries with the same flag are sorted by name
            if(( ( ( FileEntry )e1 ).isHdl() && ( ( FileEntry )e2 ).isHdl() ) || ( !( ( FileEntry )e1 ).isHdl() && ( !( ( FileEntry )e2 ).isHdl() ) ) )
            {
                return ( ( FileEntry )e1 ).getFileName(0).compareTo( ( ( FileEntry )e2 ).getFileName( 0 ) );
            }
            else if( ( (FileEntry)e1 ).isHdl() && !( (FileEntry)e2 ).isHdl() )
            {
                return -1;
            }
            else 
            {
                return 1;
            }
        }
    }
}
