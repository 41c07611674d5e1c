package com.raltetor.svassist.ui.preferences;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.prefs.core.PluginConstants;
import com.raltetor.prefs.ui.EcPreferencesUiUtils;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.prefs.fields.PreferenceFieldsFactory;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcUiPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.IMemento;
import org.osgi.service.prefs.Preferences;

public class EcUiPreferences extends AbstractPreferenceInitializer {

	private static final String[] strings;

	// Decodes the string table.
	static {
		String[] decoded = new String[55];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0005';
		int pos = -1;
		outer: while (encodedLength > 0) {
			int key = 109;
			pos++;
			String chunk = encoded.substring(pos, pos + chunkLength);
			int phase = -1;
			while (true) {
				String value = decipher(key, toCipherChars(chunk));
				switch (phase) {
				case 0:
					decoded[count++] = value;
					if ((pos += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(pos);
						break;
					}
					break outer;
				default:
					decoded[count++] = value;
					if ((pos += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(pos);
						continue outer;
					}
					encoded = "";
					encodedLength = "".length();
					chunkLength = '\u0007';
					pos = -1;
					break;
				}
				key = 82;
				pos++;
				chunk = encoded.substring(pos, pos + chunkLength);
				phase = 0;
			}
		}
		strings = decoded;
	}

	public static final String CONSOLE_PROMPT = strings[3];
	public static final String CONSOLE_TRANSCRIPT = strings[48];
	public static final String CONSOLE_NOTE = strings[43];
	public static final String CONSOLE_WARN = strings[47];
	public static final String CONSOLE_DBG = strings[23];
	public static final String CONSOLE_PLAIN = strings[16];
	public static final String CONSOLE_ERR = strings[54];
	public static final String P_COMMANDHISTORY_SIZE = strings[28];
	public static final String P_CONSOLE_FONT = strings[20];
	public static final String P_SHELL_ARGS = strings[34];
	public static final String P_SHELL_EXEC = strings[14];
	private static final String PREF_KEY_27 = strings[27];
	private static final String PREF_KEY_51 = strings[51];
	private static final String PREF_KEY_19 = strings[19];
	private static final String PREF_KEY_15 = strings[15];
	private static final String PREF_KEY_12 = strings[12];
	private static final String PREF_KEY_1 = strings[1];
	private static final String PREF_KEY_6 = strings[6];

	private static final ColorRegistry colorRegistry = new ColorRegistry(
			EcUiPlugin.getDefault().getWorkbench().getDisplay(), true);
	private static Map<String, Map<String, ColumnPreferenceConfig>> columnConfigs = new HashMap<String, Map<String, ColumnPreferenceConfig>>();

	private static final Map<String, ColumnLabelProviderPreference> columnProviderPrefs = new HashMap<String, ColumnLabelProviderPreference>();

	private static final List<String> addedStoreKeys = new ArrayList<>();
	private static String currentScope = "";

	public static Map<String, ColumnPreferenceConfig> getColumsPrefForBrowser(String className) {
		return columnConfigs.get(className);
	}

	public static int getColumnIndexFromDisplayName(String className, String key) {
		Map<String, ColumnPreferenceConfig> map = getColumsPrefForBrowser(className);
		int index = -1;
		if (map.containsKey(key)) {
			index = map.get(key).getIndex();
		}
		return index;
	}

	public static Map<String, ColumnPreferenceConfig> getAvailablecolumns(String className, IMemento memento) {
		addColumnAwareBrowser(className, memento);
		return columnConfigs.get(className);
	}

	public static void addColumnAwareBrowser(String browserClassName, IMemento memento) {
		int index;
		List<IConfigurationElement> configurations = EcEclipseUtils.getConfigurationElementsForExtentionPoint(strings[52]);
		String columnName = "";
		String key = "";
		String groupName = "";
		for (IConfigurationElement conf : configurations) {
			columnName = conf.getAttribute(strings[2]);
			key = conf.getAttribute(strings[24]);
			groupName = conf.getAttribute(strings[13]);
			boolean enable = new Boolean(conf.getAttribute(strings[42])).booleanValue();
			boolean newVersion = true;
			int defaultIndex = new Integer(conf.getAttribute(strings[9]));

			index = -1;
			if (memento != null) {
				String toBeComparedKey = EcEclipseUiUtils.modifyColumnNameForSaving(key);
				for (String mementoKey : memento.getAttributeKeys()) {
					if (toBeComparedKey.equals(mementoKey)) {
						index = memento.getInteger(mementoKey).intValue();
						break;
					}

				}
			} else if (getStore().getInt(browserClassName + "" + key + strings[17]) != 0) {
				index = getStore().getInt(browserClassName + "" + key + strings[11]);
				newVersion = false;
			}
			if ((index == -1)) {
				index = defaultIndex;
			}
			columnProviderPrefs.put(key, new ColumnLabelProviderPreference(key, columnName, groupName, enable, index,
					defaultIndex));
			if (newVersion) {
				getStore().setValue(browserClassName + "" + key + strings[11], index);
			}
		}
		Map<String, ColumnPreferenceConfig> map = new HashMap<String, ColumnPreferenceConfig>();
		for (String k : columnProviderPrefs.keySet()) {
			String storekey = browserClassName + "" + k;
			if (getStore().contains(storekey)) {

				ColumnLabelProviderPreference columnLabelProviderPreference = columnProviderPrefs.get(k);

				/*
				 * The base column can't be hidden, so set shown property to true
				 */
				boolean shown = false, toBeForced = true;
				if (columnLabelProviderPreference.isBaseColumn()) {
					map.put(k, new ColumnPreferenceConfig(0, columnLabelProviderPreference, true, storekey));
					toBeForced = false;
				}

				if (toBeForced) {
					index = getStore().getInt(storekey + strings[49]);
					shown = getStore().getBoolean(storekey);
					if (index == 0) {
						index = getStore().getDefaultInt(storekey + strings[46]);
					}
					map.put(k,
							new ColumnPreferenceConfig(index, columnLabelProviderPreference, shown, storekey));
				}
				addedStoreKeys.add(storekey);
			}
		}
		if (map.isEmpty()) {
			map = getDefaultCoulmns(browserClassName);
		}

		columnConfigs.put(browserClassName, map);
	}

	public static Map<String, ColumnPreferenceConfig> updateColumnAwareBrowser(String className) {

		Map<String, ColumnPreferenceConfig> map = columnConfigs.get(className);
		for (String k : columnProviderPrefs.keySet()) {
			String storekey = className + "" + k;
			if (map.containsKey(k)) {
				ColumnLabelProviderPreference columnLabelProviderPreference = columnProviderPrefs.get(k);
				if (!columnLabelProviderPreference.isBaseColumn()) {
					int index = getStore().getInt(storekey + strings[46]);
					boolean shown = getStore().getBoolean(storekey);
					if (index == 0) {
						index = getStore().getDefaultInt(storekey + strings[46]);
						getStore().setValue(storekey + strings[46], index);
					}
					ColumnPreferenceConfig columnPreferenceConfig = map.get(k);
					if (columnPreferenceConfig != null) {
						columnPreferenceConfig.setIndex(index);
						columnPreferenceConfig.setShown(shown);
					}

				}

			}
		}
		return map;
	}

	public static Map<String, ColumnPreferenceConfig> getDefaultCoulmns(String className) {

		Map<String, ColumnPreferenceConfig> map = new HashMap<String, ColumnPreferenceConfig>();
		boolean baseColumnAdded = false;
		String prefix = stripNumericSuffix(className);
		ColumnLabelProviderPreference baseColumnPref = null;
		for (String k : columnProviderPrefs.keySet()) {
			String storekey = prefix + "" + k;
			ColumnLabelProviderPreference columnLabelProviderPreference = columnProviderPrefs.get(k);
			if ((columnLabelProviderPreference.isBaseColumn())) {
				baseColumnPref = columnLabelProviderPreference;
			}
			if (getStore().contains(storekey)) {
				boolean defaultShown = getStore().getDefaultBoolean(storekey);
				int index = getStore().getDefaultInt(storekey + strings[46]);
				if (columnLabelProviderPreference.isBaseColumn()) {
					map.put(k, new ColumnPreferenceConfig(0, columnLabelProviderPreference, true, storekey));
					baseColumnAdded = true;
				} else {
					int defaultIndex = getStore().getDefaultInt(storekey + strings[46]);
					map.put(k,
							new ColumnPreferenceConfig(defaultIndex, columnLabelProviderPreference,
									getStore().getDefaultBoolean(storekey), storekey));
				}
				addedStoreKeys.add(prefix + "" + k);
				getStore().setValue(className + "" + k, defaultShown);
				getStore().setValue(className + "" + k + strings[46], index);
			}
		}
		if (!baseColumnAdded) {
			if (baseColumnPref != null) {
				String key = className + "" + baseColumnPref.getId();
				map.put(key, new ColumnPreferenceConfig(0, baseColumnPref, true, key));
				addedStoreKeys.add(key);
				getStore().setValue(key, true);
				getStore().setValue(key, 0);
			}
		}
		
		return map;
	}
	
	private static String stripNumericSuffix(String className){
		int endIndex = className.lastIndexOf("");
		if (endIndex < 0)
			return className;
		String numStr = className.substring(endIndex + 1);
		try {
			Integer.valueOf(numStr);
		} catch (Exception e) {
			return className;
		}
		return className.substring(0, endIndex);
	}

	public static IPreferenceStore getStore() {
		return EcUiPlugin.getDefault().getPreferenceStore();
	}

	public static Color getColor(String key) {
		return colorRegistry.get(key);
	}

	public static void putColor(String key, RGB rgb) {
		colorRegistry.put(key, rgb);
	}

	public static void addColorChangeListener(IPropertyChangeListener listener) {
		colorRegistry.addListener(listener);
	}

	@Override
	public void initializeDefaultPreferences() {
		EcPreferencesUiUtils.setPreferencesFieldsFactory(new PreferenceFieldsFactory());
		IPreferenceStore store = EcPreferencesStoreMgr.getInstance()
				.getPreferenceStore(PluginConstants.getUserPrefName());
		String currentScope = EcUiPreferences.getCurrentScope();

		putColor(strings[25], PreferenceConverter.getColor(store, strings[54]));
		putColor(strings[4], PreferenceConverter.getColor(store, strings[47]));
		putColor(strings[21], PreferenceConverter.getColor(store, strings[43]));
		putColor(strings[22], PreferenceConverter.getColor(store, strings[16]));
		putColor(strings[7], PreferenceConverter.getColor(store, strings[23]));

		putColor(strings[41], PreferenceConverter.getColor(store, strings[48]));
		putColor(strings[31], PreferenceConverter.getColor(store, strings[3]));
		EcLog.setLogLevel(store.getInt(strings[8]));
		EcLog.setShowTime(store.getBoolean(strings[26]));

		registerPreferenceListeners();

		store.setDefault(strings[29], 100);
		FontData fontData = new FontData();
		fontData.setHeight(12);
		fontData.setName(strings[35]);
		fontData.setStyle(SWT.NORMAL);
		PreferenceConverter.setDefault(store, strings[45], fontData);

		RGB defaultRgb = new RGB(128, 0, 0);
		PreferenceConverter.setDefault(getStore(), strings[39], defaultRgb);

		RGB defaultTranscriptRgb = new RGB(0, 0, 255);
		PreferenceConverter.setDefault(getStore(), strings[44], defaultTranscriptRgb);

		osDefaults: {
			if (strings[33].equals(Platform.getOS())) {

				store.setDefault(strings[36], strings[53]);
				store.setDefault(strings[30], strings[32]);
				if (currentScope != null) {
					break osDefaults;
				}
				int index = EcEclipseUiUtils.getCounter();
				EcEclipseUiUtils.setCounter(++index);
			}
			if (strings[0].equals(Platform.getOS())) {
				store.setDefault(P_SHELL_EXEC, strings[37]);
				store.setDefault(P_SHELL_ARGS, "");
			}

		}
		IEclipsePreferences node = Platform.getPreferencesService().getRootNode();
		Preferences preference = node.node(strings[18]);
		preference = preference.node(strings[38]);
		preference.putBoolean(strings[10], false);
		store.setDefault(strings[40], true);
		store.setDefault(strings[50], 12000);
		store.setDefault(strings[5], true);
	}

	private void registerPreferenceListeners() {
		IPreferenceStore store = EcPreferencesStoreMgr.getInstance()
				.getPreferenceStore(PluginConstants.getUserPrefName());
		store.addPropertyChangeListener(new IPropertyChangeListener() {
			private static final String[] listenerStrings;

			// Decodes the string table.
			static {
				String[] decoded = new String[6];
				java.util.Arrays.fill(decoded, "");
				int count = 0;
				String encoded = "";
				int encodedLength = "".length();
				char chunkLength = '"';
				int pos = -1;
				outer: while (encodedLength > 0) {
					int key = 92;
					pos++;
					String chunk = encoded.substring(pos, pos + chunkLength);
					int phase = -1;
					while (true) {
						String value = decodeString(key, toXorChars(chunk));
						switch (phase) {
						case 0:
							decoded[count++] = value;
							if ((pos += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(pos);
								break;
							}
							break outer;
						default:
							decoded[count++] = value;
							if ((pos += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(pos);
								continue outer;
							}
							encoded = "";
							encodedLength = "".length();
							chunkLength = '"';
							pos = -1;
							break;
						}
						key = 100;
						pos++;
						chunk = encoded.substring(pos, pos + chunkLength);
						phase = 0;
					}
				}
				listenerStrings = decoded;
			}

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				String currentScope = EcUiPreferences.getCurrentScope();
				if (listenerStrings[3].equals(event.getProperty())) {
					IPreferenceStore prefs = EcPreferencesStoreMgr.getInstance()
							.getPreferenceStore(listenerStrings[5]);
					EcLog.setShowTime(prefs.getBoolean(listenerStrings[1]));
					if (currentScope != null)
						return;
				}
				if (listenerStrings[4].equals(event.getProperty())) {
					IPreferenceStore prefs = EcPreferencesStoreMgr.getInstance()
							.getPreferenceStore(listenerStrings[2]);
					EcLog.setLogLevel(prefs.getInt(listenerStrings[0]));
				}
			}
			private static char[] toXorChars(String decryptString) {
				char[] chArray = decryptString.toCharArray();
				if (chArray.length == 1) {
					chArray[0] = (char) (33 ^ chArray[0]);
				}

				return chArray;
			}

			private static String decodeString(int k, char[] chArray) {
				int i = 0;
				int length = chArray.length;
				while (length > i) {
					char ca = chArray[i];
					int remainder = (i % 7);
					switch (remainder) {
					case 0:
						remainder = 101;
						break;

					case 1:
						remainder = 47;
						break;

					case 2:
						remainder = 108;
						break;

					case 3:
						remainder = 71;
						break;

					case 4:
						remainder = 93;
						break;

					case 5:
						remainder = 118;
						break;

					default:
						remainder = 33;
						break;
					}
					remainder = remainder ^ k;
					ca = (char) (ca ^ remainder);
					chArray[i] = ca;
					i = i + 1;
				}
				return new String(chArray).intern();
			}
		});
		store.addPropertyChangeListener(new IPropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				String key = event.getProperty();
				String currentScope = EcUiPreferences.getCurrentScope();
				if (getColor(key) != null) {
					RGB rgb;

					Object ob = event.getNewValue();
					if (ob instanceof String) {
						rgb = StringConverter.asRGB((String) ob);
						if (currentScope == null) {
							rgb = (RGB) ob;
						}
					} else {
						rgb = (RGB) ob;
					}
					putColor(key, rgb);
				}

			}
		});

	}

	public static void setCurrentScope(String currentScope) {
		EcUiPreferences.currentScope = currentScope;
	}

	public static String getCurrentScope() {
		return currentScope;
	}

	private static char[] toCipherChars(String encoded) {
		char[] chArray = encoded.toCharArray();
		if (chArray.length == 1) {
			chArray[0] = (char) (52 ^ chArray[0]);
		}

		return chArray;
	}

	private static String decipher(int k, char[] chArray) {
		int i = 0;
		int length = chArray.length;
		while (length > i) {
			char ca = chArray[i];
			int remainder = (i % 7);
			switch (remainder) {
			case 0:
				remainder = 45;
				break;

			case 1:
				remainder = 7;
				break;

			case 2:
				remainder = 76;
				break;

			case 3:
				remainder = 47;
				break;

			case 4:
				remainder = 40;
				break;

			case 5:
				remainder = 12;
				break;

			default:
				remainder = 52;
				break;
			}
			remainder = remainder ^ k;
			ca = (char) (ca ^ remainder);
			chArray[i] = ca;
			i = i + 1;
		}
		return new String(chArray).intern();
	}
}
