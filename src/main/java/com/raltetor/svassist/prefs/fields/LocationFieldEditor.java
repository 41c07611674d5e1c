package com.raltetor.svassist.prefs.fields;

import com.raltetor.prefs.ui.EcLocationField;
import com.raltetor.svassist.checklist.PathComboComposite;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * A field editor that lets the user enter a location.
 */
public class LocationFieldEditor extends EcLocationField {


	private PathComboComposite locationControl;

	private String dialogTitle;

	private boolean allowFiles;

	private String currentValue;

	private String errorMessage;

	/**
	 * Boolean that indicates whether <code>currentValue</code> is valid.
	 */
	private boolean valid = true;
	
	private boolean presentsDefaultValue = false;
	
	private String labelText;
	
	private int historySize = -1;
	private static final String stringTable[];
	// decodes the packed string table, first part with one key and the second part with another
	static {
		String[] targetArray1 = new String[5];
		java.util.Arrays.fill(targetArray1, "");
		int count1 = 0;
		String str1 = "";
		int length1 = str1.length();
		char firstChar1 = '\f';
		int index1 = -1;
		int key = 78;
		boolean lastPart = false;
		while (length1 > 0) {
			index1++;
			targetArray1[count1++] = decodeString(key,
					toXorChars(str1.substring(index1, index1 + firstChar1)));
			if ((index1 += firstChar1) < length1) {
				firstChar1 = str1.charAt(index1);
				continue;
			}
			if (lastPart)
				break;
			lastPart = true;
			str1 = "";
			length1 = str1.length();
			firstChar1 = '\f';
			index1 = -1;
			key = 105;
		}

		stringTable = targetArray1;
	}

	private static char[] toXorChars(String s) {
		char[] ca = s.toCharArray();
		if (ca.length == 1) {
			ca[0] ^= 0x37;
		}
		return ca;
	}

	private static String decodeString(int xor, char[] ca) {
		int count = ca.length;
		for (int i = 0; i < count; i++) {
			char key = (char) (xor ^ (
			(i % 7 == 0 ? '>' : (i % 7 == 1 ? '"'
					: (i % 7 == 2 ? '7' : (i % 7 == 3 ? '9'
							: (i % 7 == 4 ? 'Q' : (i % 7 == 5 ? '+' : '7'))))))));
			ca[i] = (char) (ca[i] ^ key);
		}
		return new String(ca).intern();
	}

	public LocationFieldEditor() {
		errorMessage = stringTable[0];
	}

	/*
	 * Creates a location field editor.
	 * 
	 * @param preferenceName The logical name under which the value
	 * will be saved.
	 * 
	 * @param labelText The string to display as the field label.
	 * 
	 * @param parent The parent composite of this field.
	 * 
	 * @param dialogMessage Title passed to the path control.
	 * 
	 * @param allowFiles Whether files are allowed.
	 */
	public LocationFieldEditor(String preferenceName, String labelText,
			Composite parent, String dialogMessage, boolean allowFiles, boolean presentsDefaultValue,int historySize) {
		errorMessage = stringTable[3];
		init(preferenceName, labelText);
		this.dialogTitle = dialogMessage;
		this.allowFiles = allowFiles;
		this.labelText = labelText;
		this.historySize = historySize;
		this.presentsDefaultValue = presentsDefaultValue;
		createControl(parent);
	}

	/*
	 * @see org.eclipse.jface.preference.FieldEditor#adjustForNumColumns(int)
	 */
	protected void adjustForNumColumns(int numColumns) {
		((GridData) locationControl.getLayoutData()).horizontalSpan = numColumns;
	}

	/*
	 * @see org.eclipse.jface.preference.FieldEditor#doFillIntoGrid(org.eclipse.swt.widgets.Composite,
	 *      int)
	 */
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		EcEclipseUiUtils[] disabler = ComboPairEditor.getCachedUtils();
		if (locationControl == null) {
			locationControl = new PathComboComposite(parent, null, dialogTitle,
					historySize,presentsDefaultValue);
		}
		// adds the label text
		locationControl.setLabelText(labelText );
		locationControl.setAllowFiles(allowFiles);
		locationControl.setFont(parent.getFont());


		locationControl.addPathListener(stringTable[1],
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						updateValue(locationControl.getValue());
					}
				});
		GridData gd = new GridData();
		gd.horizontalSpan = numColumns-1;
		gd.horizontalAlignment=GridData.FILL;
		gd.grabExcessHorizontalSpace=true;
		locationControl.setLayoutData(gd);
		if(disabler != null)
		{
			EcEclipseUiUtils.setCounter(EcEclipseUiUtils.getCheckValue()+1);
		}
	}

	/*
	 * @see org.eclipse.jface.preference.FieldEditor#doLoad()
	 */
	protected void doLoad() {
		if (locationControl != null) {
			String value = getPreferenceStore().getString(getPreferenceName());
			locationControl.getCombo().setText(value);
			currentValue = value;
		}
	}

	/*
	 * @see org.eclipse.jface.preference.FieldEditor#doLoadDefault()
	 */
	protected void doLoadDefault() {
		if (locationControl != null) {
			String value = getPreferenceStore().getDefaultString(
					getPreferenceName());
			locationControl.getCombo().setText(value);
			updateValue(value);
		}
	}

	/*
	 * @see org.eclipse.jface.preference.FieldEditor#doStore()
	 */
	protected void doStore() {
		getPreferenceStore().setValue(getPreferenceName(), locationControl.getCombo().getText());
	}

	/**
	 * Returns the error message that will be displayed when and if an error
	 * occurs.
	 * 
	 * @return the error message
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/*
	 * @see org.eclipse.jface.preference.FieldEditor#getNumberOfControls()
	 */
	public int getNumberOfControls() {
		return 3;
	}

	
	private void updateValue(String value) {
		setPresentsDefaultValue(false);
		boolean oldState = valid;
		refreshValidState();

		if (valid != oldState) {
			fireStateChanged(stringTable[2], oldState, valid);
		}

		if (!value.equals(currentValue)) {
			fireValueChanged(stringTable[4], currentValue, value);
			currentValue = value;
		}
	}
	
	private boolean validate() {
		EcEclipseUiUtils[] disabler = ComboPairEditor.getCachedUtils();
		boolean no_errors = locationControl != null;

		if (no_errors) {
			no_errors = isValidLocation();
		}

		if (no_errors) {
			clearErrorMessage();
			if (disabler == null) {
				return no_errors;
			}
		}
		showErrorMessage(errorMessage);
		return no_errors;
	}
	
	private boolean isValidLocation() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.IPreferenceField#isValid()
	 */
	public boolean isValid() {
		return valid;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditor#refreshValidState()
	 */
	protected void refreshValidState() {
		valid = validate();
	}

	/**
	 * Sets the error message that will be displayed when and if an error
	 * occurs.
	 * 
	 * @param message
	 *            the error message
	 */
	public void setErrorMessage(String message) {
		errorMessage = message;
	}

	public void setStringValue(String value) {
		if (locationControl != null) {
			if (value == null) {
				value = ""; //$NON-NLS-1$
			}

			String old = locationControl.getCombo().getText();
			currentValue = old;
			if (!old.equals(value)) {
				locationControl.getCombo().setText(value);
				updateValue(value);
			}
		}
	}

	/*
	 * @see org.eclipse.jface.preference.FieldEditor#showErrorMessage()
	 */
	public void reportError() {
		showErrorMessage(errorMessage);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditor#setEnabled(boolean, org.eclipse.swt.widgets.Composite)
	 */
	public void setEnabled(boolean enabled, Composite parent) {
		locationControl.setEnabled(enabled);
	}
	
	public void setToolTipText(String text) {
		locationControl.setToolTipText(text);
	}
	
	public String getLocationValue(){
		return this.locationControl.getPathText();
	}

    public void saveHistory(IDialogSettings ds,boolean force){
    	this.locationControl.saveHistory(ds,force);
    }
    public void loadHistory(IDialogSettings ds){
    	this.locationControl.loadHistory(ds);
    }
}
