/*
 * Extends the JFace toggle message dialog so its dialog area also holds a five-column composite
 * with one radio button, labelled by a string built once at class load by the two static helpers.
 * The constructor passes every argument through unchanged; createDialogArea lets the superclass
 * build its content first, then adds the extra composite.
 */
package com.raltetor.svassist.ui;

import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Message dialog with a toggle and an additional radio button in the dialog area.
 */
class InputDialogWithToggle extends MessageDialogWithToggle {
	
    private static final String toggleLabel = decodeString( 0x57, decodeChars( "" ) );

    public InputDialogWithToggle(Shell parentShell, String dialogTitle,
            Image dialogTitleImage, String dialogMessage, int dialogImageType,
            String[] dialogButtonLabels, int defaultIndex, String toggleMessage,
            boolean toggleState) {
        super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
                dialogImageType, dialogButtonLabels, defaultIndex,
                toggleMessage, toggleState);
    }

    @Override  
    protected Control createDialogArea( Composite parent )
    {
    	// The control the superclass returns is discarded; the new composite is returned instead.
    	super.createDialogArea( parent );
    	Composite c = new Composite( parent, SWT.NONE );
    	GridLayout gl = new GridLayout( 5, true );
    	c.setLayout( gl );
    	Button b = new Button( c, SWT.RADIO );
    	b.setText( InputDialogWithToggle.toggleLabel );
    	// Repacking makes the parent recompute its size after the radio button row is added.
    	parent.pack();
    	return c;
    }

	/**
	 * Only a one-character input gets an extra XOR with 0x75; longer input comes back as its plain
	 * char array.
	 */
	private static char[] decodeChars( String s )
	{
		char[] chars = s.toCharArray();
		if( chars.length == 1 ){
			chars[0] ^= 0x75;
		}
		return( chars );
	}

	/**
	 * Each char is XORed with key XOR a mask chosen by its index modulo 7, so index 8 uses the
	 * second mask, 61; the array is changed in place and the result interned.
	 */
	private static java.lang.String decodeString (int key, char[] enc)
	{
		for (int i = 0; i < enc.length; i++) {
			char e = enc[i];
			int mask;
			switch (i % 7) {
				case 0 : mask = 126;
				break;
				case 1 : mask = 61;
				break;
				case 2 : mask = 47;
				break;
				case 3 : mask = 45;
				break;
				case 4 : mask = 123;
				break;
				case 5 : mask = 68;
				break;
				default : mask = 117;
			}
			enc[i] = (char) (e ^ (key ^ mask));
		}
		return new java.lang.String(enc).intern();
	}
}
