/*
 * Builds a resource properties page that shows path, type, location, resolved location, size and
 * last-modified rows, then reuses the inherited attribute rows, separators and encoding editor,
 * and ends with a core IP group when the native model reports one. The inherited pieces are
 * private to ResourceInfoPage, so the page reaches them by reflection. The local super_ fields
 * hold attribute and editor state, and the sync methods copy that state into the matching
 * superclass fields. Label texts and reflected member names come from a table that the static
 * initializer fills once. createContents drives the whole sequence.
 */
package com.raltetor.svassist.ui.preferences;

import com.raltetor.svassist.core.cdt.VerilogLanguage;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.internal.core.model.TranslationUnit;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ide.dialogs.ResourceEncodingFieldEditor;
import org.eclipse.ui.internal.ide.dialogs.IDEResourceInfoUtils;
import org.eclipse.ui.internal.ide.dialogs.ResourceInfoPage;

/**
 * The hiding suppression covers the local variables typeLabel and dateLabel in
 * createFileInfoGroup, which shadow the static label fields of the same names.
 */
@SuppressWarnings({ "hiding", "static-access" })
public class FileBrowserResourceInfoPage extends ResourceInfoPage
{
    // Holds the resolved-location widget built by createFileInfoGroup; it is assigned only for
    // linked resources and stays null otherwise.
    private Text resolvedLocationText = null;

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.ui.dialogs.PropertyPage#createContents(org.eclipse.swt.widgets
     * .Composite)
     */
    @Override
    protected Control createContents(Composite parent)
    {
        // The scope is read first because it decides below whether the real file attributes are
        // shown or all forced to false.
        String scope = EcUiPreferences.getCurrentScope();
        
        EcEclipseUiUtils.setContextHelp(getControl().getShell(), EcHelpContexts.DLG_PROPS_RESOURCE);

        IResource resource = getElement().getAdapter(
                IResource.class);

        // Without an IResource adapter there is nothing to describe, so the page is a single
        // label; no attribute fields are set or pushed to the superclass in that case.
        if (resource == null)
        {
            Label label = new Label(parent, SWT.NONE);
            label.setText(stringTable[20]);
            return label;
        }

        // determine if any attributes need to be populated
        ResourceAttributes attributes = resource.getResourceAttributes();
        // Attributes are null when the resource has none, for example when it does not exist
        // locally; then every flag defaults to false.
        if (attributes != null)
        {
            super_readOnly = attributes.isReadOnly();
            super_executable = attributes.isExecutable();
            super_archive = attributes.isArchive();
            
            // With no current scope the real attributes are discarded and all three flags are
            // shown as cleared.
            if( scope == null )
            {
                super_readOnly = super_executable = super_archive = false;
            }
        } else
        {
            super_readOnly = super_executable = super_archive = false;
        }

        // Derived is read even when attributes are null, since it comes from the resource itself
        // rather than from its attributes.
        super_derived = resource.isDerived();
        // Each sync call copies one local flag into the private superclass field named by a string
        // table entry. This runs before any inherited row-building method is invoked, so whatever
        // those methods read from the fields already holds these values.
        syncReadOnly();
        syncExecutable();
        syncDerived();
        syncArchive();
        
        // Build the composite contents
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        GridData data = new GridData(SWT.FILL);
        data.grabExcessHorizontalSpace = true;
        composite.setLayoutData(data);

        // Create the parts of the page
        createFileInfoGroup(composite, resource);
        // This separator and the other inherited pieces go through private reflective wrappers;
        // each wrapper swallows failures, so a missing member leaves that part out instead of
        // aborting the page.
        addSuperSeparator(composite);

        // The mode decides both whether extra attribute flags are fetched and whether the extra
        // section is shown; querySuperEnabled is asked twice with the same mode, before and after
        // the rows are added.
        int mode = querySuperMode(resource);
        if (querySuperEnabled(mode))
        {
            // Flags are fetched only when enabled; otherwise super_extraAttributes keeps its
            // previous value, which is 0 on a fresh page.
            super_extraAttributes = querySuperFlags(resource);
        }
        // The rows are added on every path, with the mode passed along unchanged.
        addSuperRows(composite, resource, mode);
        if (querySuperEnabled(mode))
        {
            addSuperSeparator(composite);
            addSuperSection(composite);
            // The count is handed over only after the section has been added, and only on the
            // enabled path.
            updateSuperCount(super_extraAttributes);
        }
    
        // Encoding group
        if (resource.getProject().isOpen())
        {
            // The encoding editor is built only for an open project; for a closed one
            // super_encodingEditor stays unset and syncEncodingEditor is never called.
            super_encodingEditor = new ResourceEncodingFieldEditor(
                    stringTable[4], composite, resource);
            // setPage lets the field editor report messages through this page, and load fills it
            // from the resource's current encoding.
            super_encodingEditor.setPage(this);
            super_encodingEditor.load();
            // Listen for valid changes to encoding field.
            super_encodingEditor.setPropertyChangeListener(new IPropertyChangeListener() {
                // The property name to match is built once, when the listener class initializes,
                // by its own helper pair below.
                private final static String encodingProperty = decryptString(42, decodeKeyChars(""));
                public void propertyChange(PropertyChangeEvent event)
                {
                    // Only events for that property change the page's validity, which then mirrors
                    // the editor's isValid result; other properties are ignored.
                    if (event.getProperty().equals(encodingProperty)) {
                        setValid(super_encodingEditor.isValid());
                    }
                }
                
                // A one-character input has that character XORed with a constant; longer or empty
                // input passes through unchanged.
                private static char[] decodeKeyChars(String keyString)
                {
                    char[] keyChars = keyString.toCharArray();
	                if( keyChars.length == 1 )
	                    keyChars[0] = (char)(keyChars[0]^40);
	                return keyChars;
                }
                
                // Works in place on the given array: each character is XORed with the key combined
                // with one of seven constants picked by position modulo 7, so characters 0, 7 and
                // 14 use the same constant. The result is interned.
                private static String decryptString( int key, char[] data )
                {
                    for( int c=0; c < data.length; ++c )
                    {
                        switch( c % 7 )
                        {
                            case 0: data[c] = (char)(data[c] ^ (   key ^ 94) ); break;
                            case 1: data[c] = (char)(data[c] ^ (   key ^ 83) ); break;
                            case 2: data[c] = (char)(data[c] ^ (   key ^ 109) ); break;
                            case 3: data[c] = (char)(data[c] ^ (   key ^ 82) ); break;
                            case 4: data[c] = (char)(data[c] ^ (   key ^ 26) ); break;
                            case 5: data[c] = (char)(data[c] ^ (   key ^ 23) ); break;
                            case 6: data[c] = (char)(data[c] ^ (   key ^ 40) ); break;
                        }
                    }
                    return new String( data ).intern();
                }
            });
            // Called after load and after the listener is attached, so the superclass field refers
            // to the fully set-up editor.
            syncEncodingEditor();
        }
        // This separator closes the encoding area even when no editor was built.
        addSuperSeparator(composite);
        
        // Additional IP information section if present
        createIpInfoGroup( composite );
        
        // Applying the dialog font last covers every widget added above, the IP group included.
        Dialog.applyDialogFont(composite);

        return composite;
    }
    
    // Writes super_readOnly into the superclass field named by entry 15. The lookup uses the
    // direct superclass of the runtime class, which is ResourceInfoPage only while the runtime
    // class is this page. A reflection failure is printed and otherwise ignored, and the
    // superclass field keeps its old value.
    private void syncReadOnly()
    {
        try
        {
            Class<?> isuper = this.getClass().getSuperclass();
            Field superField = isuper.getDeclaredField( stringTable[15] );
            superField.setAccessible( true );
            superField.set( this, super_readOnly );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
    
    // Same pattern for the executable flag, using entry 22.
    private void syncExecutable()
    {
        try
        {
            Class<?> isuper = this.getClass().getSuperclass();
            Field superField = isuper.getDeclaredField( stringTable[22] );
            superField.setAccessible( true );
            superField.set( this, super_executable );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
    
    // Same pattern for the archive flag, using entry 1.
    private void syncArchive()
    {
        try
        {
            Class<?> isuper = this.getClass().getSuperclass();
            Field superField = isuper.getDeclaredField( stringTable[1] );
            superField.setAccessible( true );
            superField.set( this, super_archive );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
    
    // Same pattern for the derived flag, using entry 6.
    private void syncDerived()
    {
        try
        {
            Class<?> isuper = this.getClass().getSuperclass();
            Field superField = isuper.getDeclaredField( stringTable[6] );
            superField.setAccessible( true );
            superField.set( this, super_derived );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
    
    // Stores the editor reference itself under entry 8, so the superclass and this page act on the
    // same editor object.
    private void syncEncodingEditor()
    {
        try
        {
            Class<?> isuper = this.getClass().getSuperclass();
            Field superField = isuper.getDeclaredField( stringTable[8] );
            superField.setAccessible( true );
            superField.set( this, super_encodingEditor );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
    
    // Invokes the superclass method named by entry 18. getDeclaredMethod needs the exact parameter
    // type, so the lookup uses int.class and not Integer.class.
    private void updateSuperCount( int extraCount )
    {
        try
        {
            Class<?> isuper = this.getClass().getSuperclass();
            Method meth = isuper.getDeclaredMethod( stringTable[18], int.class );
            meth.setAccessible( true );
            meth.invoke( this, extraCount );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
    
    // Invokes the superclass method named by entry 23 with the parent composite.
    private void addSuperSection( Composite parent )
    {
        try
        {
            Class<?> isuper = this.getClass().getSuperclass();
            Method meth = isuper.getDeclaredMethod( stringTable[23], Composite.class );
            meth.setAccessible( true );
            meth.invoke( this, parent );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
    
    // Returns the int from the superclass method named by entry 10. A null result fails the
    // unboxing cast, and like any other failure it falls through to 0.
    private int querySuperFlags( IResource resource )
    {
        try
        {
            Class<?> isuper = this.getClass().getSuperclass();
            Method meth = isuper.getDeclaredMethod( stringTable[10], IResource.class );
            meth.setAccessible( true );
            return (Integer)meth.invoke( this, resource );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return 0;
    }

    // Looks up entry 0 by the exact parameter list Composite, IResource, int; a different order or
    // type would not be found.
    private void addSuperRows( Composite parent, IResource resource, int mode )
    {
        try
        {
            Class<?> isuper = this.getClass().getSuperclass();
            Method meth = isuper.getDeclaredMethod( stringTable[0], Composite.class, IResource.class, int.class );
            meth.setAccessible( true );
            meth.invoke( this, parent, resource, mode );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
    
    // Invokes the superclass method named by entry 13 on the given parent.
    private void addSuperSeparator( Composite parent )
    {
        try
        {
            Class<?> isuper = this.getClass().getSuperclass();
            Method meth = isuper.getDeclaredMethod( stringTable[13], Composite.class );
            meth.setAccessible( true );
            meth.invoke( this, parent );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
    
    // Uses entry 14; returns false on any failure, which skips both the flag fetch and the extra
    // section.
    private boolean querySuperEnabled( int mode )
    {
        try
        {
            Class<?> isuper = this.getClass().getSuperclass();
            Method meth = isuper.getDeclaredMethod( stringTable[14], int.class );
            meth.setAccessible( true );
            return (Boolean)meth.invoke( this, mode );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return false;
    }
    
    // Uses entry 16; the 0 returned on failure is still passed on to querySuperEnabled and
    // addSuperRows.
    private int querySuperMode( IResource resource )
    {
        try
        {
            Class<?> isuper = this.getClass().getSuperclass();
            Method meth = isuper.getDeclaredMethod( stringTable[16], IResource.class );
            meth.setAccessible( true );
            return (Integer)meth.invoke( this, resource );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return 0;
    }
    
    // Uses entry 2; returns null on failure, and that null is passed straight to getTypeString.
    private IContentDescription querySuperContentDescription( IResource resource )
    {
        try
        {
            Class<?> isuper = this.getClass().getSuperclass();
            Method meth = isuper.getDeclaredMethod( stringTable[2], IResource.class );
            meth.setAccessible( true );
            return (IContentDescription)meth.invoke( this, resource );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Create the file info group, consisting of path, type, location, size
     * where applicable, and last modified date.
     * 
     * @param parent
     *            the parent composite to add this info group to
     * @return the composite for the group of file information
     */
    private Composite createFileInfoGroup(Composite parent, IResource resource)
    {
        // Create the composite in the parent
        initializeDialogUnits(parent);
        
        // Two columns put each label beside its value. Rows fill left to right, so widgets must be
        // created in label-then-value order.
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        GridData data = new GridData();
        data.verticalAlignment = SWT.FILL;
        data.horizontalAlignment = SWT.FILL;
        composite.setLayoutData(data);

        Label label = new Label(composite, SWT.NONE);
        label.setText( pathLabel );
        GridData data1 = new GridData();
        data1.verticalAlignment = SWT.TOP;
        label.setLayoutData(data1);

        // Name field entry
        Text pathText = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
        // TextProcessor.process prepares the path for bidirectional display; in left-to-right
        // locales it returns the text unchanged.
        pathText.setText(TextProcessor.process(resource.getFullPath()
                .toString()));
        GridData data2 = new GridData();
        // The hint is 80 average characters, converted with the dialog units set up above, and it
        // keeps long wrapping paths within that width.
        data2.widthHint = convertWidthInCharsToPixels(TEXT_WIDTH_CHARS);
        data2.grabExcessHorizontalSpace = true;
        data2.horizontalAlignment = SWT.FILL;
        pathText.setLayoutData(data2);
        // Read-only Text fields take the widget background, so they look like labels but their
        // text can still be selected and copied.
        pathText.setBackground(pathText.getDisplay().getSystemColor(
                SWT.COLOR_WIDGET_BACKGROUND));

        // Type field entry
        new Label(composite, SWT.LEFT).setText(typeLabel);

        // From here on, typeLabel names this local Text and no longer the static label string used
        // on the line before.
        Text typeLabel = new Text(composite, SWT.LEFT | SWT.READ_ONLY);
        // The content description comes from the superclass and may be null if that reflective
        // call failed.
        typeLabel.setText(IDEResourceInfoUtils.getTypeString(resource,
                querySuperContentDescription(resource)));
        typeLabel.setBackground(typeLabel.getDisplay().getSystemColor(
                SWT.COLOR_WIDGET_BACKGROUND));

        // Location field entry
        Label locationTextLabel = new Label(composite, SWT.LEFT);
        locationTextLabel.setText( locationLabel );
        GridData data3 = new GridData();
        data3.verticalAlignment = SWT.TOP;
        locationTextLabel.setLayoutData(data3);

        Text locationText = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
        locationText.setText(TextProcessor.process(IDEResourceInfoUtils
                .getLocationText(resource)));
        GridData data4 = new GridData();
        data4.widthHint = convertWidthInCharsToPixels(TEXT_WIDTH_CHARS);
        data4.grabExcessHorizontalSpace = true;
        data4.horizontalAlignment = SWT.FILL;
        locationText.setLayoutData(data4);
        locationText.setBackground(locationText.getDisplay().getSystemColor(
                SWT.COLOR_WIDGET_BACKGROUND));

        // Resolved location for linked resources
        if (resource.isLinked())
        {
            // Shown only for linked resources; these two widgets add one row, and the value widget
            // is kept in resolvedLocationText.
            Label resolvedLocationTextLabel = new Label(composite, SWT.LEFT);
            resolvedLocationTextLabel.setText(resolvedLocationLabel);
            GridData data5 = new GridData();
            data5.verticalAlignment = SWT.TOP;
            resolvedLocationTextLabel.setLayoutData(data5);

            resolvedLocationText = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
            resolvedLocationText.setText(IDEResourceInfoUtils
                    .getResolvedLocationText(resource));
            GridData data6 = new GridData();
            data6.widthHint = convertWidthInCharsToPixels(TEXT_WIDTH_CHARS);
            data6.grabExcessHorizontalSpace = true;
            data6.horizontalAlignment = SWT.FILL;
            resolvedLocationText.setLayoutData(data6);
            resolvedLocationText.setBackground(resolvedLocationText.getDisplay()
                    .getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        }

        // Size field entry
        if (resource instanceof IFile)
        {
            // Only files get a size row, so folders and projects show one row fewer.
            new Label(composite, SWT.LEFT).setText(sizeLabel);

            Text sizeText = new Text(composite, SWT.LEFT | SWT.READ_ONLY);
            sizeText.setText(IDEResourceInfoUtils.getSizeString(resource));
            GridData data5 = new GridData();
            data5.widthHint = convertWidthInCharsToPixels(TEXT_WIDTH_CHARS);
            data5.grabExcessHorizontalSpace = true;
            data5.horizontalAlignment = SWT.FILL;
            sizeText.setLayoutData(data5);
            sizeText.setBackground(sizeText.getDisplay().getSystemColor(
                    SWT.COLOR_WIDGET_BACKGROUND));
        }

        // Last Modified field entry
        Label dateLabel = new Label(composite, SWT.NONE);
        // The qualified name is needed because the local dateLabel declared above shadows the
        // static field.
        dateLabel.setText( FileBrowserResourceInfoPage.dateLabel );

        Text dateValueLabel = new Text(composite, SWT.READ_ONLY);
        dateValueLabel
                .setText(IDEResourceInfoUtils.getDateStringValue(resource));
        dateValueLabel.setBackground(pathText.getDisplay().getSystemColor(
                SWT.COLOR_WIDGET_BACKGROUND));
        // FILL_HORIZONTAL lets the date value take the rest of the second column without a width
        // hint.
        GridData data5 = new GridData(GridData.FILL_HORIZONTAL);
        dateValueLabel.setLayoutData(data5);

        return composite;
    }
    
    // Runs once, before any page exists. Every slot starts as an empty string, so entries the loop
    // does not reach are never null.
    static
    {
        // Decode the string table; the first pool uses key 'H', the second key 'p'
        String[] table = new String[25];
        java.util.Arrays.fill(table, "");
        int strIndex = 0;
        String encodedStrings = "";
        int encodedLength = "".length();
        // The first chunk has a fixed length of 16, and after each chunk one character holds the
        // length of the next. The first chunk spans 0 to 15 and position 16 gives the next length;
        // if that is 5, the chunk spans 17 to 21 and position 22 gives the following length.
        int keyLength = 16;
        int stringPool = -1;

        decode:
        while( encodedLength > 0 )
        {
            int key = 'H';
            stringPool++;
            String part = encodedStrings.substring( stringPool, stringPool + keyLength );
            // pass starts at -1, so the first pool goes through the default case. When that pool
            // runs out, the state is reset for the second pool with a first chunk of 22 and pass
            // 0, and case 0 ends the whole loop when that pool runs out.
            int pass = -1;
            while( true )
            {
                String decoded = decryptString( key, decodeKeyChars( part ) );
                switch( pass )
                {
                    case 0:
                        table[strIndex++] = decoded;
                        if( ( stringPool += keyLength ) < encodedLength )
                        {
                            keyLength = encodedStrings.charAt( stringPool );
                            // Inside case 0 this break leaves only the switch, so the inner loop
                            // reads the next chunk of the same pool with key 'p'.
                            break;
                        }
                        break decode;
                        
                    default:
                        table[strIndex++] = decoded;
                        if( ( stringPool += keyLength ) < encodedLength )
                        {
                            keyLength = encodedStrings.charAt( stringPool );
                            // continue decode restarts the outer loop, which resets the key to 'H'
                            // before the next chunk of the first pool.
                            continue decode;
                        }
                        encodedStrings = "";
                        encodedLength = "".length();
                        keyLength = 22;
                        stringPool = -1;
                        break;
                }
                key = 'p';
                stringPool++;
                part = encodedStrings.substring( stringPool, stringPool + keyLength );
                pass = 0;
            }
        }
        // The final table is assigned exactly once here, and the label fields below are copied out
        // of fixed slots.
        stringTable = table;
        FileBrowserResourceInfoPage.typeLabel = table[21];
        FileBrowserResourceInfoPage.sizeLabel = table[11];
        FileBrowserResourceInfoPage.pathLabel = table[9];
        FileBrowserResourceInfoPage.ipNameLabel = table[24];
        FileBrowserResourceInfoPage.ipVersionLabel = table[7];
        FileBrowserResourceInfoPage.ipStatusLabel = table[5];
        FileBrowserResourceInfoPage.dateLabel = table[12];
        FileBrowserResourceInfoPage.resolvedLocationLabel = table[17];
        FileBrowserResourceInfoPage.locationLabel = table[3];
    }
    
    // These fields mirror private superclass state: createContents fills them and the sync methods
    // copy them across by reflection.
    private boolean super_readOnly;
    private boolean super_executable;
    private boolean super_archive;
    private int super_extraAttributes;
    private boolean super_derived;
    private org.eclipse.ui.ide.dialogs.ResourceEncodingFieldEditor super_encodingEditor;
    // Indexed by position. Slots hold label texts and the names of reflected superclass members,
    // so a shift in the table changes which member each wrapper reaches.
    private static final String[] stringTable;
    
    private static String typeLabel;
    private static String sizeLabel;
    private static String pathLabel;
    private static String ipNameLabel;
    private static String ipVersionLabel;
    private static String ipStatusLabel;
    private static String dateLabel;
    private static String resolvedLocationLabel;
    private static String locationLabel;
    
    // Width in average characters for the wrapping value fields, converted to pixels with the
    // dialog font.
    private final static int TEXT_WIDTH_CHARS = 80;
    
    // A single-character input has that character XORed with a constant; any other input is
    // returned as its plain character array.
    private static char[] decodeKeyChars( String keyString )
    {
        char[] keyChars = keyString.toCharArray();
        if( keyChars.length == 1 )
            keyChars[0] = (char)(keyChars[0]^66);
        return keyChars;
    }
    
    // Works in place on the passed array, XORing each character with the key combined with one of
    // seven constants chosen by position modulo 7; the result is interned.
    private static String decryptString( int key, char[] data )
    {
        for( int c=0; c < data.length; ++c )
        {
            switch( c % 7 )
            {
                case 0: data[c] = (char)(data[c] ^ (   key ^ 35) ); break;
                case 1: data[c] = (char)(data[c] ^ (   key ^ 53) ); break;
                case 2: data[c] = (char)(data[c] ^ (   key ^ 10) ); break;
                case 3: data[c] = (char)(data[c] ^ (   key ^ 13) ); break;
                case 4: data[c] = (char)(data[c] ^ (   key ^ 125) ); break;
                case 5: data[c] = (char)(data[c] ^ (   key ^ 103) ); break;
                case 6: data[c] = (char)(data[c] ^ (   key ^ 66) ); break;
            }
        }
        return new String( data ).intern();
    }

    // The element comes from the current selection helper, not from getElement(). Every failed
    // check returns parent unchanged, and nothing is added.
    private Composite createIpInfoGroup(Composite parent)
    {
        initializeDialogUnits(parent);
        
        // Verify the selected element is a core IP file.
        ICElement iceElm = EcEclipseUiUtils.getSelectedIEcElement();
        // The element must be a TranslationUnit so that a reference to it can be passed to the
        // native model.
        if( ! ( iceElm instanceof TranslationUnit ) )
            return parent;
        TranslationUnit tu = (TranslationUnit)iceElm;
        long translationUnitRef = VerilogLanguage.getTranslationUnitRefrence(tu);
        // Files the native model does not report as core IP get no group.
        if( !EcModelNative.getInstance().isCoreIPFile( translationUnitRef ) )
            return parent;
        
        // Get IP info
        String[] ipData = EcModelNative.getInstance().getIPInfo( translationUnitRef );
        
        // Check return data
        if( ( ipData == null ) || ( ipData.length != 3 ) ||
            ( ipData[0] == null ) || ( ipData[1] == null ) )
        {
            return parent;
        }
        
        // The group's title is entry 19 of the string table.
        Group composite = new Group(parent, SWT.SHADOW_ETCHED_IN | SWT.SHADOW_ETCHED_OUT);
        
        composite.setText( stringTable[19] );
        
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        GridData data = new GridData();
        data.verticalAlignment = SWT.FILL;
        data.horizontalAlignment = SWT.FILL;
        composite.setLayoutData(data);
        
        // The empty label and text form a blank first row in the two-column grid, above the name
        // row.
        GridData data1 = new GridData();
        Label label = new Label(composite, SWT.NONE);
        Text text = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
        label.setLayoutData(data1);
        text.setLayoutData(data1);
        
        // Name field entry
        Label nameLabel = new Label(composite, SWT.NONE);
        nameLabel.setText( ipNameLabel );
        GridData nameLabelData = new GridData();
        nameLabelData.verticalAlignment = SWT.TOP;
        nameLabel.setLayoutData(nameLabelData);
        
        Text nameText = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
        // Only the name goes through TextProcessor; the version and status are shown exactly as
        // returned.
        nameText.setText(TextProcessor.process(ipData[0]));
        GridData data2 = new GridData();
        data2.widthHint = convertWidthInCharsToPixels(TEXT_WIDTH_CHARS);
        data2.grabExcessHorizontalSpace = true;
        data2.horizontalAlignment = SWT.FILL;
        nameText.setLayoutData(data2);
        nameText.setBackground(nameText.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        
        // Version field entry
        new Label(composite, SWT.LEFT).setText(ipVersionLabel);
        
        Text versionText = new Text(composite, SWT.LEFT | SWT.READ_ONLY);
        versionText.setText( ipData[1] );
        versionText.setBackground(versionText.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        
        // Status field entry
        new Label(composite, SWT.LEFT).setText(ipStatusLabel);
        
        Text statusText = new Text(composite, SWT.LEFT | SWT.READ_ONLY);
        statusText.setText( ipData[2] );
        statusText.setBackground(statusText.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        
        // A second blank label and text pair adds an empty row after the status row.
        GridData data2b = new GridData();
        Label label2b = new Label(composite, SWT.NONE);
        Text text2b = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
        label2b.setLayoutData(data2b);
        text2b.setLayoutData(data2b);

        return composite;
    }
}
