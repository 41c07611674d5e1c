/*
 * Builds the items of a dynamic submenu from the selected element: when it is an IEcElement with a
 * nonzero tree-node reference and a type, EcMenuManager.createGoToSubMenuItems supplies them;
 * otherwise an empty array is returned.
 */
package com.raltetor.svassist.ui.menu;

import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcMenuManager;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.actions.CompoundContributionItem;

public class GoToDynamicMenu extends CompoundContributionItem {

	@Override
	protected IContributionItem[] getContributionItems() {
		IContributionItem[] blankMenuItem = new IContributionItem[]{};
		ICElement cElement = EcEclipseUiUtils.getSelectedIEcElement();
		// instanceof is false for null, so a missing selection returns the empty array here.
		if (!(cElement instanceof IEcElement))
			return blankMenuItem;
		IEcElement ecElement = (IEcElement)cElement;
		if (ecElement == null)
			return blankMenuItem;
		long id = ecElement.getRefTreeNode();
		EcElementType type = ecElement.getType();
		// A reference of 0 counts as no node.
		if (id != 0l && type != null)
			return EcMenuManager.createGoToSubMenuItems(id, type);
		return new IContributionItem[]{};
	}
}
