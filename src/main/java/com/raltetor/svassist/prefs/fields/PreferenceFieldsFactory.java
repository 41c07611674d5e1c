/*
 * Implements IEcPreferencesFieldsFactory by returning this package's editor classes, passing each
 * create method's arguments straight to the editor's constructor. It also maps a help-context name
 * to an EcHelpContexts value and clears one history entry in the plugin's dialog settings
 * sections.
 */
package com.raltetor.svassist.prefs.fields;

import com.raltetor.prefs.ui.EcComboFieldWithButtonEditor;
import com.raltetor.prefs.ui.EcLocationField;
import com.raltetor.prefs.ui.EcTableEditor;
import com.raltetor.prefs.ui.EcUpdateableComboFiledEditor;
import com.raltetor.prefs.ui.IEcPreferencesFieldsFactory;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;
import com.raltetor.svassist.ui.EcUiPlugin;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Composite;

public class PreferenceFieldsFactory implements IEcPreferencesFieldsFactory{

	
	public PreferenceFieldsFactory() {
	}


	public EcLocationField createLocationField(String name, String labelText,
			Composite parent, String dialogMessage, boolean allowFiles,
			boolean emptyStringLegal, int histLen) {
			// The emptyStringLegal argument becomes the editor's presentsDefaultValue flag.
			return new LocationFieldEditor(name, labelText,parent, dialogMessage, allowFiles,emptyStringLegal, histLen);
	}
	public EcTableEditor createMultiPathsField(String name, String labelText,
			Composite parent) {
			return new FileListEditor(name, labelText,parent);
	}

	public void setContextHelp(Composite comp,String strValue) {
		// Surrounding whitespace is trimmed before the lookup. A name that matches no
		// EcHelpContexts constant makes valueOf throw IllegalArgumentException, and a null string
		// throws NullPointerException at trim.
		EcEclipseUiUtils.setContextHelp(comp, EcHelpContexts.valueOf(strValue.trim()));
	}

	
	/**
	 * The key is decoded once, when the class loads, with the XOR helpers below.
	 */
	private static final String historyKey = decodeString(28, toXorChars(""));

	// Clears the history entry in every dialog settings section.
	public void resetDialogExtensionHistory() {
		IDialogSettings[] sections = EcUiPlugin.getDefault().getDialogSettings().getSections();
		int index = 0;
		// Walks each top-level section and sets the history key to an empty string. Nested
		// sections are not visited, and an empty array returns at once.
		while (true)
		{
			if (index >= sections.length)
				return;
			sections[index].put(historyKey,"");
			index++;
		}
	}


	public EcComboFieldWithButtonEditor createComboFieldWithButtonField(
			String name, String labelText, Composite parent,
			String dialogTitle, boolean allowMulitpleSelection, int historyLength) 
	{
		// The dialog title fills ComboWithButtonField's historyName parameter, and
		// allowMulitpleSelection fills its editable flag.
		return new ComboWithButtonField(name, labelText, parent, dialogTitle, allowMulitpleSelection, historyLength);
	}
	public EcUpdateableComboFiledEditor createUpdateableComboFiledEditor(
			String name, String labelText, String[][] entries, boolean editable,Composite parent) 
	{
		return new ComboPairEditor(name, labelText, entries, editable ,parent);
	}

	private static char[] toXorChars(String s) {
		char[] ca = s.toCharArray();
		if (ca.length == 1) {
			// The mask is 0x5e XOR 0x3e, which is 0x60, and it is applied only to one-character
			// input.
			ca[0] ^= 0x5e ^ '>';
		}
		return ca;
	}

	private static String decodeString(int xor, char[] ca) {
		int count = ca.length;
		for (int i = 0; i < count; i++) {
			// The per-character key is xor combined with one of seven values chosen by index
			// modulo 7, and the decoded string is interned.
			char key = (char) (xor ^ (i % 7 == 0 ? 85 : (i % 7 == 1 ? 102
					: (i % 7 == 2 ? 124 : (i % 7 == 3 ? 106
							: (i % 7 == 4 ? 24 : (i % 7 == 5 ? 54 : 96)))))));
			ca[i] = (char) (ca[i] ^ key);
		}
		return new String(ca).intern();
	}
	
}
