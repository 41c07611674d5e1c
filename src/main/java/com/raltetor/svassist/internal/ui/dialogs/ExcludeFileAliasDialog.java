/*
 * A dialog that offers, in an editable combo, the names of the design units found in the selected
 * translation units together with the names of the selected design elements. Names appear without
 * duplicates, in first-seen order, and the first one is preselected. The button pressed becomes
 * the return code. Only the Exclude button records the combo's trimmed text, which
 * getSelectedAlias hands out after close, turning an empty entry into null.
 */
package com.raltetor.svassist.internal.ui.dialogs;

import com.raltetor.svassist.core.cdt.EcCommonLanguage;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.model.IEcElement;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for the alias under which the design checks see the files they leave
 * out: one of the units of the files, or a name typed in. Returns 0 to exclude
 * with the alias, 1 to exclude without one, 2 when the user cancels.
 */
public class ExcludeFileAliasDialog extends Dialog {

	public static final int WITHOUT_ALIAS_ID = 1;
	public static final int CANCEL_ID = 2;

	/**
	 * As given to the constructor; read only when the dialog area is built.
	 */
	private final Object[] elements;
	private Combo aliasCombo;
	/**
	 * Stays null unless Exclude was pressed.
	 */
	private String selectedAlias;

	public ExcludeFileAliasDialog(Shell shell, Object[] elements) {
		super(shell);
		this.elements = elements;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Exclude Files");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		new Label(area, SWT.NONE).setText("Alias of the excluded files:");
		// DROP_DOWN keeps the combo editable, so the user may type an alias that is not a unit.
		aliasCombo = new Combo(area, SWT.DROP_DOWN);
		aliasCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		for (String unit : getUnitNames())
			aliasCombo.add(unit);
		// With no units, the combo starts empty.
		if (aliasCombo.getItemCount() > 0)
			aliasCombo.select(0);
		return area;
	}

	/**
	 * @return the names of the design units of the selected files and elements.
	 */
	private Set<String> getUnitNames() {
		Set<String> names = new LinkedHashSet<String>();
		for (Object element : elements) {
			if (element instanceof ITranslationUnit) {
				// A file's units are the children of the file's tree node in the native model;
				// only the CDT elements among them give a name.
				long ref = EcCommonLanguage.getTranslationUnitRefrence((ITranslationUnit) element);
				for (Object unit : EcModelNative.getInstance().getElementEcChildren(null, ref, false)) {
					if (unit instanceof ICElement)
						names.add(((ICElement) unit).getElementName());
				}
			} else if (element instanceof IEcElement) {
				names.add(((IEcElement) element).getElementName());
			}
		}
		return names;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "Exclude", true);
		createButton(parent, WITHOUT_ALIAS_ID, "Exclude Without Alias", false);
		createButton(parent, CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID)
			selectedAlias = aliasCombo.getText().trim();
		// Any button, including Cancel, closes the dialog with its own id as the return code.
		setReturnCode(buttonId);
		close();
	}

	@Override
	protected void handleShellCloseEvent() {
		// Closing the window counts as Cancel, so the return code is 2 and no alias is set.
		setReturnCode(CANCEL_ID);
		close();
	}

	/**
	 * @return the alias chosen, null when none was.
	 */
	public String getSelectedAlias() {
		// An alias made only of blanks was trimmed to empty and so comes back as null.
		return selectedAlias == null || selectedAlias.isEmpty() ? null : selectedAlias;
	}
}
