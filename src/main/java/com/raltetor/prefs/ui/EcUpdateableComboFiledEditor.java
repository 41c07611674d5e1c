package com.raltetor.prefs.ui;

import org.eclipse.jface.preference.FieldEditor;

/**
 * A field with a combo that shows a label for each value it stores; the plug-in's factory creates
 * it for the combo fields of the pages.
 */
public abstract class EcUpdateableComboFiledEditor extends FieldEditor {
}
