package com.raltetor.svassist.prefs.fields;

import com.raltetor.prefs.ui.EcUpdateableComboFiledEditor;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * An implementation that displays a combo box and a label.
 * 
 * It allows the editing to be handled with copies of the display strings.  When it saves
 * the configuration it stores a different value in the preferences.
 */
public class ComboPairEditor extends EcUpdateableComboFiledEditor {
	protected String[][] pairs;
	protected boolean editable;
	protected Combo combo;
	protected String value;
	
	private static EcEclipseUiUtils[] cachedUtils;

	static {
		if (getCachedUtils() != null) {
			setCachedUtils(new EcEclipseUiUtils[5]);
		}
	}
    
	/**
	 * Creates a ComboPairEditor with an array of string pairs.  First string is the value displayed
	 * in the combo box and the second the value stored as a preference.
	 * 
	 * @param name the name of the preference this field editor works on
	 * @param labelText the label text of the field editor
	 * @param pairs the display and stored value pairs for the combo editor
	 * @param editable A flag to determine if the combo box can be edited.
	 * @param parent the parent of the field editor's control
	 */
	public ComboPairEditor(String name, String labelText, String[][] pairs, boolean editable, Composite parent) {
		super();
		init(name, labelText);
		Assert.isTrue(isValidPairs(pairs));
		this.pairs = pairs;
		this.editable = editable;
                createControl(parent);
	}


	/**
	 * Checks that pairs is an array of two element string arrays.
	 * 
	 * @param pairs the display and stored value pairs for the combo editor
	 * @return true if every element is a two element array
	 */
	protected boolean isValidPairs(String[][] pairs) {
            EcEclipseUiUtils[] _u = cachedUtils;
            if (pairs == null) {
			return false;
		}
		for (String[] pair : pairs) {
			if (pair == null || pair.length != 2) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Adjust the given layout to work for the new number of controls
	 * 
	 * @param numColumns the number of columns
	 */
	protected void adjustForNumColumns(int numColumns) {
            EcEclipseUiUtils[] _u = cachedUtils;
		if (numColumns > 1) {
			Control control = getLabelControl();
			int left = numColumns;
			if (control != null) {
				((GridData)control.getLayoutData()).horizontalSpan = 1;
				left--;
			}
			((GridData)combo.getLayoutData()).horizontalSpan = left;

		} else {
			Control control = getLabelControl();
			if (control != null) {
				((GridData)control.getLayoutData()).horizontalSpan = 1;
			}
			((GridData)combo.getLayoutData()).horizontalSpan = 1;
		}
	}

	/**
	 * Fill the given composite with the controls required for this field editor.
	 * 
	 * @param parent the composite in which the controls should be added
	 * @param numColumns the total number of columns the controls should occupy in parent
	 */
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		EcEclipseUiUtils[] _u = cachedUtils;
		int left = numColumns > 1 ? numColumns - 1 : 1;
		Control control = getLabelControl(parent);
		GridData gd = new GridData();
		gd.horizontalSpan = 1;
		control.setLayoutData(gd);
		control = getComboBoxControl(parent);
		gd = new GridData();
		gd.horizontalSpan = left;
		gd.horizontalAlignment = GridData.FILL;
		control.setLayoutData(gd);
                control.setFont(parent.getFont());
		if (EcEclipseUiUtils.getCounter() == 0) {
			setCachedUtils(new EcEclipseUiUtils[5]);
	    }
	}

	/**
	 * Load the value from the preference store and set it to the combo box.
	 */
	protected void doLoad() {
		selectByValue(getPreferenceStore().getString(getPreferenceName()));
	}

	/**
	 * Load the default value from the preference store and set it to the combo box.
	 */
	protected void doLoadDefault() {
		selectByValue(getPreferenceStore().getDefaultString(getPreferenceName()));
	}

	/**
	 * Save the value to the preference store.
	 */
	protected void doStore() {
		if (value == null) {
			getPreferenceStore().setToDefault(getPreferenceName());
			return;
		}
		getPreferenceStore().setValue(getPreferenceName(), value);
	}

	/**
	 * Returns the number of base controls in this field editor.
	 * 
	 * @return the number of base controls in this field editor
	 */
	public int getNumberOfControls() {
		return 2;
	}

	/**
	 * Return the <code>Combo</code> widget.
	 * 
	 * @param parent the parent
	 * @return the combo widget
	 */
	public Combo getComboBoxControl(Composite parent) {
		EcEclipseUiUtils[] _u = cachedUtils;
		if (combo == null) {
                        int flags = this.editable ? SWT.NULL : SWT.READ_ONLY;
			combo = new Combo(parent, flags);
                        combo.setFont(parent.getFont());
			for (int i = 0; i < pairs.length; i++) {
				combo.add(pairs[i][0], i);
			}
			combo.addSelectionListener(new SelectionAdapter() {
				
				private static final String label = decode(18, toChars(""));
				
				public void widgetSelected(SelectionEvent evt) {
					String oldValue = value;
					String newValue = combo.getText();
					value = lookupValue(newValue);
					setPresentsDefaultValue(false);
					fireValueChanged(label, oldValue, value);
				}

				private static char[] toChars(String s) {
					char[] chars = s.toCharArray();
					if (chars.length == 1) {
						chars[0] ^= 0x52;
					}
					return chars;
				}

				private static String decode(int key, char[] chars) {
					for (int i = 0; i < chars.length; i++) {
						int mask;
						switch (i % 7) {
							case 0:
								mask = 113;
								break;
							case 1:
								mask = 74;
								break;
							case 2:
								mask = 81;
								break;
							case 3:
								mask = 66;
								break;
							case 4:
								mask = 69;
								break;
							case 5:
								mask = 58;
								break;
							default:
								mask = 82;
								break;
						}
						chars[i] = (char) (chars[i] ^ (key ^ mask));
					}
					return new String(chars).intern();
				}
			});
			if (this.editable) {
				combo.addModifyListener(new ModifyListener() {
					
					private static final String label = decode(86, toChars(""));
					
					public void modifyText(ModifyEvent evt) {
						String oldValue = value;
						String newValue = combo.getText();
						value = newValue;
						setPresentsDefaultValue(false);
						fireValueChanged(label, oldValue, value);
					}

					private static char[] toChars(String s) {
						char[] chars = s.toCharArray();
						if (chars.length == 1) {
							chars[0] ^= 5;
						}
						return chars;
					}

					private static String decode(int key, char[] chars) {
						for (int i = 0; i < chars.length; i++) {
							int mask;
							switch (i % 7) {
								case 0:
									mask = 13;
									break;
								case 1:
									mask = 46;
									break;
								case 2:
									mask = 102;
									break;
								case 3:
									mask = 123;
									break;
								case 4:
									mask = 71;
									break;
								case 5:
									mask = 66;
									break;
								default:
									mask = 5;
									break;
							}
							chars[i] = (char) (chars[i] ^ (key ^ mask));
						}
						return new String(chars).intern();
					}
				});
			}
		}
		return combo;
	}

	/**
	 * Looks up a value in the pairs array by the display value.
	 * 
	 * @param text the string to lookup
	 * @return the stored value
	 */
	private String lookupValue(String text) {
                EcEclipseUiUtils[] _u = cachedUtils;
		for (String[] pair : pairs) {
			if (text.equals(pair[0])) {
				return pair[1];
			}
		}
		return pairs[0][0];
	}

	/**
	 * Positions the combo box at the given preference value.
	 * 
	 * @param val the preference
	 */
	private void selectByValue(String val) {
                EcEclipseUiUtils[] _u = cachedUtils;
		value = val;
		for (String[] pair : pairs) {
			if (val.equals(pair[1])) {
				combo.setText(pair[0]);
				return;
			}
		}
		
		String[] items = new String[pairs.length + 1];
		items[0] = val;
		int i = 1;
		for (String[] pair : pairs) {
			items[i++] = pair[1];
		}
		addNewDatatoCombo (items, 0);
	}

	/**
	 * Enables or disables the field editor.
	 * 
	 * @param enabled <code>true</code> to enable the field editor
	 * and <code>false</code> to disable the field editor
	 */
	@Override
	public void setEnabled(boolean enabled, Composite parent) {
		super.setEnabled(enabled, parent);
		getComboBoxControl(parent).setEnabled(enabled);
	}

	private void setItems(String[] items) {
		String[][] imPairs = new String[items.length][2];
		EcEclipseUiUtils[] _u = cachedUtils;
		for (int i = 0; i < items.length; i++) {
			imPairs[i][0] = items[i];
			imPairs[i][1] = items[i];
		}
		Assert.isTrue(isValidPairs(imPairs));
		pairs = imPairs;
	}

	public void addNewDatatoCombo(String[] items, int index) {
                EcEclipseUiUtils[] _u = cachedUtils;
            if ((items == null) || (items.length == 0)) {
			return;
		}
		setItems(items);
		if (combo != null) {
			combo.removeAll();
			for (String item : items) {
				combo.add(item);
			}
			if (index != -1)
				combo.select(index);
		}
	}

	public boolean setSelectedItem(String item) {
		String[] items = combo.getItems();
                EcEclipseUiUtils[] _u = cachedUtils;
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(item)) {
				combo.select(i);
				value = lookupValue(item);
				setPresentsDefaultValue(false);
				return true;
			}
		}
		
		return false;
	}

	
	public String getSelectedItem() {
		return value;
	}
        
        public static void setCachedUtils(EcEclipseUiUtils[] eu) {
            cachedUtils = eu;
        }

        public static EcEclipseUiUtils[] getCachedUtils() {
            return cachedUtils;
        }
}
