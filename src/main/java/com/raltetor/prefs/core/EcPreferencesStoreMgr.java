/*
 * Gives each preference category its store: the name of an open project gets a project-scoped
 * store that reads through to the instance scope, and any other name gets the plug-in's own store.
 * Values are read and written by category through these stores, and setPreferenceValue saves at
 * once; stores handed out elsewhere are saved through save. A new project store is made on each
 * call, so a caller that writes must save the same store object it wrote to.
 */
package com.raltetor.prefs.core;

import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.ui.EcUiPlugin;

import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * The preference stores of the categories: the user's preferences (the plug-in's store, in the
 * instance scope) and each project's settings (project scope, falling back to the user's value
 * where the project sets none).
 */
public class EcPreferencesStoreMgr {

	private static final EcPreferencesStoreMgr instance = new EcPreferencesStoreMgr();

	private EcPreferencesStoreMgr() {
	}

	public static EcPreferencesStoreMgr getInstance() {
		return instance;
	}

	/**
	 * @param category the name of an open project, or else the user's preferences
	 * @return the store of the category
	 */
	public IPreferenceStore getPreferenceStore(String category) {
		// The user store is fetched first because every category that is not an open project falls
		// back to it.
		IPreferenceStore userStore = EcUiPlugin.getDefault().getPreferenceStore();
		IProject project = getProject(category);
		if (project == null) {
			return userStore;
		}
		String qualifier = EcUiPlugin.getDefault().getBundle().getSymbolicName();
		ScopedPreferenceStore store = new ScopedPreferenceStore(new ProjectScope(project), qualifier);
		// Reads look in the project first, then in the user's instance value, then in the default;
		// writes go only to the project scope given to the constructor.
		store.setSearchContexts(new IScopeContext[] { new ProjectScope(project), InstanceScope.INSTANCE });
		return store;
	}

	/**
	 * @return the value of the key in the category, "" when it has none
	 */
	public String getPreferenceValue(String key, String category) {
		return getPreferenceStore(category).getString(key);
	}

	/**
	 * @return the values of the key in the category, which keeps them as a Tcl list
	 */
	public String[] getPreferenceValues(String key, String category) {
		return EcEclipseUtils.tclListToArray(getPreferenceValue(key, category));
	}

	/**
	 * Sets and saves the value of the key in the category.
	 */
	public void setPreferenceValue(String key, String value, String category) {
		IPreferenceStore store = getPreferenceStore(category);
		store.setValue(key, value);
		save(store);
	}

	/**
	 * Writes the store's changed values to disk.
	 */
	public void save(IPreferenceStore store) {
		// Only persistent stores with unsaved changes are written; an I/O failure is logged and
		// not thrown, so the caller is not told that the value was not saved.
		if (store instanceof IPersistentPreferenceStore && store.needsSaving()) {
			try {
				((IPersistentPreferenceStore) store).save();
			} catch (IOException e) {
				EcLog.exception(e);
			}
		}
	}

	private static IProject getProject(String category) {
		// Null is rejected here, and so is the user category "/user", because a project name may
		// not hold '/'; both therefore get the user store.
		if (category == null || !ResourcesPlugin.getWorkspace().validateName(category, IResource.PROJECT).isOK()) {
			return null;
		}
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(category);
		// A closed or nonexistent project also falls back to the user's store.
		return project.isAccessible() ? project : null;
	}
}
