/*
 * Keeps, for each browser kind, the name patterns it hides, and turns user filter rules into
 * regular expressions. A rule comes either from the caller or from the preference stored under the
 * view's snapshot id; collectRegExps converts it to expressions, and setFilterRegExps compiles
 * them for a filter id and refreshes open browsers. isFilteredOut then checks names against the
 * compiled set. The map is shared, so reads and writes are guarded by locking on it.
 */
package com.raltetor.svassist.internal.browser.filter;

import com.raltetor.svassist.ui.EcUiPlugin;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.commands.ExecutionException;

/**
 * The name filters of the browsers. A filter rule is a list of name patterns,
 * separated by blanks or commas, with the wildcards * and ?; the elements whose
 * names match one of the patterns are hidden.
 */
public class BrowserFilterUtils {

	private static final String RULE_KEY_PREFIX = "browserNameFilter.";

	/** The patterns each browser kind hides, by the kind's filter id. */
	private static final Map<String, Pattern[]> filters = new HashMap<String, Pattern[]>();

	/**
	 * Adds the regular expressions of a filter rule to the list; with no rule,
	 * those of the rule stored for the view.
	 */
	public static void collectRegExps(String filterRule, List<String> regExps, String snapshotId) {
		String rule = filterRule != null ? filterRule
				: EcUiPlugin.getDefault().getPreferenceStore().getString(RULE_KEY_PREFIX + snapshotId);
		// Tokens are split at any run of blanks or commas.
		for (String pattern : rule.trim().split("[\\s,]+")) {
			// A leading comma or an empty rule yields an empty token, which is skipped.
			if (!pattern.isEmpty())
				regExps.add(Pattern.quote(pattern).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"));
		}
	}

	/**
	 * Keeps the rule as the view's filter rule.
	 */
	public static void storeFilter(String snapshotId, String filterRule) throws ExecutionException {
		// A null rule leaves the stored rule unchanged; the view id is checked only after that.
		if (filterRule == null)
			return;
		if (snapshotId == null)
			throw new ExecutionException("No view to keep the filter rule for");
		EcUiPlugin.getDefault().getPreferenceStore().setValue(RULE_KEY_PREFIX + snapshotId, filterRule);
	}

	/**
	 * Sets the expressions whose matching names the browsers of the filter id
	 * hide, and refreshes the open browsers.
	 */
	public static void setFilterRegExps(String filterId, String[] regExps) throws ExecutionException {
		Pattern[] patterns = new Pattern[regExps.length];
		try {
			// All expressions are compiled before the map is touched, so one invalid expression
			// leaves the previous filters in place.
			for (int i = 0; i < regExps.length; i++)
				patterns[i] = Pattern.compile(regExps[i], Pattern.CASE_INSENSITIVE);
		} catch (PatternSyntaxException e) {
			throw new ExecutionException("Invalid filter: " + e.getPattern(), e);
		}
		synchronized (filters) {
			filters.put(filterId, patterns);
		}
		// Open browsers are refreshed so they re-read the new filters.
		EcBrowserFactory.refreshAllOpenedBrowsers();
	}

	/**
	 * @return whether the browsers of the filter id hide an element of that name.
	 */
	public static boolean isFilteredOut(String filterId, String name) {
		Pattern[] patterns;
		// Only the lookup is locked; the array is never changed after it is stored, so matching
		// runs outside the lock.
		synchronized (filters) {
			patterns = filters.get(filterId);
		}
		// An unknown filter id or a null name hides nothing.
		if (patterns == null || name == null)
			return false;
		for (Pattern pattern : patterns) {
			// The whole name must match, so a pattern of top hides top but not topLevel.
			if (pattern.matcher(name).matches())
				return true;
		}
		return false;
	}
}
