/*
 * Preference field editor built on a PathCombo, a combo with a browse button and a history list.
 * The full constructor stores the history and label settings and then calls createControl, which
 * runs doFillIntoGrid to build the PathCombo. doLoad, doLoadDefault and doStore copy the combo
 * text to and from the preference store under the field's preference name. Several methods use the
 * control without a null check, so the control must exist before they are called.
 */
package com.raltetor.svassist.prefs.fields;

import com.raltetor.prefs.ui.EcComboFieldWithButtonEditor;
import com.raltetor.svassist.checklist.PathCombo;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class ComboWithButtonField extends EcComboFieldWithButtonEditor {
	
	private PathCombo control;
    private boolean editable = false;
    private String historyName;
    private int historySize = -1;
    private String labelText;
    
    /** Create a new Field */
	public ComboWithButtonField() {
    };
    /** Create a new Field */
	public ComboWithButtonField(String name, String labelText, Composite parent,String historyName, boolean editable,int historySize) 
    {
        // init runs first to set the preference name and label. The fields are assigned before
        // createControl because doFillIntoGrid reads them when it builds the PathCombo.
        init(name, labelText);
        this.historyName = historyName;
        this.labelText = labelText;
        this.historySize = historySize;
        this.editable = editable;
        createControl(parent);
    }
    
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditor#adjustForNumColumns(int)
	 */
	protected void adjustForNumColumns(int numColumns) {
		((GridData) control.getLayoutData()).horizontalSpan = numColumns;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditor#doFillIntoGrid(org.eclipse.swt.widgets.Composite, int)
	 */
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		if(control == null)
		{
			// The control is created only on the first fill; later calls reuse it and only reapply
			// the font and layout data.
			control = new PathCombo(parent,null,historyName,labelText,historySize,editable);
		}
		control.setFont(parent.getFont());
		
		GridData gd = new GridData();
		// The span is one column less than numColumns, while adjustForNumColumns later sets the
		// full count; with numColumns 3 this gives a span of 2.
		gd.horizontalSpan = numColumns-1;
		gd.horizontalAlignment=GridData.FILL;
		gd.grabExcessHorizontalSpace=true;
		control.setLayoutData(gd);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditor#doLoad()
	 */
	protected void doLoad() {
		if (control != null) {
			// Nothing happens until the control exists, so loading before the grid is filled shows
			// no value.
			String value = getPreferenceStore().getString(getPreferenceName());
			control.getCombo().setText(value);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditor#doLoadDefault()
	 */
	protected void doLoadDefault() {
		if (control != null) {
			String value = getPreferenceStore().getDefaultString(
					getPreferenceName());
			control.getCombo().setText(value);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditor#doStore()
	 */
	protected void doStore() {
		// Stores whatever text the combo shows, whether typed or picked from the history. There is
		// no null check, so the control must already exist.
		getPreferenceStore().setValue(getPreferenceName(),control.getCombo().getText());
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditor#getNumberOfControls()
	 */
	public int getNumberOfControls() {
		// Tells the page layout to reserve three grid columns for this field.
		return 3;
	}
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.FieldEditor#setEnabled(boolean, org.eclipse.swt.widgets.Composite)
     */
    public void setEnabled(boolean enabled, Composite parent) {
        control.setEnabled(enabled);
    }
	/*
	 * (non-Javadoc)
	 * @see EcComboFieldWithButtonEditor#setStringValue(java.lang.String)
	 */
	public void setStringValue(String value) {
		if (control != null) {
            // A null value is shown as an empty combo.
            if(value == null)
                value ="";
            control.getCombo().setText(value);
		}
	}
	/*
	 * (non-Javadoc)
	 * @see EcComboFieldWithButtonEditor#getComboBox()
	 */
    public Combo getComboBox() {
        return control.getCombo();
    }
	/*
	 * (non-Javadoc)
	 * @see EcComboFieldWithButtonEditor#getComboButton()
	 */
    public Button getComboButton() {
        return control.getBrowseButton();
    }
	/*
	 * (non-Javadoc)
	 * @see EcComboFieldWithButtonEditor#setToolTipText(java.lang.String)
	 */
    public void setToolTipText(String text) {
    }
	
}
