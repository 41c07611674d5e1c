/*
 * Sorts a node's children for display in a browser tree. Each child gets an element type (design
 * elements report their own, translation units count as files). A child is dropped when its type
 * has a setting but no entry in the settings' type map, or when the name filter rejects it;
 * otherwise it either stays in place or joins the list of its type's group. The groups follow the
 * ungrouped children, one grouping container per group, in the order the groups were first met.
 * getFlatChildren separately lists a project's translation units as one flat set.
 */
package com.raltetor.svassist.internal.browser.prefs;

import com.raltetor.svassist.browserprefs.ElementDescriptor;
import com.raltetor.svassist.browserprefs.ElementIndex;
import com.raltetor.svassist.browserprefs.ElementTypeSetting;
import com.raltetor.svassist.core.cdt.EcCommonLanguage;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.EcGroupingContainer;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.internal.browser.filter.BrowserFilterUtils;
import com.raltetor.svassist.ui.grouping.EcGroups;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IProject;

/**
 * Applies a browser's settings to the children of a node: the element types
 * the browser leaves out, its name filter, and the types it shows in groups.
 */
public class BrowserChildFilter {

	/**
	 * @param parent the node whose children these are
	 * @param settings the browser's settings of the element types: a type that
	 *            has a setting is shown when the setting lets it through, and
	 *            put in its group when the setting groups it
	 * @param filterId the id of the browser's name filter
	 * @return the children left, the grouped ones in a container per group, after the others.
	 */
	public static Object[] filter(Object parent, Object[] children, ElementIndex settings, String filterId, String browserId) {
		// A null array yields an empty one, so callers never get null.
		if (children == null)
			return new Object[0];
		Map<EcElementType, ElementTypeSetting> shown = settings.mapByType();
		// The types that have any setting at all; a type with none, or a child with no type, is
		// never left out by type.
		Set<EcElementType> configured = new HashSet<EcElementType>();
		for (ElementTypeSetting setting : settings.getElements())
			configured.add(setting.getElementType());
		List<Object> result = new ArrayList<Object>();
		// LinkedHashMap keeps the groups in the order their first child appears, which is the
		// order the containers are added below.
		Map<ElementDescriptor, List<Object>> groups = new LinkedHashMap<ElementDescriptor, List<Object>>();
		for (Object child : children) {
			EcElementType type = child instanceof IEcElement ? ((IEcElement) child).getType()
					: child instanceof ITranslationUnit ? EcElementType.FILE : null;
			// Example: if a setting exists for FILE but mapByType has no FILE entry, every
			// translation unit is skipped here.
			if (type != null && configured.contains(type) && !shown.containsKey(type))
				continue;
			// Only CDT elements have a name the filter can test; other children pass.
			if (child instanceof ICElement && BrowserFilterUtils.isFilteredOut(filterId, ((ICElement) child).getElementName()))
				continue;
			ElementTypeSetting setting = shown.get(type);
			// A child is grouped only when its setting asks for it and EcGroups has a group for
			// the type; a null group from either cause keeps the child in place.
			ElementDescriptor group = setting != null && setting.isGrouped() ? EcGroups.getGroup(type) : null;
			if (group == null) {
				result.add(child);
				continue;
			}
			if (!groups.containsKey(group))
				groups.put(group, new ArrayList<Object>());
			groups.get(group).add(child);
		}
		for (Map.Entry<ElementDescriptor, List<Object>> group : groups.entrySet()) {
			// The parent goes into the container only when it is a CDT element; otherwise the
			// container gets a null parent.
			result.add(new EcGroupingContainer(parent instanceof ICElement ? (ICElement) parent : null,
					group.getKey().getDescription(), group.getKey().getLabel(), group.getValue().toArray()));
		}
		return result.toArray();
	}

	/**
	 * @param showFiles false when the browser shows folders only
	 * @return the project's files, without their folders: none when only folders are shown.
	 */
	public static List<Object> getFlatChildren(IProject project, boolean showFiles) {
		// A fresh list is returned even when files are hidden, so callers may add to it.
		List<Object> children = new ArrayList<Object>();
		if (!showFiles)
			return children;
		// The native project lists its files by project name; each is turned into a translation
		// unit, and files with none are left out.
		for (String file : EcProjectNative.getInstance().getProjectFiles(project.getName())) {
			ITranslationUnit unit = EcCommonLanguage.getTranslationUnitRefrence(project.getName(), file);
			if (unit != null)
				children.add(unit);
		}
		return children;
	}
}
