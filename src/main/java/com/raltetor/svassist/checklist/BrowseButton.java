package com.raltetor.svassist.checklist;

import com.raltetor.svassist.dialogs.ElementPickerDialog;
import com.raltetor.svassist.ui.EcAsk;
import com.raltetor.svassist.ui.FileTypes;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * The {@link BrowseButton} extends a {@link Button} widget.
 */
public class BrowseButton extends Button {

	/** The pathname */
	private String path;
	
	/** The virtual element chosen */
	private Object value;
	
	/** The path to use as the initial path */
	protected String initialPath;
	
	// The label of the button
	private static final String label = decode( 15, toXorChars( "" ));
	
	/**
	 * Creates a new {@link BrowseButton} object.
	 */
	BrowseButton( Composite parent, String initialPath ) {
		this( parent );

		// Add the selection listener to the button
		addSelectionListener( new SelectionAdapter() {

			@Override
			public void widgetSelected( SelectionEvent e ) {
				setPath( EcAsk.askLocationPath( decodedStrings[1], decodedStrings[0], initialPath ) );
			}

			// Decode constants
			private final static String[] decodedStrings;

			static {
				String src = "";
				String[] copy = new String[2]; int acc = 0;
				java.util.Arrays.fill(copy, "");
				int cp1 = src.length(); int cp2 = 26; int cp3 = -1;
				if (cp1 > 0) do {
					String cyphertext = src.substring( ++cp3, ( cp3 += cp2 ));
					copy[acc++] = decode( 66, toXorChars( cyphertext ));
					cp2 = ( cp3 < cp1 ) ? (int)src.charAt( cp3 ) : 0;
				} while( cp3 < cp1 );
				decodedStrings = copy;
			}

			private static char[] toXorChars( String src ) {
				char[] mask = src.toCharArray();
				if( mask.length == 1 ) { mask[0] ^= 0x74; }
				return mask;
			}

			private static String decode( int keyModulus, char[] mask ) {
				int modulus = (int)mask.length;
				for( int j = 0, k = (int) keyModulus; j < modulus; j++ ) {
					mask[j] ^= k ^ ( j % 7 == 2 ? 91 : j % 7 == 0 ? 101 : j % 7 == 3 ? 78 : j % 7 == 1 ? 91 : j % 7 == 5 ? 123 : j % 7 == 6 ? 116 : 46 );
				}
				return new String( mask ).intern();
			}
		} );
	}
	
	/**
	 * The {@link BrowseButton} object constructor.
	 * @param parent Composite - The {@link BrowseButton#BrowseButton} widgets parent.
	 * @param folder Object - The virtual folder associated with the button.
	 * @param project ICProject - The system project.
	 */
	BrowseButton( final Composite parent, final Object folder, final ICProject project ) {
		this( parent );
		addSelectionListener( new SelectionAdapter() {
			
			public void widgetSelected( SelectionEvent e ) {
				Object virtualFolder = folder;
				if( parent instanceof ResourceNameComposite ) {
					virtualFolder = ((ResourceNameComposite)parent).getFolder();
				}
				ElementPickerDialog dialog = new ElementPickerDialog( parent.getShell(), virtualFolder, project );
				if( initialPath != null ) { dialog.setProjectFilter( initialPath ); }
				// A return code of 0 confirms the selection
				if( dialog.open() == 0 ) {
					setValue( dialog.getSelection() );				
				} else {
					setValue( null );
				}
			}
		} );
	}
	
	/**
	 * Sets the initial path passed to the element picker dialog.
	 * @param initialPath String - The initial path.
	 */
	public void setInitialPath( String initialPath ) {
		this.initialPath = initialPath;
	}
	
	/**
	 * The {@link BrowseButton} object constructor.
	 * @param parent Composite - The parent of the button.
	 * @param types {@link FileTypes} - The file types to display in the pathname selection panel.
	 */
	BrowseButton( final Composite parent, final FileTypes[] types ) {
		this( parent );
		addSelectionListener( new SelectionAdapter() {

			@Override
			public void widgetSelected( SelectionEvent e ) {
				setPath( EcAsk.askPathname( decodedStrings[1], decodedStrings[0], types ) );
			}

			// Decode constants
			private final static String[] decodedStrings;

			static {
				String src = "";
				String[] copy = new String[2]; int acc = 0;
				java.util.Arrays.fill(copy, "");
				int cp1 = src.length(); int cp2 = 17; int cp3 = -1;
				if (cp1 > 0) do {
					String cyphertext = src.substring( ++cp3, ( cp3 += cp2 ));
					copy[acc++] = decode( 53, toXorChars( cyphertext ));
					cp2 = ( cp3 < cp1 ) ? (int)src.charAt( cp3 ) : 0;
				} while( cp3 < cp1 );
				decodedStrings = copy;
			}

			private static char[] toXorChars( String src ) {
				char[] mask = src.toCharArray();
				if( mask.length == 1 ) { mask[0] ^= 0x6a; }
				return mask;
			}

			private static String decode( int keyModulus, char[] mask ) {
				int modulus = (int)mask.length;
				for( int j = 0, k = (int) keyModulus; j < modulus; j++ ) {
					mask[j] ^= k ^ ( j % 7 == 2 ? 96 : j % 7 == 0 ? 113 : j % 7 == 3 ? 56 : j % 7 == 1 ? 122 : j % 7 == 5 ? 90 : j % 7 == 6 ? 106 : 118 );
				}
				return new String( mask ).intern();
			}
		} );
	}
	
	/**
	 * The {@link BrowseButton} object constructor.
	 * @param parent Composite - The parent of the button.
	 */
	private BrowseButton( Composite parent ) {
		super( parent, SWT.NONE );
		configure( this );
	}
	
	private void configure( BrowseButton button ) {
		GridData data = new GridData( SWT.FILL, SWT.CENTER, false, false, 1, 1 );
		button.setLayoutData( data );
		button.setText( label );
	}

	protected void checkSubclass() {}

	/**
	 * Sets the path to the selected file.
	 * @param path String - The selected filename.
	 */
	private void setPath( String path ) {
		this.path = path;
	}
	
	/**
	 * Retrieves the selected pathname.
	 * @return String - The selected filename.
	 */
	public String getPath() {
		return path;
	}
	
	/**
	 * Sets the value of the selection.
	 * @param value Object - The selected element.
	 */
	private void setValue( Object value ) {
		this.value = value;
	}

	/**
	 * Retrieves the selected value.
	 * @return Object - The object selected.
	 */
	public Object getValue() {
		return value;
	}
	
	private static char[] toXorChars( String src ) {
		char[] mask = src.toCharArray();
		if( mask.length == 1 ) { mask[0] ^= 0x57; }
		return mask;
	}

	private static String decode( int keyModulus, char[] mask ) {
		int modulus = (int)mask.length;
		for( int j = 0, k = (int) keyModulus; j < modulus; j++ ) {
			mask[j] ^= k ^ ( j % 7 == 2 ? 29 : j % 7 == 0 ? 111 : j % 7 == 3 ? 87 : j % 7 == 1 ? 39 : j % 7 == 5 ? 42 : j % 7 == 6 ? 87 : 16 );
		}
		return new String( mask ).intern();
	}

}
