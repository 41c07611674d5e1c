/*
 * Answers the browsers' questions about VHDL content by asking the native model for the children
 * of an engine tree handle. A file's handle comes from EcCommonLanguage and an element's from
 * getRefTreeNode, and a handle of 0 yields no children. The has methods fetch the full child array
 * and test its length. matches works apart from these and only checks names against the filter
 * text.
 */
package com.raltetor.svassist.base.model.elements;

import com.raltetor.svassist.core.cdt.EcCommonLanguage;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.internal.browser.filter.BrowserFilterUtils;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.model.ITranslationUnit;

/**
 * The browsers' view of the VHDL elements: the children of VHDL files and
 * units, read from the engine's tree, and the name filter they are matched
 * against.
 */
public class ElementFilter {

	/** The browser path in which VHDL elements are not expanded: VHDL has no class hierarchy. */
	public static final String UNEXPANDABLE_PATH = EcBrowserFactory.VIEWS_CLASS_HIERARCHY_STRAGY_ID;

	private static final ElementFilter instance = new ElementFilter();
	/**
	 * One shared empty array, returned whenever there is no handle.
	 */
	private static final Object[] NO_CHILDREN = new Object[0];

	public static ElementFilter getInstance() {
		return instance;
	}

	/**
	 * @return the units of a VHDL file.
	 */
	public Object[] getUnitChildren(ITranslationUnit unit) {
		long ref = EcCommonLanguage.getTranslationUnitRefrence(unit);
		if (ref == 0)
			return NO_CHILDREN;
		// File children are fetched with no browser path, while element children are fetched with
		// the caller's path.
		return EcModelNative.getInstance().getElementEcChildren(null, ref, true);
	}

	public boolean hasUnitChildren(Object unit) {
		return unit instanceof ITranslationUnit && getUnitChildren((ITranslationUnit) unit).length > 0;
	}

	/**
	 * @return the children of a VHDL element in the browser of the given path.
	 */
	public Object[] getElementChildren(Object element, String browserPath) {
		// Objects that are not elements, and elements with no tree node, get no children.
		if (!(element instanceof IEcElement) || ((IEcElement) element).getRefTreeNode() == 0)
			return NO_CHILDREN;
		return EcModelNative.getInstance().getElementEcChildren(browserPath, ((IEcElement) element).getRefTreeNode(), true);
	}

	public boolean hasElementChildren(IEcElement element, String browserPath) {
		// The test fetches all the children just to see whether there is one.
		return getElementChildren(element, browserPath).length > 0;
	}

	/**
	 * @return the VHDL elements a project shows besides the engine's children of
	 *         the project; null, as the engine's project children hold the
	 *         project's VHDL units.
	 */
	public Object[] getProjectElements(String projectName, String browserPath) {
		return null;
	}

	/**
	 * @param filterText name patterns separated by blanks or commas, with the
	 *            wildcards * and ?; blank lets every element pass
	 * @return whether the element's name matches one of the patterns.
	 */
	public boolean matches(IEcElement element, String filterText) {
		List<String> regExps = new ArrayList<String>();
		// collectRegExps fills the list from the filter text; an empty list means there is nothing
		// to filter by.
		BrowserFilterUtils.collectRegExps(filterText, regExps, null);
		if (regExps.isEmpty())
			return true;
		for (String regex : regExps) {
			// Each pattern is compiled again on every call, matched without regard to case, and
			// must cover the whole name, because matches() is used and not find().
			if (Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(element.getElementName()).matches())
				return true;
		}
		return false;
	}
}
