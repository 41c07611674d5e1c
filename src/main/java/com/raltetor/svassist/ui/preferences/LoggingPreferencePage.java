package com.raltetor.svassist.ui.preferences;

import com.raltetor.prefs.ui.EcPreferencesPage;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class LoggingPreferencePage extends EcPreferencesPage {
	
	/** Strings used by this page */
	private final static String[] labels = decodeStrings("", "");

	public LoggingPreferencePage() {
		super( GRID);
	}
	
	@Override
	protected Control createContents(Composite parent) {
		
		EcEclipseUiUtils.setContextHelp(parent, EcHelpContexts.PREFS_LOG_DLG);
		return super.createContents(parent);
	}

	@Override
	protected void createFieldEditors() {
		
		super.createFieldEditors();
		
		// Setup logging level combo-box
		String[][] compTable = {
			{ labels[4], "" + EcLog.Level.ERROR.getLevel()},
			{ labels[3], "" + EcLog.Level.WARNING.getLevel()},
			{ labels[1], "" + EcLog.Level.NOTE.getLevel()},
			{ labels[5], "" + EcLog.Level.PLAIN.getLevel()},
			{ labels[6], "" + EcLog.Level.DEBUG.getLevel()}
		};

		ComboFieldEditor logLevel = new ComboFieldEditor( 
				labels[0], 
				labels[2], 
				compTable,
				getFieldEditorParent());
	
		addField(logLevel);
	}

	private static char[] toCharBuffer(String enc) {
		char array[] = enc.toCharArray();
		if (array.length == 1)
			array[0] ^= 0x60; 
		return array;
	}

	private static String decodeString(int enc0, char[] encArray) {
		int enc1 = encArray.length;
				
		for (int enc2 = 0; enc1 > enc2; enc2++) {
			encArray[enc2] = (char) (encArray[enc2] ^ (enc0 ^ ( enc2 % 7 == 0 ?82:enc2 % 7 == 1 ?117:enc2 % 7 == 2 ?110:enc2 % 7 == 3 ?28:enc2 % 7 == 4 ?119:enc2 % 7 == 5 ?1: 96)));
		}
		return new String(encArray).intern();
	}

	/**
	 * Splits the two encoded blocks into length-prefixed parts and decodes each
	 * part, using a different key for each block.
	 */
	private static String[] decodeStrings(String enc, String nextEnc) {
		String[] decodedStrings = new String[7];
		java.util.Arrays.fill(decodedStrings, "");
		int count = 0;
		int encLength = enc.length();
		char partLength = '"';
		int pos = -1;
		outer: while (encLength > 0) {
			int key = 114;
			pos++;
			String part = enc.substring(pos, pos + partLength);
			int stage = -1;
			while (true) {
				String decoded = decodeString(key, toCharBuffer(part));
				switch (stage) {
				case 0:
					decodedStrings[count++] = decoded;
					if ((pos += partLength) < encLength) {
						partLength = enc.charAt(pos);
						break;
					}
					break outer;
				default:
					decodedStrings[count++] = decoded;
					if ((pos += partLength) < encLength) {
						partLength = enc.charAt(pos);
						continue outer;
					}
					// continue with the second block
					enc = nextEnc;
					encLength = nextEnc.length();
					partLength = '\u0005';
					pos = -1;
					break;
				}
				key = 120;
				pos++;
				part = enc.substring(pos, pos + partLength);
				stage = 0;
			}
		}
		return decodedStrings;
	}
}
