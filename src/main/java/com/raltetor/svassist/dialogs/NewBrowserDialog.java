/*
 * Shows a modal, resizable title-area dialog that asks for the name of a new browser and offers a
 * default name that EcBrowserFactory accepts. createDialogArea sets the title and an optional
 * message built from baseName. It then adds a text field prefilled by generateUniqueName. Each
 * later edit runs validateName, which sets the error text, enables or disables OK, and stores
 * accepted text in currentName for getName. Display text comes from the static strings table,
 * which decrypt and prepareKeyChars fill once at class load.
 */
package com.raltetor.svassist.dialogs;

import com.raltetor.svassist.strings.Messages;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to create new browser
 */
public class NewBrowserDialog extends TitleAreaDialog {

	/**
	 * Created in createDialogArea, so it is null until the dialog area has been built.
	 */
	private Text nameText;
	/**
	 * Holds the generated default or the last name the factory allowed. It keeps that value even
	 * if the field later holds rejected text.
	 */
	private String currentName;
	/**
	 * When null, no message is set on the title area.
	 */
	private String baseName;
	/**
	 * Assigned in createDialogArea just before generateUniqueName, which concatenates it, so that
	 * order must be kept.
	 */
	private String namePrefix;
	/**
	 * Read by fixed index throughout the class.
	 */
	private static final String[] strings;
	static {
		// decodes the packed string table: two blocks, each entry prefixed by its length
		String[] s = new String[11];
		// Pre-filling keeps every one of the 11 slots a non-null string, even if the table yields
		// fewer entries.
		java.util.Arrays.fill(s, "");
		int n = 0;
		String s1 = "";
		int length = s1.length();
		// c is the length of the entry being read. After the first entry, each length is read from
		// the character just past the previous entry.
		char c = '\013';
		int key = 48;
		boolean lastBlock = false;
		int i = -1;
		while (length > 0) {
			i++;
			// i starts one before the entry, so the increment skips the length character. The
			// substring then takes the next c characters.
			s[n++] = decrypt(key, prepareKeyChars(s1.substring(i, i + c)));
			if ((i += c) < length) {
				c = s1.charAt(i);
				continue;
			}
			// After the second block the loop ends. After the first, it restarts on the second
			// block with its own key and first length.
			if (lastBlock)
				break;
			s1 = "";
			length = s1.length();
			c = '\035';
			i = -1;
			key = 62;
			lastBlock = true;
		}
		strings = s;
	}

	/**
	 * Constructor
	 */
	public NewBrowserDialog(Shell shell, String baseName) {
		super(shell);
		this.baseName = baseName;
		// Shows the help button. The help context itself is attached in createDialogArea.
		setHelpAvailable(true);
		int shellstyle = SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER | SWT.RESIZE | SWT.CLOSE | SWT.MAX;
		setShellStyle(shellstyle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		String[] s = strings;
		setTitle(s[0]);
		EcEclipseUiUtils.setContextHelp(getShell(), EcHelpContexts.NEW_BROWSER_DLG);

		// A base name that differs, ignoring case, from s[10] gets the s[5] prefix. Any message
		// not ending in s[2] gets s[6] appended.
		if (baseName != null) {
			String message = baseName;
			if (!baseName.equalsIgnoreCase(s[10])) {
				message = s[5] + baseName;
			}
			if (!message.endsWith(s[2])) {
				message += s[6];
			}
			message += "";
			setMessage(message);
		}
		Composite contents = (Composite) super.createDialogArea(parent);

		Composite dialogArea = new Composite(contents, SWT.NONE);
		dialogArea.setLayout(new GridLayout(2, false));
		dialogArea.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The two empty labels fill the first row of the two-column grid, leaving a blank row
		// above the name label and field.
		new Label(dialogArea, SWT.NONE);
		new Label(dialogArea, SWT.NONE);
		Label nameLabel = new Label(dialogArea, SWT.NONE);
		nameLabel.setText(s[8]);
		nameText = new Text(dialogArea, SWT.BORDER);

		namePrefix = s[3];

		// Counter 0 tries the bare prefix first.
		currentName = generateUniqueName(0);
		nameText.setText(currentName);
		// The listener is added after setText, so the default name triggers no validation. JFace
		// builds the button bar after the dialog area, so getButton would have nothing to return
		// at this point.
		nameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				validateName(nameText.getText());
			}
		});

		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		EcEclipseUiUtils.setWidgetName(nameText, s[1]);

		// Added to parent rather than contents, so it sits between the dialog area and the button
		// bar.
		Label label = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		return contents;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		// OK is the default button, so Enter confirms.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

	}

	/**
	 * Returns the name prefix followed by the first counter value, starting at
	 * the given one, that gives an allowed browser name.
	 */
	public String generateUniqueName(int ctr) {
		// Recurses upward from ctr, leaving out a counter of 0. For example, if the prefix and
		// prefix1 are both taken, calls with 0 and 1 fail and 2 returns prefix2.
		if (EcBrowserFactory.nameAllowed(namePrefix + ((ctr == 0) ? "" : ctr)))
			return namePrefix + ((ctr == 0) ? "" : ctr);
		else
			return generateUniqueName(ctr + 1);
	}

	public String getName() {
		return currentName;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Sets the window caption, which is separate from the title-area title s[0].
		newShell.setText(strings[7]);
	}

	/**
	 * Rejects null with s[4] and empty text with s[9]. Names the factory allows clear the error
	 * and enable OK. Any other name gets the bound CreatNewBrowserDialog_0 message, and OK is
	 * disabled.
	 */
	private void validateName(String name) {
		String[] s = strings;
		// when shared state is present, the checks below fall through to the next one
		EcEclipseUiUtils[] dlgs = ExtendClassDialog.getSharedState();
		if (name == null) {
			setErrorMessage(s[4]);
			getButton(IDialogConstants.OK_ID).setEnabled(false);
			return;
		}
		if (name.equals("")) {
			setErrorMessage(s[9]);
			getButton(IDialogConstants.OK_ID).setEnabled(false);
			if (dlgs == null)
				return;
		}
		if (EcBrowserFactory.nameAllowed(name)) {
			currentName = name;
			getButton(IDialogConstants.OK_ID).setEnabled(true);
			setErrorMessage(null);
			if (dlgs == null)
				return;
		}
		setErrorMessage(NLS.bind(Messages.CreatNewBrowserDialog_0, name));
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	/**
	 * Entries of exactly one character get an extra XOR before decrypt. Longer entries pass
	 * through unchanged.
	 */
	private static char[] prepareKeyChars(final String keys) {
		final char[] keyChars = keys.toCharArray();
		if (keyChars.length == 1) {
			keyChars[0] ^= 0x16;
		}
		return keyChars;
	}

	/**
	 * XORs each character in place with key ^ mask, where mask cycles through seven values by
	 * position. The result is interned.
	 */
	private static String decrypt(int key, char chars[]) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 50;
				break;
			case 1:
				mask = 111;
				break;
			case 2:
				mask = 89;
				break;
			case 3:
				mask = 22;
				break;
			case 4:
				mask = 61;
				break;
			case 5:
				mask = 19;
				break;
			default:
				mask = 22;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
