package com.raltetor.svassist.dialogs;

import com.raltetor.svassist.core.dll.EcUtilsNative;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcImages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.about.InstallationDialog;

/**
 * Custom about dialog showing the version, the copyright and a home page link
 */

public class AboutDialog extends Dialog {
	/**
	 * Passed to createButton and matched in buttonPressed, so it must differ from the
	 * IDialogConstants ids in the same bar, such as OK_ID.
	 */
	private final static int installButtonId = 1025;
	private final static String labels[];

	static {
		// Five slots, one per labels index used below; prefilled so a slot the loop never reaches
		// holds a String rather than null, and a sixth part would throw
		// ArrayIndexOutOfBoundsException.
		String[] decoded = new String[5];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		// Two packed blocks; after each part a char gives the length of the next part
		String packed = "";
		int packedLength = ""
				.length();
		char partLength = '\u0015';
		int seed = 79;
		boolean secondBlock = false;
		// Starts at -1 because the loop increments first, so the first part begins at offset 0 and
		// each later part starts one past its length char.
		int index = -1;
		// A zero-length block skips the loop, leaving every slot as prefilled.
		while (packedLength > 0) {
			index++;
			String part = packed.substring(index, index + partLength);
			decoded[count++] = decode(seed, stringToCharArray(part));
			// Steps past the part; if chars remain, the char there is the next part's length, and
			// the next iteration's increment skips over it.
			if ((index += partLength) < packedLength) {
				partLength = packed.charAt(index);
				continue;
			}
			// After the second block the loop ends; after the first it switches to the second
			// block with its own first length and seed.
			if (secondBlock) {
				break;
			}
			packed = "";
			packedLength = ""
					.length();
			partLength = '7';
			seed = 74;
			secondBlock = true;
			index = -1;
		}
		labels = decoded;
	}
		  
	public AboutDialog(Shell parentShell) {
		super(parentShell);
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		GridLayout gl;

		{
			gl= new GridLayout( 1, false);
			gl.verticalSpacing= 0;
			gl.marginWidth= 0;
			gl.marginHeight= 0;
			area.setLayout( gl);
		}

		Composite content = new Composite(area, SWT.NONE);
		{
			gl = new GridLayout( 1, false);
			gl.verticalSpacing= 0;
			gl.horizontalSpacing= 0;
			gl.marginHeight= 0;
			gl.marginWidth= 0;
			content.setLayout( gl);
		}
		content.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));

		{
			Composite aboutBox = new Composite(area, SWT.NONE);
			aboutBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			{
				gl= new GridLayout( 1, false);
			}
			aboutBox.setLayout(gl);	
	
			{
				Composite iconComposite = new Composite(aboutBox, SWT.NONE);
				iconComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				{
					gl= new GridLayout( 1, false);
				}
				iconComposite.setLayout(gl);	

				Label lb = new Label(iconComposite, SWT.NONE);
				lb.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
				lb.setAlignment(SWT.CENTER);	    
				lb.setImage(EcImages.getByFileName(labels[0]));
			}

			Label lbSep1 = new Label(aboutBox, SWT.SEPARATOR | SWT.HORIZONTAL);
			lbSep1.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1));

			{
				CLabel lbCerteVers = new CLabel(content, SWT.CENTER);
				lbCerteVers.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
				lbCerteVers.setText(EcUtilsNative.getInstance().getCerteVersion());

				CLabel lbCopyright = new CLabel(aboutBox, SWT.CENTER);
				lbCopyright.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
				lbCopyright.setText(EcUtilsNative.getInstance().getCopyright());

			}
			
			// Parented to the dialog composite rather than area, so this label lies outside the
			// laid-out area.
			new CLabel( parent, SWT.NONE).setText(labels[1]);
	
			Link site = new Link(aboutBox, SWT.CENTER);
			site.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
			site.setText(labels[3]);
			// Dialog builds the button bar after the dialog area, so the OK button's later
			// setFocus takes focus from this link.
			site.setFocus();

			site.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					EcEclipseUiUtils.openCerteHomePage();
				}
			});

		}
		return area;
	}

	/**
	 * Create the buttons for the button bar
	 * @param parent A composite
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		GridLayout gl;

		parent.setLayoutData( new GridData( GridData.FILL_HORIZONTAL));

		createButton(parent, installButtonId, labels[2] , false);

		Label separator= new Label( parent, SWT.NONE);
		separator.setLayoutData( new GridData( GridData.FILL_HORIZONTAL));

		gl= (GridLayout)parent.getLayout();
		// createButton already adds a column for each button it makes; the filler label needs one
		// of its own, and unequal widths let it stretch to push OK to the right.
		gl.numColumns++;
		gl.makeColumnsEqualWidth= false;

		Button ok= createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		ok.setFocus();
	}
	/**
	 * Opens the installation details for the install button
	 */
	protected void buttonPressed(int buttonId) {
		final EcEclipseUiUtils[] eclipseUiUtils = ExtendClassDialog.getSharedState();
		
		switch (buttonId) {
		case installButtonId:
			// open blocks until the installation dialog closes, with a busy cursor shown
			// meanwhile.
			BusyIndicator.showWhile(getShell().getDisplay(),
				new Runnable() {
					public void run() {					    
						IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

						InstallationDialog dialog = new InstallationDialog(getShell(),window);
						dialog.setModalParent(AboutDialog.this);
						dialog.open();
					}
				}
			);
			// With no shared state the base handling is skipped entirely.
			if (eclipseUiUtils == null) {
				return;
			}
			break;
		default:
			break;
		}
		// The base Dialog handles OK_ID by closing through okPressed; for the install id it does
		// nothing.
		super.buttonPressed(buttonId);
	}

	/**
	 * Set the dialog title
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);

		shell.setText(labels[4]);
	}
	
	/**
	 * Only a single-char string is first XORed with 2; longer strings pass through unchanged, and
	 * the fresh array lets decode change it in place.
	 */
	private static char[] stringToCharArray(String string) {
		char[] chars= string.toCharArray();
		if(chars.length==1) chars[0]=(char)(chars[0]^2);
		return chars;
	}

	/**
	 * XORs each char with seed XOR a key picked by position mod 7, so the key cycle repeats every
	 * seven chars and applying it twice restores the input; for example position 8 uses key 4,
	 * giving mask 79^4 = 75 with seed 79.
	 */
	private static String decode(int seed, final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
			case 0: key=95; break;
			case 1: key=4; break;
			case 2: key=110; break;
			case 3: key=62; break;
			case 4: key=20; break;
			case 5: key=125; break;
			default: key=2; break;
			}
			chars[i]=(char)(chars[i]^(seed^key));
		}
		return new String(chars).intern();
	}
}
