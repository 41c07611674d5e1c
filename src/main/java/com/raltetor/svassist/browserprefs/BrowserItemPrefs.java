package com.raltetor.svassist.browserprefs;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.cmdapi.tree.NodeProperties;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcUiPlugin;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;
import com.raltetor.svassist.ui.grouping.EcGroups;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Static helpers that keep a browser's settings for showing element types
 * in the preference store.
 */
public class BrowserItemPrefs {
	/**
	 * A map from a preference key to its ElementIndex.
	 * The preference key identifies a preference setting inside the preference store.
	 * A null value marks an invalidated entry.
	 */
	private static Map<String, ElementIndex> settingsCache;
	/**
	 * Suffixes of the preference keys, decoded when the class is loaded.
	 */
	private static final String[] suffixes;

	static {
		String[] decoded = new String[4];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		// two packed tables, each entry preceded by its length
		String packed = "";
		int packedLength = "".length();
		char entryLength = ' ';
		int position = -1;
		int key = 117;
		boolean secondTable = false;
		while (packedLength > 0) {
			position++;
			decoded[count++] = decode(key, toChars(packed.substring(position, position + entryLength)));
			if ((position += entryLength) < packedLength) {
				entryLength = packed.charAt(position);
				continue;
			}
			if (secondTable) {
				break;
			}
			secondTable = true;
			packed = "";
			packedLength = "".length();
			entryLength = '\b';
			position = -1;
			key = 72;
		}
		suffixes = decoded;
		settingsCache = new HashMap<>();
	}

	/**
	 * Builds an ElementIndex of an ElementTypeSetting for each supported category type
	 * that has a primary or secondary setting in the preference store.
	 * Saves the settings for later retrieval if 'save' is true.
	 * 
	 * @param prefKey Preference settings key that is used to retrieve the settings
	 * @param save true to save the settings after building them
	 * @return The resulting settings
	 */
	public static ElementIndex buildSettings(String prefKey, boolean save) {
		
		boolean compatMode = ElementTypeSetting.isCompatMode();
		// a trailing numeric part of the key is ignored for lookups
		String origPrefKey = prefKey;
		int idx = prefKey.lastIndexOf("");
		if (idx > 0) {
			String subKey = prefKey.substring(idx + 1);
			try {
				Integer.valueOf(subKey);
				prefKey = prefKey.substring(0, idx);
			} catch (Exception e) {
			}
		}
		ElementIndex settings = null;

		List<ElementTypeSetting> configuration = new ArrayList<ElementTypeSetting>();
		for( String type: EcGroups.getAllSupportedTypes() ){
			String primaryKey = getPrimaryKey(prefKey, type);
			String secondaryKey = getSecondaryKey(prefKey, type);
			String overrideKey = getOverrideKey(prefKey, type);
			if( EcUiPlugin.getDefault().getPreferenceStore().contains(secondaryKey) || EcUiPlugin.getDefault().getPreferenceStore().contains(primaryKey)){
				boolean filterIt = EcUiPlugin.getDefault().getPreferenceStore().getDefaultBoolean(primaryKey);
				boolean groupIt = EcUiPlugin.getDefault().getPreferenceStore().getDefaultBoolean(secondaryKey);
				boolean selectIt = true;
				// by default, assume the types are visible.
				if( EcUiPlugin.getDefault().getPreferenceStore().contains(overrideKey) ){
					selectIt = EcUiPlugin.getDefault().getPreferenceStore().getDefaultBoolean(overrideKey);
				}
				configuration.add(new ElementTypeSetting(type, groupIt, filterIt, selectIt));
			}
		}
		settings =  new ElementIndex(configuration);
			try {
			if (save) saveSettings(origPrefKey, configuration.toArray(new ElementTypeSetting[]{}), false);
			return settings;
			} catch (Exception e){
				throw sneakyThrow(wrapException(e));
			}
	}
	
	/**
	 * Gets the settings for this preference key, cached per key.
	 * If none of the types has its primary or secondary setting enabled,
	 * the built settings are stored back.
	 * 
	 * @return An ElementIndex that contains the settings of the category types.
	 */
	public static ElementIndex getSettings(String prefKey) {
		boolean notCompatMode = ElementTypeSetting.isNotCompatMode();
		if (settingsCache.containsKey(prefKey)) {
			if (settingsCache.get(prefKey) != null) {
				return settingsCache.get(prefKey);
			}
		}
		ElementIndex settings = buildSettings(prefKey, false);
		// See if any item is set.
		int anySet = 0;
		ArrayList<ElementTypeSetting> reAdds = new ArrayList<ElementTypeSetting>();
		for (ElementTypeSetting eSetting : settings.getElements()) {
			String type = eSetting.getName().toString();
			String primaryKey = getPrimaryKey(prefKey, type);
			String secondaryKey = getSecondaryKey(prefKey, type);
			String overrideKey = getOverrideKey(prefKey, type);
			boolean filterIt = getPref(primaryKey);
			boolean groupIt = getPref(secondaryKey);
			if (filterIt || groupIt) {
				anySet++;
			}
			boolean selectIt = true;
			if (EcUiPlugin.getDefault().getPreferenceStore().contains(overrideKey)) {
				selectIt = EcUiPlugin.getDefault().getPreferenceStore().getDefaultBoolean(overrideKey);
			}
			reAdds.add(new ElementTypeSetting(type, groupIt, filterIt, selectIt));
		}
		if (anySet <= 0) {
			// No type is set, so keep the built settings and store them.
			settings = settings;
			saveSettings(prefKey, settings.getElements().toArray(new ElementTypeSetting[]{}), false);
		} else {
			settings = new ElementIndex(reAdds);
		}
		settingsCache.put(prefKey, settings);
		
		return settings;
	}
	
	/**
	 * This is used to store the settings for a group of category types.
	 * 
	 * @param prefKey Preference key used for this store operation.
	 * @param settings Settings for the category types to store.
	 * @param refreshBrowser true to update the browser that this is for.
	 */
	public static void saveSettings(String prefKey, ElementTypeSetting[] settings, boolean refreshBrowser){
		IPreferenceStore pref = EcUiPlugin.getDefault().getPreferenceStore();
		boolean notCompatMode = ElementTypeSetting.isNotCompatMode();
		NodeProperties browser = EcBrowserFactory.getBrowsersDescription(EcBrowserFactory.getEclipseID(prefKey.replace(suffixes[0],"")));
		List<String > groups = new ArrayList<String>();
		if (notCompatMode) {
			int oldCount = EcEclipseUiUtils.getCounter();
			++oldCount;
			EcEclipseUiUtils.setCounter(oldCount);
		}
		for(ElementTypeSetting set: settings){
			String oKey = getOverrideKey(prefKey, set.getName());
			boolean postIt = set.isGrouped();
			boolean preIt = set.isFiltered();
			boolean selected = set.isSelected();
			if (!selected) {
				// we never save "true", since we can always use the default
				// for that. Only something that is hidden will not have the
				// default.
				pref.setValue(oKey, selected);				
			} else {
				pref.setToDefault(oKey);
			}
			applySettings(prefKey, set.getName(), postIt, preIt, false);
			if (browser != null && browser.isEditable()) {
				// also collect the arguments for the native model.
				addBrowserArgs(set.getName(), groups, prefKey);
			}
		}
		if (browser != null && browser.isEditable()) {
			storeGroups(browser.getPath(), groups.toArray(new String[]{}));
		}
		if (refreshBrowser) {
			EcBrowserFactory.refreshBrowser(prefKey);
		}
	}
	
	/**
	 * This applies a change to the settings of one category type.
	 * It invalidates the ElementIndex cache entry of the preference key.
	 * 
	 * @param prefKey Preference key used for this setting.
	 * @param name Name of the category type to apply the settings to.
	 * @param shown value stored under the secondary key
	 * @param enabled value stored under the primary key
	 * @param refreshBrowser true to update the browser that this is for.
	 */
	private static void applySettings(String prefKey, String name, boolean shown, boolean enabled, boolean refreshBrowser) {
		String primaryKey = getPrimaryKey(prefKey, name);
		String secondaryKey = getSecondaryKey(prefKey, name);
		EcUiPlugin.getDefault().getPreferenceStore().setValue(primaryKey, enabled);
		EcUiPlugin.getDefault().getPreferenceStore().setValue(secondaryKey, shown);
		// Invalidate the cache entry. We'll force this out.
		settingsCache.put(prefKey, null);
		if (refreshBrowser) {
			EcBrowserFactory.refreshBrowser(prefKey);
		}
	}
	
	/**
	 * Toggle the secondary setting for this browser/type.
	 * If a 'visibility' preference value exists, and it's false, don't toggle
	 * anything.
	 * 
	 * type string, as in from "ecType"
	 */
	public static void toggleItem(String prefKey, String type) {
		if (EcUiPlugin.getDefault().getPreferenceStore().contains(getOverrideKey(prefKey,  type)) &&
			!getPref(getOverrideKey(prefKey, type))) {
			return;
		}
		String primaryKey = getPrimaryKey(prefKey, type);
		boolean grouped = getPref(primaryKey);
		boolean filtered = !getPref(getSecondaryKey(prefKey, type));
		applySettings(prefKey, type, filtered, grouped, true);
	}
	
	/**
	 * Toggle the primary setting for this browser/type.
	 * If a 'visibility' preference value exists, and it's false, don't toggle
	 * anything.
	 * 
	 * type string, as in from "ecType"
	 */
	public static void toggleItemInverse(String prefKey, String type) {
		if (EcUiPlugin.getDefault().getPreferenceStore().contains(getOverrideKey(prefKey,  type)) &&
			!getPref(getOverrideKey(prefKey, type))) {
			return;
		}
		String secondaryKey = getSecondaryKey(prefKey, type);
		String primaryKey = getPrimaryKey(prefKey, type);
		boolean grouped = getPref(secondaryKey);
		boolean filtered = !getPref(primaryKey);
		applySettings(prefKey, type, grouped, filtered, true);
	}
	
	private static boolean getPref(String key) {
		return EcUiPlugin.getDefault().getPreferenceStore().getBoolean( key );
	}
	
	/**
	 * Key of the primary setting of a type in a browser.
	 */
	private static String getPrimaryKey(String uniqueName, String type) {
		return uniqueName + "" + type + suffixes[2];
	}
	
	/**
	 * Key of the secondary setting of a type in a browser.
	 */
	private static String getSecondaryKey(String uniqueName, String type) {
		return uniqueName + "" + type + suffixes[3];
	}
	
	/**
	 * Returns the key for overriding the visibility of this type, based on its
	 * browser id.
	 */ 
	private static String getOverrideKey(String uniqueName, String type) {
		return uniqueName + "" + type + suffixes[1];
	}
	/**
	 * Sets the primary settings for the specified types, keeping their
	 * secondary settings, and refreshes the browser once.
	 * 
	 * @param prefKey Preference key to store settings against
	 * @param types A list of EcElementTypes to set.
	 * @param vals A list of booleans whose values correspond to those in types.
	 */
	public static void setTypeFlags(String prefKey, List<EcElementType> types,
			List<Boolean> vals) {
		boolean notCompatMode = ElementTypeSetting.isNotCompatMode();
		int i = 0;
		for(EcElementType type: types){
			String strType = type.toString();
			applySettings(prefKey, strType, getPref(getSecondaryKey(prefKey,strType)), 
					vals.get(i++), false);		
		}
		// applySettings invalidated the cache; refresh once for all types
		EcBrowserFactory.refreshBrowser(prefKey);
	}
	
	/**
	 * Sets the secondary settings for the specified types, keeping their
	 * primary settings, and refreshes the browser once.
	 * 
	 * @param uniqueName Preference key to store settings against
	 * @param typeEnumList A list of EcElementTypes to set.
	 * @param flags A list of booleans whose values correspond to those in the
	 * typeEnumList.
	 */
	public static void restoreTypeFlags(String uniqueName, List<EcElementType> typeEnumList,
			List<Boolean> flags) {
		boolean compatMode = ElementTypeSetting.isCompatMode();
		int i = 0;
		for(EcElementType type: typeEnumList){
			String typeId = type.toString();
			applySettings(uniqueName, typeId, flags.get(i++), getPref(getPrimaryKey(uniqueName, typeId)), false);		
		}
		// applySettings invalidated the cache; refresh once for all types
		EcBrowserFactory.refreshBrowser(uniqueName);
	}
	
	/**
	 * Is the item for the supplied type enabled for the supplied
	 * viewer?
	 */
	public static boolean isEnabled(String prefKey, String type) {
		return getPref(getPrimaryKey(prefKey, type));
	}
	
	/**
	 * Is the item for the supplied type visible for the supplied
	 * viewer?
	 */
	public static boolean isVisible(String prefKey, String type) {
		return getPref(getSecondaryKey(prefKey, type));
	}

	/**
	 * If there is no customized override setting, then the type is
	 * the default and nothing was configured by the user.
	 * 
	 * @param prefKey preference key for the browser.
	 * @param type EcElementType.toString
	 * @return true if the type has the default visibility, false if it is hidden.
	 */
	public static boolean isDefault(String prefKey, String type) {
		if (EcUiPlugin.getDefault().getPreferenceStore().contains(getOverrideKey(prefKey,  type)) &&
				!getPref(getOverrideKey(prefKey, type))) {
				return false;
			}
		return true;	
	}
	
	/**
	 * Passes the group and filter arguments of a browser path to the native model.
	 * @param filtersArr An array of groups that describes their visibility and grouped state.
	 */
	public static void storeGroups(String path, String[] filtersArr){
		EcModelNative.getInstance().setEcGroupsAndFilters(path, filtersArr);
	}

	/**
	 * This builds the group and filter arguments of a type from the stored settings.
	 */
	public static void addBrowserArgs(String type, List<String > groups, String prefKey){
		boolean filtered = isVisible(prefKey, type);
		boolean compatMode = ElementTypeSetting.isCompatMode();
		EcElementType element = EcElementType.getEcElementTypeFromString(type);
		// the add of the type to the args needs to be in numeric, not string,
		// form
		groups.add(String.valueOf(EcElementType.getTypeInt(element)));
		if(filtered){
			groups.add("");
			if (!compatMode) {
				groups.add("");
			}
		}else{
			groups.add("");
		}
		groups.add("");
		
		if (EcEclipseUiUtils.getState() == 0) ElementTypeSetting.setCompatMode(!compatMode);
	}

	/**
	 * This builds the group and filter arguments of a type from the given flags.
	 */
	public static void addTypeArgs(String type, List<String > groups, boolean filtered, boolean grouped){
		boolean compatMode = ElementTypeSetting.isCompatMode();
		EcElementType element = EcElementType.getEcElementTypeFromString(type);
		// the add of the type to the args needs to be in numeric, not string,
		// form
		groups.add(String.valueOf(EcElementType.getTypeInt(element)));
		if(!filtered){
			groups.add("");
			if (!compatMode) {
				groups.add("");
			}
		}else{
			groups.add("");
		}
		if(!grouped){
			groups.add("");
			if (!compatMode) {
				groups.add("");
			}
		}else{
			groups.add("");
		}
	}

	private static Exception wrapException(Exception e) {
		return e;
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x13;
		}
		return chars;
	}

	private static String decode(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 38;
					break;
				case 1:
					mask = 126;
					break;
				case 2:
					mask = 100;
					break;
				case 3:
					mask = 43;
					break;
				case 4:
					mask = 57;
					break;
				case 5:
					mask = 117;
					break;
				default:
					mask = 19;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
