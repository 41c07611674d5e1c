/*
 * Builds an SWT link whose text is the message with the target page's label bound in as the
 * anchor; clicking it asks the container to open that page with the given data. The label is
 * looked up first among the pages of the container, when the container is a preference dialog, and
 * then in the workbench's preferences. When neither has the page, the page id is shown instead.
 */
package com.raltetor.svassist.prefs.ui;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/**
 * A link from a page to another page of the same dialog: the project settings dialog or the
 * workbench's preferences.
 */
public class EcPreferenceLinkArea {

	/**
	 * @param message the text of the link, where {0} stands for the name of the page
	 * @param pageData the data handed to the page when it opens
	 */
	public EcPreferenceLinkArea(Composite parent, int style, final String pageId, String message,
			final IWorkbenchPreferenceContainer container, final Object pageData) {
		Link link = new Link(parent, style);
		IPreferenceNode node = findNode(pageId, container);
		String pageName = (node == null) ? pageId : node.getLabelText();
		// Example: the message "See {0}." for a page labelled "Colors" gives "See <a>Colors</a>.",
		// and only "Colors" is clickable.
		link.setText(NLS.bind(message, "<a>" + pageName + "</a>"));
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				container.openPage(pageId, pageData);
			}
		});
	}

	private static IPreferenceNode findNode(String pageId, IWorkbenchPreferenceContainer container) {
		if (container instanceof PreferenceDialog) {
			for (IPreferenceNode node : ((PreferenceDialog) container).getPreferenceManager().getElements(PreferenceManager.PRE_ORDER)) {
				// Pages are searched in pre-order, so the first node with the id wins.
				if (node.getId().equals(pageId)) {
					return node;
				}
			}
		}
		return PlatformUI.getWorkbench().getPreferenceManager().find(pageId);
	}
}
