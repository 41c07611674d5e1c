/*
 * Builds a field-editor page from extension declarations. createFieldEditors reads the extension
 * point and keeps the fields whose page attribute equals the page id, and createField turns each
 * one into a JFace editor or an editor from the shared fields factory. The store comes from
 * EcPreferencesStoreMgr for the current layer, so setId and setLayer must be called before the
 * page's controls are created. On OK the fields write to the store, the location fields record
 * their history in dialog-settings sections named by key, and the store is saved.
 */
package com.raltetor.prefs.ui;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.prefs.core.PluginConstants;
import com.raltetor.svassist.ui.EcUiPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FontFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * A preference page whose fields are declared in the plug-in's extensions: each <code>field</code>
 * of the extension point {@link #FIELDS_EXTENSION_POINT} whose <code>page</code> is the id of this
 * page gives a field of its <code>type</code> (boolean, integer, string, color, font, combo, folder,
 * file, paths, comboWithButton) that edits the preference <code>key</code>, shown with its
 * <code>label</code>; a <code>default</code> is the preference's default value, and a combo lists its
 * <code>entries</code> as "label=value" separated by ';'. Subclasses add their own fields. The page
 * edits the user's preferences, or a project's settings once it is given the project as its layer.
 */
public class EcPreferencesPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage, IExecutableExtension {

	public static final String FIELDS_EXTENSION_POINT = "com.raltetor.svassist.preferenceFields";

	/**
	 * How many earlier locations a location field or comboWithButton field offers.
	 */
	private static final int HISTORY_LENGTH = 10;

	/**
	 * Stays null until setInitializationData or setId is called; with no id the page has no
	 * declared fields.
	 */
	private String id = null;
	/**
	 * Starts as the user's category, so a page that is never given a layer edits the user's
	 * preferences.
	 */
	private String layer = PluginConstants.getUserPrefName();
	/**
	 * The location fields made so far; performOk saves their histories.
	 */
	private final List<EcLocationField> locationFields = new ArrayList<EcLocationField>();

	public EcPreferencesPage(int style) {
		super(style);
	}

	@Override
	public void init(IWorkbench workbench) {
		// This sets the store for the current layer; setLayer replaces it later.
		setPreferenceStore(doGetPreferenceStore());
	}

	/**
	 * Takes the page's id from its declaration, when the workbench creates the page.
	 */
	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		// The id attribute of the page's own declaration, which the field declarations name in
		// their page attribute.
		id = config.getAttribute("id");
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Makes the page edit the settings of a project.
	 * 
	 * @param layer the name of the project
	 */
	public void setLayer(String layer) {
		this.layer = layer;
		// The store is fetched again so that fields made afterwards load from and store to the
		// project's settings.
		setPreferenceStore(doGetPreferenceStore());
	}

	/**
	 * @return the name of the project whose settings the page edits, else the name of the user's
	 *         preferences
	 */
	protected String getLayer() {
		return layer;
	}

	/**
	 * Shows the page alone in its dialog, whose OK button stores it: the page has no Apply and
	 * Restore Defaults buttons.
	 */
	public void setIsOnePageOnly() {
		noDefaultAndApplyButton();
	}

	@Override
	protected IPreferenceStore doGetPreferenceStore() {
		return EcPreferencesStoreMgr.getInstance().getPreferenceStore(layer);
	}

	@Override
	protected void createFieldEditors() {
		if (id == null) {
			return;
		}
		IConfigurationElement[] declarations = Platform.getExtensionRegistry().getConfigurationElementsFor(FIELDS_EXTENSION_POINT);
		for (IConfigurationElement declaration : declarations) {
			// A declaration without a page attribute never matches, because equals(null) is false.
			if (id.equals(declaration.getAttribute("page"))) {
				addField(createField(declaration, getFieldEditorParent()));
			}
		}
	}

	@Override
	public boolean performOk() {
		// super.performOk makes every field store its value first; the histories and the save
		// follow, and the result of super is returned unchanged.
		boolean ok = super.performOk();
		for (EcLocationField field : locationFields) {
			field.saveHistory(getHistorySettings(field.getPreferenceName()), false);
		}
		// The save also covers a project-scoped store, which the page built for itself.
		EcPreferencesStoreMgr.getInstance().save(getPreferenceStore());
		return ok;
	}

	@Override
	protected void performDefaults() {
		// The histories are cleared before the fields reload their defaults; this needs the
		// factory to have been set.
		EcPreferencesUiUtils.getPreferencesFieldsFactory().resetDialogExtensionHistory();
		super.performDefaults();
	}

	private FieldEditor createField(IConfigurationElement declaration, Composite parent) {
		String key = declaration.getAttribute("key");
		String label = declaration.getAttribute("label");
		String type = declaration.getAttribute("type");
		String defaultValue = declaration.getAttribute("default");
		// The default goes into the store before the editor exists, so the editor can load it when
		// defaults are restored.
		if (defaultValue != null) {
			getPreferenceStore().setDefault(key, defaultValue);
		}
		// Fetched for every declaration but used only by the factory-made types, so it must have
		// been set through EcPreferencesUiUtils before such a field is declared.
		IEcPreferencesFieldsFactory factory = EcPreferencesUiUtils.getPreferencesFieldsFactory();
		switch (type) {
		case "boolean":
			return new BooleanFieldEditor(key, label, parent);
		case "integer":
			return new IntegerFieldEditor(key, label, parent);
		case "color":
			return new ColorFieldEditor(key, label, parent);
		case "font":
			return new FontFieldEditor(key, label, parent);
		case "combo":
			return factory.createUpdateableComboFiledEditor(key, label, parseEntries(declaration.getAttribute("entries")), false, parent);
		case "folder":
		case "file":
			// The type "file" lets the field accept files, while "folder" allows only folders;
			// both allow an empty location. The history is loaded now and saved in performOk.
			EcLocationField location = factory.createLocationField(key, label, parent, label, "file".equals(type), true, HISTORY_LENGTH);
			location.loadHistory(getHistorySettings(key));
			locationFields.add(location);
			return location;
		case "paths":
			return factory.createMultiPathsField(key, label, parent);
		case "comboWithButton":
			final EcComboFieldWithButtonEditor field = factory.createComboFieldWithButtonField(key, label, parent, label, false, HISTORY_LENGTH);
			field.getComboButton().addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					DirectoryDialog dialog = new DirectoryDialog(getShell());
					// The dialog starts at the folder now in the combo; cancelling returns null
					// and leaves the value as it was.
					dialog.setFilterPath(field.getComboBox().getText());
					String folder = dialog.open();
					if (folder != null) {
						field.setStringValue(folder);
					}
				}
			});
			return field;
		// This case covers "string", any unknown type and a declaration with no type.
		default:
			return new StringFieldEditor(key, label, parent);
		}
	}

	/**
	 * @return the {label, value} pairs of "label=value;label=value"
	 */
	static String[][] parseEntries(String entries) {
		// Null or "" gives no entries.
		if (entries == null || entries.isEmpty()) {
			return new String[0][];
		}
		// String.split drops trailing empty items, so "a=1;" gives one pair; an empty item in the
		// middle, as in "a;;b", gives the pair {"", ""}.
		String[] items = entries.split(";");
		String[][] pairs = new String[items.length][];
		for (int i = 0; i < items.length; i++) {
			int equals = items[i].indexOf('=');
			// An item without '=' serves as both label and value, so "Auto" gives {"Auto",
			// "Auto"}; the split is at the first '=', so "Low=0" gives {"Low", "0"} and "a=b=c"
			// gives {"a", "b=c"}.
			pairs[i] = (equals < 0) ? new String[] { items[i], items[i] }
					: new String[] { items[i].substring(0, equals), items[i].substring(equals + 1) };
		}
		return pairs;
	}

	/**
	 * @return the section of the plug-in's dialog settings that keeps the history of the field
	 */
	private static IDialogSettings getHistorySettings(String key) {
		IDialogSettings settings = EcUiPlugin.getDefault().getDialogSettings();
		IDialogSettings section = settings.getSection(key);
		// An absent section is created, so the field always has a section to load from and save
		// to.
		return (section != null) ? section : settings.addNewSection(key);
	}
}
