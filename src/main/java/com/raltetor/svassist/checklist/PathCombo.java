package com.raltetor.svassist.checklist;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The {@link PathCombo} class is a composite of a {@link Combo} object, a {@link Button} and a {@link Label}.
 */
public class PathCombo extends Composite {

	// The combo of the PathCombo
	private Combo combo;
	
	// The button of the PathCombo
	private Button browseButton;

	// The label of the PathCombo
	private Label label = null;
	
	// The text of the button
	private static final String buttonText = decode( 103, toXorChars( "" ));
	
	public PathCombo( Composite parent, String[] items, String text, String message, int width, boolean isRemote ) {
		super( parent, SWT.NONE );
		int numColumns = ( width == 0 ) ? 2 : 3;
		GridLayout layout = new GridLayout( numColumns, false );
		layout.horizontalSpacing = 10;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 10;
		setLayout( layout );
		if( width != 0 ) {
			label = new Label( this, SWT.NONE );
			GridData gridData = new GridData( SWT.LEFT, SWT.CENTER, false, false, 1, 1 );
			if( isRemote ) {
				gridData.horizontalSpan = 3;
			}
			gridData.widthHint = width;
			label.setLayoutData( gridData );
			label.setText( message );
		}
		combo = new Combo( this, SWT.NONE );
		if( items != null ) {
			combo.setItems( items );
		}
		combo.addFocusListener( new FocusAdapter() { public void focusLost( FocusEvent arg0 ) {} } );
		combo.addModifyListener( new ModifyListener() { public void modifyText( ModifyEvent e ) {} } );
		GridData gridData = new GridData( SWT.FILL, SWT.CENTER, true, false, 1, 1 );
		combo.setLayoutData( gridData );
		
		// Create the button
		browseButton = new Button( this, SWT.PUSH );
		gridData = new GridData( SWT.FILL, SWT.CENTER, false, false, 1, 1 );
		gridData.widthHint = 70;
		browseButton.setLayoutData( gridData );
		browseButton.setText( buttonText );
		browseButton.addSelectionListener( new SelectionListener() {

			@Override
			public void widgetSelected( SelectionEvent arg0 ) {}
			
			@Override
			public void widgetDefaultSelected( SelectionEvent arg0 ) {}
		});
	}
	
	public void addComboListener( ModifyListener listener ) {
		combo.addModifyListener( listener );
	}
	
	protected void checkSubclass() {}

	/**
	 * Activates/Deactivates all widgets supported in the composite and associated widgets.
	 * @param enabled boolean - The new state.
	 */
	@Override
	public void setEnabled( boolean enabled ) {
		combo.setEnabled( enabled );
		browseButton.setEnabled( enabled );
		if( label != null ) {
			label.setEnabled( enabled );
		}
	}

	public Combo getCombo() {
		return combo;
	}
	
	public Button getBrowseButton() {
		return browseButton;
	}
	
	public void setLabelText( String text ) {
		label.setText( text );
	}

	public void setToolTipText( String tip ) {
		combo.setToolTipText( tip );
		super.setToolTipText( tip );
	}
	
	public void setComboText( String text ) {
		combo.setText( text );
	}
	
	/**
	 * The addPaths method is used to update the combo with the list of file pathnames.
	 * @param pathnames List of type String - The pathnames to add to the list of paths
	 */
	public void addPaths( List<String> pathnames ) {
		for( Iterator<String> iterator = pathnames.iterator(); iterator.hasNext(); ) {
			String pathToAdd = iterator.next();
			boolean existsNow = false;
			for( String currentPath : combo.getItems() ) {
				try {
					if( new File( pathToAdd ).getCanonicalPath().equals( new File( currentPath ).getCanonicalPath() )) {
						existsNow = true;
						break;
					}
				} catch( IOException e ) {
					// A path that cannot be resolved counts as different
				}
			}
			if( !existsNow ) {
				combo.add( pathToAdd );
			}
		}
	}

	private static char[] toXorChars( String src ) {
		char[] mask = src.toCharArray();
		if( mask.length == 1 ) { mask[0] ^= 0x3a; }
		return mask;
	}

	private static String decode( int keyModulus, char[] mask ) {
		int modulus = (int)mask.length;
		for( int j = 0, k = (int) keyModulus; j < modulus; j++ ) {
			mask[j] ^= k ^ ( j % 7 == 2 ? 88 : j % 7 == 0 ? 75 : j % 7 == 3 ? 22 : j % 7 == 1 ? 30 : j % 7 == 5 ? 87 : j % 7 == 6 ? 58 : 80 );
		}
		return new String( mask ).intern();
	}

}
